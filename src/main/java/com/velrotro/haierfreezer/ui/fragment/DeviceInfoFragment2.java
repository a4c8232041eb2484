/*
 * Runs a device-handling screen: a menu of operations (update, identify, depot out, depot in,
 * bind), each followed by reading a device code by NFC tag, QR code, barcode, or manual entry. The
 * only mode state is which panel is visible. The is...Now checks read view visibility, and
 * hideAllView uses them to stop the NFC reader or camera scanner before another panel is shown.
 * Each code read goes through doByDeviceCode, which either opens the bind screen or fetches the
 * device from the server. By mCurrentMenu it then opens an update or identify screen, or sends a
 * depot request whose outcome lands in the static success and failure adapters. setMainHeader must
 * be called before any panel is shown, because titles are written through it.
 */
package com.velrotro.haierfreezer.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.device.DeviceBindActivity;
import com.velrotro.haierfreezer.activity.device.DeviceBindVerifyActivity;
import com.velrotro.haierfreezer.activity.device.DeviceDepotActivity;
import com.velrotro.haierfreezer.activity.device.DeviceIdentifyActivity;
import com.velrotro.haierfreezer.activity.device.DeviceUpdateActivity;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.db.pojo.Status;
import com.velrotro.haierfreezer.decode.DecodeUtil;
import com.velrotro.haierfreezer.ui.adapter.DeviceDepotAdapter2;
import com.velrotro.haierfreezer.util.DataConvert;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;
import com.velrotro.haierfreezer.zxing.ZxingManager;
import com.velrotro.haierfreezer.zxing.view.ViewfinderView;

import java.util.List;

public class DeviceInfoFragment2 extends Fragment implements View.OnClickListener{
	
	/**
	 * 界面上组件
	 */
	private LinearLayout ll_menu_sub;//一级菜单
	private LinearLayout ll_check_type;//识别方式菜单
	private RelativeLayout rl_device_update;
	private RelativeLayout rl_device_identify;
	private RelativeLayout rl_depot_out;
	private RelativeLayout rl_depot_in;
	private RelativeLayout rl_device_bind;
	private ImageView iv_type_nfc;
	private ImageView iv_type_twocode;
	private ImageView iv_type_onecode;
	private ImageView iv_type_input;
	private View iv_type_input_;
	
	private View ll_check_nfc;
	private ImageView iv_nfc;
	private TextView tv_nfc_status;
	private TextView tv_nfc_tips;
	
	private Button btn_depot_success;
	/**
	 * Static, so one success list is shared by every instance and reachable through the static
	 * getter; each onCreateView replaces it with a fresh adapter.
	 */
	private static DeviceDepotAdapter2 mDepotSuccessAdapter;
	private Button btn_depot_success_count;
	private Button btn_depot_fail;
	/**
	 * Static for the same reason as the success adapter; doByDeviceCode checks it to avoid adding
	 * the same failed code twice.
	 */
	private static DeviceDepotAdapter2 mDepotFailAdapter;
	private Button btn_depot_fail_count;
	
	private SurfaceView preview_view;
	private ViewfinderView viewfinder_view;
	/**
	 * Built once in initUI and reused for every failed identify lookup; its OK button only
	 * dismisses it.
	 */
	private Dialog mIdentifyFailDialog;
	/**
	 * Holds the view id of the menu row last tapped, compared against R.id values everywhere; it
	 * stays 0 until a row is chosen.
	 */
	private int mCurrentMenu;
	private ZxingManager mZxingManager;
	/**
	 * Null when the device has no NFC hardware, in which case showNfc falls back to QR scanning.
	 */
	private NfcAdapter mNfcAdapter;
	private PendingIntent mPendingIntent;
	/**
	 * Set from outside through setMainHeader; nothing in this class assigns it, yet showTitle,
	 * showMenu and the depot buttons dereference it.
	 */
	private MainHeader mMainHeader;
	
	
	
	/**
	 * Must run before initUI and any showNfc call, since it creates the NFC adapter reference and
	 * both depot adapters.
	 */
	private void initData(){
		mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
		// Create a generic PendingIntent that will be deliver to this activity. The NFC stack
		// will fill in the intent with the details of the discovered tag before delivering to
		// this activity.
		mPendingIntent = PendingIntent.getActivity(getActivity(), 0,
		new Intent(getActivity(), getActivity().getClass()), 0);
		
		// Replacing the static adapters here discards any lists left by an earlier instance of
		// this fragment.
		mDepotSuccessAdapter = new DeviceDepotAdapter2(getActivity());
		mDepotFailAdapter = new DeviceDepotAdapter2(getActivity());
	}
	
	/**
	 * Inflates the layout and caches every view, then hides menu rows the user may not use, and
	 * builds the scanner and the identify-failure dialog.
	 */
	private View initUI(LayoutInflater inflater){
		View v = inflater.inflate(R.layout.device_info_fragment2, null);
		ll_menu_sub = (LinearLayout) v.findViewById(R.id.ll_menu_sub);
		ll_check_type = (LinearLayout) v.findViewById(R.id.ll_check_type);
		rl_device_update = (RelativeLayout) v.findViewById(R.id.rl_device_update);
		rl_device_identify = (RelativeLayout) v.findViewById(R.id.rl_device_identify);
		rl_depot_out = (RelativeLayout) v.findViewById(R.id.rl_depot_out);
		rl_depot_in = (RelativeLayout) v.findViewById(R.id.rl_depot_in);
		rl_device_bind = (RelativeLayout) v.findViewById(R.id.rl_device_bind);
		iv_type_nfc = (ImageView) v.findViewById(R.id.iv_type_nfc);
		iv_type_twocode = (ImageView) v.findViewById(R.id.iv_type_twocode);
		iv_type_onecode = (ImageView) v.findViewById(R.id.iv_type_onecode);
		iv_type_input = (ImageView) v.findViewById(R.id.iv_type_input);
		iv_type_input_ = v.findViewById(R.id.iv_type_input_);
		
		ll_check_nfc = v.findViewById(R.id.ll_check_nfc);
		iv_nfc = (ImageView) v.findViewById(R.id.iv_nfc);
		tv_nfc_status = (TextView) v.findViewById(R.id.tv_nfc_status);
		tv_nfc_tips = (TextView) v.findViewById(R.id.tv_nfc_tips);
		
		btn_depot_success = (Button) v.findViewById(R.id.btn_depot_success);
		btn_depot_success_count = (Button) v.findViewById(R.id.btn_depot_success_count);
		btn_depot_fail = (Button) v.findViewById(R.id.btn_depot_fail);
		btn_depot_fail_count = (Button) v.findViewById(R.id.btn_depot_fail_count);
		
		// Starts with the depot counters hidden and reset to "0"; setCurrentMenu shows them only
		// for depot in or out.
		hideDepotCount();
		
		if (!MyApplication.getInstance().hasPermission(Permission.DEVICE_UPDATE)) {
			rl_device_update.setVisibility(View.GONE);
		}
		if (!MyApplication.getInstance().hasPermission(Permission.DEVICE_IDENTIFY)) {
			rl_device_identify.setVisibility(View.GONE);
		}
		if (!MyApplication.getInstance().hasPermission(Permission.DEPOT_OUT)) {
			rl_depot_out.setVisibility(View.GONE);
		}
		if (!MyApplication.getInstance().hasPermission(Permission.DEPOT_IN)) {
			rl_depot_in.setVisibility(View.GONE);
		}
		// The bind row is hidden only when a user is logged in and is not a registered user; with
		// no current user it stays visible.
		if (MyApplication.getInstance().getCurrentUser() != null) {
			if (!MyApplication.getInstance().getCurrentUser().isRegister_user()) {
				rl_device_bind.setVisibility(View.GONE);
			}
		}
		
		preview_view = (SurfaceView) v.findViewById(R.id.preview_view);
		viewfinder_view = (ViewfinderView) v.findViewById(R.id.viewfinder_view);
		// The scanner is tied to the preview and viewfinder views, so it is created here, after
		// they are looked up, and not in initData.
		mZxingManager = new ZxingManager(getActivity(), viewfinder_view, preview_view);
		mZxingManager.onCreate();
		
		View dv = inflater.inflate(R.layout.identify_fail_dialog, null);
		dv.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIdentifyFailDialog.dismiss();
			}
		});
		
		mIdentifyFailDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
		mIdentifyFailDialog.setContentView(dv);
		
		return v;
	}
	
	/**
	 * Runs after initUI because every listener is attached to views cached there.
	 */
	private void initEvent(){
		mZxingManager.setOnResultListener(new ZxingManager.OnResultListener() {
			@Override
			public void OnResult(Result result, Bitmap barcode) {
				// Pausing on each result keeps the camera from delivering a second code while this
				// one is being handled; every outcome path below, or DepotHandler.onFinish,
				// resumes it.
				mZxingManager.onPause();
				String code = DecodeUtil.decode(result);
				Log.v("zxing", code+"");
				// An empty decode resumes scanning at once, since no request is sent that would
				// resume it later.
				if (code == null || code.equals("")) {
					ToastUtil.show(getActivity(), R.string.decode_fail);
					mZxingManager.onResume(); 
				}else {
					doByDeviceCode(code);
				}
			}
		});
		
		rl_device_update.setOnClickListener(this);
		rl_device_identify.setOnClickListener(this);
		rl_depot_out.setOnClickListener(this);
		rl_depot_in.setOnClickListener(this);
		rl_device_bind.setOnClickListener(this);
		iv_type_nfc.setOnClickListener(this);
		iv_type_twocode.setOnClickListener(this);
		iv_type_onecode.setOnClickListener(this);
		iv_type_input.setOnClickListener(this);
		btn_depot_success.setOnClickListener(this);
		btn_depot_success_count.setOnClickListener(this);
		btn_depot_fail.setOnClickListener(this);
		btn_depot_fail_count.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Menu rows record the operation and then open the NFC panel first; the type icons switch
		// between NFC, QR and barcode panels on the chosen operation.
		switch (v.getId()) {
		case R.id.rl_device_update:
		case R.id.rl_device_identify:
		case R.id.rl_depot_out:
		case R.id.rl_depot_in:
		case R.id.rl_device_bind:
			setCurrentMenu(v.getId());
			showNfc(false);
			break;
		case R.id.iv_type_nfc:
			showNfc(false);
			break;
		case R.id.iv_type_twocode:
			showTwocode();
			break;
		case R.id.iv_type_onecode:
			showOnecode();
			break;
		case R.id.iv_type_input:
			// Manual entry skips the lookup entirely and hands off to the bind screen; the icon is
			// only visible in the bind menu.
			Intent intent = new Intent(getActivity(), DeviceBindActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_depot_success:
		case R.id.btn_depot_success_count:
			intent = new Intent(getActivity(), DeviceDepotActivity.class);
			// Status 0 asks the depot screen for the success list and 1 for the failure list; the
			// header title is passed so that screen can show the current operation.
			intent.putExtra(Constants.KEY_DEPOT_STATUS, 0);
			intent.putExtra(Constants.KEY_DEPOT_TITLE, mMainHeader.getTitle());
			startActivity(intent);
			break;
		case R.id.btn_depot_fail:
		case R.id.btn_depot_fail_count:
			intent = new Intent(getActivity(), DeviceDepotActivity.class);
			intent.putExtra(Constants.KEY_DEPOT_STATUS, 1);
			intent.putExtra(Constants.KEY_DEPOT_TITLE, mMainHeader.getTitle());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: data first so adapters and NFC exist, then views, then listeners that
		// need those views.
		initData();
		View v = initUI(inflater);
		initEvent();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts whatever reader the visible panel needs; true keeps showNfc from rebuilding the
		// layout and only refreshes the NFC status and reader.
		if (isNfcNow()) {
			showNfc(true);
		}
		if (isTwocodeNow() || isOnecodeNow()) {
			mZxingManager.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume so neither the NFC reader nor the camera keeps running while the
		// fragment is paused.
		if (isNfcNow()) {
			disableNfcReader();
		}
		if (isTwocodeNow() || isOnecodeNow()) {
			mZxingManager.onPause();
		}
	}

	/**
	 * Not an override, since Fragment has no onNewIntent; it only runs when the host hands over
	 * the intents produced by foreground dispatch.
	 */
	@SuppressLint("DefaultLocale")
	public void onNewIntent(Intent intent) {
		// Adapter state broadcasts are ignored; only the three tag-discovery actions carry a tag
		// id to look up.
		if (!NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(intent.getAction())) {
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) 
					|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) 
					|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
				byte[] idBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
				String id = DataConvert.bytesToHexString(idBytes);
				Log.v("nfc", id+"");
				if (id == null || id.equals("")) {
					ToastUtil.show(getActivity(), R.string.decode_fail);
				}else {
					// Upper-casing makes the code the same whatever case the hex converter
					// produces, so NFC lookups always send upper-case ids.
					id = id.toUpperCase();
					doByDeviceCode(id);
				}
			}
		}
	}
	
	/**
	 * Bind goes straight to the verify screen with the raw code; every other operation first shows
	 * a loading dialog and asks the server for the device, and each response path below must
	 * dismiss that dialog.
	 */
	private void doByDeviceCode(String code){
		if (mCurrentMenu == R.id.rl_device_bind) {
			Intent intent = new Intent(getActivity(), DeviceBindVerifyActivity.class);
			intent.putExtra(Constants.KEY_DEVICE_CODE, code);
			startActivity(intent);
		}else {
			DialogUtil.showLoadingDialog(getActivity(), R.string.loading);
			WebAPIManager.getInstance().getDevice(code, new WebResponseHandler<Device>(getActivity()){
				
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					ToastUtil.show(DeviceInfoFragment2.this.getActivity(), R.string.loading_fail);
					if (isTwocodeNow() || isOnecodeNow()) {
						mZxingManager.onResume();
					}
					DialogUtil.dismissDialog();
				}
				
				@Override
				public void onFailure(WebResponse<Device> response) {
					super.onFailure(response);
					if (mCurrentMenu == R.id.rl_device_identify) {
						mIdentifyFailDialog.show();
					}else {
						// A placeholder device carrying only the code as its asset number stands
						// in for the unknown device in the failure list.
						Device device = new Device();
						device.setAssets_num(code);
						if (!mDepotFailAdapter.contains(device)) {
							depotFail(device);
						}
						String msg = DeviceInfoFragment2.this.getString(R.string.tips_device_no_permission);
						// Only NFC failures prefix the id, because a scanned code gives the user
						// no other way to see what was read.
						if (isNfcNow()) {
							msg = "RFID: " + code + "\n" + msg;
						}
						ToastUtil.show(DeviceInfoFragment2.this.getActivity(), msg);
					}
					if (isTwocodeNow() || isOnecodeNow()) {
						mZxingManager.onResume();
					}
					DialogUtil.dismissDialog();
				}
				
				@Override
				public void onSuccess(WebResponse<Device> response) {
					super.onSuccess(response);
					Device device = response.getResultObj();
					// A successful response without a device is routed to onError, so it gets the
					// same toast, scanner resume and dialog dismissal.
					if (device == null) {
						this.onError(new Throwable("Device is null"));
						return;
					}
					if (mCurrentMenu == R.id.rl_depot_out) {
						// A device may be taken out only while its use status is DEPOT_IN;
						// otherwise the user is told it is already out and nothing is sent.
						if (device.getStatus().getUse() == Status.DEPOT_IN) {
							// The scanner resumes once the out request is done (DepotHandler).
							depotOut(device);
						}else {
							DialogUtil.dismissDialog();
							ToastUtil.show(DeviceInfoFragment2.this.getActivity(), R.string.tips_depot_out_already);
							if (isTwocodeNow() || isOnecodeNow()) {
								mZxingManager.onResume();
							}
						}
					}else if (mCurrentMenu == R.id.rl_depot_in) {
						if (device.getStatus().getUse() != Status.DEPOT_IN) {
							// A device not yet in the depot is accepted only when it is stopped or
							// reported in error; any other device is recorded as failed without a
							// request.
							if (device.getStatus().getUse() == Status.STOP_USE || device.getStatus().getOnline() == Status.ERROR) {
								depotIn(device);
							}else {
								ToastUtil.show(DeviceInfoFragment2.this.getActivity(), R.string.tips_depot_in_condition);
								depotFail(device);
								if (isTwocodeNow() || isOnecodeNow()) {
									mZxingManager.onResume();
								}
								DialogUtil.dismissDialog();
								if (isTwocodeNow() || isOnecodeNow()) {
									mZxingManager.onResume();
								}
							}
						}else {
							DialogUtil.dismissDialog();
							ToastUtil.show(DeviceInfoFragment2.this.getActivity(), R.string.tips_depot_in_already);
							if (isTwocodeNow() || isOnecodeNow()) {
								mZxingManager.onResume();
							}
						}
					}else {
						// Reached for the update and identify menus; bind never arrives here
						// because doByDeviceCode sends it to the verify screen before any lookup.
						Intent intent = null;
						if (mCurrentMenu == R.id.rl_device_update) {
							intent = new Intent(DeviceInfoFragment2.this.getActivity(), DeviceUpdateActivity.class);
						}
						if (mCurrentMenu == R.id.rl_device_identify) {
							intent = new Intent(DeviceInfoFragment2.this.getActivity(), DeviceIdentifyActivity.class);
						}
						intent.putExtra(Constants.KEY_DEVICE, device);
						DeviceInfoFragment2.this.startActivity(intent);
					}
				}
			});
		}
	}
	
	/**
	 * 出库/入库请求的结果处理
	 */
	private class DepotHandler extends WebResponseHandler<Object>{
		/**
		 * Decides in onSuccess whether the device is recorded as taken out or put in.
		 */
		private boolean isOutDepot;
		/**
		 * Set by depotOut and depotIn right after construction and before the request is sent, so
		 * every callback can record it.
		 */
		private Device device;
		
		public DepotHandler(Activity context, boolean isOutDepot) {
			super(context);
			this.isOutDepot = isOutDepot;
		}

		@Override
		public void onError(Throwable e) {
			super.onError(e);
			// The toast is chosen from the current menu rather than isOutDepot; the device is
			// still added to the failure list either way.
			if (mCurrentMenu == R.id.rl_depot_in) {
				ToastUtil.show(DeviceInfoFragment2.this.getActivity(), R.string.depot_in_fail);
			}
			if (mCurrentMenu == R.id.rl_depot_out) {
				ToastUtil.show(DeviceInfoFragment2.this.getActivity(), R.string.depot_out_fail);
			}
			depotFail(device);
		}

		@Override
		public void onFailure(WebResponse<Object> response) {
			super.onFailure(response);
			ToastUtil.show(DeviceInfoFragment2.this.getActivity(), response.getMessage());
			depotFail(device);
		}

		@Override
		public void onSuccess(WebResponse<Object> response) {
			super.onSuccess(response);
			depotSuccess(device, isOutDepot);
		}

		@Override
		public void onFinish() {
			// Runs after each outcome, resuming the scanner that OnResult paused and closing the
			// loading dialog opened in doByDeviceCode.
			super.onFinish();
			if (isTwocodeNow() || isOnecodeNow()) {
				mZxingManager.onResume();
			}
			DialogUtil.dismissDialog();
		}
	}
	
	private void depotOut(Device device){
		DepotHandler dh = new DepotHandler(getActivity(), true);
		dh.device = device;
		// Sends a one-element id array, so each scan produces exactly one depot request.
		WebAPIManager.getInstance().outDepot(new long[]{device.getId()}, dh);
	}
	
	private void depotIn(Device device){
		DepotHandler dh = new DepotHandler(getActivity(), false);
		dh.device = device;
		WebAPIManager.getInstance().inDepot(new long[]{device.getId()}, null, dh);
	}
	
	/**
	 * Checks the shared device list before recording a success. An out request whose device is
	 * still in that list, or an in request whose device is missing from it, only shows the
	 * matching "already" toast and records nothing. An empty or absent list skips both checks.
	 */
	private void depotSuccess(Device device, boolean isOutDepot){
		boolean isDepotOut = false;
		if (DeviceListFragment.instance != null) {
			List<Device> deviceList = DeviceListFragment.instance.getDeviceList();
			if (deviceList != null && deviceList.size() > 0) {
				if (isOutDepot) {
					for (Device mDevice : deviceList) {
						if (device.getId().longValue() == mDevice.getId().longValue()) {
							isDepotOut = true;
							break;
						}
					}
					if (isDepotOut) {
						ToastUtil.show(getActivity(), R.string.tips_depot_out_already);
						return;
					}
				}else {
					boolean isDepotIn = false;
					for (Device mDevice : deviceList) {
						if (device.getId().longValue() == mDevice.getId().longValue()) {
							isDepotIn = true;
							break;
						}
					}
					if (!isDepotIn) {
						ToastUtil.show(getActivity(), R.string.tips_depot_in_already);
						return;
					}
				}
			}
		}
		
		// The second argument to addItem is passed as given; the counter button then shows the
		// adapter size, so three successes show "3".
		mDepotSuccessAdapter.addItem(device, 2);
		btn_depot_success_count.setText(mDepotSuccessAdapter.getCount()+"");
		if (MainActivity.instance != null) {
			// Tells the main screen to update its device list adapter, sending 1 for a device
			// taken out and 0 for one put in.
			if (isOutDepot) {
				MainActivity.instance.sendMessage(R.id.msg_update_device_list_adapter, 1, device);
			}else {
				MainActivity.instance.sendMessage(R.id.msg_update_device_list_adapter, 0, device);
			}
		}
	}
	
	private void depotFail(Device device){
		// Failures are counted the same way as successes; the counter text is refreshed from the
		// adapter size after each add.
		mDepotFailAdapter.addItem(device, 1);
		btn_depot_fail_count.setText(mDepotFailAdapter.getCount()+"");
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void enableNfcReader(){
		// From KitKat on, reader mode delivers tags to the callback without going through an
		// intent; older versions use foreground dispatch with mPendingIntent, and tags then arrive
		// through onNewIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			NfcAdapter.ReaderCallback readerCallback = new NfcAdapter.ReaderCallback() {
				
				@Override
				public void onTagDiscovered(final Tag tag) {
					// The tag is processed on the UI thread because doByDeviceCode shows toasts
					// and dialogs and starts activities.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							byte[] idBytes = tag.getId();
							String id = DataConvert.bytesToHexString(idBytes);
							Log.v("nfc", id+"");
							if (id == null || id.equals("")) {
								ToastUtil.show(getActivity(), R.string.decode_fail);
							}else {
								id = id.toUpperCase();
								doByDeviceCode(id);
							}
						}
					});
				}
			};
			mNfcAdapter.enableReaderMode(getActivity(), readerCallback, 255, Bundle.EMPTY);
		}else {
			mNfcAdapter.enableForegroundDispatch(getActivity(), mPendingIntent, null, null);
		}
	}
	
	/**
	 * Must match enableNfcReader's branch so the same mechanism that was switched on is switched
	 * off.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void disableNfcReader(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mNfcAdapter.disableReaderMode(getActivity());
		}else {
			mNfcAdapter.disableForegroundDispatch(getActivity());
		}
	}
	
	/**
	 * At most one title is written, for the operation in mCurrentMenu; with no menu chosen the
	 * header is left unchanged.
	 */
	private void showTitle() {
		if (mCurrentMenu == R.id.rl_device_update) {
			mMainHeader.showTitle(R.string.menu_device_update);
		}
		if (mCurrentMenu == R.id.rl_device_identify) {
			mMainHeader.showTitle(R.string.menu_device_identify);
		}
		if (mCurrentMenu == R.id.rl_depot_out) {
			mMainHeader.showTitle(R.string.menu_depot_out);
		}
		if (mCurrentMenu == R.id.rl_depot_in) {
			mMainHeader.showTitle(R.string.menu_depot_in);
		}
		if (mCurrentMenu == R.id.rl_device_bind) {
			mMainHeader.showTitle(R.string.menu_device_bind);
		}
	}
	
	/**
	 * Tears down only what is visible now, so it must run before the next panel is made visible;
	 * otherwise the new panel would be shut down too.
	 */
	private void hideAllView(){
		if (isMenuNow()) {
			ll_menu_sub.setVisibility(View.GONE);
		}
		if (isNfcNow()) {
			ll_check_type.setVisibility(View.GONE);
			ll_check_nfc.setVisibility(View.GONE);
			disableNfcReader();
		}
		// Because both checks read the preview's visibility, either branch stops the camera
		// whenever the preview is shown.
		if (isTwocodeNow()) {
			ll_check_type.setVisibility(View.GONE);
			mZxingManager.onPause();
			preview_view.setVisibility(View.GONE);
			viewfinder_view.setVisibility(View.GONE);
		}
		if (isOnecodeNow()) {
			ll_check_type.setVisibility(View.GONE);
			mZxingManager.onPause();
			preview_view.setVisibility(View.GONE);
			viewfinder_view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * With isOnResume true the layout is left as is and only the NFC status and reader are
	 * refreshed. With NFC switched off, the reader is not enabled and the panel just shows the
	 * closed state.
	 */
	public void showNfc(boolean isOnResume){
		if (mNfcAdapter == null) {
			ToastUtil.show(getActivity(), R.string.tips_nfc_unsupport);
			// Without NFC hardware it falls back to QR scanning, unless the camera preview is
			// already showing.
			if (!isTwocodeNow()) {
				showTwocode();
			}
		}else {
			if (!isOnResume) {
				hideAllView();
				ll_check_type.setVisibility(View.VISIBLE);
				ll_check_nfc.setVisibility(View.VISIBLE);
				showTitle();
			}
			if (mNfcAdapter.isEnabled()) {
				iv_nfc.setImageResource(R.drawable.bg_nfc_open);
				tv_nfc_status.setText(R.string.nfc_open);
				tv_nfc_status.setTextColor(getResources().getColor(R.color.blue_less));
				tv_nfc_tips.setVisibility(View.VISIBLE);
				enableNfcReader();
			}else {
				iv_nfc.setImageResource(R.drawable.bg_nfc_close);
				tv_nfc_status.setText(R.string.nfc_close);
				tv_nfc_status.setTextColor(getResources().getColor(R.color.gray_deep));
				tv_nfc_tips.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Switches to QR scanning: tears down the current panel, then shows the preview and viewfinder
	 * and starts the scanner.
	 */
	public void showTwocode(){
		hideAllView();
		showTitle();
		ll_check_type.setVisibility(View.VISIBLE);
		preview_view.setVisibility(View.VISIBLE);
		viewfinder_view.setVisibility(View.VISIBLE);
		viewfinder_view.setType(ViewfinderView.TYPE_QR);
		viewfinder_view.setTips(R.string.tips_twocode);
		mZxingManager.onResume();
	}
	
	/**
	 * Same sequence as showTwocode, but the viewfinder is set to the one-dimensional barcode frame
	 * and tip.
	 */
	public void showOnecode(){
		hideAllView();
		showTitle();
		ll_check_type.setVisibility(View.VISIBLE);
		preview_view.setVisibility(View.VISIBLE);
		viewfinder_view.setVisibility(View.VISIBLE);
		viewfinder_view.setType(ViewfinderView.TYPE_ONE_DIMENSION);
		viewfinder_view.setTips(R.string.tips_onecode);
		mZxingManager.onResume();
	}
	
	/**
	 * Returning to the menu ends the current batch: both depot lists are cleared and the counters
	 * are reset and hidden.
	 */
	public void showMenu(){
		hideAllView();
		ll_menu_sub.setVisibility(View.VISIBLE);
		mMainHeader.showTitle(R.string.app_name);
		mDepotSuccessAdapter.clear();
		mDepotFailAdapter.clear();
		hideDepotCount();
	}
	
	public void showDepotCount(){
		btn_depot_success.setVisibility(View.VISIBLE);
		btn_depot_success_count.setVisibility(View.VISIBLE);
		btn_depot_fail.setVisibility(View.VISIBLE);
		btn_depot_fail_count.setVisibility(View.VISIBLE);
	}
	
	public void hideDepotCount(){
		btn_depot_success.setVisibility(View.GONE);
		btn_depot_success_count.setVisibility(View.GONE);
		btn_depot_fail.setVisibility(View.GONE);
		btn_depot_fail_count.setVisibility(View.GONE);
		btn_depot_success_count.setText("0");
		btn_depot_fail_count.setText("0");
	}
	
	/**
	 * Returns true when it consumed the back press by going from any reading panel back to the
	 * menu; false means the menu was already showing or the view is not built yet.
	 */
	public boolean back(){
		if (null != ll_menu_sub && ll_menu_sub.getVisibility() == View.GONE) {
			showMenu();
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * The null checks in these probes let them be called safely before initUI has cached the
	 * views.
	 */
	public boolean isMenuNow(){
		if (ll_menu_sub != null && ll_menu_sub.getVisibility() == View.VISIBLE) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isNfcNow(){
		if (ll_check_nfc != null && ll_check_nfc.getVisibility() == View.VISIBLE) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isTwocodeNow(){
		if (preview_view != null && preview_view.getVisibility() == View.VISIBLE) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isOnecodeNow(){
		if (preview_view != null && preview_view.getVisibility() == View.VISIBLE) {
			return true;
		}else {
			return false;
		}
	}
	
	public int getCurrentMenu() {
		return mCurrentMenu;
	}

	/**
	 * The manual-input icon and its companion view appear only for bind. The depot counters are
	 * shown for depot in or out, and this method never hides them; showMenu does that.
	 */
	public void setCurrentMenu(int currentMenu) {
		mCurrentMenu = currentMenu;
		if (currentMenu == R.id.rl_device_bind) {
			iv_type_input.setVisibility(View.VISIBLE);
			iv_type_input_.setVisibility(View.VISIBLE);
		}else {
			iv_type_input.setVisibility(View.GONE);
			iv_type_input_.setVisibility(View.GONE);
		}
		if (currentMenu == R.id.rl_depot_in || currentMenu == R.id.rl_depot_out) {
			showDepotCount();
		}
	}


	public MainHeader getMainHeader() {
		return mMainHeader;
	}


	public void setMainHeader(MainHeader mainHeader) {
		this.mMainHeader = mainHeader;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDepotSuccessAdapter.clear();
		mDepotFailAdapter.clear();
		hideDepotCount();
		// Exceptions while stopping NFC or the scanner are swallowed, e.g. the null adapter on
		// devices without NFC; the scanner is released first, so such an exception cannot skip it.
		try {
			mZxingManager.onDestroy();
			disableNfcReader();
		} catch (Exception e) {
		}
	}


	/**
	 * Static access lets other screens read the current success list, for example after the depot
	 * buttons open it.
	 */
	public static DeviceDepotAdapter2 getDepotSuccessAdapter() {
		return mDepotSuccessAdapter;
	}


	public static void setDepotSuccessAdapter(
			DeviceDepotAdapter2 mDepotSuccessAdapter) {
		DeviceInfoFragment2.mDepotSuccessAdapter = mDepotSuccessAdapter;
	}


	public static DeviceDepotAdapter2 getDepotFailAdapter() {
		return mDepotFailAdapter;
	}


	public static void setDepotFailAdapter(DeviceDepotAdapter2 mDepotFailAdapter) {
		DeviceInfoFragment2.mDepotFailAdapter = mDepotFailAdapter;
	}
	
}
