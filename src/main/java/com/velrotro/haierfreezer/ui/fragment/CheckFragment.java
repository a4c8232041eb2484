/*
 * Lets the user start a check on a device by identifying it with an NFC tag, a QR code, a
 * one-dimensional barcode or a photo, and shows the check record list and a yearly check-plan
 * calendar. The input modes share one screen: hideAllView clears whichever is showing and a show
 * method brings up the next, so view visibility is the mode state that the is...Now helpers read.
 * Every read code goes to checkByDeviceCode, which either looks the device up over the network or
 * opens CheckResultActivity with the raw code, and results return through onActivityResult into
 * the list. Cached records still waiting to upload are loaded in initEvent and handed to an upload
 * service, whose broadcasts update their rows.
 */
package com.velrotro.haierfreezer.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.check.CheckResultActivity;
import com.velrotro.haierfreezer.bean.DatePlan;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.CheckRecordCache;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.decode.DecodeUtil;
import com.velrotro.haierfreezer.ui.adapter.CheckRecordAdapter;
import com.velrotro.haierfreezer.ui.dialog.NetworkNullDialog;
import com.velrotro.haierfreezer.ui.view.MyCalendar;
import com.velrotro.haierfreezer.ui.view.RefreshList;
import com.velrotro.haierfreezer.util.DataConvert;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;
import com.velrotro.haierfreezer.zxing.ZxingManager;
import com.velrotro.haierfreezer.zxing.view.ViewfinderView;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class CheckFragment extends Fragment
{

	/**
	 * Fill-parent layout params, used each time the calendar is added into content_layout.
	 */
	private LinearLayout.LayoutParams params;
	private ImageView iv_type_nfc;
	private ImageView iv_type_twocode;
	private ImageView iv_type_onecode;
	private ImageView iv_type_photo;
	private View iv_type_photo_;
	private View ll_check_nfc;
	private ImageView iv_nfc;
	private TextView tv_nfc_status;
	private TextView tv_nfc_tips;
	private SurfaceView preview_view;
	private ViewfinderView viewfinder_view;
	private LinearLayout content_layout;
	private RadioGroup ll_rg_tab;
	private RadioButton rb_check_record_tab;
	private RadioButton rb_check_plan_tab;
	private RefreshList lv_check_record_list;
	private MyCalendar myCalendar;
	/**
	 * Plan dates last returned by the server for the calendar's shown year.
	 */
	private List<DatePlan> datePlans;
	private NfcAdapter mNfcAdapter;
	/**
	 * Used only by the pre-KitKat foreground dispatch; it targets the host activity's own class,
	 * so tag intents come back to that same activity.
	 */
	private PendingIntent mPendingIntent;
	private CheckRecordAdapter mCheckRecordAdapter;
	private NetworkNullDialog networkNullDialog;

	private ZxingManager mZxingManager;

	/**
	 * Camera output path, set by showPhoto and read in onActivityResult when the capture returns.
	 */
	private String mImagePathTemp;

	/**
	 * OFFLINE and ONLINE are handled the same way on return; they differ only in which one
	 * CheckResultActivity is started with.
	 */
	private static final int REQUEST_CHECK_OFFLINE = 0;
	private static final int REQUEST_CHECK_ONLINE = 1;
	private static final int REQUEST_CHECK_PHOTO = 2;
	/**
	 * Cached, not yet uploaded records of the current user, loaded once in initEvent. The same
	 * objects sit at the head of the adapter's list, so changing them in the receiver changes the
	 * shown rows, and new server records are inserted at index mCrcs.size() to stay after them.
	 */
	private List<CheckRecordCache> mCrcs;

	/**
	 * Needs an attached activity. mNfcAdapter stays null on a phone without NFC, and showNfc
	 * checks for that.
	 */
	private void initData()
	{
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
		mPendingIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(getActivity(), getActivity().getClass()), 0);
		// Creates the picture directory so the path built in showPhoto has a parent to write into.
		initImageDir();
	}

	/**
	 * Binds the views, hides the photo option without permission, sets up the list adapter and
	 * creates the scanner. initEvent depends on all of these being set.
	 */
	private View initUI(LayoutInflater inflater)
	{
		View v = inflater.inflate(R.layout.check_fragment, null);
		lv_check_record_list = (RefreshList) v.findViewById(R.id.lv_check_record_list);
		iv_type_nfc = (ImageView) v.findViewById(R.id.iv_type_nfc);
		iv_type_twocode = (ImageView) v.findViewById(R.id.iv_type_twocode);
		iv_type_onecode = (ImageView) v.findViewById(R.id.iv_type_onecode);
		iv_type_photo = (ImageView) v.findViewById(R.id.iv_type_photo);
		iv_type_photo_ = v.findViewById(R.id.iv_type_photo_);
		ll_check_nfc = v.findViewById(R.id.ll_check_nfc);
		iv_nfc = (ImageView) v.findViewById(R.id.iv_nfc);
		tv_nfc_status = (TextView) v.findViewById(R.id.tv_nfc_status);
		tv_nfc_tips = (TextView) v.findViewById(R.id.tv_nfc_tips);

		ll_rg_tab = (RadioGroup) v.findViewById(R.id.ll_rg_tab);
		rb_check_record_tab = (RadioButton) v.findViewById(R.id.rb_checkrecord_tab);
		rb_check_plan_tab = (RadioButton) v.findViewById(R.id.rb_checkplan_tab);
		content_layout = (LinearLayout) v.findViewById(R.id.layout_check_content);

		// Both the photo button and its companion view iv_type_photo_ are hidden when the user
		// lacks CHECK_BY_PHOTO.
		if (!MyApplication.getInstance().hasPermission(Permission.CHECK_BY_PHOTO))
		{
			iv_type_photo.setVisibility(View.GONE);
			iv_type_photo_.setVisibility(View.GONE);
		}

		mCheckRecordAdapter = new CheckRecordAdapter(getActivity());
		lv_check_record_list.initList(mCheckRecordAdapter);

		preview_view = (SurfaceView) v.findViewById(R.id.preview_view);
		viewfinder_view = (ViewfinderView) v.findViewById(R.id.viewfinder_view);
		// ZxingManager's onCreate runs here; onResume and onPause are then toggled with the scan
		// modes, and onDestroy runs in the fragment's onDestroy.
		mZxingManager = new ZxingManager(getActivity(), viewfinder_view, preview_view);
		mZxingManager.onCreate();

		return v;
	}

	/**
	 * Registers the scan, mode-button, paging and tab listeners, and seeds the list with the
	 * cached records.
	 */
	private void initEvent()
	{
		mZxingManager.setOnResultListener(new ZxingManager.OnResultListener()
		{

			@Override
			public void OnResult(Result result, Bitmap barcode)
			{
				// Scanning stops before decoding so the same code is not reported again while it
				// is handled. Every path that does not leave the screen resumes it, here or in
				// getDeviceByNetwork.
				mZxingManager.onPause();
				String code = DecodeUtil.decode(result);
				Log.v("zxing", code + "");
				if (code == null || code.equals(""))
				{
					ToastUtil.show(getActivity(), R.string.decode_fail);
					mZxingManager.onResume();
					return;
				}
				else
				{
					// Only QR results are sent under KEY_QR_CODE; every other barcode format is
					// treated as a serial number under KEY_SN_CODE.
					if (BarcodeFormat.QR_CODE.equals(result.getBarcodeFormat()))
					{
						checkByDeviceCode(code, Constants.KEY_QR_CODE);
					}
					else
					{
						checkByDeviceCode(code, Constants.KEY_SN_CODE);
					}
				}
			}

		});

		iv_type_nfc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// false means a full switch to the NFC panel; onResume passes true to refresh the
				// status and re-enable the reader without touching the views.
				showNfc(false);
			}
		});

		iv_type_twocode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showTwocode();
			}
		});
		iv_type_onecode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showOnecode();
			}
		});

		iv_type_photo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPhoto();
			}
		});

		// Every cached record starts in the idle pending state: gray, not uploading and not
		// successful. The receiver moves it on as the upload service reports.
		Long userId = MyApplication.getInstance().getCurrentUser().getId();
		mCrcs = MyApplication.getInstance().getDbHelper().getCheckRecordCaches(userId);
		if (mCrcs != null)
		{
			for (CheckRecordCache crc : mCrcs)
			{
				crc.setUploading(false);
				crc.setSuccess(false);
				crc.setStatus("待上传");
				crc.setStatusColor(Color.DKGRAY);
			}
			// Cached rows are added before any server page, so they sit at the top of the list.
			mCheckRecordAdapter.addItems(mCrcs);
		}

		lv_check_record_list.setOnLoadListener(new RefreshList.OnLoadListener()
		{
			@Override
			public void onLoad(int pageIndex)
			{
				loadList(pageIndex);
			}
		});

		rb_check_record_tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					showRecord();
				}
			}
		});
		rb_check_plan_tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// The calendar is built once, on the first time the plan tab is selected, and
					// reused after that.
					hideAllView();
					content_layout.setVisibility(View.VISIBLE);
					if (myCalendar == null)
					{
						// Width is the screen width less 22dp and height is the screen height less
						// four tab heights. For example, a 1080 px screen at density 3 gives 1080
						// - 66 = 1014 px. When MeasureUtil's width is zero or less, both values
						// come from the default display instead.
						int width = MeasureUtil.screenWidth - MeasureUtil.dip2px(getActivity(), 22);
						int heigh = MeasureUtil.screenHeight - rb_check_record_tab.getHeight() * 4;
						if (width <= 0)
						{
							width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - MeasureUtil.dip2px(getActivity(), 22);
							heigh = getActivity().getWindowManager().getDefaultDisplay().getHeight() - rb_check_record_tab.getHeight() * 4;
						}
						myCalendar = new MyCalendar(getActivity(), width, heigh);
					}
					// Plan dates are requested again each time the tab is shown. content_layout is
					// cleared first, so the calendar is its only child.
					getCheckPlanDate();
					content_layout.removeAllViews();
					content_layout.addView(myCalendar, params);
				}
			}
		});
	}

	/**
	 * Does nothing until the calendar exists. It sends the calendar's shown year as decimal text,
	 * and the reply fills the calendar's marked dates.
	 */
	private void getCheckPlanDate()
	{
		if (myCalendar != null)
		{
			int year = myCalendar.getShowYear();
			WebAPIManager.getInstance().getHaveCheckPlanDate(year + "", new WebResponseHandler<List<DatePlan>>(getActivity())
			{
				@Override
				public void onSuccess(WebResponse<List<DatePlan>> response)
				{
					super.onSuccess(response);
					datePlans = response.getResultObj();
					// The calendar is checked again because the reply arrives later.
					if (myCalendar != null)
					{
						myCalendar.setRecord(datePlans);
						myCalendar.updateCalendar();
					}
				}

				@Override
				public void onFailure(WebResponse<List<DatePlan>> response)
				{
					// Failure and error leave the calendar as it was and defer to the base
					// handler.
					super.onFailure(response);
				}

				@Override
				public void onError(Throwable e)
				{
					super.onError(e);
				}
			});
		}
	}

	/**
	 * The order matters: initUI needs initData's activity objects, and initEvent needs initUI's
	 * views and adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		initData();
		View v = initUI(inflater);
		initEvent();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_CHECK_UPLOAD_START);
		filter.addAction(Constants.ACTION_CHECK_UPLOAD_PROGRESS);
		filter.addAction(Constants.ACTION_CHECK_UPLOAD_SAVE);
		filter.addAction(Constants.ACTION_CHECK_UPLOAD_RETRY);
		filter.addAction(Constants.ACTION_CHECK_UPLOAD_FAIL);
		filter.addAction(Constants.ACTION_CHECK_UPLOAD_SUCCESS);
		filter.addAction(Constants.ACTION_CHECK_UPLOAD_STOP);
		// Registered on the activity for all seven upload actions and unregistered in onDestroy.
		getActivity().registerReceiver(bcReceiver, filter);
		// The upload service starts here only when cached records exist. It is given the user id,
		// not single records.
		if (mCrcs != null && mCrcs.size() > 0)
		{
			Intent serviceIntent=new Intent(Constants.ACTION_CHECK_UPLOAD_SERVICE).setPackage(getActivity().getPackageName());
			serviceIntent.putExtra(Constants.KEY_USER_ID, MyApplication.getInstance().getCurrentUser().getId());
			getActivity().startService(serviceIntent);
		}
		return v;
	}

	/**
	 * Restores the current mode after a pause: the NFC reader is re-enabled, the scanner resumes
	 * if the preview is visible, and the calendar is redrawn and its dates fetched again.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (isNfcNow())
		{
			showNfc(true);
		}
		if (isTwocodeNow() || isOnecodeNow())
		{
			mZxingManager.onResume();
		}

		if (myCalendar != null)
		{
			myCalendar.updateCalendar();
			getCheckPlanDate();
		}
	}

	/**
	 * A null or empty page marks the end of the list. The footer says there are no records at all
	 * when that page is the first one (index 0), and says last page otherwise.
	 */
	private void loadList(final int pageIndex)
	{
		WebAPIManager.getInstance().getAllCheckRecords(Constants.VALUE_PAGE_SIZE, pageIndex, new WebResponseHandler<List<CheckRecord>>(getActivity())
		{
			@Override
			public void onSuccess(WebResponse<List<CheckRecord>> response)
			{
				super.onSuccess(response);
				List<CheckRecord> checkRecords = response.getResultObj();
				if (checkRecords == null || checkRecords.size() == 0)
				{
					lv_check_record_list.setStatus(RefreshList.STATUS_LAST_PAGE);
					if (pageIndex == 0)
					{
						lv_check_record_list.setFooterText(R.string.last_page_null_check_record);
					}
					else
					{
						lv_check_record_list.setFooterText(R.string.last_page);
					}
				}
				else
				{
					// New records are added after the rows already shown, including the cached
					// ones at the top.
					mCheckRecordAdapter.addItems(checkRecords);
					lv_check_record_list.setStatus(RefreshList.STATUS_LOAD_SUCCESS);
				}
			}

			@Override
			public void onError(Throwable e)
			{
				super.onError(e);
				ToastUtil.show(getActivity(), R.string.tips_check_list_load_error);
				lv_check_record_list.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}

			@Override
			public void onFailure(WebResponse<List<CheckRecord>> response)
			{
				super.onFailure(response);
				ToastUtil.show(getActivity(), response.getMessage());
				lv_check_record_list.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}
		});
	}

	/**
	 * Mirrors onResume. Only the reader or scanner of the visible mode is stopped.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (isNfcNow())
		{
			disableNfcReader();
		}
		if (isTwocodeNow() || isOnecodeNow())
		{
			mZxingManager.onPause();
		}
	}

	/**
	 * Not a Fragment callback. It takes the tag intents that foreground dispatch sends on
	 * pre-KitKat systems. Adapter state changes are accepted and ignored.
	 */
	@SuppressLint("DefaultLocale")
	public void onNewIntent(Intent intent)
	{
		String action = null;
		if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(action = intent.getAction()))
		{
			// adapter state changes are ignored
		}
		else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
		{
			byte[] idBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			String id = DataConvert.bytesToHexString(idBytes);
			Log.v("nfc", id + "");
			// A missing or empty ID shows a toast and starts no lookup.
			if (id == null || id.equals(""))
			{
				ToastUtil.show(getActivity(), R.string.decode_fail);
				return;
			}
			// The ID is upper-cased before lookup, the same as in the reader-mode path in
			// enableNfcReader.
			id = id.toUpperCase();
			checkByDeviceCode(id, Constants.KEY_NFC_CODE);
		}
	}

	/**
	 * Handles two stages. A finished photo capture starts CheckResultActivity with the image path.
	 * A finished check then returns either a cache id, meaning it was saved locally for upload, or
	 * a check id, meaning a stored record.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			// The result is ignored when the photo path was never set or is empty.
			if (requestCode == REQUEST_CHECK_PHOTO && mImagePathTemp != null && !mImagePathTemp.equals(""))
			{
				Intent checkResultIntent = new Intent(getActivity(), CheckResultActivity.class);
				checkResultIntent.putExtra(Constants.KEY_IMAGE_PATH, mImagePathTemp);
				// Users with offline permission get the OFFLINE request code; all others get
				// ONLINE.
				if (MyApplication.getInstance().hasPermission(Permission.CHECK_OFFLINE))
				{
					startActivityForResult(checkResultIntent, REQUEST_CHECK_OFFLINE);
				}
				else
				{
					startActivityForResult(checkResultIntent, REQUEST_CHECK_ONLINE);
				}
			}
			else if (requestCode == REQUEST_CHECK_OFFLINE || requestCode == REQUEST_CHECK_ONLINE)
			{
				// -1 is the default when the extra is missing, so a cache id of -1 means the
				// result carries a check id instead.
				Long checkCacheId = data.getLongExtra(Constants.KEY_CHECK_CACHE_ID, -1);
				Long checkId = data.getLongExtra(Constants.KEY_CHECK_ID, -1);
				if (checkCacheId != -1)
				{
					CheckRecordCache crc = MyApplication.getInstance().getDbHelper().getCheckRecordCacheById(checkCacheId);
					if (crc != null)
					{
						// Inserted at the head of both lists, which keeps mCrcs as the prefix of
						// the adapter's list.
						mCrcs.add(0, crc);
						mCheckRecordAdapter.getItems().add(0, crc);
						lv_check_record_list.setFooterText(R.string.last_page);
					}

					// The service is started again with this cache id added, so the new record
					// gets uploaded.
					Intent serviceIntent=new Intent(Constants.ACTION_CHECK_UPLOAD_SERVICE).setPackage(getActivity().getPackageName());
					serviceIntent.putExtra(Constants.KEY_USER_ID, MyApplication.getInstance().getCurrentUser().getId());
					serviceIntent.putExtra(Constants.KEY_CHECK_CACHE_ID, checkCacheId);
					getActivity().startService(serviceIntent);
				}
				else
				{

					CheckRecord cr = MyApplication.getInstance().getDbHelper().getCheckRecordById(checkId);
					if (cr != null)
					{
						// Without a cache list the record goes to the top. Otherwise it goes just
						// after the cached rows: with 3 cached rows it is inserted at index 3.
						if (mCrcs == null)
						{
							mCheckRecordAdapter.getItems().add(0, cr);
						}
						else
						{
							mCheckRecordAdapter.getItems().add(mCrcs.size(), cr);
						}
						lv_check_record_list.setFooterText(R.string.last_page);
					}
				}
				// Refreshes the list and switches the screen back to it.
				mCheckRecordAdapter.notifyDataSetChanged();
				showRecord();
			}
		}
	}

	/**
	 * With offline permission, Wi-Fi leads to a network lookup, and anything else, including
	 * mobile data, opens the result screen with the raw code under key. Without offline
	 * permission, no network shows the no-network dialog, and any connection leads to a lookup.
	 */
	public void checkByDeviceCode(final String code, final String key)
	{
		if (MyApplication.getInstance().hasPermission(Permission.CHECK_OFFLINE))
		{
			if (NetWorkUtil.isWifiConnected())
			{
				getDeviceByNetwork(code, key);
			}
			else
			{
				Intent checkResultIntent = new Intent(getActivity(), CheckResultActivity.class);
				checkResultIntent.putExtra(key, code);
				startActivityForResult(checkResultIntent, REQUEST_CHECK_OFFLINE);
			}
		}
		else
		{
			if (!NetWorkUtil.isNetworkConnected())
			{
				if (networkNullDialog == null)
				{
					// The dialog is created on first need and reused after that.
					networkNullDialog = new NetworkNullDialog(getActivity());
				}
				networkNullDialog.show();
			}
			else
			{
				getDeviceByNetwork(code, key);
			}
		}
	}

	/**
	 * Shows a loading dialog and looks the code up on the server. Success opens the result screen
	 * with the device; other outcomes either continue with the raw code or report the problem and
	 * resume scanning.
	 */
	private void getDeviceByNetwork(final String code, final String key)
	{
		DialogUtil.showLoadingDialog(getActivity(), R.string.loading);
		WebAPIManager.getInstance().getDevice(code, new WebResponseHandler<Device>(getActivity())
		{
			@Override
			public void onError(Throwable e)
			{
				super.onError(e);
				// A timeout still proceeds: the result screen gets the raw code under the ONLINE
				// request code. Any other error shows a toast and resumes the scanner if a scan
				// mode is visible.
				if (e instanceof TimeoutException)
				{
					Intent checkResultIntent = new Intent(getActivity(), CheckResultActivity.class);
					checkResultIntent.putExtra(key, code);
					startActivityForResult(checkResultIntent, REQUEST_CHECK_ONLINE);
				}
				else
				{
					ToastUtil.show(getActivity(), R.string.loading_fail);
					if (isTwocodeNow() || isOnecodeNow())
					{
						mZxingManager.onResume();
					}
				}
				// The loading dialog is closed after either branch.
				DialogUtil.dismissDialog();
			}

			@Override
			public void onFailure(WebResponse<Device> response)
			{
				super.onFailure(response);
				// A server failure is reported as no permission for the device. In NFC mode the
				// read ID is put in front of the message.
				String msg = getString(R.string.tips_device_no_permission);
				if (isNfcNow())
				{
					msg = "RFID: " + code + "\n" + msg;
				}
				ToastUtil.show(getActivity(), msg);
				if (isTwocodeNow() || isOnecodeNow())
				{
					mZxingManager.onResume();
				}
				DialogUtil.dismissDialog();
			}

			@Override
			public void onSuccess(WebResponse<Device> response)
			{
				super.onSuccess(response);
				Device device = response.getResultObj();
				// A null device goes to onError with a plain Throwable, which is not a timeout, so
				// it ends in a toast and the scanner resuming.
				if (device == null)
				{
					onError(new Throwable("Device is null"));
				}
				else
				{
					Intent checkResultIntent = new Intent(getActivity(), CheckResultActivity.class);
					checkResultIntent.putExtra(Constants.KEY_DEVICE, device);
					startActivityForResult(checkResultIntent, REQUEST_CHECK_ONLINE);
					// A second after the result screen opens, back() hides the scan view and shows
					// the record list again.
					lv_check_record_list.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							back();
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * On KitKat and later this uses reader mode with a callback. Older systems fall back to
	 * foreground dispatch, whose intents arrive through onNewIntent.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void enableNfcReader()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			mNfcAdapter.enableReaderMode(getActivity(), new NfcAdapter.ReaderCallback()
			{
				@Override
				public void onTagDiscovered(final Tag tag)
				{
					// Moves onto the UI thread before showing toasts or starting the lookup.
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							byte[] idBytes = tag.getId();
							String id = DataConvert.bytesToHexString(idBytes);
							Log.v("nfc", id + "");
							if (id == null || id.equals(""))
							{
								ToastUtil.show(getActivity(), R.string.decode_fail);
								return;
							}
							id = id.toUpperCase();
							checkByDeviceCode(id, Constants.KEY_NFC_CODE);
						}
					});
				}
			}, 255, Bundle.EMPTY);
		}
		else
		{
			// Null filters and tech lists send every discovered tag to mPendingIntent.
			mNfcAdapter.enableForegroundDispatch(getActivity(), mPendingIntent, null, null);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void disableNfcReader()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			mNfcAdapter.disableReaderMode(getActivity());
		}
		else
		{
			mNfcAdapter.disableForegroundDispatch(getActivity());
		}
	}

	/**
	 * Hides whichever views are showing and stops their input: the NFC reader is disabled and the
	 * scanner paused. It reads visibility before changing it, so it must run before the next view
	 * is made visible.
	 */
	private void hideAllView()
	{
		if (isRecordNow())
		{
			lv_check_record_list.setVisibility(View.GONE);
		}
		if (isNfcNow())
		{
			ll_check_nfc.setVisibility(View.GONE);
			try
			{
				// Any exception from disabling NFC is swallowed so the rest of the hiding still
				// runs.
				disableNfcReader();
			}
			catch (Exception e)
			{
			}
		}
		// Both scan checks read the same preview visibility, so when scanning, both blocks run.
		if (isTwocodeNow())
		{
			mZxingManager.onPause();
			preview_view.setVisibility(View.GONE);
			viewfinder_view.setVisibility(View.GONE);
		}
		if (isOnecodeNow())
		{
			mZxingManager.onPause();
			preview_view.setVisibility(View.GONE);
			viewfinder_view.setVisibility(View.GONE);
		}

		if (isCheckPlanNow())
		{
			content_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Without an NFC adapter it shows a toast and switches to QR scanning, unless scanning is
	 * already on. When NFC is turned off in settings, the panel shows the closed state and no
	 * reader is enabled.
	 */
	public void showNfc(boolean isOnResume)
	{
		if (mNfcAdapter == null)
		{
			ToastUtil.show(getActivity(), R.string.tips_nfc_unsupport);
			if (!isTwocodeNow())
			{
				showTwocode();
			}
		}
		else
		{
			if (!isOnResume)
			{
				hideAllView();
				// Unchecking both tabs lets a later tap on either tab fire its listener again.
				ll_rg_tab.clearCheck();
				ll_check_nfc.setVisibility(View.VISIBLE);
			}
			if (mNfcAdapter.isEnabled())
			{
				iv_nfc.setImageResource(R.drawable.bg_nfc_open);
				tv_nfc_status.setText(R.string.nfc_open);
				tv_nfc_status.setTextColor(getResources().getColor(R.color.blue_less));
				tv_nfc_tips.setVisibility(View.VISIBLE);
				enableNfcReader();
			}
			else
			{
				iv_nfc.setImageResource(R.drawable.bg_nfc_close);
				tv_nfc_status.setText(R.string.nfc_close);
				tv_nfc_status.setTextColor(getResources().getColor(R.color.gray_deep));
				tv_nfc_tips.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The ll_rg_tab check makes sure initUI has run before any view is touched.
	 */
	public void showTwocode()
	{
		hideAllView();
		if (ll_rg_tab != null)
		{
			ll_rg_tab.clearCheck();
			preview_view.setVisibility(View.VISIBLE);
			viewfinder_view.setVisibility(View.VISIBLE);
			viewfinder_view.setType(ViewfinderView.TYPE_QR);
			viewfinder_view.setTips(R.string.tips_twocode);
			mZxingManager.onResume();
		}
	}

	/**
	 * Uses the same preview and viewfinder as QR mode, with the one-dimensional frame and tips.
	 */
	public void showOnecode()
	{
		hideAllView();
		ll_rg_tab.clearCheck();
		preview_view.setVisibility(View.VISIBLE);
		viewfinder_view.setVisibility(View.VISIBLE);
		viewfinder_view.setType(ViewfinderView.TYPE_ONE_DIMENSION);
		viewfinder_view.setTips(R.string.tips_onecode);
		mZxingManager.onResume();
	}

	/**
	 * Needs mounted external storage. It pauses the scanner, sends the camera its output file, and
	 * a second later returns the screen to the record list.
	 */
	public void showPhoto()
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			ToastUtil.show(getActivity(), R.string.tips_media_unmounted);
		}
		else
		{
			mZxingManager.onPause();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is the current time in milliseconds plus .jpg, placed under
			// Constants.PATH in external storage, so each capture gets its own file.
			mImagePathTemp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.PATH + "/" + System.currentTimeMillis() + ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImagePathTemp)));
			startActivityForResult(intent, REQUEST_CHECK_PHOTO);
			lv_check_record_list.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					back();
				}
			}, 1000);
		}
	}

	/**
	 * When the tab was not checked yet, setChecked fires the tab listener, which runs showRecord
	 * once more. That nested call finds the tab already checked, so it stops there.
	 */
	public void showRecord()
	{
		hideAllView();
		lv_check_record_list.setVisibility(View.VISIBLE);
		rb_check_record_tab.setChecked(true);
	}

	/**
	 * Returns true after switching back to the record list when the list was hidden. Returns
	 * false, changing nothing, when the list is already showing or not yet created.
	 */
	public boolean back()
	{
		if (lv_check_record_list != null && lv_check_record_list.getVisibility() == View.GONE)
		{
			showRecord();
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isRecordNow()
	{
		return lv_check_record_list != null && lv_check_record_list.getVisibility() == View.VISIBLE;
	}

	public boolean isNfcNow()
	{
		return ll_check_nfc != null && ll_check_nfc.getVisibility() == View.VISIBLE;
	}

	/**
	 * Both scan modes share the preview surface, so this and isOnecodeNow give the same answer.
	 */
	public boolean isTwocodeNow()
	{
		return preview_view != null && preview_view.getVisibility() == View.VISIBLE;
	}

	public boolean isOnecodeNow()
	{
		return preview_view != null && preview_view.getVisibility() == View.VISIBLE;
	}

	/**
	 * This and isCheckRecordNow both test content_layout, which only holds the plan calendar.
	 */
	public boolean isCheckPlanNow()
	{
		return content_layout != null && content_layout.getVisibility() == View.VISIBLE;
	}

	public boolean isCheckRecordNow()
	{
		return content_layout != null && content_layout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Any failure is only printed, and the result of mkdirs is not checked.
	 */
	private void initImageDir()
	{
		try
		{
			File dir = new File(Environment.getExternalStorageDirectory(), Constants.PATH);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// All teardown is in one try block, so an exception in one step skips the steps after it
		// and is swallowed.
		try
		{
			// The scanner first: disabling NFC throws on a phone without it.
			mZxingManager.onDestroy();
			getActivity().unregisterReceiver(bcReceiver);
			disableNfcReader();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Turns the upload service's broadcasts into row state on the matching cached record, then
	 * refreshes the adapter whatever the action. When no cached record matches the id, only the
	 * refresh happens, except that a success still updates the device.
	 */
	private BroadcastReceiver bcReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Long checkCacheId = intent.getLongExtra(Constants.KEY_CHECK_CACHE_ID, -1);
			CheckRecordCache crc = getCheckRecordCacheById(checkCacheId);

			// START changes nothing beyond the refresh at the end.
			if (Constants.ACTION_CHECK_UPLOAD_START.equals(intent.getAction()))
			{

			}
			else if (Constants.ACTION_CHECK_UPLOAD_PROGRESS.equals(intent.getAction()))
			{
				// Progress and maximum default to 0 when the extras are missing.
				int progress = intent.getIntExtra(Constants.KEY_CURRENT_PROCESS, 0);
				int max = intent.getIntExtra(Constants.KEY_MAX_PROCESS, 0);
				if (crc != null)
				{
					crc.setUploading(true);
					crc.setUploadIndex(progress);
					crc.setUploadMax(max);
				}
			}
			else if (Constants.ACTION_CHECK_UPLOAD_SAVE.equals(intent.getAction()))
			{
				if (crc != null)
				{
					crc.setUploading(false);
					crc.setStatus("保存中");
					crc.setStatusColor(Color.CYAN);
				}
			}
			else if (Constants.ACTION_CHECK_UPLOAD_RETRY.equals(intent.getAction()))
			{
				if (crc != null)
				{
					crc.setUploading(false);
					crc.setStatus("稍后重试");
					crc.setStatusColor(Color.RED);
				}
			}
			else if (Constants.ACTION_CHECK_UPLOAD_FAIL.equals(intent.getAction()))
			{
				if (crc != null)
				{
					// The failure text comes from the service and is shown as it is.
					String status = intent.getStringExtra(Constants.CHECK_RECORD_UPLOAD_STATUS);
					crc.setUploading(false);
					crc.setStatus(status);
					crc.setStatusColor(Color.RED);
				}
			}
			else if (Constants.ACTION_CHECK_UPLOAD_SUCCESS.equals(intent.getAction()))
			{
				// On success the stored record replaces the cached row in the adapter's list at
				// the same position, and its device is updated app-wide.
				Long checkId = intent.getLongExtra(Constants.KEY_CHECK_ID, -1);
				CheckRecord cr = MyApplication.getInstance().getDbHelper().getCheckRecordById(checkId);
				if (cr != null)
				{
					MyApplication.getInstance().updateDevice(cr.getDevice());
					if (crc != null)
					{
						int index = mCheckRecordAdapter.getItems().indexOf(crc);
						if (index != -1)
						{
							mCheckRecordAdapter.getItems().set(index, cr);
						}
					}
				}
			}
			else if (Constants.ACTION_CHECK_UPLOAD_STOP.equals(intent.getAction()))
			{
				if (crc != null)
				{
					crc.setUploading(false);
					crc.setStatus("待上传");
					crc.setStatusColor(Color.DKGRAY);
				}
			}
			mCheckRecordAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Walks mCrcs in order and returns the first entry whose id equals the given one, compared
	 * with equals on Long, or null when none matches.
	 */
	private CheckRecordCache getCheckRecordCacheById(Long id)
	{
		CheckRecordCache crc = null;
		for (Iterator<CheckRecordCache> iterator = mCrcs.iterator(); iterator.hasNext();)
		{
			crc = iterator.next();
			if (crc.getId().equals(id))
			{
				return crc;
			}
		}
		return null;
	}
}
