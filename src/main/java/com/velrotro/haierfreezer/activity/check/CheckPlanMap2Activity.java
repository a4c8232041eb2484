/*
 * Shows on a map the devices planned for inspection on one day and lets the user step to the
 * previous or next day. The launching intent supplies the date, a day index `id` and optionally
 * one device. With a device the screen is in single mode: it marks that device and opens its info
 * popup. Without one it is in range mode: it downloads the day's devices, places numbered markers
 * joined by a polyline, and tapping a marker opens that device's popup. The back button, the list
 * icon and the system back key report year, month, day and id to the calendar screen through
 * `CheckPlanActivity.instance.sendMessage(1, ...)` before finishing.
 */
package com.velrotro.haierfreezer.activity.check;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Enterprise;
import com.velrotro.haierfreezer.db.pojo.Location;
import com.velrotro.haierfreezer.ui.popup.DeviceInfoPop;
import com.velrotro.haierfreezer.util.BitmapUtil;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebCacheManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备定位界面
 * 
 */
public class CheckPlanMap2Activity extends BaseActivity {

	/**
	 * The map view owns the map; `mBaiduMap` is taken from it in `initUI`, and `onDestroy` must
	 * call `mMapView.onDestroy()`.
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private ImageView iv_header_icon;
	private Button btn_back, btn_add, btn_pre_day, btn_next_day;
	private TextView tv_year, tv_month, tv_day;
	private ImageView iv_device_list;

	/**
	 * Day index returned to the calendar screen; `pre_day` recomputes it as the day's offset from
	 * the first cell of the month's week grid, and `next_day` advances it.
	 */
	private int id;
	/**
	 * `month` is 1-based (12 is December), unlike `Calendar.MONTH`, which is why every
	 * `Calendar.set` uses `month - 1`.
	 */
	private int year;
	private int month;
	private int day;

	private Device device;

	private boolean isFinish = false;
	/**
	 * `mType` is set once in `initType`; marker taps, `downloadData` and the day-change toasts all
	 * branch on it.
	 */
	private static final int TYPE_SINGLE = 1;
	private static final int TYPE_RANGE = 2;
	private int mType;
	/**
	 * Read only by `UpdateStartDateForMonth`, which handles only MONDAY and SUNDAY; any other
	 * value gives an offset of 0.
	 */
	private int iFirstDayOfWeek = Calendar.MONDAY;

	/**
	 * Refilled on each `downloadData`; `assets_nums` is forwarded to `AddCheckPlanActivity`.
	 */
	private List<Device> devices = new ArrayList<Device>();
	private ArrayList<String> assets_nums = new ArrayList<String>();

	private Device selectedDevice;
	private DeviceInfoPop mDeviceInfoPop;
	/**
	 * Maps each placed marker back to its device so a range-mode tap can find the device to show;
	 * cleared together with the lists before each reload.
	 */
	private Map<Marker, Device> deviceMarkers = new HashMap<Marker, Device>();
	private final int HANDLER_SHOW_MARKER = 0;
	/**
	 * Half the popup's measured height, computed on the first `selectDevice` and then cached; 0
	 * means not measured yet.
	 */
	private int mMarkerOffset;

	/**
	 * Path width of 5 density-scaled pixels, e.g. 10 px at scale 2; the colour is filled in by
	 * `initData`.
	 */
	private int mPathWidth = (int) (5 * MeasureUtil.scale);
	private int mPathColor = 0;
	private static final float LOGO_HEIGHT = 120 * MeasureUtil.scale;

	/**
	 * 显示设备地图绘制
	 */
	BitmapDescriptor bitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_normal);

	/**
	 * `initUI` shows `year`, `month` and `day`, so they must be read here first; a missing extra
	 * leaves -1. The popup gets a background drawable and is outside-touchable so a tap outside it
	 * dismisses it.
	 */
	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		year = intent.getIntExtra("year", -1);
		id = intent.getIntExtra("id", -1);
		month = intent.getIntExtra("month", -1);
		day = intent.getIntExtra("day", -1);
		mDeviceInfoPop = new DeviceInfoPop(this);
		mDeviceInfoPop.setBackgroundDrawable(new PaintDrawable());
		mDeviceInfoPop.setOutsideTouchable(true);
		mDeviceInfoPop.hideTopLayout();
		mPathColor = getResources().getColor(R.color.orange);
	}

	/**
	 * Scales the logo to a fixed height and keeps the aspect ratio. At scale 2, LOGO_HEIGHT is
	 * 240, so a 100×50 bitmap gets scale 4.8 and is shown 480×240.
	 */
	private void setLogo(Bitmap bm) {
		float scale = LOGO_HEIGHT / bm.getHeight();
		ViewGroup.LayoutParams lp = iv_header_icon.getLayoutParams();
		lp.height = (int) LOGO_HEIGHT;
		lp.width = (int) (bm.getWidth() * scale);
		iv_header_icon.setLayoutParams(lp);
		iv_header_icon.setImageBitmap(bm);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.check_plan_map2);
		mMapView = (MapView) findViewById(R.id.cp_map_mv2);
		mBaiduMap = mMapView.getMap();
		iv_header_icon = (ImageView) findViewById(R.id.iv_header_icon);
		btn_back = (Button) findViewById(R.id.btn_cp_map_header_left2);
		btn_add = (Button) findViewById(R.id.btn_cp_map_header_right2);
		tv_year = (TextView) findViewById(R.id.tv_cpm_year);
		tv_month = (TextView) findViewById(R.id.tv_cpm_month);
		tv_day = (TextView) findViewById(R.id.tv_cpm_day);
		iv_device_list = (ImageView) findViewById(R.id.iv_cp_map_device_list2);
		btn_pre_day = (Button) findViewById(R.id.cpm_btn_pre_month);
		btn_next_day = (Button) findViewById(R.id.cpm_btn_next_month);
		tv_year.setText(year + "");
		tv_month.setText(month + "");
		tv_day.setText(day + "");
		setLogoBitmap();
		initType();
		downloadData();
	}

	/**
	 * The cache key is FILENAME_LOGO + enterprise name + "_" + the last path segment of the logo
	 * URL. The memory cache is tried first, then `BitmapUtil.getBitmap`, and a bitmap found that
	 * way is cached. If the name or logo is empty, no logo is shown. Any exception, such as a
	 * missing current user, is only printed.
	 */
	private void setLogoBitmap() {
		try {
			Enterprise etp = MyApplication.getInstance().getCurrentUser()
					.getEnterprise();
			if (TextUtils.isEmpty(etp.getName())
					|| TextUtils.isEmpty(etp.getLogo())) {
				return;
			}
			String tempLogoName = etp.getLogo().substring(
					etp.getLogo().lastIndexOf("/") + 1);
			String logoName = Constants.FILENAME_LOGO + etp.getName() + "_" + tempLogoName;
			Bitmap logo = (Bitmap) WebCacheManager.getInstance().get(logoName);
			if (logo != null) {
				setLogo(logo);
			} else {
				logo = BitmapUtil.getBitmap(logoName);
				if (logo != null) {
					WebCacheManager.getInstance().cache(logoName, logo);
					setLogo(logo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the shown date with today as yyyyMMdd integers. The result is true only for days
	 * strictly before today; today itself returns false.
	 */
	private boolean isBeforeToday() {
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String date = format.format(d);
		int t_time = Integer.valueOf(date);
		String s_month = month + "";
		String s_day = day + "";
		// Padding keeps the integers ordered: without it, month 3 day 12 would become "…312" and
		// month 12 day 1 "…121".
		if (s_month.length() < 2) {
			s_month = "0" + s_month;
		}
		if (s_day.length() < 2) {
			s_day = "0" + s_day;
		}
		int s_time = Integer.valueOf(year + s_month + s_day);
		if (t_time > s_time) {
			return true;
		}
		return false;
	}

	/**
	 * Acts only while the shown date is today or later. It steps back one day; when day reaches 0
	 * it moves to the last day of the previous month, wrapping December into the prior year. For
	 * example, month 3 day 1 in a leap year becomes month 2 day 29. It then recomputes `id`,
	 * refreshes the labels and reloads the map.
	 */
	private void pre_day() {
		if (!isBeforeToday()) {
			day--;
			if (day < 1) {
				month--;
				if (month < 1) {
					month = 12;
					year -= 1;
				}
				int maxDay = 0;
				switch (month) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					maxDay = 31;
					break;
				case 2:
					// Gregorian leap rule: 1900 is not a leap year, 2000 is.
					if ((year % 4 == 0 && year % 100 != 0)
							|| year % 400 == 0) {
						maxDay = 29;
					} else {
						maxDay = 28;
					}
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					maxDay = 30;
					break;
				}

				day = maxDay;
			}
			// Starts from the current instant with only the date fields replaced; `GetIdFromDate`
			// zeroes the time of day.
			Calendar calDate = Calendar.getInstance();
			calDate.set(Calendar.YEAR, year);
			calDate.set(Calendar.MONTH, month - 1);
			calDate.set(Calendar.DAY_OF_MONTH, day);
			Calendar startCalendar = UpdateStartDateForMonth(year, month);
			// If the 1st is a Wednesday and weeks start Monday, the grid starts two days earlier,
			// so day 1 gets id 2 and day 10 gets id 11.
			id = GetIdFromDate(calDate, startCalendar);
			tv_year.setText(year + "");
			tv_month.setText(month + "");
			tv_day.setText(day + "");
			// Removes the old markers and path; `downloadData` empties `deviceMarkers` to match.
			mBaiduMap.clear();
			downloadData();
			// `downloadData` loads nothing in single mode, so the user is asked to pick a device.
			if (mType == TYPE_SINGLE) {
				Toast.makeText(this, "当前为单设备模式，请先选择设备！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Finds the length of the current month before incrementing, and rolls over to day 1 of the
	 * next month, and into the next year after December. `id` normally grows by 1; on a month
	 * rollover it becomes (id + 1) % 7, e.g. id 33 becomes 34 % 7 = 6. This method only changes
	 * the fields and labels; its caller clears and reloads the map.
	 */
	private void next_day() {
		boolean flag = false;
		int temp = 0;
		int maxDay = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			maxDay = 31;
			break;
		case 2:
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				maxDay = 29;
			} else {
				maxDay = 28;
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			maxDay = 30;
			break;
		}
		day++;
		if (day > maxDay) {
			temp = (id + 1) % 7;
			flag = true;
			day = 1;
			month++;
			if (month > 12) {
				month = 1;
				year += 1;
			}
		}
		id += 1;
		if (flag) {
			id = temp;
		}
		tv_year.setText(year + "");
		tv_month.setText(month + "");
		tv_day.setText(day + "");
	}

	/**
	 * Returns midnight of the first grid cell for month `m`, which is the 1st moved back to the
	 * preceding week start. With Monday first, a Sunday 1st gives 1 − 2 = −1, so it steps back 6
	 * days.
	 */
	private Calendar UpdateStartDateForMonth(int y, int m) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, y);
		calendar.set(Calendar.MONTH, m - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		calendar.add(Calendar.DAY_OF_WEEK, -iDay);
		return calendar;
	}

	/**
	 * Works on clones so the callers' calendars are untouched, and zeroes both times so only whole
	 * days are counted.
	 */
	private int GetIdFromDate(Calendar now, Calendar returnDate) {
		Calendar cNow = (Calendar) now.clone();
		Calendar cReturnDate = (Calendar) returnDate.clone();
		cNow.set(Calendar.HOUR_OF_DAY, 0);
		cNow.set(Calendar.MINUTE, 0);
		cNow.set(Calendar.SECOND, 0);
		cNow.set(Calendar.MILLISECOND, 0);
		cReturnDate.set(Calendar.HOUR_OF_DAY, 0);
		cReturnDate.set(Calendar.MINUTE, 0);
		cReturnDate.set(Calendar.SECOND, 0);
		cReturnDate.set(Calendar.MILLISECOND, 0);
		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long intervalMs = todayMs - returnMs;
		// Rounded in floating point: a day that changes to or from summer time is 23 or 25 hours.
		int index = Math.round(intervalMs / (1000f * 86400));
		return index;
	}

	/**
	 * Stores the selection and, for a non-null device, centres the map so the marker sits above
	 * the popup. It converts the device position to a screen point, moves that point down by half
	 * the popup height, converts it back and centres there. A non-null device must have a non-null
	 * location. `measure(0, 0)` measures the popup unconstrained, since it is not laid out yet.
	 */
	private void selectDevice(Device mDevice) {
		selectedDevice = mDevice;
		if (mMarkerOffset == 0) {
			View pop = mDeviceInfoPop.getContentView();
			pop.measure(0, 0);
			mMarkerOffset = pop.getMeasuredHeight() / 2;
		}
		if (mDevice != null) {
			Location location = mDevice.getLocation();
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			// The screen projection depends on the current zoom, so the offset matches the zoom at
			// the moment of the call.
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			p.y += mMarkerOffset;
			ll = mBaiduMap.getProjection().fromScreenLocation(p);
			moveMapTo2(ll.latitude, ll.longitude, false);
			mDeviceInfoPop.setCurrentDevice1(mDevice);
			mDeviceInfoPop.showAtLocation(iv_device_list, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true consumes the tap. In single mode any marker tap reopens the
				// passed device; in range mode the marker is looked up in `deviceMarkers`.
				if (mType == TYPE_SINGLE) {
					if (device != null) {
						selectDevice(device);
					}
				} else if (mType == TYPE_RANGE) {
					moveAndZoomTo(marker);
				}
				return true;
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The calendar screen receives {year, month, day, id} so it can show the day the
				// user ended on.
				if (CheckPlanActivity.instance != null) {
					int[] data = { year, month, day, id };
					CheckPlanActivity.instance.sendMessage(1, data);
				}
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Past days are read-only. Otherwise it opens the editor with the date, `id`,
				// `isList` false and the day's asset numbers when there are any, and closes this
				// screen.
				if (isBeforeToday()) {
					ToastUtil.show(CheckPlanMap2Activity.this, "不能编辑过去的巡检计划！");
				} else {
					Intent intent = new Intent(CheckPlanMap2Activity.this,
							AddCheckPlanActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("month", month);
					intent.putExtra("year", year);
					intent.putExtra("day", day);
					intent.putExtra("isList", false);
					if (assets_nums != null && assets_nums.size() > 0) {
						intent.putExtra("assets_nums", assets_nums);
					}
					startActivity(intent);
					finish();
				}
			}
		});

		// Same result as the back button: it reports the date and finishes with the slide-right
		// animation.
		iv_device_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckPlanMap2Activity.this,
						CheckPlanActivity.class);
				if (CheckPlanActivity.instance != null) {
					int[] data = { year, month, day, id };
					CheckPlanActivity.instance.sendMessage(1, data);
				}
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		btn_pre_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pre_day();
			}
		});
		btn_next_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// `next_day` has no past-date check, and the clear and reload are done here rather
				// than inside it.
				next_day();
				mBaiduMap.clear();
				downloadData();
				if (mType == TYPE_SINGLE) {
					Toast.makeText(CheckPlanMap2Activity.this, "当前为单设备模式，请先选择设备！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Reports the same date array as the back button before leaving.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(CheckPlanMap2Activity.this,
				CheckPlanActivity.class);
		if (CheckPlanActivity.instance != null) {
			int[] data = { year, month, day, id };
			CheckPlanActivity.instance.sendMessage(1, data);
		}
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/**
	 * Taps on markers not in `deviceMarkers` are ignored. After the popup opens, the map is
	 * re-centred exactly on the device at zoom 13.
	 */
	private void moveAndZoomTo(Marker marker) {
		Device mDevice = deviceMarkers.get(marker);
		if (mDevice != null) {
			selectDevice(mDevice);
			selectedDevice = mDevice;
			Location location = mDevice.getLocation();
			moveMapTo(location.getLatitude(), location.getLongitude(), false,
					13f);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Registers a map-loaded callback that centres on the saved user location, then chooses the
	 * mode from the device extra. In single mode a plain marker is added and the popup opens after
	 * a delay. A latitude or longitude of 0, a null value or a missing location all count as
	 * having no position.
	 */
	private void initType() {
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// The map may finish loading after the screen has started closing, so the callback
				// does nothing then.
				if (isFinished() || isFinishing()) {
					return;
				}
				String location = FileUtil.getString(mApp.getUserFileName(),
						Constants.LOCATION_KEY);
				if (location != null && !location.equals("")) {
					// The saved value is "longitude,latitude", so index 0 is longitude and index 1
					// is latitude.
					double longitude = Double.parseDouble(location.split(",")[0]);
					double latitude = Double.parseDouble(location.split(",")[1]);
					moveMapTo2(latitude, longitude, false);
				}

			}
		});
		device = (Device) getIntent().getSerializableExtra(Constants.KEY_DEVICE_SINGLE);
		if (device != null) {
			mType = TYPE_SINGLE;
			Location location = device.getLocation();
			if (location != null) {
				Log.v("test", location.toString());
				// The boxed values are checked first because unboxing a null `Double` would throw
				// a NullPointerException.
				Double l_lat = location.getLatitude();
				Double l_lng = location.getLongitude();
				if (l_lat != null && l_lng != null) {
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					if (lat == 0 || lng == 0) {
						Toast.makeText(this, "当前设备没有定位信息！", Toast.LENGTH_SHORT)
								.show();
					} else {
						LatLng latlng = new LatLng(lat, lng);
						mBaiduMap.addOverlay(new MarkerOptions().position(latlng).icon(bitmap).zIndex(9));
						// 延时0.5秒后弹出设备信息
						mMapView.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Skips the popup if the activity began finishing during the wait.
								if (isFinished() || isFinishing()) {
									return;
								}
								selectDevice(device);
							}
						}, 500);
					}
				} else {
					Toast.makeText(this, "当前设备没有定位信息！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "当前设备没有定位信息！", Toast.LENGTH_SHORT).show();
			}
		} else {
			mType = TYPE_RANGE;
		}
	}

	/**
	 * Resets the lists, then contacts the server only in range mode. The date is sent unpadded, so
	 * month 3 day 7 gives "…-3-7". With no network only a toast appears; no loading dialog is
	 * shown, so none needs dismissing.
	 */
	private void downloadData() {
		devices.clear();
		assets_nums.clear();
		deviceMarkers.clear();
		if (!NetWorkUtil.isNetworkConnected()) {
			ToastUtil.show(CheckPlanMap2Activity.this, R.string.network_no_connection);
		} else {
			String date = year + "-" + month + "-" + day;
			if (mType == TYPE_RANGE) {
				DialogUtil.showLoadingDialog2(CheckPlanMap2Activity.this, R.string.loading);
				WebAPIManager.getInstance().downloadCheckRecordPlan(date,
						new WebResponseHandler<List<Device>>(CheckPlanMap2Activity.this) {

							@Override
							public void onSuccess(
									WebResponse<List<Device>> response) {
								super.onSuccess(response);
								// Replaces the list with the server result, which is then iterated
								// directly.
								devices = response.getResultObj();
								int markerCount = 0;
								List<LatLng> paths = new ArrayList<LatLng>();
								int length = devices.size();
								if (length > 0) {
									for (int i = 0; i < length; i++) {
										Device device = devices.get(i);
										// Every device's asset number is kept, including devices
										// without a position.
										assets_nums.add(device.getAssets_num());
										Location location = device.getLocation();
										if (location == null
												|| location.getLatitude() == null
												|| location.getLongitude() == null) {
											continue;
										}
										double lat = location.getLatitude();
										double lng = location.getLongitude();
										if (lat == 0 || lng == 0) {
											continue;
										}
										LatLng latlng = new LatLng(lat, lng);
										paths.add(latlng);
										// The label is the device's position in the full list, so
										// numbers can skip: if only devices 1 and 3 have a
										// position, the markers read 1 and 3. The polyline joins
										// the located devices in list order.
										BitmapDescriptor bp = BitmapUtil
												.drawTextToBitmap(
														CheckPlanMap2Activity.this,
														R.drawable.marker_normal,
														i + 1 + "");
										Marker marker = (Marker) mBaiduMap
												.addOverlay(new MarkerOptions()
														.position(latlng)
														.icon(bp)
														.zIndex(9)
														.anchor(0.5f, 0.9f));
										deviceMarkers.put(marker, device);
										// Only the first located device centres the map, at the
										// wide zoom 6.
										if (markerCount == 0) {
											moveMapTo(location.getLatitude(),
													location.getLongitude(),
													false, 6.0f);
										}
										markerCount++;
									}
									// A polyline needs at least two points, so a single device
									// gets no path.
									if (paths.size() >= 2) {
										OverlayOptions mOverlayOptions = new PolylineOptions()
												.width(mPathWidth)
												.color(mPathColor)
												.points(paths).zIndex(2);
										mBaiduMap.addOverlay(mOverlayOptions);
									}
								}
								// Success, failure and error all post HANDLER_SHOW_MARKER, so the
								// loading dialog is always dismissed.
								CheckPlanMap2Activity.this.sendMessage(HANDLER_SHOW_MARKER);
							}

							@Override
							public void onFailure(
									WebResponse<List<Device>> response) {
								super.onFailure(response);
								CheckPlanMap2Activity.this.sendMessage(HANDLER_SHOW_MARKER);
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
								CheckPlanMap2Activity.this.sendMessage(HANDLER_SHOW_MARKER);
							}

						});
			}
		}
	}

	private void initOverlay() {
		final String date = year + "-" + month + "-" + day;
		if (mType == TYPE_SINGLE) { // 单个设备定位
			int length = FileUtil.getInt(mApp.getUserFileName(), date);
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					String assets_num = FileUtil.getString(
							mApp.getUserFileName(), date + "," + i);
					assets_nums.add(assets_num);
					Device device = (Device) FileUtil.getObj(assets_num);
					devices.add(device);
				}
			}
		} else if (mType == TYPE_RANGE) {
			assets_nums.clear();
			deviceMarkers.clear();
			devices.clear();
			final int length = FileUtil.getInt(mApp.getUserFileName(), date);
			DialogUtil.showLoadingDialog2(CheckPlanMap2Activity.this, R.string.loading);
			if (length > 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						int markerCount = 0;
						List<LatLng> paths = new ArrayList<LatLng>();
						for (int i = 0; i < length; i++) {
							String assets_num = FileUtil.getString(
									mApp.getUserFileName(), date + "," + i);
							assets_nums.add(assets_num);
							Device device = (Device) FileUtil.getObj(assets_num);
							devices.add(device);
							Location location = device.getLocation();
							double lat = location.getLatitude();
							double lng = location.getLongitude();
							if (lat == 0.0 || lng == 0.0) {
								continue;
							}
							LatLng latlng = new LatLng(lat, lng);
							paths.add(latlng);
							BitmapDescriptor bp = BitmapUtil.drawTextToBitmap(
									CheckPlanMap2Activity.this,
									R.drawable.marker_normal, (i + 1) + "");
							Marker marker = (Marker) mBaiduMap
									.addOverlay(new MarkerOptions().position(latlng).icon(bp).zIndex(9).anchor(0.5f, 0.9f));
							deviceMarkers.put(marker, device);
							if (markerCount == 0) {
								moveMapTo(location.getLatitude(), location.getLongitude(), false, 6.0f);
							}
							markerCount++;
						}
						if (paths.size() >= 2) {
							OverlayOptions mOverlayOptions = new PolylineOptions()
									.width(mPathWidth)
									.color(mPathColor)
									.points(paths).zIndex(2);
							mBaiduMap.addOverlay(mOverlayOptions);
						}
						if (!isFinish) {
							sendMessage(HANDLER_SHOW_MARKER);
						}
					}
				}).start();
			} else{
				sendMessage(HANDLER_SHOW_MARKER);
			}
		}
	}

	/**
	 * Created during construction on the main thread with the no-argument constructor, so messages
	 * are handled on that thread. It warns when devices exist but none was placed, dismisses the
	 * loading dialog, and warns when the day has no plan at all.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_MARKER:
				if (devices.size() >= 1 && deviceMarkers.size() < 1) {
					Toast.makeText(CheckPlanMap2Activity.this, "当前设备没有定位信息！",
							Toast.LENGTH_SHORT).show();
				}
				DialogUtil.dismissDialog();
				if (devices.size() < 1) {
					Toast.makeText(CheckPlanMap2Activity.this, "您还没有添加巡检计划！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wraps a message code and queues it on the handler so results are handled after the current
	 * callback returns.
	 */
	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * `moveMapTo` sets both centre and zoom; `moveMapTo2` below changes only the centre and keeps
	 * the current zoom.
	 */
	private void moveMapTo(double latitude, double longitude, boolean isAnimate, float zoom) {
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
		if (isAnimate) {
			mBaiduMap.animateMapStatus(msu);
		} else {
			mBaiduMap.setMapStatus(msu);
		}
	}

	private void moveMapTo2(double latitude, double longitude,
			boolean isAnimate) {
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(
				latitude, longitude));
		if (isAnimate) {
			mBaiduMap.animateMapStatus(msu);
		} else {
			mBaiduMap.setMapStatus(msu);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Recycles the shared marker icon, clears the overlays, marks the screen finished and turns
	 * off the location layer before destroying the map view and calling super.
	 */
	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		mBaiduMap.clear();
		isFinish = true;
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}

}
