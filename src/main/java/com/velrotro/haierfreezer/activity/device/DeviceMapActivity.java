/*
 * Shows freezer devices on a Baidu map in one of two modes, chosen from the launching intent: a
 * single device, whose position can be shown and whose recorded path can be replayed, or every
 * device in the visible area grouped into clusters. initData, initUI and initEvent build the
 * header, popups, loader, map view and listeners, and they must run before initType, which uses
 * the map and buttons they set up. In range mode, each finished map change clamps the zoom,
 * rebuilds the clusters from the mAllDevices cache when the zoom changed, and restarts the loader;
 * loaded devices are merged into both the cache and the cluster. Selecting a device shifts the map
 * so its marker sits above the bottom info popup, and outside touches, the back key or a handler
 * message clear the selection.
 */
package com.velrotro.haierfreezer.activity.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.bean.LocationRecord;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.manager.LocalInfoManager;
import com.velrotro.haierfreezer.manager.LocationManager;
import com.velrotro.haierfreezer.map.Cluster;
import com.velrotro.haierfreezer.map.ClusterItem;
import com.velrotro.haierfreezer.map.PathPlayer;
import com.velrotro.haierfreezer.map.RangeDeviceLoader;
import com.velrotro.haierfreezer.ui.adapter.SimpleListAdapter;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.ui.popup.DeviceHandlePop;
import com.velrotro.haierfreezer.ui.popup.DeviceInfoPop;
import com.velrotro.haierfreezer.ui.popup.MoreMenuPop;
import com.velrotro.haierfreezer.ui.popup.SearchDevicePop;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;
import com.velrotro.haierfreezer.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访问本类的方式：1.单个设备 TYPE_SINGLE； 2.多个设备 TYPE_RANGE
 */
public class DeviceMapActivity extends BaseActivity {
	/** 注意：聚合距离(单位为像素数)取决于Cluster的构造函数 **/
	private final static int TYPE_SINGLE = 1; // 单个设备
	/**
	 * initType sets mType to TYPE_SINGLE when the intent carries a device under KEY_DEVICE_SINGLE,
	 * and to TYPE_RANGE otherwise.
	 */
	private final static int TYPE_RANGE = 2; // 多个设备
	/**
	 * In range mode a click on a multi-device cluster raises the zoom by ZOOM_INTERVAL, for
	 * example from 17 to 18. At exactly ZOOM_MAX the click shows a device list instead.
	 */
	private final static float ZOOM_MAX = 19.0f; // 最大缩放级别
	private final static float ZOOM_INTERVAL = 1.0f; // 缩放级别的变化间隙
	private final static float ZOOM_MIN = 3.0f; // 最小缩放级别
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity. A
	 * newer instance is therefore never nulled by an older one being destroyed.
	 */
	public static DeviceMapActivity instance = null;
	private MainHeader mMainHeader;
	private SearchDevicePop mSearchDevicePop;
	private DeviceInfoPop mDeviceInfoPop;
	private int mType; // 类型
	// 视图
	private Button btn_position, btn_path, btn_path_close;
	private CheckBox cb_play;
	private SeekBar seek_bar;
	private ListView lv_device_list;
	private View v_hide;
	// 地图
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Cluster mCluster;
	private RangeDeviceLoader mRangeDeviceLoader;
	// 播放路线
	private PathPlayer mPathPlayer;
	// 当前的ClusterItem，单个设备的ClusterItem、点击list时获得的ClusterItem、当前ClusterItem
	private ClusterItem mSingleClusterItem, mDeviceListClusterItem,
			mSelectedClusterItem;
	private final int MSG_HIDE_POPWINDOW = 0;
	/**
	 * Keyed by device id, so a device that is loaded again replaces its entry instead of
	 * duplicating it. The whole cache is re-clustered whenever the zoom changes.
	 */
	private Map<Long, Device> mAllDevices = new HashMap<Long, Device>();
	/**
	 * Starts at 0, below ZOOM_MIN, so the first finished map change in range mode always counts as
	 * a zoom change and builds the clusters.
	 */
	private float mLastZoom; // 上一个缩放级别
	private SimpleListAdapter<String> mDeviceListAdapter;
	/**
	 * Measured lazily by the first selectDevice call; 0 means not yet measured.
	 */
	private int mMarkerOffset; // Marker的位置偏移
	// 优化的参数
	private int mClusterDistance = MeasureUtil.screenWidth / 4;
	/**
	 * Line width scaled by screen density; with a scale of 3 the path is 15 pixels wide.
	 */
	private int mPathWidth = (int) (5 * MeasureUtil.scale);
	private int mPathColor = 0;

	/**
	 * Lets other code clear the selection by posting to mHandler instead of touching the popup
	 * directly.
	 */
	public void sendMessage() {
		mHandler.sendEmptyMessage(MSG_HIDE_POPWINDOW);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 隐藏popwindow **/
			case MSG_HIDE_POPWINDOW:
				if (mSelectedClusterItem != null) {
					unselectDevice();
				}
				break;
			}
		}
	};

	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_TRANSPARENCE);
		mSearchDevicePop = new SearchDevicePop(this);
		mMainHeader.setSearchPop(mSearchDevicePop);
		mDeviceInfoPop = new DeviceInfoPop(this);
		mRangeDeviceLoader = new RangeDeviceLoader(this);
		// 路线的颜色
		mPathColor = getResources().getColor(R.color.orange);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.device_map_activity);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rl_header, mMainHeader).commit();
		/* 地图 */
		BaiduMapOptions mapOptions = new BaiduMapOptions()
				.zoomControlsEnabled(false).scaleControlEnabled(false)
				.compassEnabled(false).overlookingGesturesEnabled(false);
		mMapView = new MapView(this, mapOptions);
		RelativeLayout rl_map = (RelativeLayout) findViewById(R.id.rl_map);
		rl_map.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mBaiduMap = mMapView.getMap();
		mCluster = new Cluster(this, mBaiduMap, mClusterDistance);
		v_hide = findViewById(R.id.v_hide);
		btn_path = (Button) findViewById(R.id.btn_path);
		btn_path_close = (Button) findViewById(R.id.btn_path_close);
		btn_position = (Button) findViewById(R.id.btn_position);
		cb_play = (CheckBox) findViewById(R.id.cb_play);
		seek_bar = (SeekBar) findViewById(R.id.seek_bar);
		lv_device_list = (ListView) findViewById(R.id.lv_device_list);
		mPathPlayer = new PathPlayer(this, cb_play, seek_bar);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// On finger down over the map area, closes the device list, the search box and the
		// selection. Returning false leaves the touch unconsumed, so it still reaches the views
		// below.
		v_hide.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					lv_device_list.setVisibility(View.GONE);
					mMainHeader.hideSearch();
					unselectDevice();
				}
				return false;
			}
		});
		// 设备列表
		lv_device_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						lv_device_list.setVisibility(View.GONE);
						// position indexes the cluster's device list in the same order
						// showDeviceList used to build the rows. The new single-device item takes
						// the cluster's LatLng, so the map centres on the cluster marker.
						Device device = mDeviceListClusterItem.getDevices()
								.get(position);
						ClusterItem clusterItem = new ClusterItem(device);
						clusterItem.setLatLng(mDeviceListClusterItem
								.getLatLng());
						selectDevice(clusterItem);
					}
				});
		/* 地图 */
		// 点击一个Mark时
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// In single mode, clicks are ignored while path playback controls are visible.
				// Returning true marks every click as handled.
				if (mType == TYPE_SINGLE) {
					if (cb_play.getVisibility() == View.GONE) {
						selectDevice(mSingleClusterItem);
					}
				} else if (mType == TYPE_RANGE) {
					ClusterItem clusterItem = mCluster
							.getClusterItem(marker);
					if (clusterItem != null) {
						if (clusterItem.size() == 1) {
							selectDevice(clusterItem);
						} else {
							if (mLastZoom == ZOOM_MAX) {
								showDeviceList(clusterItem);
							} else {
								moveAndZoomTo(clusterItem.getLatLng()
										.latitude, clusterItem.getLatLng()
										.longitude, mLastZoom
										+ ZOOM_INTERVAL, true);
							}
						}
					}
				}
				return true;
			}
		});
		btn_position.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDevice(mSingleClusterItem);
				mDeviceInfoPop.hidePathDatePicker();
			}
		});
		btn_path.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the info popup only when it is closed, then shows the date picker; the
				// chosen path comes back through OnPathListener.
				if (!mDeviceInfoPop.isShowing()) {
					selectDevice(mSingleClusterItem);
				}
				mDeviceInfoPop.showPathDatePicker();
			}
		});
		mDeviceInfoPop.setOnPathListener(new DeviceInfoPop.OnPathListener() {
			@Override
			public void onPath(List<LocationRecord> pathRecords) {
				showPath(pathRecords);
			}
		});
		btn_path_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePath();
			}
		});
		// 地图状态变化完成的监听器
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				afterMapStatusChanged(mapStatus);
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
		// 查询
		mRangeDeviceLoader.setOnLoadListener(new RangeDeviceLoader.OnLoadListener() {
			@Override
			public void onLoad(List<Device> devices, long lastDeviceId) {
				for (Device device : devices) {
					mAllDevices.put(device.getId(), device);
				}
				mCluster.put(devices);
			}
		});
		// 设备信息窗口的操作监听器
		mDeviceInfoPop.setOnHandleListener(new DeviceHandlePop.OnHandleListener() {
			@Override
			public void onHandle(Device device) {
				updateDevice(device);
			}

			@Override
			public void onDepotIn(Device device) {
				// 更新设备列表的adapter
				if (MainActivity.instance != null) {
					MainActivity.instance.sendMessage(R.id.msg_update_device_list_adapter, 0, device);
				}
				finish();
			}
		});
	}

	private void afterMapStatusChanged(MapStatus mapStatus) {
		log("onMapStatusChangeFinish");
		switch (mType) {
		case TYPE_SINGLE:
			break;
		case TYPE_RANGE:
			// 如果超过最大或最小级别，就将其恢复
			if (mapStatus.zoom > ZOOM_MAX) {
				zoomMapTo(ZOOM_MAX, false);
			} else if (mapStatus.zoom < ZOOM_MIN) {
				zoomMapTo(ZOOM_MIN, false);
			}
			// 缩放级别发生变化时
			float zoom = mBaiduMap.getMapStatus().zoom;
			if (mLastZoom != zoom) {
				mLastZoom = zoom;
				mCluster.reset();
				mCluster.put(mAllDevices.values());
			}
			// The loader restarts after every finished change, including plain pans where the
			// clusters are kept.
			mRangeDeviceLoader.start(mBaiduMap);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		initType();
		getLocation();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// initType reads the device or range mode from the new intent.
		setIntent(intent);
		// Drops the previous intent's search, cached devices, clusters, single item and selection
		// before initType reads the new mode. If the map has no projection yet, selection waits
		// for the map to load, because selectDevice converts coordinates through the projection.
		mMainHeader.hideSearch();
		mAllDevices.clear();
		mCluster.reset();
		mSingleClusterItem = null;
		unselectDevice();
		initType();
		getLocation();
		if (mBaiduMap.getProjection() == null) {
			mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					if (!isFinished() && !isFinishing()) {
						selectDevice(mSingleClusterItem);
					}
				}
			});
		} else {
			selectDevice(mSingleClusterItem);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initType() {
		// Moves the map to the last saved location once loaded. In single mode a second loaded
		// callback is then set that selects the device.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (!isFinished() && !isFinishing()) {
					// 显示上次定位位置
					double longitude, latitude;
					String location = FileUtil.getString(mApp.getUserFileName(), Constants.LOCATION_KEY);
					if (location != null && !location.equals("")) {
						// The saved value is "longitude,latitude", as written by getLocation;
						// "116.4,39.9" gives longitude 116.4 and latitude 39.9.
						longitude = Double.parseDouble(location.split(",")[0]);
						latitude = Double.parseDouble(location.split(",")[1]);
						moveMapTo(latitude, longitude, false);
					}
				}
			}
		});
		// 如果是单个设备
		Device singleDevice = (Device) getIntent().getSerializableExtra(Constants.KEY_DEVICE_SINGLE);
		if (singleDevice != null) {
			mType = TYPE_SINGLE;
			// 单个设备可以查询路线
			btn_path.setVisibility(View.VISIBLE);
			btn_position.setVisibility(View.VISIBLE);
			mSingleClusterItem = new ClusterItem(singleDevice);
			// 如果没有位置
			if (mSingleClusterItem.getLatLng().latitude == 0 && mSingleClusterItem.getLatLng().longitude == 0) {
				btn_path.setVisibility(View.GONE);
			} else {
				mBaiduMap.addOverlay(mSingleClusterItem.getOptions(this));
			}
			mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					if (!isFinished() && !isFinishing()) {
						selectDevice(mSingleClusterItem);
					}
				}
			});
		} else {
			mType = TYPE_RANGE;
			btn_path.setVisibility(View.GONE);
			btn_position.setVisibility(View.GONE);
			mBaiduMap.setMaxAndMinZoomLevel(ZOOM_MAX, ZOOM_MIN);
		}
	}


	private void getLocation() {
		if (mType == TYPE_RANGE) {
			// The loading dialog is shown only in range mode, but any location result dismisses
			// it.
			DialogUtil.showLoadingDialog(this, R.string.loading);
		}
		mBaiduMap.setMyLocationEnabled(true);
		LocationManager.getInstance().getLocation(new LocationManager.OnReceiveLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				DialogUtil.dismissDialog();
				String provinceStr = location.getProvince();
				String cityStr = location.getCity();
				LocalInfoManager.City city = LocalInfoManager.getInstance().getCity(provinceStr, cityStr);
				// Districts of the user's city are added to the search popup. The location is
				// saved, and in range mode the map moved, only when the province and city resolve
				// to a known city.
				if (city != null) {
					for (int i = 0; i < city.getDistricts().size(); i++) {
						LocalInfoManager.District district = city.getDistricts().get(
								city.getDistricts().keyAt(i)
						);
						if (district != null) {
							mSearchDevicePop.addLocation(district.name, district.code);
						}
					}
					if (mType == TYPE_RANGE) {
						moveMapTo(location.getLatitude(), location.getLongitude(), true);
					}
					FileUtil.put(mApp.getUserFileName(),
							Constants.LOCATION_KEY,
							location.getLongitude() + ","
									+ location.getLatitude());
				}
			}
		});
	}

	private void selectDevice(ClusterItem clusterItem) {
		mSelectedClusterItem = clusterItem;
		// measure(0, 0) uses unspecified specs to get the popup's natural height. The offset is
		// (popup height − header height) / 2; with 600 and 150 that gives 225.
		if (mMarkerOffset == 0) {
			View pop = mDeviceInfoPop.getContentView();
			pop.measure(0, 0);
			mMarkerOffset = (pop.getMeasuredHeight() - mMainHeader.getView()
					.getHeight()) / 2;
		}
		// A null item only records an empty selection and shows nothing.
		if (clusterItem != null) {
			if (clusterItem.getLatLng().latitude == 0
					&& clusterItem.getLatLng().longitude == 0) {
				// With no position, shows a toast and moves the map to the last saved location,
				// but still opens the popup.
				ToastUtil.show(this, R.string.location_null);
				// 显示上次定位位置
				double longitude, latitude;
				String location = FileUtil.getString(mApp.getUserFileName(), Constants.LOCATION_KEY);
				if (location != null && !location.equals("")) {
					longitude = Double.parseDouble(location.split(",")[0]);
					latitude = Double.parseDouble(location.split(",")[1]);
					moveMapTo(latitude, longitude, false);
				}
			} else {
				// 将MarkerMap转换到ScreenMap，然后增加MarkerOffset，最后再转换回来
				LatLng ll = clusterItem.getLatLng();
				// Moves the target 225 pixels below the marker on screen in the example above and
				// centres the map there, so the marker lands that far above centre, clear of the
				// popup.
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				p.y += mMarkerOffset;
				ll = mBaiduMap.getProjection().fromScreenLocation(p);
				moveMapTo(ll.latitude, ll.longitude, true);
			}
			mDeviceInfoPop.setCurrentDevice(clusterItem.getCenterDevice());
			mDeviceInfoPop.showAtLocation(v_hide, Gravity.BOTTOM, 0, 0);
			mMainHeader.changeMoreType(MoreMenuPop.TYPE_ALARM_SETTING);
		}
	}

	private void unselectDevice() {
		mSelectedClusterItem = null;
		// back() returns true while it steps out of an inner popup page; looping until false
		// unwinds every page before the popup is dismissed.
		while (mDeviceInfoPop.back()) {
		}
		mDeviceInfoPop.dismiss();
		mMainHeader.changeMoreType(MoreMenuPop.TYPE_NORMAL);
	}

	/**
	 * 显示一个clusterItem中的所有设备的list
	 */
	private void showDeviceList(ClusterItem clusterItem) {
		// Kept so list row clicks can be mapped back to devices.
		mDeviceListClusterItem = clusterItem;
		List<String> deviceInfos = new ArrayList<String>();
		for (Device device : clusterItem.getDevices()) {
			deviceInfos.add("资产号：" + device.getAssets_num());
		}
		mDeviceListAdapter = new SimpleListAdapter<String>(this,
				R.layout.simple_list_adapter_align_left, R.id.tv, deviceInfos);
		mDeviceListAdapter.setSelectedPosition(-1);
		lv_device_list.setAdapter(mDeviceListAdapter);
		lv_device_list.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示路线
	 */
	private void showPath(List<LocationRecord> pathRecords) {
		// Clears every overlay, including the device marker, before drawing. get(0) requires a
		// non-empty record list.
		unselectDevice();
		btn_position.setVisibility(View.GONE);
		btn_path.setVisibility(View.GONE);
		btn_path_close.setVisibility(View.VISIBLE);
		cb_play.setVisibility(View.VISIBLE);
		seek_bar.setVisibility(View.VISIBLE);
		mBaiduMap.clear();
		moveMapTo(pathRecords.get(0).getLatitude(), pathRecords.get(0)
				.getLongitude(), true);
		List<LatLng> paths = new ArrayList<LatLng>();
		for (LocationRecord record : pathRecords) {
			BitmapDescriptor bd = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_path_point);
			LatLng ll = new LatLng(record.getLatitude(), record.getLongitude());
			OverlayOptions options = new MarkerOptions().icon(bd).position(ll)
					.anchor(0.5f, 0.9f).zIndex(-98);
			mBaiduMap.addOverlay(options);
			paths.add(ll);
		}
		// The player receives a freshly added device marker to move along the path. Playback
		// starts automatically only when there are at least two points.
		mPathPlayer.init(pathRecords,
				(Marker) mBaiduMap.addOverlay(mSingleClusterItem
						.getOptions(this)));
		if (paths.size() > 1) {
			PolylineOptions options = new PolylineOptions().width(mPathWidth)
					.color(mPathColor).points(paths).zIndex(-99);
			mBaiduMap.addOverlay(options);
			cb_play.setChecked(true);
			mPathPlayer.play();
		}
	}

	private void hidePath() {
		// Stops playback, restores the single-device buttons, wipes the path overlays, re-adds the
		// device marker and reselects it.
		mPathPlayer.stop();
		btn_position.setVisibility(View.VISIBLE);
		btn_path.setVisibility(View.VISIBLE);
		btn_path_close.setVisibility(View.GONE);
		cb_play.setVisibility(View.GONE);
		seek_bar.setVisibility(View.GONE);
		mBaiduMap.clear();
		mBaiduMap.addOverlay(mSingleClusterItem.getOptions(this));
		selectDevice(mSingleClusterItem);
	}

	private void moveMapTo(double latitude, double longitude, boolean isAnimate) {
		MapStatusUpdate msu = MapStatusUpdateFactory
				.newLatLng(new LatLng(latitude, longitude));
		// Animated moves trigger the status-change listener when they finish; setMapStatus applies
		// the change immediately.
		if (isAnimate) {
			mBaiduMap.animateMapStatus(msu);
		} else {
			mBaiduMap.setMapStatus(msu);
		}
	}

	private void zoomMapTo(float zoom, boolean isAnimate) {
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoom);
		if (isAnimate) {
			mBaiduMap.animateMapStatus(msu);
		} else {
			mBaiduMap.setMapStatus(msu);
		}
	}

	private void moveAndZoomTo(double latitude, double longitude, float zoom,
			boolean isAnimate) {
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
				latitude, longitude), zoom);
		if (isAnimate) {
			mBaiduMap.animateMapStatus(msu);
		} else {
			mBaiduMap.setMapStatus(msu);
		}
	}

	public void updateDevice(Device device) {
		// Single mode updates its one item. Range mode caches the device and adds it to the
		// cluster as a one-element list.
		if (mType == TYPE_SINGLE) {
			mSingleClusterItem.put(device);
		} else if (mType == TYPE_RANGE) {
			mAllDevices.put(device.getId(), device);
			List<Device> temp = new ArrayList<Device>();
			temp.add(device);
			mCluster.put(temp);
		}
		// Refreshes the popup only while it is showing, then passes the change to the application.
		if (mDeviceInfoPop != null && mDeviceInfoPop.isShowing()) {
			mDeviceInfoPop.setCurrentDevice(device);
		}
		mApp.updateDevice(device);
	}

	public Device getCurrentDevice() {
		return mDeviceInfoPop != null ? mDeviceInfoPop.getCurrentDevice()
				: null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 0 returns an edited device under KEY_DEVICE, which is applied like any
			// other update.
			case 0:
				Device device = (Device) data.getSerializableExtra(Constants.KEY_DEVICE);
				if (device != null) {
					updateDevice(device);
				}
				break;
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The MapView lifecycle is forwarded from the activity, as the Baidu map SDK requires.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping halts playback; a single back() step leaves at most one popup page.
		mPathPlayer.stop();
		mDeviceInfoPop.back();
	}

	@Override
	protected void onDestroy() {
		// Stops background loading and playback before the map view is destroyed, so neither
		// touches a destroyed map.
		if (mRangeDeviceLoader != null) {
			mRangeDeviceLoader.stop();
		}
		mPathPlayer.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back order: the path view closes first, then an inner popup page, then the header, then
		// the selection, and only then the activity.
		if (seek_bar.getVisibility() == View.VISIBLE) {
			hidePath();
		} else {
			if (!mDeviceInfoPop.back() && !mMainHeader.back()) {
				if (mSelectedClusterItem != null) {
					unselectDevice();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

}
