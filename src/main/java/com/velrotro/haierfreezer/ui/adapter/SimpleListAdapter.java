/*
 * Extends ArrayAdapter with single selection. getView lets the base class fill the row, then
 * colours it as selected or not by comparing its position with selectedPosition. When a listener
 * is set, a click moves the selection, which redraws all rows, and then reports the item to the
 * listener.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;

import java.util.List;

public class SimpleListAdapter<T> extends ArrayAdapter<T> {

	public SimpleListAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);

		selectedBgColor = context.getResources().getColor(
				R.color.blue_light);
		unselectedTextColor = context.getResources().getColor(
				R.color.gray_deep);
		selectedTextColor = Color.WHITE;
	}

	public SimpleListAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);

		selectedBgColor = context.getResources().getColor(
				R.color.blue_light);
		unselectedTextColor = context.getResources().getColor(
				R.color.gray_deep);
		selectedTextColor = Color.WHITE;
	}


	/**
	 * Field initialisers run before the constructor bodies, so this default holds in both
	 * constructors.
	 */
	protected int unselectedBgColor = Color.WHITE;
	protected int selectedBgColor, unselectedTextColor, selectedTextColor;

	protected OnSelectListener mOnSelectListener;
	/**
	 * Starts at 0, so the first row is highlighted until another position is set. A value that
	 * matches no row, such as -1, highlights none.
	 */
	private int selectedPosition;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret = super.getView(position, convertView, parent);

		if (mOnSelectListener != null) {
			ret.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelectedPosition(position);
					mOnSelectListener.onSelect(ret, getItem(position), position);
				}
			});
		}

		if (selectedPosition == position) {
			ret.setBackgroundColor(selectedBgColor);
			// The row layout must contain a TextView with id tv, or this lookup yields null and
			// setting its colour throws.
			TextView tvv = (TextView) ret.findViewById(R.id.tv);
			tvv.setTextColor(selectedTextColor);
		} else {
			ret.setBackgroundColor(unselectedBgColor);
			TextView tvv = (TextView) ret.findViewById(R.id.tv);
			tvv.setTextColor(unselectedTextColor);
		}
		return ret;
	}

	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}

	public interface OnSelectListener {
		public void onSelect(View v, Object type, int index);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

}
