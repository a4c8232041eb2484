/*
 * Feeds a list of power records to LineChartAdapter: the position in the list is the x index, the
 * record status is y, and only odd positions get a time label. A popup shows the chosen record
 * together with its neighbours. Popup times are formatted with sdf, and status uses the on/off
 * strings loaded once from the activity.
 */
package com.velrotro.haierfreezer.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.bean.PowerRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 电源图表：y为电源状态（1通电，0断电，null为空缺）。Chart x index is the position in records.
 * indexOff is only stored.
 */
public class PowerChartAdapter extends LineChartAdapter {
	private List<PowerRecord> records;
	private int indexOff;
	private String mOn;
	private String mOff;

	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

	public PowerChartAdapter(Activity activity, List<PowerRecord> records, int indexOff) {
		this.records = records;
		this.indexOff = indexOff;
		mOn = activity.getString(R.string.on);
		mOff = activity.getString(R.string.off);
	}

	@Override
	public int size() {
		return records.size();
	}

	@Override
	public Integer getY(int xIndex) {
		// Returns the status unchanged, so null reaches the chart as a gap.
		return records.get(xIndex).getStatus();
	}

	@Override
	public String getX(int xIndex) {
		// 与温度图表相同：只有奇数位置有横轴标签
		if (xIndex % 2 == 0)
			return "";
		Date date = records.get(xIndex).getCreated_at();
		// Hours are unpadded and minutes are padded to two digits, giving 9:05 where the popup's
		// sdf gives 09:05.
		return new StringBuilder().append(date.getHours()).append(":").append(date.getMinutes() < 10 ? "0" : "").append(date.getMinutes()).toString();
	}

	private String statusText(int status) {
		// Any status other than 1 reads as off.
		return status == 1 ? mOn : mOff;
	}

	/**
	 * Popup shows the previous, current and next records. A neighbour is hidden at either end of
	 * the list or when its status is null, while keeping its layout space.
	 */
	@Override
	public void setPopInfo(TextView tv_key1, TextView tv_value1, TextView tv_key2, TextView tv_value2, TextView tv_key3, TextView tv_value3, int xIndex) {
		setRow(tv_key1, tv_value1, xIndex - 1);

		PowerRecord pr = records.get(xIndex);
		tv_key2.setText(sdf.format(pr.getCreated_at()));
		// The centre row is always shown; a null status leaves its value blank.
		tv_value2.setText(pr.getStatus() == null ? "" : statusText(pr.getStatus()));

		setRow(tv_key3, tv_value3, xIndex + 1);
	}

	private void setRow(TextView tv_key, TextView tv_value, int index) {
		// Bounds are checked first, so the first and last x indices can open the popup without an
		// out-of-range read.
		if (index >= 0 && index < records.size() && records.get(index).getStatus() != null) {
			PowerRecord pr = records.get(index);
			tv_key.setText(sdf.format(pr.getCreated_at()));
			tv_value.setText(statusText(pr.getStatus()));
			tv_key.setVisibility(View.VISIBLE);
			tv_value.setVisibility(View.VISIBLE);
		} else {
			tv_key.setVisibility(View.INVISIBLE);
			tv_value.setVisibility(View.INVISIBLE);
		}
	}
}
