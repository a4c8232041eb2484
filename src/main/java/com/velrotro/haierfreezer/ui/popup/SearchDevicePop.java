/*
 * A search popup that narrows the device list by location, temperature range and status, then
 * shows the matching devices page by page. initData builds the option lists and their adapters,
 * initUI inflates the layout and attaches those adapters, and initEvent wires the listeners, so
 * each step needs the one before it. Choosing an option writes its label into the matching radio
 * button, and that label text is the only record of the choice. search() reads the labels back,
 * turns them into query values, and gives RefreshList a loader that calls loadList for each page.
 * mDeviceListAdapter marks the current search, so replies for an older search are ignored.
 */
package com.velrotro.haierfreezer.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.ui.adapter.DeviceListAdapter;
import com.velrotro.haierfreezer.ui.adapter.SimpleListAdapter;
import com.velrotro.haierfreezer.ui.view.RefreshList;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchDevicePop extends SearchPop
{
	/**
	 * Step in degrees between the temperatures offered in the temperature list.
	 */
	public static final int	TEMPERATURE_INTERVAL	= 5;
	/**
	 * Status codes sent with a search; the unlimited choice maps to null, so no status filter is
	 * sent.
	 */
	public static final int	STATUS_NORMAL_INDEX		= 1;
	public static final int	STATUS_ALARM_INDEX		= 0;

	private RadioGroup rg_search_filter;
	private RadioGroup rg_temperature_range;
	private RadioButton rb_temperature;
	private EditText et_lower_limit;
	private EditText et_upper_limit;
	private RadioButton rb_upper_limit;
	private RadioButton rb_lower_limit;
	private ListView lv_temperature_list;
	private ListView lv_locallist;
	private ListView lv_statuslist;
	private RadioButton rb_local;
	private View rl_search_result_null;
	/**
	 * Maps each displayed location label to its code. search() looks up rb_local's text here, so a
	 * label that has no key gives null, which means no filter.
	 */
	public Map<String, Integer> mLocals;
	/**
	 * Index 0 is the unlimited label, the last index is manual input, and the numbers between rise
	 * in order, so isValidTemperature(int) can compare positions instead of values.
	 */
	public List<String> mTemperatures;
	public Map<String, Integer> mStatus;
	private SimpleListAdapter<Object> mLocalAdapter;
	private SimpleListAdapter<Object> mTemperatureAdapter;
	private SimpleListAdapter<Object> mStatusAdapter;
	private RadioButton rb_status;
	private InputMethodManager mInputManager;
	private DeviceListAdapter mDeviceListAdapter;
	private RefreshList lv_device_list;
	/**
	 * Positions in mTemperatures of the last accepted upper and lower choices; both start at 0,
	 * the unlimited entry.
	 */
	private int mUpperPosition;
	private int mLowerPosition;
	/**
	 * Tells the shared temperature list which bound a selection applies to.
	 */
	private boolean mIsSettingLower;

	public SearchDevicePop(Context context) {
		super(context);
	}

	@Override
	protected void initData() {
		// 地区
		mLocals = new LinkedHashMap<String, Integer>();
		// The unlimited entry must come first; LinkedHashMap keeps insertion order for the
		// adapter.
		mLocals.put(mActivity.getString(R.string.unlimit), null);
		// a modifiable list, since addLocation() adds entries later
		mLocalAdapter = new SimpleListAdapter<Object>(mActivity,
				R.layout.simple_list_adapter, R.id.tv, new ArrayList<Object>(
						mLocals.keySet()));

		// 温度范围
		mTemperatures = new ArrayList<String>();
		mTemperatures.add(mActivity.getString(R.string.unlimit));
		// For example, a range of -30 to 0 with a step of 5 adds "-30", "-25", … "0"; the float is
		// cut to an int for display.
		for (float i = Constants.VALUE_MIN_TEMPERATURE; i <= Constants.VALUE_MAX_TEMPERATURE; i += TEMPERATURE_INTERVAL)
		{
			mTemperatures.add((int) i + "");
		}
		mTemperatures.add(mActivity.getString(R.string.manual_input));
		// The adapter gets an array snapshot; mTemperatures stays in use for its size and the
		// manual-input index.
		mTemperatureAdapter = new SimpleListAdapter<Object>(mActivity,
				R.layout.simple_list_adapter, R.id.tv, mTemperatures.toArray());
		// 状态
		mStatus = new LinkedHashMap<String, Integer>();
		mStatus.put(mActivity.getString(R.string.unlimit), null);
		mStatus.put(mActivity.getString(R.string.normal), STATUS_NORMAL_INDEX);
		mStatus.put(mActivity.getString(R.string.alarm), STATUS_ALARM_INDEX);
		mStatusAdapter = new SimpleListAdapter<Object>(mActivity,
				R.layout.simple_list_adapter, R.id.tv, mStatus.keySet()
						.toArray());
		
		mInputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Needed so the manual-input EditText can raise the soft keyboard inside the popup.
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void initUI() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.search_device_pop, null);
		setContentView(view);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		
		rg_search_filter = (RadioGroup) view
				.findViewById(R.id.rg_search_filter);
		rb_local = (RadioButton) view.findViewById(R.id.rb_local);
		lv_locallist = (ListView) view.findViewById(R.id.lv_local_list);
		rb_temperature = (RadioButton) view.findViewById(R.id.rb_temperature);
		rg_temperature_range = (RadioGroup) view
				.findViewById(R.id.rg_temperature_range);
		rb_lower_limit = (RadioButton) view.findViewById(R.id.rb_lower_limit);
		et_lower_limit = (EditText) view.findViewById(R.id.et_lower_limit);
		et_upper_limit = (EditText) view.findViewById(R.id.et_upper_limit);
		rb_upper_limit = (RadioButton) view.findViewById(R.id.rb_upper_limit);
		lv_temperature_list = (ListView) view
				.findViewById(R.id.lv_temperature_list);
		rb_status = (RadioButton) view.findViewById(R.id.rb_status);
		lv_statuslist = (ListView) view.findViewById(R.id.lv_status_list);
		lv_device_list = (RefreshList) view.findViewById(R.id.lv_device_list);
		
		rl_search_result_null = view.findViewById(R.id.rl_search_result_null);

		lv_locallist.setAdapter(mLocalAdapter);
		lv_temperature_list.setAdapter(mTemperatureAdapter);
		lv_statuslist.setAdapter(mStatusAdapter);
	}

	@Override
	protected void initEvent() {
		//地域
		rb_local.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes any popup open on the map screen before this popup opens a list of its
				// own.
				hideDeviceMapActivityPopWin();
				hideSearchList();
				lv_locallist.setVisibility(View.VISIBLE);
			}
		});
		mLocalAdapter.setOnSelectListener(new SimpleListAdapter.OnSelectListener()
		{
			@Override
			public void onSelect(View view, Object data, int position)
			{
				lv_locallist.setVisibility(View.GONE);
				rb_local.setText(data.toString());
				// Unchecking the filter group lets back() see that no filter list is open.
				rg_search_filter.clearCheck();
			}
		});

		//温度
		rb_temperature.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideDeviceMapActivityPopWin();
				hideSearchList();
				rg_temperature_range.setVisibility(View.VISIBLE);
			}
		});
		
		rb_lower_limit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any open manual edit is committed to its button first, so its label is current
				// before the list reopens.
				hideUpperEdit();
				hideLowerEdit();
				mIsSettingLower = true;
				
				// Highlights and scrolls to the choice made earlier for this bound.
				mTemperatureAdapter.setSelectedPosition(mLowerPosition);
				lv_temperature_list.setSelection(mLowerPosition);
				lv_temperature_list.setVisibility(View.VISIBLE);
			}
		});
		
		et_lower_limit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus){
					hideLowerEdit();
				}
			}
		});
		
		et_lower_limit.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Returning false leaves the key unconsumed, so its normal handling still runs
				// after the edit is committed.
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
					hideLowerEdit();
				}
				return false;
			}
		});
		
		rb_upper_limit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideUpperEdit();
				hideLowerEdit();
				mIsSettingLower = false;

				mTemperatureAdapter.setSelectedPosition(mUpperPosition);
				lv_temperature_list.setSelection(mUpperPosition);
				lv_temperature_list.setVisibility(View.VISIBLE);
			}
		});
		
		et_upper_limit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus){
					hideUpperEdit();
				}
			}
		});
		
		et_upper_limit.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
					hideUpperEdit();
				}
				return false;
			}
		});
		
		mTemperatureAdapter.setOnSelectListener(new SimpleListAdapter.OnSelectListener()
		{
			@Override
			public void onSelect(View view, Object data, int position)
			{
				// A choice that would put the lower bound above the upper bound is rejected, and
				// the list stays open.
				if(!isValidTemperature(position)){
					ToastUtil.show(mActivity, R.string.tips_temperature_range_wrong);
				}else{
					lv_temperature_list.setVisibility(View.GONE);
					rg_temperature_range.clearCheck();
					
					RadioButton rb_setting;
					EditText et_setting;
					if(mIsSettingLower){
						rb_setting = rb_lower_limit;
						et_setting = et_lower_limit;
						mLowerPosition = position;
					}else{
						rb_setting = rb_upper_limit;
						et_setting = et_upper_limit;
						mUpperPosition = position;
					}
					// Last entry means manual input: the button is swapped for an empty EditText.
					// The popup is made focusable and updated so the field can take focus and
					// typing.
					if(position == mTemperatures.size() - 1){
						rb_setting.setVisibility(View.GONE);
						et_setting.setVisibility(View.VISIBLE);
						et_setting.setText("");
						setFocusable(true);
						update();
						et_setting.requestFocus();
						final EditText e = et_setting;
						// The keyboard is shown 300 ms later, on the Timer's thread, once the
						// field has focus.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								mInputManager.showSoftInput(e, 0);
								// Its thread ends with its one task.
								timer.cancel();
							}
						}, 300);
					}else{
						// The unlimited label gets no "℃"; getTemperatureFromString then fails to
						// parse it and returns null, meaning no bound.
						if(position == 0){
							rb_setting.setText(data.toString());
						}else{
							rb_setting.setText(data.toString() + "℃");
						}
					}
				}
			}
		});
		
		//状态
		rb_status.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideDeviceMapActivityPopWin();
				hideSearchList();
				lv_statuslist.setVisibility(View.VISIBLE);
			}
		});
		mStatusAdapter.setOnSelectListener(new SimpleListAdapter.OnSelectListener()
		{
			@Override
			public void onSelect(View view, Object data, int position)
			{
				// Keeps the chosen status highlighted when the list is opened again.
				mStatusAdapter.setSelectedPosition(position);
				lv_statuslist.setVisibility(View.GONE);
				rb_status.setText(data.toString());
				rg_search_filter.clearCheck();
			}
		});
	}

	private void hideDeviceMapActivityPopWin() {
		if(DeviceMapActivity.instance != null){
			DeviceMapActivity.instance.sendMessage();
		}
	}

	/**
	 * Checks the typed bounds, turns the button labels into query values, then starts a fresh list
	 * whose pages come from loadList.
	 */
	@Override
	public void search(final String keyword) {
		// 校验温度输入
		if (!isValidTemperature()) {
			ToastUtil.show(mActivity, R.string.tips_temperature_range_wrong);
			return;
		}
		
		// The values are taken now, so later label changes do not alter the pages of this search.
		final Integer districtCode = mLocals.get(rb_local.getText().toString());
		final Integer minTemperature = getTemperatureFromString(rb_lower_limit
				.getText().toString());
		final Integer maxTemperature = getTemperatureFromString(rb_upper_limit
				.getText().toString());
		final Integer status = mStatus.get(rb_status.getText().toString());
		lv_device_list.setOnLoadListener(new RefreshList.OnLoadListener()
		{
			@Override
			public void onLoad(int page)
			{
				loadList(keyword, null, districtCode, minTemperature, maxTemperature, status, page);
			}
		});
		
		hideSearchList();
		rg_search_filter.clearCheck();
		// Each search gets a new adapter; its item list is also handed to MyApplication.
		mDeviceListAdapter = new DeviceListAdapter(mActivity);
		MyApplication.getInstance().setSearchDevices(mDeviceListAdapter.getItems());
		lv_device_list.initList(mDeviceListAdapter);
		lv_device_list.setVisibility(View.VISIBLE);
		rl_search_result_null.setVisibility(View.GONE);
	}
	
	private void loadList(String keyword, Integer cityCode,
			Integer districtCode, Integer minTemperature,
			Integer maxTemperature, Integer status, final int page){
		Log.e("SearchDevice-----------", "------loadList-----");
		// Captured so that a reply can tell whether its search is still the current one.
		final DeviceListAdapter adapter = mDeviceListAdapter;
		WebAPIManager.getInstance().getDevices(keyword, cityCode, districtCode,
				minTemperature, maxTemperature, status, Constants.VALUE_PAGE_SIZE, page,
				new WebResponseHandler<List<Device>>(mActivity)
		{
			@Override
			public void onSuccess(WebResponse<List<Device>> response)
			{
				super.onSuccess(response);
				// A page of an earlier search, come after a new search began, is dropped.
				if(adapter != mDeviceListAdapter){
					return;
				}
				List<Device> devices = response.getResultObj();
				// An empty or null page marks the end of the list; on page 0 it also shows the
				// no-result view.
				if(devices != null && devices.size() != 0){
					mDeviceListAdapter.addItems(devices);
					lv_device_list.setStatus(RefreshList.STATUS_LOAD_SUCCESS);
				}else{
					lv_device_list.setStatus(RefreshList.STATUS_LAST_PAGE);
					if(page == 0){
						rl_search_result_null.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onFailure(WebResponse<List<Device>> response)
			{
				super.onFailure(response);
				// Failure and error both set STATUS_LOAD_FAIL, so RefreshList can offer the page
				// again.
				ToastUtil.show(mActivity, response.getMessage());
				lv_device_list.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}
			
			@Override
			public void onError(Throwable e)
			{
				super.onError(e);
				ToastUtil.show(mActivity, R.string.tips_device_list_load_error);
				lv_device_list.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}
		});
	}

	/**
	 * Strips "℃" and parses the rest, so "-20℃" gives -20. An empty string or any text that does
	 * not parse, such as the unlimited label, gives null.
	 */
	private Integer getTemperatureFromString(String string) {
		Integer temp = null;
		if (TextUtils.isEmpty(string)) {
			temp = null;
		} else {
			string = string.replace("℃", "");
			try {
				temp = Integer.parseInt(string);
			} catch (Exception e) {
			}
		}
		return temp;
	}
	
	/**
	 * Checks the actual values, which also covers manually typed bounds; a null bound is open, so
	 * the pair passes.
	 */
	private boolean isValidTemperature(){
		Integer low = getTemperatureFromString(rb_lower_limit
				.getText().toString());
		Integer high = getTemperatureFromString(rb_upper_limit
				.getText().toString());
		return low == null || high == null || low <= high;
	}
	
	/**
	 * Unlimited and manual-input positions always pass, and a manual bound on the other side never
	 * blocks. For example, with the lower bound at position 3, choosing position 2 for the upper
	 * bound fails, because 2 >= 3 is false.
	 */
	private boolean isValidTemperature(int index){
		if(index == 0 || index == mTemperatures.size() - 1){
			return true;
		}
		if(mIsSettingLower){
			return mUpperPosition == 0 
					|| mUpperPosition == mTemperatures.size() - 1
					|| index <= mUpperPosition;
		}else{
			return mLowerPosition == 0 
					|| mLowerPosition == mTemperatures.size() - 1
					|| index >= mLowerPosition;
		}
	}

	/**
	 * The same code is stored under the label and the label is appended to the list. A duplicate
	 * name overwrites the map entry but adds a second row.
	 */
	public void addLocation(String locationName, int cityCode) {
		mLocals.put(locationName, cityCode);
		mLocalAdapter.add(locationName);
	}

	@Override
	public boolean back() {
		boolean isBack = true;
		if(lv_temperature_list.getVisibility() == View.VISIBLE){
			lv_temperature_list.setVisibility(View.GONE);
			rg_temperature_range.clearCheck();
		}else if(rb_local.isChecked()
				|| rb_status.isChecked()
				|| rb_temperature.isChecked()){
			hideSearchList();
			rg_search_filter.clearCheck();
		}else{
			isBack = false;
			lv_device_list.setVisibility(View.GONE);
			rl_search_result_null.setVisibility(View.GONE);
		}
		return isBack;
	}
	
	@Override
	public void hideSearchList() {
		// Closes every filter dropdown but leaves the device results as they are.
		rg_temperature_range.setVisibility(View.GONE);
		lv_locallist.setVisibility(View.GONE);
		lv_temperature_list.setVisibility(View.GONE);
		lv_statuslist.setVisibility(View.GONE);
		rg_temperature_range.clearCheck();
	}
	
	/**
	 * Commits the manual lower bound into its button label, with empty text meaning unlimited,
	 * then makes the popup non-focusable again. mLowerPosition stays at the manual-input index.
	 */
	private void hideLowerEdit(){
		if(et_lower_limit.getVisibility() == View.VISIBLE){
			et_lower_limit.setVisibility(View.GONE);
			rb_lower_limit.setVisibility(View.VISIBLE);
			String temp = et_lower_limit.getText().toString();
			if(TextUtils.isEmpty(temp)){
				rb_lower_limit.setText(R.string.unlimit);
			}else{
				rb_lower_limit.setText(temp + "℃");
			}
			setFocusable(false);
			update();
		}
	}
	
	/**
	 * Same as hideLowerEdit for the upper bound.
	 */
	private void hideUpperEdit(){
		if(et_upper_limit.getVisibility() == View.VISIBLE){
			et_upper_limit.setVisibility(View.GONE);
			rb_upper_limit.setVisibility(View.VISIBLE);
			String temp = et_upper_limit.getText().toString();
			if(TextUtils.isEmpty(temp)){
				rb_upper_limit.setText(R.string.unlimit);
			}else{
				rb_upper_limit.setText(temp + "℃");
			}
			setFocusable(false);
			update();
		}
	}

}
