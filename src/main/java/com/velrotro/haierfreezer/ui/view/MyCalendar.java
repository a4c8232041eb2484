/*
 * Month calendar view that combines an inflated title bar with a weekday header and a 6×7 grid of
 * TextViews built in code, then fills the grid from mShowMonth and the plan list mRecord. Each
 * cell's grid position is both its tag and its day offset from the Monday on or before the 1st, so
 * getCellDate turns a tapped index into a date. The month buttons move mShowMonth and redraw.
 * Crossing into another year also fetches that year's plan dates, which replace mRecord and
 * trigger a second redraw when they arrive. Tapping a day starts CheckPlanActivity with that date
 * and its id.
 */
package com.velrotro.haierfreezer.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.check.CheckPlanActivity;
import com.velrotro.haierfreezer.bean.DatePlan;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 巡检计划月历：每周从周一开始，6行7列。有计划的日期显示计划台数，点击日期打开该日的巡检计划。
 * 格子的序号id从本月1日所在周的周一算起（与CheckPlanActivity的UpdateStartDateForMonth/GetIdFromDate一致）。
 */
public class MyCalendar extends LinearLayout implements View.OnClickListener {

	/**
	 * Header labels start with Monday to match getId's Monday-first offsets.
	 */
	private static final String[] WEEKS = { "一", "二", "三", "四", "五", "六", "日" };
	/**
	 * Six weeks covers any month: a 31-day month that starts on a Sunday needs offset 6 + 31 = 37
	 * cells.
	 */
	private static final int CELLS = 42;

	/** 显示月份的1日 */
	private Calendar mShowMonth = Calendar.getInstance();
	private List<DatePlan> mRecord = new ArrayList<DatePlan>();
	private TextView tv_top_date;
	private TextView[] mCells = new TextView[CELLS];

	public MyCalendar(Context context, int width, int height) {
		super(context);
		setOrientation(VERTICAL);
		// Pinning the day to 1 is required because getCellDate counts offsets from this date; it
		// also means every month step lands on a 1st.
		mShowMonth.set(Calendar.DATE, 1);

		LayoutInflater.from(context).inflate(R.layout.mycalendar, this, true);
		tv_top_date = (TextView) findViewById(R.id.batch_Top_Date);
		findViewById(R.id.batch_btn_pre_month).setOnClickListener(this);
		findViewById(R.id.batch_btn_next_month).setOnClickListener(this);

		// 标题、星期和6行日期共8行
		int cellWidth = width / 7;
		// Example: width 700 and height 800 give 100 × 100 px date cells and a 50 px weekday
		// header, so the grid uses 6.5 of the 8 parts.
		int cellHeight = height / 8;
		addView(newRow(WEEKS, cellWidth, cellHeight / 2, null));
		for (int row = 0; row < CELLS / 7; row++) {
			TextView[] cells = new TextView[7];
			addView(newRow(null, cellWidth, cellHeight, cells));
			for (int col = 0; col < 7; col++) {
				int index = row * 7 + col;
				// The tag is the grid index that onClick reads back; the header row's cells get no
				// tag and no listener.
				cells[col].setTag(index);
				cells[col].setOnClickListener(this);
				mCells[index] = cells[col];
			}
		}
		updateCalendar();
	}

	/**
	 * Builds one horizontal row of seven centred, fixed-size cells with a 1 px margin on each
	 * side. texts labels the cells, and cells, when given, receives the created views in column
	 * order.
	 */
	private LinearLayout newRow(String[] texts, int cellWidth, int cellHeight, TextView[] cells) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		for (int i = 0; i < 7; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			if (texts != null) {
				tv.setText(texts[i]);
			}
			LayoutParams lp = new LayoutParams(cellWidth, cellHeight);
			lp.setMargins(1, 1, 1, 1);
			row.addView(tv, lp);
			if (cells != null) {
				cells[i] = tv;
			}
		}
		return row;
	}

	public int getShowYear() {
		return mShowMonth.get(Calendar.YEAR);
	}

	public void setRecord(List<DatePlan> record) {
		// A null list becomes empty so getPlanCount can always iterate; the given list is kept as
		// is, and the view is not redrawn here.
		mRecord = record == null ? new ArrayList<DatePlan>() : record;
	}

	/**
	 * 1日所在周的周一起算的第几天，周日为6。例：1日是周三时，3日的id为4。
	 */
	private static int getId(int year, int month, int day) {
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(year, month - 1, 1);
		// Calendar numbers Sunday first, so a Sunday 1st gives -1 here and is moved to 6. That
		// puts its 1st at id 6, the last column of the first row.
		int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		if (offset < 0) {
			offset = 6;
		}
		return offset + day - 1;
	}

	/** 第index格的日期 */
	private Calendar getCellDate(int index) {
		Calendar date = (Calendar) mShowMonth.clone();
		// Steps back from the 1st by its offset, then forward by index. Example: if the 1st is a
		// Wednesday (offset 2), index 0 is two days earlier, in the previous month, and index 9 is
		// the 8th.
		date.add(Calendar.DATE, index - getId(getShowYear(), date.get(Calendar.MONTH) + 1, 1));
		return date;
	}

	private int getPlanCount(Calendar date) {
		int count = 0;
		// Linear scan that adds every matching record, so several records for the same day sum up;
		// a redraw runs this once per cell, 42 times.
		for (DatePlan plan : mRecord) {
			if (plan.getYear() == date.get(Calendar.YEAR) && plan.getMonth() == date.get(Calendar.MONTH) + 1
					&& plan.getDay() == date.get(Calendar.DATE)) {
				count += plan.getCount();
			}
		}
		return count;
	}

	/** 可比较大小的日期值，如20261216 */
	private static int dayKey(Calendar date) {
		// Month and day never exceed 12 and 31, so comparing the numbers compares the dates; for
		// example, 7 March 2025 gives 20250307.
		return date.get(Calendar.YEAR) * 10000 + (date.get(Calendar.MONTH) + 1) * 100 + date.get(Calendar.DATE);
	}

	/**
	 * 按显示月份和计划记录刷新标题和日期格
	 */
	public void updateCalendar() {
		int showMonth = mShowMonth.get(Calendar.MONTH);
		tv_top_date.setText(getShowYear() + "年" + (showMonth + 1) + "月");
		// Computed once per redraw so every cell compares against the same today.
		int todayKey = dayKey(Calendar.getInstance());
		for (int i = 0; i < CELLS; i++) {
			Calendar date = getCellDate(i);
			TextView cell = mCells[i];
			String text = String.valueOf(date.get(Calendar.DATE));
			int count = getPlanCount(date);
			if (count > 0) {
				// The unit count goes on a second line under the day number.
				text += "\n" + count + "台";
			}
			cell.setText(text);
			int key = dayKey(date);
			// Cells from the neighbouring months are grey and transparent but still show their
			// plan counts.
			if (date.get(Calendar.MONTH) != showMonth) {
				// 前后月份的日期
				cell.setBackgroundColor(Color.TRANSPARENT);
				cell.setTextColor(Color.GRAY);
			} else {
				// Days of the shown month are coloured as today, past or still ahead; only today
				// gets white text.
				int bg = key == todayKey ? R.color.current_today_bg
						: key < todayKey ? R.color.isbefore_today_bg : R.color.ispresent_month_bg;
				cell.setBackgroundColor(getResources().getColor(bg));
				cell.setTextColor(key == todayKey ? Color.WHITE : Color.BLACK);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Year before the click, compared afterwards to detect a change such as stepping from
		// January back to December.
		int year = getShowYear();
		switch (v.getId()) {
		case R.id.batch_btn_pre_month:
			mShowMonth.add(Calendar.MONTH, -1);
			updateCalendar();
			break;
		case R.id.batch_btn_next_month:
			mShowMonth.add(Calendar.MONTH, 1);
			updateCalendar();
			break;
		default:
			// Date cells carry an Integer tag; any other view that reaches here does nothing.
			if (v.getTag() instanceof Integer) {
				openDay((Integer) v.getTag());
			}
			break;
		}
		// Only the month buttons can change the year. Until the fetch answers, mRecord still holds
		// the previous year's plans.
		if (getShowYear() != year) {
			getPlanDates();
		}
	}

	/**
	 * 翻到另一年时载入该年的计划日期并重绘（同CheckFragment.getCheckPlanDate）
	 */
	private void getPlanDates() {
		WebAPIManager.getInstance().getHaveCheckPlanDate(getShowYear() + "", new WebResponseHandler<List<DatePlan>>(getContext()) {
			@Override
			public void onSuccess(WebResponse<List<DatePlan>> response) {
				// super.onSuccess runs first; then the year's plans replace mRecord and the grid
				// is redrawn.
				super.onSuccess(response);
				setRecord(response.getResultObj());
				updateCalendar();
			}
		});
	}

	/**
	 * 打开第index格那天的巡检计划；前后月份的日期按其所在月份计算id
	 */
	private void openDay(int index) {
		// A neighbour-month cell opens its own date. With March showing, for example, a leading
		// cell for 24 February opens 24 February.
		Calendar date = getCellDate(index);
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DATE);
		Intent intent = new Intent(getContext(), CheckPlanActivity.class);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		// The id is computed for the date's own month rather than taken from the grid index, so
		// that 24 February cell gets its February id.
		intent.putExtra("id", getId(year, month, day));
		getContext().startActivity(intent);
	}
}
