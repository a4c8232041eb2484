/*
 * Shows the fixed items 1 to 7 with multiple selection in place of the parent's single selection,
 * so each position toggles its own flag in selected. getView calls the parent first, then replaces
 * its click listener and colours, so the parent's selectedPosition has no visible effect here.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;

@SuppressLint("ViewConstructor")
public class WeeklysAdapter extends SimpleListAdapter<Integer>{

	public WeeklysAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId, new Integer[] { 1, 2, 3, 4,
				5, 6, 7 });
	}
	
	/**
	 * One flag per item, indexed by position. getSelected hands out this array itself, so changes
	 * made through it show on the next redraw, but clearSelect swaps in a new array.
	 */
	private boolean[] selected = new boolean[7];
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View ret = super.getView(position, convertView, parent);

		if (mOnSelectListener != null) {
			ret.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selected[position] = !selected[position];
					notifyDataSetChanged();
					mOnSelectListener.onSelect(ret, getItem(position), position);
				}
			});
		}
		
		if(selected[position]){
			ret.setBackgroundColor(selectedBgColor);
			TextView tvv = (TextView) ret.findViewById(R.id.tv);
			tvv.setTextColor(selectedTextColor);
		} else {
			ret.setBackgroundColor(unselectedBgColor);
			TextView tvv = (TextView) ret.findViewById(R.id.tv);
			tvv.setTextColor(unselectedTextColor);
		}
		return ret;
	}
	
	public void unselect(int position){
		// Out-of-range positions change nothing, but the list is still redrawn.
		if(position >= 0 && position < selected.length)
			selected[position] = false;
		notifyDataSetChanged();
	}
	
	public void select(int position){
		if(position >= 0 && position < selected.length)
			selected[position] = true;
		notifyDataSetChanged();
	}
	
	public void clearSelect(){
		
		selected = new boolean[7];
		notifyDataSetChanged();
	}

	public boolean[] getSelected() {
		return selected;
	}

	public void setSelected(boolean[] selected) {
		this.selected = selected;
	}
	
	/**
	 * 得到选中的数量
	 */
	public int countSelected(){
		// For example, flags true, false, true followed by four false give 2.
		int ret = 0;
		for (boolean b : selected) {
			if(b){
				ret ++;
			}
		}
		return ret;
	}
}
