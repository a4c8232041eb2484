/*
 * Base for list adapters that keep their rows in one mutable list. getCount and getItem read that
 * list. Each add, insert, remove or clear changes it and then calls notifyDataSetChanged so the
 * list view redraws. Subclasses supply getView.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：mItems从不为null，getItems()返回的就是适配器正在显示的列表。
 */
public abstract class ItemAdapter<T> extends BaseAdapter {

	protected Activity mActivity;

	protected List<T> mItems = new ArrayList<T>();

	public ItemAdapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so an item's ID changes when rows are inserted or removed
		// before it.
		return position;
	}

	/**
	 * 直接使用传入的列表（不复制），null时换成空列表
	 */
	public void setItems(List<T> items) {
		// The caller's list becomes the adapter's own, so changes the caller makes to it later
		// also appear in the adapter.
		mItems = items == null ? new ArrayList<T>() : items;
		notifyDataSetChanged();
	}

	public void addItems(List<? extends T> items) {
		if (items != null) {
			mItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void insert(T item, int index) {
		mItems.add(index, item);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		mItems.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * 就地清空，之前取得的getItems()也随之变空
	 */
	public void clean() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return mItems;
	}
}
