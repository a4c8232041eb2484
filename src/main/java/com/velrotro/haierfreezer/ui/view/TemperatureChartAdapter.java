/*
 * Exposes a list of TemperatureRecord as chart data. Each index is one record: its temperature is
 * the y value, and its time of day is the x label on odd indexes only. For a selected index the
 * popup fills three key/value pairs with the previous, current and next record. An outer pair is
 * hidden at either end of the list or when that neighbour has no temperature.
 */
package com.velrotro.haierfreezer.ui.view;

import android.view.View;
import android.widget.TextView;

import com.velrotro.haierfreezer.bean.TemperatureRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TemperatureChartAdapter extends LineChartAdapter {
	private List<TemperatureRecord> records;
	private int indexOff;

	/**
	 * Popup times use the HH:mm pattern in the default locale, so 9:05 shows as "09:05".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

	public TemperatureChartAdapter(List<TemperatureRecord> records, int indexOff) {
		this.records = records;
		this.indexOff = indexOff;
	}

	@Override
	public int size() {
		return records.size();
	}

	@Override
	public Integer getY(int xIndex) {
		// Returns the Integer as stored, so a record without a temperature yields null.
		return records.get(xIndex).getTemperature();
	}

	@Override
	public String getX(int xIndex) {
		// Even indexes get an empty label, so with five points only indexes 1 and 3 are labelled.
		if (xIndex % 2 == 0)
			return "";
		Date date = records.get(xIndex).getCreated_at();
		// Builds the label by hand in the device time zone: the hour is not padded and the minutes
		// are, so 9:05 gives "9:05" and 14:30 gives "14:30".
		return new StringBuilder().append(date.getHours()).append(":").append(date.getMinutes() < 10 ? "0" : "").append(date.getMinutes()).toString();
	}

	@Override
	public void setPopInfo(TextView tv_key1, TextView tv_value1, TextView tv_key2, TextView tv_value2, TextView tv_key3, TextView tv_value3, int xIndex) {

		// Index 0 has no earlier record, so the first pair is hidden.
		if (xIndex > 0) {
			TemperatureRecord tr = records.get(xIndex - 1);
			if (tr.getTemperature() != null) {
				tv_key1.setText(sdf.format(tr.getCreated_at()));
				tv_value1.setText(tr.getTemperature() + "℃");

				tv_key1.setVisibility(View.VISIBLE);
				tv_value1.setVisibility(View.VISIBLE);
			} else {
				tv_key1.setVisibility(View.INVISIBLE);
				tv_value1.setVisibility(View.INVISIBLE);
			}
		} else {
			tv_key1.setVisibility(View.INVISIBLE);
			tv_value1.setVisibility(View.INVISIBLE);
		}

		// The middle pair always shows the selected record and is never hidden here.
		TemperatureRecord tr = records.get(xIndex);
		tv_key2.setText(sdf.format(tr.getCreated_at()));
		tv_value2.setText(tr.getTemperature() + "℃");

		// With 5 records, index 4 has no next record and hides the third pair.
		if (xIndex < records.size() - 1) {
			TemperatureRecord tr1 = records.get(xIndex + 1);
			if (tr1.getTemperature() != null) {
				tv_key3.setText(sdf.format(tr1.getCreated_at()));
				tv_value3.setText(tr1.getTemperature() + "℃");

				tv_key3.setVisibility(View.VISIBLE);
				tv_value3.setVisibility(View.VISIBLE);
			} else {
				tv_key3.setVisibility(View.INVISIBLE);
				tv_value3.setVisibility(View.INVISIBLE);
			}
		} else {
			tv_key3.setVisibility(View.INVISIBLE);
			tv_value3.setVisibility(View.INVISIBLE);
		}
	}

}
