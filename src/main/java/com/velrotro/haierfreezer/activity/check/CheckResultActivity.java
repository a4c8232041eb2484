/*
 * Records the result of checking one freezer device and sends it to the server or keeps it
 * locally. The device comes from the intent (a device object, or scanned codes looked up in the
 * local database). When the activity starts with a photo path instead, the user picks the device
 * from a list fetched near the current position. onCreate shows a locating dialog, arms a
 * 30-second timeout and requests a location; the callback fills in the address, the address
 * choices and the nearby devices. Photos taken from the grid are shrunk, rotated and rewritten in
 * place, and are tracked in two parallel lists. Saving either caches the record locally or uploads
 * the pending pictures one by one and then creates the record, with a timeout falling back to the
 * local cache.
 */
package com.velrotro.haierfreezer.activity.check;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.CheckPictureCache;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.CheckRecordCache;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.manager.LocationManager;
import com.velrotro.haierfreezer.ui.adapter.CheckPhotoAdapter;
import com.velrotro.haierfreezer.ui.adapter.SimpleListAdapter;
import com.velrotro.haierfreezer.ui.dialog.NetworkNullDialog;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.util.BitmapUtil;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckResultActivity extends BaseActivity {

	/**
	 * mType selects between the two entry modes; initData sets it once, and initEvent, getLocation
	 * and isValid branch on it.
	 */
	private static final int TYPE_NORMAL = 1;// 正常的
	private static final int TYPE_CHECK_BY_PHOTO = 2;// 拍照巡检
	private int mType;

	private MainHeader mMainHeader;

	/**
	 * Fixed when the UI is built, so both cached and uploaded records carry the time the form
	 * opened, not the time it was saved.
	 */
	private Date mCheckTime;
	private TextView tv_assets_num;
	private TextView tv_model;
	private TextView tv_rfid;
	private TextView tv_sn;
	/**
	 * The three scanned codes are used only when no Device is known; getDeviceCode prefers them in
	 * the order assets number, RFID, SN.
	 */
	private String mAssetsNum;
	private String mRfid;
	private String mSn;
	private TextView tv_check_time;
	private ImageView iv_select_device;
	private RelativeLayout rl_base_info;
	public ImageView iv_auto_address;
	public RelativeLayout rl_auto_address;
	private TextView tv_auto_address;
	/**
	 * Province, city and district prefix shared by all address-list entries; it stays null until
	 * an online fix with a street arrives, and until then updateAddressList adds nothing.
	 */
	private String mBaseAutoAddress;
	/**
	 * Full located address with the optional house-number suffix; cache() stores this as the auto
	 * address, while save() sends the text currently shown in tv_auto_address.
	 */
	private String mDetailAddress;
	private EditText et_remark;
	private GridView gv_photos;
	private CheckPhotoAdapter mCheckPhotoAdapter;
	private ListView lv_device_list;
	private SimpleListAdapter<String> mDeviceListAdapter;
	private Device mDevice;// 选择的设备
	/**
	 * Replaced as a whole by getNearbyDevice; index i here matches row i of mDeviceListAdapter,
	 * which the device list click relies on.
	 */
	private List<Device> mDeviceList = new ArrayList<Device>();
	private CheckBox cb_modify_more;
	private View rl_modify_more;
	private EditText et_shop;
	private EditText et_detail_address;
	private EditText et_user;
	private EditText et_user_mobile;
	private EditText et_dealer;
	private EditText et_dealer_contact;
	private Button btn_save;
	private ListView lv_address_list;
	private SimpleListAdapter<String> mAddressListAdapter;
	private List<String> mAddressList = new ArrayList<String>();
	/**
	 * Only the online branch of the location callback caps retries: the counter goes 0 to 4 on
	 * four empty-street results, and the fifth sees 4 > 3 and gives up.
	 */
	private int mLocationTryTimes;// 获取位置信息的次数
	private Animation mModifyMoreDown;
	private Animation mModifyMoreUp;
	private ScrollView scroll_view;
	/**
	 * Written at the end of every location callback that does not return early; cache() and save()
	 * read the coordinates from it.
	 */
	private LatLng mLatLng;
	private Dialog mUploadingDialog;
	private String mUploadingTips;
	private boolean canOffline;
	private NetworkNullDialog networkNullDialog;
	/**
	 * Path of the photo currently being taken; in photo mode it starts as the path from the
	 * intent, and onActivityResult reads the image from it.
	 */
	private String mImagePathTemp;
	/**
	 * mImagePaths and mUploadedPictureIds are parallel: index i in both refers to the same photo,
	 * and a null id means that photo has not been uploaded yet. Every add, set and remove below
	 * touches both lists to keep them in step.
	 */
	private List<String> mImagePaths = new LinkedList<String>();
	private List<Long> mUploadedPictureIds = new LinkedList<Long>();

	/**
	 * Fires 30 seconds after onCreate unless a location result cancels it. It shows the timeout
	 * text, which isValid later rejects, and sets locationTimeout so that later location callbacks
	 * return at once.
	 */
	@SuppressLint("HandlerLeak")
	private Handler timeoutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissDialog();
			tv_auto_address.setText(R.string.location_timeout);
			ToastUtil.show(self, R.string.tips_location_timeout);
			locationTimeout = true;
		}

	};
	private boolean locationTimeout;
	/**
	 * Position of the picture uploadPictures is working on; it is reset to 0 after the last
	 * picture and on any failure, so the next save starts again from the first slot.
	 */
	private int mUploadingIndex = 0;

	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		mMainHeader.setTitle(R.string.title_check_result);

		// With offline permission the save button always caches locally, even when a network is
		// available.
		canOffline = mApp.hasPermission(Permission.CHECK_OFFLINE);
		mImagePathTemp = getIntent().getStringExtra(Constants.KEY_IMAGE_PATH);
		// A non-empty image path means the activity was started from a photo taken first; the
		// device is then chosen later from the nearby list.
		if (!TextUtils.isEmpty(mImagePathTemp)) {// 拍照巡检
			mType = TYPE_CHECK_BY_PHOTO;
		} else {// 正常的
			mDevice = (Device) getIntent().getSerializableExtra(Constants.KEY_DEVICE);
			// The scanned codes are looked up through getDeviceCode; mDevice stays null when no
			// local device matches, and the raw codes are then shown and sent.
			if (mDevice == null) {// 扫描结果：二维码，rfid，sn
				mAssetsNum = getIntent().getStringExtra(Constants.KEY_QR_CODE);
				mRfid = getIntent().getStringExtra(Constants.KEY_NFC_CODE);
				mSn = getIntent().getStringExtra(Constants.KEY_SN_CODE);
				mDevice = mApp.getDbHelper().searchDevice(getDeviceCode());
			}
			mType = TYPE_NORMAL;
		}
		mModifyMoreDown = AnimationUtils.loadAnimation(this,
				R.anim.modify_more_down_anim);
		mModifyMoreUp = AnimationUtils.loadAnimation(this,
				R.anim.modify_more_up_anim);
		mCheckPhotoAdapter = new CheckPhotoAdapter(self);

		mUploadingTips = getString(R.string.uploading_picture);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.check_result_activity);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rl_header, mMainHeader).commit();
		scroll_view = (ScrollView) findViewById(R.id.sv);
		tv_check_time = (TextView) findViewById(R.id.tv_check_time);
		tv_assets_num = (TextView) findViewById(R.id.tv_assets_num);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_rfid = (TextView) findViewById(R.id.tv_rfid);
		tv_sn = (TextView) findViewById(R.id.tv_sn);
		iv_select_device = (ImageView) findViewById(R.id.iv_select_device);
		rl_base_info = (RelativeLayout) findViewById(R.id.rl_base_info);
		tv_auto_address = (TextView) findViewById(R.id.tv_auto_address);
		iv_auto_address = (ImageView) findViewById(R.id.iv_auto_address);
		rl_auto_address = (RelativeLayout) findViewById(R.id.rl_auto_address);
		et_remark = (EditText) findViewById(R.id.et_remark);
		gv_photos = (GridView) findViewById(R.id.gv_photos);
		cb_modify_more = (CheckBox) findViewById(R.id.cb_modify_more);
		rl_modify_more = findViewById(R.id.rl_modify_more);
		et_shop = (EditText) findViewById(R.id.et_shop);
		et_detail_address = (EditText) findViewById(R.id.et_detail_address);
		et_user = (EditText) findViewById(R.id.et_user);
		et_user_mobile = (EditText) findViewById(R.id.et_user_mobile);
		et_dealer = (EditText) findViewById(R.id.et_dealer);
		et_dealer_contact = (EditText) findViewById(R.id.et_dealer_contact);
		btn_save = (Button) findViewById(R.id.btn_save);
		lv_address_list = (ListView) findViewById(R.id.lv_address_list);
		lv_device_list = (ListView) findViewById(R.id.lv_device_list);

		gv_photos.setAdapter(mCheckPhotoAdapter);
		mCheckTime = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd  HH:mm:ss", Locale.getDefault());
		String currentTime = sDateFormat.format(mCheckTime);
		tv_check_time.setText(currentTime);
		// A known device fills every field; otherwise only the non-empty scanned codes are shown.
		if (mDevice != null) {
			setDevice(mDevice);
		} else {
			if (!TextUtils.isEmpty(mAssetsNum)) {
				tv_assets_num.setText(mAssetsNum);
			}
			if (!TextUtils.isEmpty(mRfid)) {
				tv_rfid.setText(mRfid);
			}
			if (!TextUtils.isEmpty(mSn)) {
				tv_sn.setText(mSn);
			}
		}
		// In photo mode the photo taken beforehand goes through the same path as a camera result,
		// with request code 0, so it lands in grid slot 0; the null Intent is fine because
		// onActivityResult never reads it.
		if (mImagePathTemp != null) {
			onActivityResult(0, RESULT_OK, null);
		}
		// Full-screen, non-cancelable progress dialog for saving and uploading; setDialogTips
		// writes into its R.id.tv text view.
		mUploadingDialog = new Dialog(self,
				android.R.style.Theme_Translucent_NoTitleBar); // 全屏
		View v = getLayoutInflater().inflate(R.layout.loading_dialog, null); // 得到加载view
		mUploadingDialog.addContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT)); // 设置布局
		mUploadingDialog.setCancelable(false);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// Only photo mode lets the base-info row open the nearby device list; it stays closed
		// while the list is empty.
		if (mType == TYPE_CHECK_BY_PHOTO) {// 拍照巡检显示选择设备图标，列表
			iv_select_device.setVisibility(View.VISIBLE);
			rl_base_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDeviceList.size() == 0) {
						ToastUtil.show(CheckResultActivity.this,
								R.string.tips_device_nearby_null);
					} else {
						lv_device_list.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				lv_device_list.setVisibility(View.GONE);
				setDevice(mDeviceList.get(position));
				mDeviceListAdapter.setSelectedPosition(position);
				// For a device never checked before, the detail address that setDevice just filled
				// is overwritten with the current auto address.
				if (mDevice.getLast_check_time() == null) {
					et_detail_address.setText(tv_auto_address.getText());
				}
			}
		});
		lv_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				lv_address_list.setVisibility(View.GONE);
				tv_auto_address.setText(mAddressListAdapter.getItem(position));
			}
		});
		// A down touch is consumed only when a dropdown list is open, closing both lists so a tap
		// outside dismisses them; otherwise the touch passes through.
		findViewById(R.id.v_hide).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				log("onTouch hide");
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					log("onTouch hide down");
					if (lv_address_list.getVisibility() == View.VISIBLE
							|| lv_device_list.getVisibility() == View.VISIBLE) {
						lv_address_list.setVisibility(View.GONE);
						lv_device_list.setVisibility(View.GONE);
						return true;
					}
				}
				return false;
			}
		});
		// The grid position is the request code, so onActivityResult knows which photo slot to
		// fill or replace; the camera writes into a file named by the current milliseconds.
		gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				log("onClick photo: " + view.getClass().getName());
				if (Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState())) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 根据文件地址创建文件
					mImagePathTemp = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/"
							+ Constants.PATH
							+ "/"
							+ System.currentTimeMillis() + ".jpg";
					File file = new File(mImagePathTemp);
					Uri uri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, position);
				} else {
					ToastUtil
							.show(CheckResultActivity.this, R.string.tips_media_unmounted);
				}
			}
		});
		// Removing a photo deletes its file and drops the same index from both parallel lists.
		mCheckPhotoAdapter.setOnDeleteListener(new CheckPhotoAdapter.OnDeleteListener() {

			@Override
			public void onDelete(int position) {
				deleteImage(mImagePaths.get(position));
				mImagePaths.remove(position);
				mUploadedPictureIds.remove(position);
			}
		});
		mModifyMoreDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Scrolls by the panel's height as it starts sliding in, so the newly opened
				// fields come into view.
				scroll_view.scrollTo(0, rl_modify_more.getHeight());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		mModifyMoreUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is hidden only after the slide-out ends; hiding it at once would cut
				// the animation off.
				rl_modify_more.setVisibility(View.GONE);
			}
		});
		cb_modify_more
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rl_modify_more.setVisibility(View.VISIBLE);
							rl_modify_more.startAnimation(mModifyMoreDown);
						} else {
							rl_modify_more.startAnimation(mModifyMoreUp);
						}
					}
				});
		// Order on save: validate; cache locally if offline checks are allowed; otherwise show the
		// no-network dialog when disconnected; otherwise upload pictures first when there are any;
		// else create the record directly.
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValid()) {
					if (canOffline) {
						cache();
					} else if (!NetWorkUtil.isNetworkConnected()) {
						if (networkNullDialog == null) {
							networkNullDialog = new NetworkNullDialog(self);
						}
						networkNullDialog.show();
					} else if (mImagePaths != null && mImagePaths.size() > 0) {
						uploadPictures();
					} else {
						save();
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogUtil.showLoadingDialog(this, R.string.locating);
		// Message 0 with a 30000 ms delay arms the location timeout; getLocation's callback
		// removes it once a result is settled.
		timeoutHandler.sendEmptyMessageDelayed(0, 30000L);
		getLocation();
	}

	/**
	 * Each callback either retries by calling getLocation again or fills the address fields. Photo
	 * mode leaves the loading dialog open for getNearbyDevice to close, while normal mode closes
	 * it here.
	 */
	private void getLocation() {
		LocationManager.getInstance().getLocation(
				new LocationManager.OnReceiveLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation location) {
						Log.v("getLocation", "errorCode:"
								+ location.getLocType() + "("
								+ location.getLongitude() + ","
								+ location.getLatitude() + ")");
						log(location.getAddrStr());
						log(location.getLatitude(), location.getLongitude());
						log(location.getLocType());
						// After the timeout, late results are ignored, which also stops any
						// further retries.
						if (locationTimeout) {
							return;
						}
						if (!NetWorkUtil.isNetworkConnected()) {
							// Double.MIN_VALUE in either coordinate means no fix; offline retries
							// have no cap and end only when the timeout flag is set.
							if (location.getLongitude() == Double.MIN_VALUE
									|| location.getLatitude() == Double.MIN_VALUE) {// 定位一次没成功的情况下
								mLocationTryTimes++;
								log("retry getLocation(): " + mLocationTryTimes);
								getLocation();
								return;
							}

							// With no network there is no street address, so the coordinates are
							// shown in its place.
							tv_auto_address.setText(getString(R.string.no_address)
									+ getString(R.string.longitude)
									+ location.getLongitude()
									+ ","
									+ getString(R.string.latitude)
									+ location.getLatitude());
							if (mType == TYPE_CHECK_BY_PHOTO) {
								getNearbyDevice(location.getLatitude(),
										location.getLongitude());
							} else {
								if (mDevice != null
										&& mDevice.getLast_check_time() == null) {
									et_detail_address.setText("("
											+ location.getLatitude() + ","
											+ location.getLongitude() + ")");
								}
								DialogUtil.dismissDialog();
							}
						} else {
							// Online, an empty street counts as a failed fix; after four retries
							// the failure text is shown and the timeout is cancelled, so it cannot
							// overwrite that text.
							if (TextUtils.isEmpty(location.getStreet())) {// 定位一次没成功的情况下
								if (mLocationTryTimes > 3) {
									tv_auto_address.setText(R.string.location_fail);
									DialogUtil.dismissDialog();
									timeoutHandler.removeMessages(0);
									return;
								}
								mLocationTryTimes++;
								log("retry getLocation(): " + mLocationTryTimes);
								getLocation();
								return;
							}
							mBaseAutoAddress = "" + location.getProvince()
									+ location.getCity()
									+ location.getDistrict();
							String addrEnd = "";
							String streetNum = location.getStreetNumber();
							// A house number ending in a digit gets 号 appended, e.g. street number
							// "12" gives addrEnd "号"; "12A" gets no suffix.
							if (!TextUtils.isEmpty(streetNum)) {// 门牌号以数字结尾时补上“号”
								char lastChar = streetNum.charAt(streetNum
										.length() - 1);
								if ('0' <= lastChar && lastChar <= '9') {
									addrEnd = "号";
								}
							}
							mDetailAddress = location.getAddrStr() + addrEnd;
							tv_auto_address.setText(location.getAddrStr()
									+ addrEnd);
							// Offers two choices, the full street plus number and the bare street;
							// when the number is empty both give the same text, and
							// updateAddressList skips the second.
							updateAddressList(location.getStreet()
									+ location.getStreetNumber() + addrEnd);
							updateAddressList(location.getStreet());

							// In photo mode the nearby-device request closes the loading dialog in
							// its onFinish.
							if (mType == TYPE_CHECK_BY_PHOTO) {
								getNearbyDevice(location.getLatitude(),
										location.getLongitude());
							} else {
								if (mDevice != null
										&& mDevice.getLast_check_time() == null) {
									et_detail_address.setText(location
											.getAddrStr() + addrEnd);
								}
								DialogUtil.dismissDialog();
							}
						}
						// Reached by both branches once a fix is accepted: it cancels the timeout
						// and keeps the coordinates for saving.
						timeoutHandler.removeMessages(0);
						mLatLng = new LatLng(location.getLatitude(), location
								.getLongitude());
					}
				});
	}

	/**
	 * Shows a toast naming the location result type; each check is independent, and a type not
	 * listed shows nothing.
	 */
	public void showLocationType(BDLocation location) {
		if (location.getLocType() == BDLocation.TypeNone)
			ToastUtil.show(this, "TypeNone");
		if (location.getLocType() == BDLocation.TypeGpsLocation)
			ToastUtil.show(this, "TypeGpsLocation");
		if (location.getLocType() == BDLocation.TypeCriteriaException)
			ToastUtil.show(this, "TypeCriteriaException");
		if (location.getLocType() == BDLocation.TypeNetWorkException)
			ToastUtil.show(this, "TypeNetWorkException");
		if (location.getLocType() == BDLocation.TypeOffLineLocation)
			ToastUtil.show(this, "TypeOffLineLocation");
		if (location.getLocType() == BDLocation.TypeOffLineLocationFail)
			ToastUtil.show(this, "TypeOffLineLocationFail");
		if (location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail)
			ToastUtil.show(this, "TypeOffLineLocationNetworkFail");
		if (location.getLocType() == BDLocation.TypeNetWorkLocation)
			ToastUtil.show(this, "TypeNetWorkLocation");
		if (location.getLocType() == BDLocation.TypeCacheLocation)
			ToastUtil.show(this, "TypeCacheLocation");
		if (location.getLocType() == BDLocation.TypeServerError) {
			ToastUtil.show(this, "TypeServerError");
		}
	}

	private void getNearbyDevice(double lat, double lng) {
		WebAPIManager.getInstance().getNearbyDevice(lat, lng,
				new WebResponseHandler<List<Device>>(this) {

					@Override
					public void onSuccess(WebResponse<List<Device>> response) {
						super.onSuccess(response);
						// The response list replaces the previous one (null becomes empty). The
						// first nearby device is selected automatically.
						mDeviceList = response.getResultObj();
						if (mDeviceList == null) {
							mDeviceList = new ArrayList<Device>();
						}
						if (mDeviceList.size() == 0) {
							ToastUtil.show(CheckResultActivity.this,
									R.string.tips_device_nearby_null);
						} else {
							List<String> deviceInfos = new ArrayList<String>();
							for (Device d : mDeviceList) {
								// Devices with a null or empty address show the is_null
								// placeholder in their row.
								String address = d.getAddress().getAddress();
								if (address == null || address.equals("")) {
									address = getString(R.string.is_null);
								}
								deviceInfos
										.add("资产号："
												+ d.getAssets_num()
												+ "\n地址："
												+ address);
							}
							mDeviceListAdapter = new SimpleListAdapter<String>(
									CheckResultActivity.this,
									R.layout.simple_list_adapter_align_left,
									R.id.tv, deviceInfos);
							lv_device_list.setAdapter(mDeviceListAdapter);
							setDevice(mDeviceList.get(0));
						}
					}

					@Override
					public void onFailure(WebResponse<List<Device>> response) {
						super.onFailure(response);
						ToastUtil.show(CheckResultActivity.this,
								response.getMessage());
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						ToastUtil.show(CheckResultActivity.this,
								R.string.loading_fail);
					}

					@Override
					public void onFinish() {
						// Closes the locating dialog that getLocation left open in photo mode,
						// whatever the outcome of the request.
						super.onFinish();
						DialogUtil.dismissDialog();
					}
				});
	}

	/**
	 * Prefixes the base address and appends the result only if it is not already listed; the
	 * adapter is rebuilt on each addition. Nothing is added while mBaseAutoAddress is null.
	 */
	public void updateAddressList(String subAddress) {
		if (mBaseAutoAddress != null) {
			String address = mBaseAutoAddress + subAddress;
			if (!mAddressList.contains(address)) {
				mAddressList.add(address);
				mAddressListAdapter = new SimpleListAdapter<String>(this,
						R.layout.simple_list_adapter, R.id.tv, mAddressList);
				lv_address_list.setAdapter(mAddressListAdapter);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && mImagePathTemp != null
				&& !mImagePathTemp.equals("")) {
			int position = requestCode;
			// A bounds-only decode reads the image size without loading its pixels.
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			Bitmap bmp = BitmapFactory.decodeFile(mImagePathTemp, op);
			// Holds the EXIF orientation tag, or -1 when it is absent or the file cannot be read;
			// 6 is the standard value for an image needing a 90-degree clockwise turn.
			int angle = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(mImagePathTemp);
				angle = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Integer division of the longer side by 600: a 3264x2448 photo gives scale 5, and a
			// side under 600 px gives 0.
			int scale = op.outWidth > op.outHeight ? op.outWidth
					/ 600 : op.outHeight
					/ 600;

			bmp = BitmapUtil.getBitmap(mImagePathTemp, scale);
			// Rotates only when EXIF asks for it and the decoded bitmap is still landscape, so an
			// image already upright is not turned twice.
			if (angle == 6 && bmp.getWidth() > bmp.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postRotate(90);
				Bitmap bMapRotate = Bitmap.createBitmap(bmp, 0, 0,
						bmp.getWidth(), bmp.getHeight(), matrix, true);
				bmp = bMapRotate;
			}
			try {
				// The reduced, rotated bitmap overwrites the original file as JPEG at quality 80;
				// this smaller file is what gets uploaded or cached.
				FileOutputStream out = new FileOutputStream(mImagePathTemp);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();

				// A tapped slot that already holds a photo is replaced: the old file is deleted
				// and its upload id is cleared, so it uploads again. Otherwise the photo is
				// appended.
				if (position < mImagePaths.size()) {
					deleteImage(mImagePaths.get(position));
					mImagePaths.set(position, mImagePathTemp);
					mUploadedPictureIds.set(position, null);
				} else {
					mImagePaths.add(mImagePathTemp);
					mUploadedPictureIds.add(null);
				}
				mCheckPhotoAdapter.putBitmap(position, bmp);
			} catch (Exception e) {
				// On failure the new file is deleted and both lists stay as they were.
				deleteImage(mImagePathTemp);
				ToastUtil.show(this, R.string.operation_fail);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the device's fields into the form. A device with no last check time opens the
	 * extra-fields panel, while any other device leaves the panel as it is.
	 */
	private void setDevice(Device d) {
		mDevice = d;
		tv_assets_num.setText(mDevice.getAssets_num());
		tv_model.setText(mDevice.getModel_num());
		tv_rfid.setText(mDevice.getRfid());
		tv_sn.setText(mDevice.getSn());
		et_shop.setText(mDevice.getShop());
		et_detail_address.setText(mDevice.getAddress().getManual_address());
		et_user.setText(mDevice.getContact());
		et_user_mobile.setText(mDevice.getContact_mobile());
		et_dealer.setText(mDevice.getDealer());
		et_dealer_contact.setText(mDevice.getDealer_contact());
		if (mDevice.getLast_check_time() == null) {
			cb_modify_more.setChecked(true);
			rl_modify_more.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Failures are logged, not thrown; a null path makes the File constructor throw, which is
	 * caught here, as can happen for mImagePathTemp on back press.
	 */
	private void deleteImage(String path) {
		try {
			File f = new File(path);
			f.delete();
		} catch (Exception e) {
			log(e.getMessage(), path);
		}
	}

	/**
	 * Builds a local record from the form and either the device or the raw scanned codes (the
	 * model is blank without a device). Pictures are stored by path and not uploaded. It then
	 * returns the cache id read from the record after it is added. Upload and save timeouts also
	 * end here.
	 */
	private void cache() {
		setDialogTips(R.string.saving);
		if (!mUploadingDialog.isShowing()) {
			mUploadingDialog.show();
		}
		String autoAddress = mDetailAddress;
		String remark = et_remark.getText().toString();
		String shop = et_shop.getText().toString();
		String manual_address = et_detail_address.getText().toString();
		String username = et_user.getText().toString();
		String mobile = et_user_mobile.getText().toString();
		String dealer = et_dealer.getText().toString();
		String dealer_contact = et_dealer_contact.getText().toString();
		double longitude = mLatLng.longitude;
		double latitude = mLatLng.latitude;

		Long user_id = mApp.getCurrentUser().getId();

		CheckRecordCache checkRecordCache = new CheckRecordCache();
		checkRecordCache.setCheck_time(mCheckTime);
		checkRecordCache
				.setAssets_num(mDevice == null ? mAssetsNum : mDevice
						.getAssets_num());
		checkRecordCache
				.setModel_num(mDevice == null ? "" : mDevice.getModel_num());
		checkRecordCache.setRfid(mDevice == null ? mRfid : mDevice.getRfid());
		checkRecordCache.setSn(mDevice == null ? mSn : mDevice.getSn());
		checkRecordCache.setAuto_address(autoAddress);
		checkRecordCache.setRemark(remark);
		checkRecordCache.setShop(shop);
		checkRecordCache.setManual_address(manual_address);
		checkRecordCache.setUsername(username);
		checkRecordCache.setMobile(mobile);
		checkRecordCache.setDealer(dealer);
		checkRecordCache.setDealer_contact(dealer_contact);
		checkRecordCache.setLongitude(longitude);
		checkRecordCache.setLatitude(latitude);
		checkRecordCache.setUser_id(user_id);
		if (mImagePaths != null && mImagePaths.size() > 0) {
			List<CheckPictureCache> pictures = new ArrayList<CheckPictureCache>();
			for (String path : mImagePaths) {
				CheckPictureCache pictureCache = new CheckPictureCache();
				pictureCache.setPicture_path(path);
				pictures.add(pictureCache);
			}
			checkRecordCache.setPictures(pictures);
		}
		mApp.getDbHelper().addCheckRecordCache(checkRecordCache);
		Intent intent = new Intent();
		intent.putExtra(Constants.KEY_CHECK_CACHE_ID, checkRecordCache.getId());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Walks the photos recursively from mUploadingIndex, skipping those that already have an id,
	 * so a retry resends only the missing ones. For example, ids [5, null, 7] skip 0, upload 1,
	 * skip 2, then call save.
	 */
	private void uploadPictures() {
		// 已经传过的图片
		if (mUploadedPictureIds.get(mUploadingIndex) != null) {
			mUploadingIndex++;
			// 判断是否传完了所有图片
			if (mUploadingIndex < mUploadedPictureIds.size()) {
				uploadPictures();
			} else {
				mUploadingIndex = 0;
				save();
			}
		} else {
			// Progress tip such as "… 2/3", counting from 1 over all photos, including those
			// already uploaded.
			setDialogTips(mUploadingTips
					+ "  "
					+ (mUploadingIndex + 1) + "/"
					+ mUploadedPictureIds.size());
			if (!mUploadingDialog.isShowing()) {
				mUploadingDialog.show();
			}
			WebAPIManager
					.getInstance()
					.uploadCheckPicture(
							mImagePaths.get(mUploadingIndex),
							new WebResponseHandler<Object>(CheckResultActivity.this) {

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									mUploadingIndex = 0;
									mUploadingDialog.dismiss();
									// A timeout falls back to the local cache, which keeps every
									// photo by path; other errors only show a toast, leaving the
									// form open for another try.
									if (e instanceof TimeoutException) {
										cache();
									} else {
										ToastUtil.show(
												CheckResultActivity.this,
												R.string.upload_fail);
									}
								}

								@Override
								public void onFailure(
										WebResponse<Object> response) {
									super.onFailure(response);
									mUploadingIndex = 0;
									mUploadingDialog.dismiss();
									ToastUtil.show(CheckResultActivity.this,
											response.getMessage());
								}

								@Override
								public void onSuccess(WebResponse<Object> response) {
									super.onSuccess(response);
									try {
										// The server's reply must be JSON with an id; a parse
										// failure is routed through onError, which resets the
										// index and reports upload_fail.
										JSONObject json = new JSONObject(
												response.getResult());
										Long id = json.getLong("id");
										mUploadedPictureIds.set(
												mUploadingIndex, id);

										mUploadingIndex++;
										// 判断是否传完了所有图片
										if (mUploadingIndex < mUploadedPictureIds
												.size()) {
											uploadPictures();
										} else {
											mUploadingIndex = 0;
											save();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										onError(e);
									}
								}

							});
		}
	}

	/**
	 * Posts the record with the device code, the shown auto address, the coordinates, the form
	 * fields and the ids of the uploaded pictures.
	 */
	private void save() {
		// 检查用户检查记录创建
		String assets_num = getDeviceCode();
		if (TextUtils.isEmpty(assets_num)) {

		}
		String auto_address = tv_auto_address.getText().toString();

		double longitude = mLatLng.longitude;
		double latitude = mLatLng.latitude;

		String remark = et_remark.getText().toString();
		String shop = et_shop.getText().toString();
		String manual_address = et_detail_address.getText().toString();
		String username = et_user.getText().toString();
		String mobile = et_user_mobile.getText().toString();
		String dealer = et_dealer.getText().toString();
		String dealer_contact = et_dealer_contact.getText().toString();
		setDialogTips(R.string.saving);
		if (!mUploadingDialog.isShowing()) {
			mUploadingDialog.show();
		}
		WebAPIManager
				.getInstance()
				.createCheckRecord(mCheckTime, assets_num, auto_address,
						longitude, latitude, remark, shop, manual_address,
						username, mobile, dealer, dealer_contact,
						mUploadedPictureIds,
						new WebResponseHandler<CheckRecord>(
								CheckResultActivity.this) {

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								mUploadingDialog.dismiss();
								// As with picture uploads, a timeout caches the record locally
								// instead of reporting a failure.
								if (e instanceof TimeoutException) {
									cache();
								} else {
									ToastUtil.show(CheckResultActivity.this,
											R.string.save_fail);
								}
							}

							@Override
							public void onFailure(
									WebResponse<CheckRecord> response) {
								super.onFailure(response);
								mUploadingDialog.dismiss();
								ToastUtil.show(CheckResultActivity.this,
										response.getMessage());
							}

							@Override
							public void onSuccess(
									WebResponse<CheckRecord> response) {
								super.onSuccess(response);
								ToastUtil.show(CheckResultActivity.this,
										R.string.operation_success);
								CheckRecord cr = response.getResultObj();
								// A returned record is stored locally and its id returned; without
								// one the activity still finishes, but sets no result.
								if (cr != null) {
									mApp.getDbHelper().putCheckRecord(cr);
									Intent intent = new Intent();
									intent.putExtra(Constants.KEY_CHECK_ID,
											cr.getId());
									setResult(RESULT_OK, intent);
								}
								finish();
							}
						});
	}

	/**
	 * Checks run in order and only the first failure is shown: a device must be picked in photo
	 * mode, there must be a device code, the location must not have failed or timed out, and the
	 * address must not still read as unknown.
	 */
	private boolean isValid() {
		String auto_address = tv_auto_address.getText().toString();
		int tipsId = -1;
		if (mType == TYPE_CHECK_BY_PHOTO && mDevice == null) {
			tipsId = R.string.tips_check_by_photo_device_null;
		} else if (TextUtils.isEmpty(getDeviceCode())) {
			tipsId = R.string.tips_device_null;
		} else if (getString(R.string.location_fail).equals(auto_address)
				|| getString(R.string.location_timeout).equals(auto_address)) {
			tipsId = R.string.tips_check_fail_by_location;
		} else if (getString(R.string.unknown).equals(auto_address)) {
			tipsId = R.string.tips_auto_address_loading;
		}
		if (tipsId != -1) {
			ToastUtil.show(this, tipsId);
			return false;
		} else {
			return true;
		}
	}

	private String getDeviceCode() {
		// With a device, its assets number; otherwise the first non-empty of assets number and
		// RFID, falling back to SN, which may itself be empty. For example, an empty assets number
		// with RFID "E1" gives "E1".
		String result = mDevice != null ? mDevice.getAssets_num(): TextUtils.isEmpty(mAssetsNum)?TextUtils.isEmpty(mRfid)?mSn:mRfid:mAssetsNum;
		return result;
	}

	private void setDialogTips(String tips) {

		((TextView) mUploadingDialog.findViewById(R.id.tv)).setText(tips);
	}

	private void setDialogTips(int tipsId) {
		((TextView) mUploadingDialog.findViewById(R.id.tv)).setText(tipsId);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		mUploadingDialog.dismiss();
		// Cancels the pending timeout so it cannot touch the views of a destroyed activity.
		timeoutHandler.removeMessages(0);
	}

	@Override
	public void onBackPressed() {

		// Back first closes an open address list; otherwise it deletes every photo file, including
		// the one in progress, before leaving.
		if (lv_address_list.getVisibility() != View.VISIBLE) {
			for (String path : mImagePaths) {
				deleteImage(path);
			}
			deleteImage(mImagePathTemp);
			super.onBackPressed();
		} else {
			lv_address_list.setVisibility(View.GONE);
		}
	}
}
