/*
 * Lets the user pick one device operation (update, identify, stock out, stock in or bind), read a
 * device code from an NFC tag ID, a QR code or a barcode, and act on it. Which screen mode is
 * active is never stored in a field: the isXxxNow methods read view visibility, so every mode
 * switch first runs hideAllView, which undoes only what is visible. Codes from the scanner
 * callback and from onNewIntent both go to doByDeviceCode, which either opens the bind
 * verification screen or looks the device up through WebAPIManager. Stock moves are appended to a
 * list adapter whose rows are then updated by DepotHandler callbacks. setMainHeader must be called
 * before any title is shown.
 */
package com.velrotro.haierfreezer.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.device.DeviceBindActivity;
import com.velrotro.haierfreezer.activity.device.DeviceBindVerifyActivity;
import com.velrotro.haierfreezer.activity.device.DeviceIdentifyActivity;
import com.velrotro.haierfreezer.activity.device.DeviceUpdateActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.db.pojo.Status;
import com.velrotro.haierfreezer.decode.DecodeUtil;
import com.velrotro.haierfreezer.ui.adapter.DeviceDepotAdapter;
import com.velrotro.haierfreezer.util.DataConvert;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;
import com.velrotro.haierfreezer.zxing.ZxingManager;
import com.velrotro.haierfreezer.zxing.view.ViewfinderView;

/**
 * mCurrentMenu holds the view id of the menu row last clicked and decides the branch taken for
 * every scanned code; it is 0 until a row is clicked, and 0 matches none of the branches that
 * compare it with a row id.
 */
public class DeviceInfoFragment extends Fragment {

	// 导航头导航
	private MainHeader mMainHeader;
	// 子菜单视图群
	private LinearLayout ll_menu_sub;
	// 查询设备类型视图群
	private LinearLayout ll_check_type;
	// 软件升级
	private RelativeLayout rl_device_update;
	// 设备鉴权
	private RelativeLayout rl_device_identify;
	// 设备出库
	private RelativeLayout rl_depot_out;
	// 设备入库
	private RelativeLayout rl_depot_in;
	// 设备绑定
	private RelativeLayout rl_device_bind;
	// NFC
	private ImageView iv_type_nfc;
	// 二维码
	private ImageView iv_type_twocode;
	// 条形码
	private ImageView iv_type_onecode;
	// 设备绑定的手动输入
	private ImageView iv_type_input;
	
	/**
	 * Shown and hidden together with iv_type_input in setCurrentMenu, so it is visible only while
	 * the bind menu is selected.
	 */
	private View iv_type_input_;
	

	// NFC视图群
	private View ll_check_nfc;
	// NFC图标
	private ImageView iv_nfc;
	// NFC状态文字
	private TextView tv_nfc_status;
	// NFC提示文字
	private TextView tv_nfc_tips;

	// 相机视图
	private SurfaceView preview_view;
	// 扫描结果框
	private ViewfinderView viewfinder_view;
	// 二维码,条形码管理者
	private ZxingManager mZxingManager;

	// 设备列表
	private ListView lv_device_list;

	// NFC适配
	private NfcAdapter mNfcAdapter;
	// Intent
	private PendingIntent mPendingIntent;

	// 当前选中的菜单
	private int mCurrentMenu;

	// 设备列表适配器
	private DeviceDepotAdapter mDepotAdapter;
	
	/**
	 * Next list position handed to a DepotHandler, raised by one per stock request and reset to 0
	 * in showMenu; for example, the third device scanned since the menu was last shown gets
	 * position 2.
	 */
	private int mDeviceDepotCount = 0;
	
	/**
	 * Built once in initUI; shown only when a device lookup fails under the identify menu, and
	 * closed by its OK button.
	 */
	private Dialog mIdentifyFailDialog;

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取NFC适配器
		mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
		// 页面响应NFC事件的Intent
		mPendingIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(getActivity(), getActivity().getClass()), 0);

		// 设备列表适配器
		mDepotAdapter = new DeviceDepotAdapter(getActivity());

	}

	/**
	 * 初始化视图视图
	 */
	private View initUI(LayoutInflater inflater) {
		// Inflated with no parent, so the root layout params in the XML are not applied against a
		// container.
		View v = inflater.inflate(R.layout.device_info_fragment, null);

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

		lv_device_list = (ListView) v.findViewById(R.id.lv_device_list);
		lv_device_list.setAdapter(mDepotAdapter);

		// Each menu row is removed for a user who lacks the matching permission, so its click
		// listener can never fire.
		if(!MyApplication.getInstance().hasPermission(Permission.DEVICE_UPDATE)){
			rl_device_update.setVisibility(View.GONE);	
		}
		
		if(!MyApplication.getInstance().hasPermission(Permission.DEVICE_IDENTIFY)){
			rl_device_identify.setVisibility(View.GONE);	
		}
		
		if(!MyApplication.getInstance().hasPermission(Permission.DEPOT_OUT)){
			rl_depot_out.setVisibility(View.GONE);	
		}
		
		if(!MyApplication.getInstance().hasPermission(Permission.DEPOT_IN)){
			rl_depot_in.setVisibility(View.GONE);	
		}
		
		// The bind row is hidden only when there is a current user who is not a registered user;
		// with no current user it stays visible.
		if(MyApplication.getInstance().getCurrentUser()!=null){
			if(MyApplication.getInstance().getCurrentUser().isRegister_user()==false){
				rl_device_bind.setVisibility(View.GONE);
			}
		}
		
		preview_view = (SurfaceView) v.findViewById(R.id.preview_view);
		viewfinder_view = (ViewfinderView) v.findViewById(R.id.viewfinder_view);
		// The scanner is created once per view; later mode switches only call onResume and onPause
		// on it, and onDestroy releases it.
		mZxingManager = new ZxingManager(getActivity(), viewfinder_view, preview_view);
		mZxingManager.onCreate();
		
		
		// The dialog is built here because it needs the inflater and the activity, and its OK
		// listener dismisses it.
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
	 * 初始化事件
	 */
	private void initEvent() {
		// 扫码结果监听
		mZxingManager.setOnResultListener(new ZxingManager.OnResultListener() {
			
			@Override
			public void OnResult(Result result, Bitmap barcode) {
				
				// Pausing stops further results while this code is handled; each failure path
				// below resumes scanning again if a camera mode is still showing.
				mZxingManager.onPause();
				
				String data = DecodeUtil.decode(result);
				
				

				Log.v("zxing", data+"");

				// An empty or null decode gets a toast and scanning resumes at once, with no
				// network call.
				if (data == null || data.equals("")) {
					ToastUtil.show(getActivity(), R.string.decode_fail);
					mZxingManager.onResume();
				} else {
					doByDeviceCode(data);
				}

			}
		});

		// All menu rows share this listener: it records the row id first so showNfc and showTitle
		// see the new menu, then opens NFC mode, which falls back to QR scanning when there is no
		// NFC adapter.
		View.OnClickListener menuListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentMenu(v.getId());
				showNfc(false);
			}
		};

		rl_device_update.setOnClickListener(menuListener);
		rl_device_identify.setOnClickListener(menuListener);
		rl_depot_out.setOnClickListener(menuListener);
		rl_depot_in.setOnClickListener(menuListener);
		rl_device_bind.setOnClickListener(menuListener);

		// 打开NFC
		iv_type_nfc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNfc(false);
			}
		});

		// 打开二维码
		iv_type_twocode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTwocode();
			}
		});
		iv_type_onecode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOnecode();
			}
		});

		// 打开
		iv_type_input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Manual entry opens the bind screen with no device code extra.
				Intent intent = new Intent(getActivity(), DeviceBindActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The order matters: initUI hands mDepotAdapter to the list view, so initData must run
		// first, and initEvent attaches listeners to views that initUI finds.
		initData();

		View v = initUI(inflater);

		initEvent();

		return v;

	}

	@Override
	public void onResume() {
		super.onResume();

		// With true, showNfc keeps the current views and only re-reads whether NFC is on and
		// re-enables foreground dispatch, which onPause turned off.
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

		// Android requires foreground dispatch to be disabled before the activity leaves the
		// foreground, and it is re-enabled in onResume.
		if (isNfcNow()) {
			// 系统前台
			mNfcAdapter.disableForegroundDispatch(getActivity());
		}

		if (isTwocodeNow() || isOnecodeNow()) {
			mZxingManager.onPause();
		}
	}

	// NFC
	@SuppressLint("DefaultLocale")
	public void onNewIntent(Intent intent) {

		// A change in adapter state is received but does nothing here.
		if ("android.nfc.action.ADAPTER_STATE_CHANGED" == intent.getAction()) {

		} else if ("android.nfc.action.TECH_DISCOVERED" == intent.getAction() || "android.nfc.action.TAG_DISCOVERED" == intent.getAction() || "android.nfc.action.NDEF_DISCOVERED" == intent.getAction()) {
			// Only the tag ID bytes are used; they become a hex string that is upper-cased so the
			// code always has the same letter case.
			byte[] data = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

			String str = DataConvert.bytesToHexString(data);

			Log.v("nfc", str+"");

			if (str == null || str.equals("")) {
				ToastUtil.show(getActivity(), R.string.decode_fail);
			} else {
				str = str.toUpperCase();
				doByDeviceCode(str);
			}

		}
	}

	// 根据code查询设备信息
	private void doByDeviceCode(final String code) {

		// Binding needs no lookup: the raw code goes straight to the verification screen, and the
		// scanner stays paused.
		if (mCurrentMenu == R.id.rl_device_bind) {

			Intent intent = new Intent(getActivity(), DeviceBindVerifyActivity.class);
			intent.putExtra(Constants.KEY_DEVICE_CODE, code);
			startActivity(intent);

		} else {

			// The loading dialog is closed by the callbacks below, or by the delayed handler in
			// depotOut and depotIn.
			DialogUtil.showLoadingDialog(getActivity(), R.string.loading);

			WebAPIManager.getInstance().getDevice(code, new WebResponseHandler<Device>(getActivity()) {

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					
					ToastUtil.show(getActivity(), R.string.loading_fail);

					if (isTwocodeNow() || isOnecodeNow()) {
						mZxingManager.onResume();
					}
					
					DialogUtil.dismissDialog();
				}

				@Override
				public void onFailure(WebResponse<Device> response) {
					super.onFailure(response);
					
					// Under the identify menu a failed lookup shows the dialog; under any other
					// menu it shows a toast, and in NFC mode the tag ID is prefixed, for example
					// "RFID: 0AFF" then a new line and the message.
					if (mCurrentMenu == R.id.rl_device_identify) {
						
						mIdentifyFailDialog.show();
						
					}else{
						
						String msg =  getString(R.string.tips_device_no_permission);
						if (isNfcNow()) {
							msg = "RFID: "+code + "\n"+msg;
						}
						
						ToastUtil.show(getActivity(),msg);
						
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
					
					// A success reply with no device goes through onError, so the user gets the
					// same toast, scanner resume and dialog dismissal.
					if(device== null){
						onError(new Throwable("Device is null"));
						return;
					}

					// A device already marked as out is refused with a toast; any other device is
					// sent out.
					if (mCurrentMenu == R.id.rl_depot_out) {
						if (device.getStatus().getUse() == Status.DEPOT_OUT) {
							ToastUtil.show(getActivity(), R.string.tips_depot_out_already);

							if (isTwocodeNow() || isOnecodeNow()) {
								mZxingManager.onResume();
							}
							DialogUtil.dismissDialog();
						} else {
							depotOut(device);
						}

					} else if (mCurrentMenu == R.id.rl_depot_in) {
						// Stock-in is allowed only for a device that is stopped or whose online
						// state is ERROR; one already in stock, or in any other state, gets a
						// toast and no request.
						if (device.getStatus().getUse() == Status.DEPOT_IN) {
							ToastUtil.show(getActivity(), R.string.tips_depot_in_already);

							if (isTwocodeNow() || isOnecodeNow()) {
								mZxingManager.onResume();
							}
							DialogUtil.dismissDialog();
						} else if (device.getStatus().getUse() == Status.STOP_USE || device.getStatus().getOnline() == Status.ERROR) {
							// 入库
							depotIn(device);
						} else {
							ToastUtil.show(getActivity(), R.string.tips_depot_in_condition);

							if (isTwocodeNow() || isOnecodeNow()) {
								mZxingManager.onResume();
							}
							DialogUtil.dismissDialog();
						}
					} else {

						// Update and identify open their screen with the whole Device object as an
						// extra.
						Intent intent = null;

						if (mCurrentMenu == R.id.rl_device_update) {
							intent = new Intent(getActivity(), DeviceUpdateActivity.class);
						}

						if (mCurrentMenu == R.id.rl_device_identify) {
							intent = new Intent(getActivity(), DeviceIdentifyActivity.class);
						}

						intent.putExtra(Constants.KEY_DEVICE, device);

						startActivity(intent);

					}
				}
			});

		}

	}

	// 出库
	private void depotOut(final Device device) {

		// The position is assigned before the request so that each callback of this handler
		// updates the row for this device.
		DepotHandler dh = new DepotHandler(getActivity());
		dh.position = mDeviceDepotCount++;
				
		WebAPIManager.getInstance().outDepot(new long[]{device.getId()}, dh);

		// The row is added without waiting for the server; its upload status changes later through
		// the handler.
		mDepotAdapter.addItem(device);

		// After 300 ms the list is shown. showDepot hides the preview, so the camera check that
		// follows is false and the scanner stays paused while the list is visible.
		new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				showDepot();

				if (isTwocodeNow() || isOnecodeNow()) {
					mZxingManager.onResume();
				}
				
				DialogUtil.dismissDialog();

				return false;
			}
		}).sendEmptyMessageDelayed(0, 300L);

	}

	// 入库
	private void depotIn(final Device device) {

		DepotHandler dh = new DepotHandler(getActivity());
		dh.position = mDeviceDepotCount++;
		
		// Same flow as depotOut, but using the stock-in call, which takes a second argument passed
		// here as null.
		WebAPIManager.getInstance().inDepot(new long[]{device.getId()}, null, dh);

		mDepotAdapter.addItem(device);

		new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				showDepot();

				if (isTwocodeNow() || isOnecodeNow()) {
					mZxingManager.onResume();
				}
				
				DialogUtil.dismissDialog();

				return false;
			}
		}).sendEmptyMessageDelayed(0, 300L);

	}

	// 显示标题
	private void showTitle() {
		// The row ids differ, so at most one of these checks matches; with mCurrentMenu still 0
		// the header title is left unchanged.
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

	// 隐藏所有View
	private void hideAllView() {
		// Each mode is detected from visibility, so only resources that are actually active, such
		// as NFC dispatch or the camera, are released.
		if (isMenuNow()) {
			ll_menu_sub.setVisibility(View.GONE);
		}
		if (isNfcNow()) {
			ll_check_type.setVisibility(View.GONE);
			ll_check_nfc.setVisibility(View.GONE);
			mNfcAdapter.disableForegroundDispatch(getActivity());
		}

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

		if (isDepotNow()) {
			ll_check_type.setVisibility(View.GONE);
			lv_device_list.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示NFC
	 */
	public void showNfc(boolean isOnResume) {

		// Without NFC hardware the user gets a toast and is moved to QR scanning, unless the
		// camera preview is already showing.
		if (mNfcAdapter == null) {
			ToastUtil.show(getActivity(), R.string.tips_nfc_unsupport);

			if(!isTwocodeNow()){
				showTwocode();
			}
			
		} else {

			// A full mode switch happens only when this is not a resume, where the current views
			// are already correct.
			if (!isOnResume) {
				hideAllView();

				ll_check_type.setVisibility(View.VISIBLE);
				ll_check_nfc.setVisibility(View.VISIBLE);

				showTitle();
			}

			// Dispatch with null filters and tech lists sends any discovered tag to this activity
			// as a new intent; when NFC is off the screen shows the closed state and does not
			// listen.
			if (mNfcAdapter.isEnabled()) {
				iv_nfc.setImageResource(R.drawable.bg_nfc_open);
				tv_nfc_status.setText(R.string.nfc_open);
				tv_nfc_status.setTextColor(getResources().getColor(R.color.blue_less));
				tv_nfc_tips.setVisibility(View.VISIBLE);
				// 开启侦听NFC
				mNfcAdapter.enableForegroundDispatch(getActivity(), mPendingIntent, null, null);
			} else {
				iv_nfc.setImageResource(R.drawable.bg_nfc_close);
				tv_nfc_status.setText(R.string.nfc_close);
				tv_nfc_status.setTextColor(getResources().getColor(R.color.gray_deep));
				tv_nfc_tips.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * 显示二维码
	 */
	public void showTwocode() {

		// Switches to the camera with the QR frame; showOnecode does the same with the
		// one-dimensional frame.
		hideAllView();

		showTitle();

		ll_check_type.setVisibility(View.VISIBLE);
		preview_view.setVisibility(View.VISIBLE);
		viewfinder_view.setVisibility(View.VISIBLE);

		// 扫描类型: 二维码
		viewfinder_view.setType(ViewfinderView.TYPE_QR);
		viewfinder_view.setTips(R.string.tips_twocode);

		mZxingManager.onResume();
		
	}
	
	/**
	 * 显示条形码
	 */
	public void showOnecode() {

		hideAllView();

		showTitle();;

		ll_check_type.setVisibility(View.VISIBLE);
		preview_view.setVisibility(View.VISIBLE);
		viewfinder_view.setVisibility(View.VISIBLE);

		// 扫描类型: 条形码
		viewfinder_view.setType(ViewfinderView.TYPE_ONE_DIMENSION);
		viewfinder_view.setTips(R.string.tips_onecode);

		mZxingManager.onResume();
		
	}
	
	/**
	 * 显示菜单
	 */
	public void showMenu() {
		hideAllView();

		ll_menu_sub.setVisibility(View.VISIBLE);

		mMainHeader.showTitle(R.string.app_name);

		// Clearing the list and resetting the counter together keeps handler positions in line
		// with the rows, starting again from 0.
		mDepotAdapter.clean();
		mDeviceDepotCount = 0;
	}

	/**
	 * 出入库显示
	 */
	public void showDepot() {
		hideAllView();
		showTitle();;

		ll_check_type.setVisibility(View.VISIBLE);
		lv_device_list.setVisibility(View.VISIBLE);
	}

	/**
	 * 返回按钮事件处理
	 */
	public boolean back() {

		// Returns true when the press was handled: from the stock list it goes back to NFC mode
		// for the same menu, and from any other non-menu mode to the menu. On the menu, or before
		// the view exists, it returns false.
		boolean result = false;
		if (ll_menu_sub != null) {
			if (isDepotNow()) {
				showNfc(false);
				result = true;
			} else {
				if (ll_menu_sub.getVisibility() == View.GONE) {
					showMenu();
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 菜单中
	 * 
	 * @return
	 */
	public boolean isMenuNow() {
		// Mode checks are null-safe, so they return false before onCreateView has run.
		return ll_menu_sub != null && ll_menu_sub.getVisibility() == View.VISIBLE;
	}

	/**
	 * NFC扫描中
	 * 
	 * @return
	 */
	public boolean isNfcNow() {
		return ll_check_nfc != null && ll_check_nfc.getVisibility() == View.VISIBLE;
	}

	/**
	 * 二维码扫描中
	 * 
	 * @return
	 */
	public boolean isTwocodeNow() {
		return preview_view != null && preview_view.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Uses the same test as isTwocodeNow, so both return true while the preview is shown,
	 * whichever scan type is active.
	 */
	public boolean isOnecodeNow() {
		return preview_view != null && preview_view.getVisibility() == View.VISIBLE;
	}

	/**
	 * 出入库操作中
	 * 
	 * @return
	 */
	public boolean isDepotNow() {
		return lv_device_list != null && lv_device_list.getVisibility() == View.VISIBLE;
	}

	/**
	 * 获取当前选中的图标
	 * 
	 * @return
	 */
	public int getCurrentMenu() {
		return mCurrentMenu;
	}

	/**
	 * 设置当前选中的图标
	 * 
	 * @param currentMenu
	 */
	public void setCurrentMenu(int currentMenu) {
		// The manual input icon and its companion view are shown only when the bind row is
		// selected.
		this.mCurrentMenu = currentMenu;
		
		if(currentMenu==R.id.rl_device_bind){
			iv_type_input.setVisibility(View.VISIBLE);
			iv_type_input_.setVisibility(View.VISIBLE);
		}else{
			iv_type_input.setVisibility(View.GONE);
			iv_type_input_.setVisibility(View.GONE);
		}
		
	}

	public MainHeader getMainHeader() {
		return mMainHeader;
	}

	/**
	 * Must be set before showTitle or showMenu runs, since both use the header without a null
	 * check.
	 */
	public void setMainHeader(MainHeader mainHeader) {
		this.mMainHeader = mainHeader;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions from either call are ignored so that destruction completes. The scanner goes
		// first: disabling NFC throws without NFC or once the activity is paused.
		try{
			mZxingManager.onDestroy();
			mNfcAdapter.disableForegroundDispatch(getActivity());
		}catch(Exception e){
			
		}
	}
	
	
	
/**
 * Tracks the upload state of one stock-in or stock-out request and writes it to the list row at
 * its position.
 */
private class DepotHandler extends WebResponseHandler<Object> {
		
		/**
		 * Must be set before the handler is passed to the web call, because every callback reads
		 * it.
		 */
		int position;
		
		public DepotHandler(Activity context) {
			super(context);
		}

		@Override
		public void onStart() {
			// 设置状态: 上传中
			mDepotAdapter.setUploadStatus(position, 0);
			
			// The row is marked as uploading before the base class handles the start, so the row
			// shows the uploading state as the request begins.
			super.onStart();
		}
		
		@Override
		public void onError(Throwable e) {
			// The error and failure replies both mark the row as failed, so the user sees the same
			// result either way.
			super.onError(e);
			
			// 设置状态: 失败
			mDepotAdapter.setUploadStatus(position, 1);
		}

		@Override
		public void onFailure(WebResponse<Object> response) {
			super.onFailure(response);
			
			// 设置状态: 失败
			mDepotAdapter.setUploadStatus(position, 1);
		}

		@Override
		public void onSuccess(WebResponse<Object> response) {
			super.onSuccess(response);
			
			// 设置状态: 成功
			mDepotAdapter.setUploadStatus(position, 2);
		}

	}
}
