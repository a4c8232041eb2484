/*
 * Shows a device's alarm rule (upper and lower temperature limits and a location distance) and
 * lets the user edit it in place, then sends any change to the server on leaving. Tapping a row
 * makes editValue swap its TextView for an EditText. setValue commits the open field on another
 * row tap, focus loss, Enter or Back, and mCurrentSetting and oldValue carry the edit in progress
 * between those two methods. On Back with no field open, save compares the parsed values with the
 * device's rule, then either finishes directly or validates and posts the new rule, returning the
 * updated Device as the activity result.
 */
package com.velrotro.haierfreezer.activity.more;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.listener.TextNumberWatcher;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

public class AlarmSettingActivity extends BaseActivity {

	private MainHeader mMainHeader;
	private RelativeLayout rl_upper_limit,rl_lower_limit,rl_location;
	private ImageView iv_upper_limit,iv_lower_limit;
	private TextView tv_upper_limit,tv_lower_limit,tv_location;
	private EditText et_upper_limit,et_lower_limit,et_location;
	
	private Device mDevice;
	private InputMethodManager mInputManager;
	
	/**
	 * Row currently being edited, or null when no field is open; setValue acts only while it is
	 * set and clears it afterwards.
	 */
	private View mCurrentSetting;
	/**
	 * Field text captured when editing starts, restored by setValue when the new value fails its
	 * range check.
	 */
	private String oldValue;
	
	@Override
	protected void initData() {
		super.initData();
		
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_NO_MORE);
		
		// initUI dereferences this Device's alarm rule, so the launching intent must carry one
		// under KEY_DEVICE.
		mDevice = (Device) getIntent().getSerializableExtra(Constants.KEY_DEVICE);
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		
		setContentView(R.layout.alarm_setting_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();	
		
		rl_upper_limit = (RelativeLayout) findViewById(R.id.rl_upper_limit);
		rl_lower_limit = (RelativeLayout) findViewById(R.id.rl_lower_limit);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		
		iv_upper_limit = (ImageView) findViewById(R.id.iv_upper_limit);
		iv_lower_limit = (ImageView) findViewById(R.id.iv_lower_limit);
		
		tv_upper_limit = (TextView) findViewById(R.id.tv_upper_limit);
		tv_lower_limit = (TextView) findViewById(R.id.tv_lower_limit);
		tv_location = (TextView) findViewById(R.id.tv_location);
		
		et_upper_limit = (EditText) findViewById(R.id.et_upper_limit);
		et_lower_limit = (EditText) findViewById(R.id.et_lower_limit);
		et_location = (EditText) findViewById(R.id.et_location);
		
		tv_upper_limit.setText(""+mDevice.getAlerm_rule().getMax_temperature());
		tv_lower_limit.setText(""+mDevice.getAlerm_rule().getMin_temperature());
		tv_location.setText(""+mDevice.getAlerm_rule().getDistance());
		
		et_upper_limit.setText(""+mDevice.getAlerm_rule().getMax_temperature());
		et_lower_limit.setText(""+mDevice.getAlerm_rule().getMin_temperature());
		et_location.setText(""+mDevice.getAlerm_rule().getDistance());
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		// Commits whatever field is already open before opening the tapped row, so only one row is
		// in edit mode at a time.
		View.OnClickListener clickSettingListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setValue();
				editValue(v);
			}
		};
		
		// Only when the current user's isSuper() is true can the temperature limit rows be edited;
		// otherwise their icons are hidden and only the location row responds to taps.
		if(mApp.getCurrentUser().isSuper()){
			rl_upper_limit.setOnClickListener(clickSettingListener);
			rl_lower_limit.setOnClickListener(clickSettingListener);
		}
		else{
			iv_upper_limit.setVisibility(View.INVISIBLE);
			iv_lower_limit.setVisibility(View.INVISIBLE);
		}
			
		rl_location.setOnClickListener(clickSettingListener);
		
		final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
					setValue();
			}
		};
		
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the EditText still handle the key itself after the value is
				// committed.
				if(keyCode==KeyEvent.KEYCODE_ENTER){
					setValue();
				}
				return false;
			}
		};
		
		et_upper_limit.setOnFocusChangeListener(focusChangeListener);
		et_lower_limit.setOnFocusChangeListener(focusChangeListener);
		et_location.setOnFocusChangeListener(focusChangeListener);
		
		et_upper_limit.addTextChangedListener(new TextNumberWatcher(et_upper_limit, 2, true));
		et_lower_limit.addTextChangedListener(new TextNumberWatcher(et_lower_limit, 2, true));
		et_location.addTextChangedListener(new TextNumberWatcher(et_location, 8, false));
		
		et_upper_limit.setOnKeyListener(keyListener);
		et_lower_limit.setOnKeyListener(keyListener);
		et_location.setOnKeyListener(keyListener);		
	}
	
	private void editValue(View v){
		if(v!=null){
			
			// Remembered so setValue, called later from focus, key, click or Back, knows which
			// pair of views to commit.
			mCurrentSetting = v;
			
			TextView tv = null;
			EditText et = null;
			if(v == rl_upper_limit){
				tv = tv_upper_limit;
				et = et_upper_limit;
			}
			if(v == rl_lower_limit){
				tv = tv_lower_limit;
				et = et_lower_limit;
			}
			if(v == rl_location){
				tv = tv_location;
				et = et_location;
			}
			
			tv.setVisibility(View.GONE);
			et.setVisibility(View.VISIBLE);
			et.requestFocus();
			mInputManager.showSoftInput(et, 0);
			
			// Read after the field is shown and focused, so it holds the value the user started
			// from.
			oldValue = et.getText().toString();
		}
	}
	
	private void setValue(){
		if(mCurrentSetting!=null){
			
			TextView tv = null;
			EditText et = null;
			
			if(mCurrentSetting == rl_upper_limit || mCurrentSetting == rl_lower_limit){
				if(mCurrentSetting == rl_lower_limit){
					tv = tv_lower_limit;
					et = et_lower_limit;	
					
				}
				else{
					tv = tv_upper_limit;
					et = et_upper_limit;
				}
				
				// Normalizes the text through parseInt, so "007" becomes "7" and an empty field or
				// a lone "-" becomes "0".
				et.setText(parseInt(et.getText().toString())+"");

				int upper = parseInt(et_upper_limit.getText().toString());
				int lower = parseInt(et_lower_limit.getText().toString());
			
				// Both fields are compared whichever one was edited: upper 5 with lower 8 shows
				// the range toast and puts back the text from when editing began.
				if(upper<lower){
					ToastUtil.show(this, R.string.tips_temperature_range_wrong);
					et.setText(oldValue);
				}
			}
			 
			if(mCurrentSetting == rl_location){
				tv = tv_location;
				et = et_location;
				int distance = parseInt(et.getText().toString());
				et.setText(distance+"");
				// A distance of 0 or below, including empty input parsed to 0, is rejected and the
				// previous text restored.
				if(distance<1){
					ToastUtil.show(this, R.string.tips_location_range_wrong);
					et.setText(oldValue);
				}
			}
			
			tv.setText(et.getText());
			tv.setVisibility(View.VISIBLE);
			et.setVisibility(View.GONE);
			
			mInputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
			// Clearing the state here makes the next Back press go to save instead of setValue.
			mCurrentSetting = null;
			oldValue = null;
			
		}
	}
	
	/**
	 * 保存
	 */
	private void save(){
		
		// An unchanged rule finishes without any request; otherwise the activity closes only when
		// the request's onFinish runs, and stays open if isValid rejects the input.
		int upperLimit = parseInt(et_upper_limit.getText().toString());
		int lowerLimit = parseInt(et_lower_limit.getText().toString());
		int distanceLimit = parseInt(et_location.getText().toString());
		
		if(upperLimit==mDevice.getAlerm_rule().getMax_temperature() 
				&& lowerLimit==mDevice.getAlerm_rule().getMin_temperature() 
				&& distanceLimit==mDevice.getAlerm_rule().getDistance()){
			finish();
		}
		else{
			if(isValid()){
				DialogUtil.showLoadingDialog(this,R.string.saving);	
				WebAPIManager.getInstance().modifyAlarmRule(mDevice.getAssets_num(), upperLimit, lowerLimit, distanceLimit,new WebResponseHandler<Device>(this){
					
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						ToastUtil.show(AlarmSettingActivity.this, R.string.operation_fail);
					}
					
					@Override
					public void onFailure(WebResponse<Device> response) {
						super.onFailure(response);
						ToastUtil.show(AlarmSettingActivity.this, response.getMessage());
					}
					
					@Override
					public void onSuccess(WebResponse<Device> response) {
						super.onSuccess(response);
						ToastUtil.show(AlarmSettingActivity.this, R.string.operation_success);
						Intent intent = new Intent();
						intent.putExtra(Constants.KEY_DEVICE, response.getResultObj());
						// setResult only stores the updated Device; it reaches the caller when
						// onFinish calls finish.
						setResult(RESULT_OK, intent);	
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						finish();
					}
				});
			}
		}
	}
	
	/**
	 * 数据是否有效
	 */
	private boolean isValid(){
		// Shows at most one toast, checking in order: temperature order, distance at least 1, then
		// that no displayed value is empty.
		int upper = parseInt(et_upper_limit.getText().toString());
		int lower = parseInt(et_lower_limit.getText().toString());
		int distance = parseInt(et_location.getText().toString());
		if(upper<lower){
			ToastUtil.show(this, R.string.tips_temperature_range_wrong);
		}
		else if(distance<1){
			ToastUtil.show(this, R.string.tips_location_range_wrong);
		}
		else if(TextUtils.isEmpty(tv_upper_limit.getText().toString())
				|| TextUtils.isEmpty(tv_lower_limit.getText().toString())
				|| TextUtils.isEmpty(tv_location.getText().toString())){
			ToastUtil.show(this, R.string.tips_alarm_value_null);
		}
		else return true;
		return false;
	}
	
	/**
	 * 解析数字
	 * @param str 数字字符串
	 */
	private int parseInt(String str){
		// Returns 0 for empty text, a lone "-", or text that still fails Integer.parseInt after
		// the two unit suffixes are removed; "-5℃" becomes -5.
		int temperature = 0;
		if(!TextUtils.isEmpty(str) && !str.equals("-")){
			try {
				str = str.replace("℃", "");
				str = str.replace("米", "");
				temperature = Integer.parseInt(str);
			} catch (Exception e) {
				log(e.getMessage(),str);
			}
		}
		return temperature;
	}

	@Override
	public void onBackPressed() {	
		// Back first closes an open field; only a press with nothing open triggers save.
		if(mCurrentSetting!=null){
			setValue();
		}
		else{
			save();
		}
	}
}
