/*
 * Shows one freezer device's temperature and power history for the last 48 hours as paged line
 * charts, switched by two radio tabs that share one ViewPager. initData fixes the time window and
 * device code, and onCreate starts both web requests. On success, each request turns the raw
 * records into one slot per whole hour, splits the slots into overlapping pages, and builds one
 * LineChart per page plus a PagerAdapter over them. Choosing a tab swaps the pager's adapter and
 * relabels the y axis, and settled page scrolls refresh the date text.
 */
package com.velrotro.haierfreezer.activity.device;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.bean.PowerRecord;
import com.velrotro.haierfreezer.bean.TemperatureRecord;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.ui.view.LineChart;
import com.velrotro.haierfreezer.ui.view.PowerChartAdapter;
import com.velrotro.haierfreezer.ui.view.TemperatureChartAdapter;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 统计信息
 */
public class DeviceStatisticsActivity extends BaseActivity {

	private TextView tv_date;

	private ViewPager view_pager;
	
	private RadioButton rb_temperature_tab;
	private RadioButton rb_power_tab;
	
	private TextView tv_y_temperature;
	private TextView tv_y_max;
	private TextView tv_y_mid;
	private TextView tv_y_min;

	/**
	 * 顶部主布局文件
	 */
	private MainHeader mMainHeader;

	private SimpleDateFormat mDateFormat;
	
	/**
	 * Fixed once in initData to now and 48 hours before; both requests and both resampling loops
	 * use this same window.
	 */
	private Date mStartTime;
	private Date mEndTime;
	private String mDeviceAssetsNum;

	/**
	 * Base sizes multiplied by MeasureUtil.scale once in initData; scaling them again would
	 * compound.
	 */
	private float mChartPaddingTop = 48;
	private float mChartPaddingBottom = 108;
	
	/**
	 * Page stride in hourly slots for group; each page also holds 3 extra slots shared with the
	 * next page.
	 */
	public static int PAGE_SIZE = 24;
	
	private List<TemperatureRecord> mTempRecords;
	/**
	 * Filled by group with subList views of mTempRecords; the index of a group matches the pager
	 * position and the index in mTempCharts.
	 */
	private List<List<TemperatureRecord>> mTempRecordsGroup = new ArrayList<List<TemperatureRecord>>();
	private PagerAdapter mTempPagerAdapter;
	private List<LineChart> mTempCharts = new ArrayList<LineChart>();
	
	private List<PowerRecord> mPowerRecords;
	private List<List<PowerRecord>> mPowerRecordsGroup = new ArrayList<List<PowerRecord>>();
	private PagerAdapter mPowerPagerAdapter;
	private List<LineChart> mPowerCharts = new ArrayList<LineChart>();


	/**
	 * Each flag is set in its request's onFinish so the shared loading dialog closes only after
	 * both requests end, in either order.
	 */
	private boolean mTempLoadFinish;
	private boolean mPowerLoadFinish;
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_NO_MORE);
		mMainHeader.setTitle(R.string.device_statistics);
		
		mDateFormat = new SimpleDateFormat(getString(R.string.date_format_yMd), Locale.getDefault());
		
		mDeviceAssetsNum = getIntent().getStringExtra(Constants.KEY_DEVICE_CODE);
		
		// Converts the base padding values with the app-wide scale factor before any chart is
		// built.
		mChartPaddingTop *= MeasureUtil.scale;
		mChartPaddingBottom *= MeasureUtil.scale;
		
		// calendar is shifted back in place, so mEndTime must be read before the add.
		Calendar calendar = Calendar.getInstance();
		mEndTime = calendar.getTime(); 
		calendar.add(Calendar.HOUR, -48);
		mStartTime = calendar.getTime();
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.device_statistics_activity);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		tv_date = (TextView) findViewById(R.id.tv_date);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		rb_temperature_tab = (RadioButton) findViewById(R.id.rb_temperature_tab);
		rb_power_tab = (RadioButton) findViewById(R.id.rb_power_tab);
		tv_y_temperature = (TextView) findViewById(R.id.tv_y_temperature);
		tv_y_max = (TextView) findViewById(R.id.tv_y_max);
		tv_y_mid = (TextView) findViewById(R.id.tv_y_mid);
		tv_y_min = (TextView) findViewById(R.id.tv_y_min);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
				// 等待停止
				if (positionOffset == 0) {
					showDate(i, rb_power_tab.isChecked());
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// 开始滑动时消除PopWindow
				if (arg0 == 1) {
					for (LineChart lc : mTempCharts) {
						lc.dismissPop();
					}
					for (LineChart lc : mPowerCharts) {
						lc.dismissPop();
					}
				}
			}
		});
		
		rb_temperature_tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The toast only warns; the adapter is still swapped, so the pager may show an
					// empty or null adapter.
					if(mTempRecords == null || mTempRecords.isEmpty()){
						ToastUtil.show(DeviceStatisticsActivity.this, R.string.temperature_record_null);
					}
					// setAdapter resets the position, so the old index is read first and restored
					// after the swap; with a shorter adapter the pager clamps it.
					int currentPage = view_pager.getCurrentItem();
					view_pager.setAdapter(mTempPagerAdapter);
					view_pager.setCurrentItem(currentPage);
					
					tv_y_temperature.setVisibility(View.VISIBLE);
					tv_y_mid.setVisibility(View.VISIBLE);
					// Temperature axis labels are fixed strings and the middle label is shown only
					// on this tab.
					tv_y_max.setText("40");
					tv_y_min.setText("-40");
					showDate(view_pager.getCurrentItem(), false);
				}
			}
		});
		
		rb_power_tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(mPowerRecords == null || mPowerRecords.isEmpty()){
						ToastUtil.show(DeviceStatisticsActivity.this, R.string.power_record_null);
					}
					int currentPage = view_pager.getCurrentItem();
					view_pager.setAdapter(mPowerPagerAdapter);
					view_pager.setCurrentItem(currentPage);
					
					tv_y_temperature.setVisibility(View.GONE);
					tv_y_mid.setVisibility(View.GONE);
					// The power axis shows only on and off labels, so the temperature caption and
					// middle label are hidden.
					tv_y_max.setText(R.string.power_on);
					tv_y_min.setText(R.string.power_off);
					showDate(view_pager.getCurrentItem(), true);
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both requests run side by side; the charts and adapters exist only after their own
		// onSuccess has run.
		getTemperatureRecords();
		getPowerRecords();
	}

	/**
	 * 获取温度历史记录
	 */
	private void getTemperatureRecords() {
		// Both requests open the same loading dialog; only the onFinish that runs second dismisses
		// it.
		DialogUtil.showLoadingDialog(DeviceStatisticsActivity.this, R.string.loading);
		WebAPIManager.getInstance().getTemperatureRecords(mDeviceAssetsNum, mStartTime, mEndTime, new WebResponseHandler<List<TemperatureRecord>>(this) {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				ToastUtil.show(DeviceStatisticsActivity.this, R.string.temperature_record_fail);
			}
			
			@Override
			public void onFailure(WebResponse<List<TemperatureRecord>> response) {
				super.onFailure(response);
				ToastUtil.show(DeviceStatisticsActivity.this, response.getMessage());
			}
			
			@Override
			public void onSuccess(WebResponse<List<TemperatureRecord>> response) {
				super.onSuccess(response);
				List<TemperatureRecord> records = response.getResultObj();
				// An empty result leaves mTempRecords null, so the charts and mTempPagerAdapter
				// are never built.
				if (records == null || records.isEmpty()) {
					ToastUtil.show(DeviceStatisticsActivity.this, R.string.temperature_record_null);
				}else {
					initTemperatureChart(records);
					// The temperature pager is attached on load and shows page 0, which is the tab
					// the pager starts with.
					view_pager.setAdapter(mTempPagerAdapter);
					showDate(0, false);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				mTempLoadFinish = true;
				if (mTempLoadFinish && mPowerLoadFinish) {
					DialogUtil.dismissDialog();
				}
			}
		});
	}
	
	/**
	 * 获取电源历史记录
	 */
	private void getPowerRecords() {
		DialogUtil.showLoadingDialog(DeviceStatisticsActivity.this, R.string.loading);
		WebAPIManager.getInstance().getPowerRecords(mDeviceAssetsNum, mStartTime, mEndTime, new WebResponseHandler<List<PowerRecord>>(this) {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				ToastUtil.show(DeviceStatisticsActivity.this, R.string.power_record_fail);
			}
			
			@Override
			public void onFailure(WebResponse<List<PowerRecord>> response) {
				super.onFailure(response);
				ToastUtil.show(DeviceStatisticsActivity.this, response.getMessage());
			}
			
			@Override
			public void onSuccess(WebResponse<List<PowerRecord>> response) {
				super.onSuccess(response);
				List<PowerRecord> records = response.getResultObj();
				// The power adapter is only built here; it reaches the ViewPager when the power
				// tab is checked.
				if (records != null && !records.isEmpty()) {
					initPowerChart(records);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				mPowerLoadFinish = true;
				if (mTempLoadFinish && mPowerLoadFinish) {
					DialogUtil.dismissDialog();
				}
			}
		});
	}
	
	
	/**
	 * 初始化温度图表
	 */
	private void initTemperatureChart(List<TemperatureRecord> records){
		List<TemperatureRecord> wholeRecords = new ArrayList<TemperatureRecord>();
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(mStartTime);
		// Moves to the next whole hour: a start of 14:25 two days ago becomes 15:00 that day after
		// the add and the truncation.
		startTime.add(Calendar.HOUR_OF_DAY, 1);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(mEndTime);
		// Walks hour slots until the end time: with an end of 14:25 today the slots run from 15:00
		// two days ago to 14:00 today, 48 in all.
		while(startTime.before(endTime)){
			// 更改时间
			TemperatureRecord wholeRecord = new TemperatureRecord();
			wholeRecord.setCreated_at(startTime.getTime());
			// 查找匹配的温度
			for(TemperatureRecord record : records){
				long sub = record.getCreated_at().getTime() - startTime.getTimeInMillis();
				// A record matches if it is at or after the slot start and less than one hour
				// (3,600,000 ms) later.
				if(sub >= 0 && sub < 1000 * 60 * 60){
					wholeRecord.setTemperature(record.getTemperature());
					break;
				}
			}
			wholeRecords.add(wholeRecord);
			startTime.add(Calendar.HOUR_OF_DAY, 1);
		}
		
		
		// Replaces the records field, but group appends to mTempRecordsGroup without clearing it.
		mTempRecords = wholeRecords;
		group(mTempRecords, mTempRecordsGroup);
		for(int i = 0; i < mTempRecordsGroup.size(); i++){
			LineChart chart = new LineChart(this, Constants.VALUE_MAX_TEMPERATURE, Constants.VALUE_MIN_TEMPERATURE, PAGE_SIZE + 1, mChartPaddingTop , mChartPaddingBottom);
			chart.setAdapter(new TemperatureChartAdapter(mTempRecordsGroup.get(i), 0));
			mTempCharts.add(chart);
		}
		// Pager positions map straight to indexes in mTempCharts; each chart view is its own page
		// key.
		mTempPagerAdapter = new PagerAdapter() {
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mTempCharts.get(position));
				return mTempCharts.get(position);
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mTempCharts.get(position));
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return mTempCharts.size();
			}
		};
	}
	
	/**
	 * 初始化电源图表
	 */
	private void initPowerChart(List<PowerRecord> records){
		List<PowerRecord> wholeRecords = new ArrayList<PowerRecord>();
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(mStartTime);
		startTime.add(Calendar.HOUR_OF_DAY, 1);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);
		Calendar endTime = Calendar.getInstance();
		endTime.setTime(mEndTime);
		while(startTime.before(endTime)){
			// 更改时间
			PowerRecord wholeRecord = new PowerRecord();
			wholeRecord.setCreated_at(startTime.getTime());
			// 查找匹配的电源状态
			for(PowerRecord record : records){
				long sub = record.getCreated_at().getTime() - startTime.getTimeInMillis();
				if(sub >= 0 && sub < 1000 * 60 * 60){
					wholeRecord.setStatus(record.getStatus());
					break;
				}
			}
			// 无记录且不是最后一小时时,状态设为0
			if(wholeRecord.getStatus() == null){
				if(endTime.getTimeInMillis() - startTime.getTimeInMillis() > 1000 * 60 * 60){
					wholeRecord.setStatus(0);
				}
			}
			wholeRecords.add(wholeRecord);
			startTime.add(Calendar.HOUR_OF_DAY, 1);
		}
		
		mPowerRecords = wholeRecords;
		group(mPowerRecords, mPowerRecordsGroup);
		for(int i = 0; i < mPowerRecordsGroup.size(); i++){
			// Power charts use a value range of 1 to 0 and right-angle lines, so status changes
			// show as steps.
			LineChart chart = new LineChart(this, 1, 0, PAGE_SIZE + 1, mChartPaddingTop , mChartPaddingBottom);
			chart.setRightAngle(true);
			chart.setAdapter(new PowerChartAdapter(DeviceStatisticsActivity.this, mPowerRecordsGroup.get(i), 0));
			mPowerCharts.add(chart);
		}
		mPowerPagerAdapter = new PagerAdapter() {
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPowerCharts.get(position));
				return mPowerCharts.get(position);
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mPowerCharts.get(position));
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return mPowerCharts.size();
			}
		};
	}
	
	/**
	 * 以PAGE_SIZE为间隔分页,每页多取3条与下一页重叠
	 */
	private <E> void group(List<E> records, List<List<E>> recordsGroup){
		if(records != null){
			// With 48 slots and PAGE_SIZE 24, pages start at 0 and 24: the first page holds slots
			// 0 to 26 (27 slots), the second holds slots 24 to 47 (24 slots).
			for(int i = 0; i < records.size(); i += PAGE_SIZE){
				int end = i + PAGE_SIZE + 3;
				end = end > records.size() ? records.size() : end; 
				// subList returns a view backed by records, so the groups share elements with the
				// resampled list.
				List<E> trs = records.subList(i, end);  
				recordsGroup.add(trs);  
			}
		}
	}
	
	/**
	 * 显示当前页日期
	 * @param index
	 * @param isPowerNow
	 */
	private void showDate(int index, boolean isPowerNow){
		Date d1 = null;
		Date d2 = null;
		if(isPowerNow){
			log("isPowerNow");
			if(mPowerRecordsGroup != null && mPowerRecordsGroup.size() != 0){
				// index is the pager position, which matches the group index because there is one
				// chart per group.
				List<PowerRecord> rs = mPowerRecordsGroup.get(index);
				d1 = rs.get(0).getCreated_at();
				d2 = rs.get(rs.size() - 1).getCreated_at();
			}
		}else{
			log("isTemperatureNow");
			if(mTempRecordsGroup != null && mTempRecordsGroup.size() != 0){
				List<TemperatureRecord> rs = mTempRecordsGroup.get(index);
				d1 = rs.get(0).getCreated_at();
				d2 = rs.get(rs.size() - 1).getCreated_at();
			}
		}
		if(d1 != null && d2 != null){
			String time1 = mDateFormat.format(d1);
			String time2 = mDateFormat.format(d2);
			// If the first and last slots of the page format to the same day, a single date is
			// shown; otherwise a from–to range.
			if(time1.equals(time2)){
				tv_date.setText(time1);
			}else{
				tv_date.setText(new StringBuilder().append(time1).append("    —    ").append(time2).toString());
			}
		}else{
			// Shown when the chosen tab has no groups yet, either because its request is still
			// running or because it returned no data.
			tv_date.setText(R.string.record_null);
		}
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only logs; super is not called, so the framework's default saving of view and fragment
		// state is skipped.
		log("onSaveInstanceState");
	}
	
	@Override
	public void onBackPressed() {
		// Closes any open chart popup on both tabs before the activity is left.
		for (LineChart tc : mTempCharts) {
			tc.dismissPop();
		}
		for (LineChart pc : mPowerCharts) {
			pc.dismissPop();
		}
		super.onBackPressed();
	}
}
