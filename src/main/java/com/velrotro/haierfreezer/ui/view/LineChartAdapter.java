/*
 * Supplies LineChart with point count, nullable Y values, X labels and popup text; defaults give
 * an empty chart labelled by index.
 */
package com.velrotro.haierfreezer.ui.view;

import android.widget.TextView;

public abstract class LineChartAdapter {
	
	public int size() {
		return 0;
	}
	
	public Integer getY(int position) {
		return 0;
	}
	
	public String getX(int position) {
		return position + "";
	}
	
	public void setPopInfo(TextView tv_key1, TextView tv_value1, TextView tv_key2, TextView tv_value2, TextView tv_key3, TextView tv_value3, int position) {
	}
	
}
