/*
 * Shows a device passed in the launching intent as an editable form, checks the edits, and sends
 * them to the server to update that device. initData reads the device and builds the header.
 * initUI binds the views and fills them from that device, and initEvent then wires the focus
 * listener, number watchers and save button onto those same views, so each step relies on the one
 * before. While not focused, the temperature and distance fields carry a unit suffix; a shared
 * focus listener strips it and puts it back, and parseInt drops it again whenever a number is
 * read. A successful save hands the returned device to the application object and closes the
 * screen.
 */
package com.velrotro.haierfreezer.activity.device;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class DeviceUpdateActivity extends BaseActivity{

	private MainHeader mMainHeader;
	private TextView tv_assets_num;
	private TextView tv_owner;
	private EditText et_shop;
	private EditText et_detail_address;
	private EditText et_user;
	private EditText et_user_mobile;
	private EditText et_dealer;
	private EditText et_dealer_contact;
	private EditText et_upper_limit;
	private EditText et_lower_limit;
	private EditText et_location_limit;
	private Button btn_save;
	
	private Device mDevice;
	
	/**
	 * Text of the limit field that last gained focus, unit included, so a refused edit can be put
	 * back; it is set to null after each blur check.
	 */
	private String oldValue;
	
	@Override
	protected void initData() {
		super.initData();
		
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);mMainHeader.setTitle(R.string.menu_device_update);
		
		// May be null when the extra is absent; initUI then shows a failure toast and leaves the
		// form empty.
		mDevice = (Device)getIntent().getSerializableExtra(Constants.KEY_DEVICE);
	}

	@Override
	protected void initUI() {
		super.initUI();
		
		setContentView(R.layout.device_update_activity);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		
		tv_assets_num = (TextView)findViewById(R.id.tv_assets_num);
		tv_owner = (TextView)findViewById(R.id.tv_owner);
		et_shop = (EditText)findViewById(R.id.et_shop);
		et_detail_address = (EditText)findViewById(R.id.et_detail_address);
		et_user = (EditText)findViewById(R.id.et_user);
		et_user_mobile = (EditText)findViewById(R.id.et_user_mobile);
		et_dealer = (EditText)findViewById(R.id.et_dealer);
		et_dealer_contact = (EditText)findViewById(R.id.et_dealer_contact);
		et_upper_limit = (EditText)findViewById(R.id.et_upper_limit);
		et_lower_limit = (EditText)findViewById(R.id.et_lower_limit);
		et_location_limit = (EditText)findViewById(R.id.et_location_limit);
		btn_save = (Button)findViewById(R.id.btn_save);
		
		if(mDevice == null){	//failure
			ToastUtil.show(this, R.string.loading_fail);
		}else{
			tv_assets_num.setText(mDevice.getAssets_num());
			tv_owner.setText(mDevice.getManufacturer());
			et_shop.setText(mDevice.getShop());
			et_detail_address.setText(mDevice.getAddress().getManual_address());
			et_user.setText(mDevice.getContact());
			et_user_mobile.setText(mDevice.getContact_mobile());
			et_dealer.setText(mDevice.getDealer());
			et_dealer_contact.setText(mDevice.getDealer_contact());
			// Limits are shown with their unit appended, e.g. 8 becomes "8℃" and 500 becomes
			// "500米"; the focus listener and parseInt rely on this single trailing unit character.
			et_upper_limit.setText(mDevice.getAlerm_rule().getMax_temperature()+"℃");
			et_lower_limit.setText(mDevice.getAlerm_rule().getMin_temperature()+"℃");
			et_location_limit.setText(mDevice.getAlerm_rule().getDistance()+"米");
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// Only super users may edit the temperature limits; the distance field stays editable for
		// everyone.
		if(!mApp.getCurrentUser().isSuper()){	//普通用户不能修改最高最低温度
			et_upper_limit.setEnabled(false);
			et_lower_limit.setEnabled(false);
		}
		
		View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText)v;
				String text = et.getText().toString();
				if(hasFocus){
					// Saved before the unit is dropped, so restoring it also restores the suffix.
					oldValue = et.getText().toString();
					// An empty field (no device was loaded) has no unit to drop.
					text = text.substring(0, Math.max(0, text.length()-1));
					et.setText(text);
				}else{
					// On blur the text is normalised through parseInt, so "" or "-" becomes 0 and
					// "08" becomes 8, and the unit is then appended again.
					int temp = parseInt(text);
					text = temp+"";
					
					//温度校验
					if(et == et_upper_limit || et == et_lower_limit){
						et.setText(text+"℃");
						
						// Both fields are read again after the unit is restored. For example, with
						// an upper limit of 5 and a lower limit edited to 8, the check 5 < 8
						// holds, so the toast shows and the lower field returns to its text from
						// before focus, such as "2℃".
						int upper = parseInt(et_upper_limit.getText().toString());
						int lower = parseInt(et_lower_limit.getText().toString());
						if(upper < lower){
							ToastUtil.show(DeviceUpdateActivity.this, R.string.tips_temperature_range_wrong);
							et.setText(oldValue);
						}
					}
					
					//距离校验
					if(et == et_location_limit){
						et.setText(text+"米");

						// Distances below 1 are refused and the old text is put back; this
						// includes an emptied field, which is read as 0.
						if(temp < 1){
							ToastUtil.show(DeviceUpdateActivity.this, R.string.tips_location_range_wrong);
							et.setText(oldValue);
						}
					}
					
					oldValue = null;
				}
			}
		};
		
		et_upper_limit.setOnFocusChangeListener(listener);
		et_lower_limit.setOnFocusChangeListener(listener);
		et_location_limit.setOnFocusChangeListener(listener);
		
		et_upper_limit.addTextChangedListener(new TextNumberWatcher(et_upper_limit, 2, true));
		et_lower_limit.addTextChangedListener(new TextNumberWatcher(et_lower_limit, 2, true));
		et_location_limit.addTextChangedListener(new TextNumberWatcher(et_location_limit, 8, false));
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}
	
	private void save(){
		// Nothing is sent unless isValid passes, and isValid shows its own toast when it fails.
		if(isValid()){	//基本数据验证通过
			final String assets_num= mDevice.getAssets_num();
			final String shop= et_shop.getText().toString();
			final String manual_address= et_detail_address.getText().toString();
			final String contact= et_user.getText().toString();
			final String contact_mobile= et_user_mobile.getText().toString();
			final String dealer= et_dealer.getText().toString();
			final String dealer_contact= et_dealer_contact.getText().toString();
			final Integer max_temperature= parseInt(et_upper_limit.getText().toString());
			final Integer min_temperature= parseInt(et_lower_limit.getText().toString());
			Integer temp = parseInt(et_location_limit.getText().toString());
			// Distance is raised to at least 1 before sending, e.g. 0 becomes 1.
			final Integer distance = temp >= 1? temp:1;
			
			if(max_temperature == null || min_temperature == null || distance == null){
				ToastUtil.show(this, R.string.tips_alarm_limit_null);
			}else{
				// The loading dialog is dismissed in the handler's onFinish below, whichever of
				// success, failure or error came first.
				DialogUtil.showLoadingDialog(this, R.string.loading);
				
				WebAPIManager.getInstance().modifyDevice(
						assets_num, 
						shop, 
						manual_address, 
						null,
						contact, 
						contact_mobile, 
						dealer, 
						dealer_contact, 
						max_temperature, 
						min_temperature, 
						distance,
						new WebResponseHandler<Device>(this){
							@Override
							public void onError(Throwable e) {
								super.onError(e);
								ToastUtil.show(DeviceUpdateActivity.this, R.string.operation_fail);
							}
							
							@Override
							public void onFailure(WebResponse<Device> response) {
								super.onFailure(response);
								ToastUtil.show(DeviceUpdateActivity.this, R.string.operation_fail);
							}
							
							@Override
							public void onSuccess(WebResponse<Device> response) {
								super.onSuccess(response);
								
								ToastUtil.show(DeviceUpdateActivity.this, R.string.operation_success);
								// The device returned by the server is handed to the application
								// object before the screen closes.
								mApp.updateDevice(response.getResultObj());
								
								finish();
							}
							
							@Override
							public void onFinish() {
								super.onFinish();
								DialogUtil.dismissDialog();
							}
						});
			}
		}
	}
	
	/**
	 * 验证输入数据是否有效，无效时输出Toast
	 */
	private boolean isValid(){
		boolean isValid = true;
		
		String shop = et_shop.getText().toString();
		String detail_address = et_detail_address.getText().toString();
		String user = et_user.getText().toString();
		String user_mobile = et_user_mobile.getText().toString();
		String dealer = et_dealer.getText().toString();
		String dealer_contact = et_dealer_contact.getText().toString();
		int upper_limit = parseInt(et_upper_limit.getText().toString());
		int lower_limit = parseInt(et_lower_limit.getText().toString());
		int location_limit = parseInt(et_location_limit.getText().toString());
				
		// Checks run in a fixed order and only the first failure sets resId, so one toast names
		// one problem. For example, the address "abcd" together with an empty contact yields only
		// the too-short-address message. A value of -1 means every check passed.
		int resId = -1;
		
		if(TextUtils.isEmpty(shop)){
			resId = R.string.tips_shop_null;
		}else if(TextUtils.isEmpty(detail_address)){
			resId = R.string.tips_address_null;
		}else if(detail_address.length() < 5){
			resId = R.string.tips_address_too_short;
		}else if(TextUtils.isEmpty(user)){
			resId = R.string.tips_user_null;
		}else if(TextUtils.isEmpty(user_mobile)){
			resId = R.string.tips_user_mobile_null;
		}else if(user_mobile.length() < 11){
			resId = R.string.tips_user_mobile_too_short;
		}else if(TextUtils.isEmpty(dealer)){
			resId = R.string.tips_dealer_null;
		}else if(TextUtils.isEmpty(dealer_contact)){
			resId = R.string.tips_dealer_tel_null;
		}else if(dealer_contact.length() < 11){
			resId = R.string.tips_dealer_tel_too_short;
		}else if(upper_limit < lower_limit){
			resId = R.string.tips_temperature_range_wrong;
		}else if(location_limit < 1){
			resId = R.string.tips_location_range_wrong;
		}
		
		if(resId != -1){
			isValid = false;
			ToastUtil.show(self, resId);
		}
		
		return isValid;
	}
	
	/**
	 * Turns a field's text into an int, stripping either unit suffix: "-5℃" gives -5 and "300米"
	 * gives 300. Empty text and a lone "-" (a half-typed negative) give 0 without parsing. Text
	 * that cannot be parsed is logged and also gives 0, so callers never see an exception.
	 */
	private int parseInt(String value){
		if(!TextUtils.isEmpty(value) && !value.equals("-")){
			try{
				value = value.replace("℃", "");
				value = value.replace("米", "");
				return Integer.parseInt(value);
			}catch(Exception e){
				log(e.getMessage(), value);
			}
		}
		return 0;
	}

}
