/*
 * Shows inspection-plan freezers on a Baidu map, either one device passed in the intent or every
 * device stored under a date. initData reads the date, id and month extras and prepares the info
 * popup. initUI builds the map, then initType picks the mode before getData loads the stored
 * devices, adds their markers, hands them to the cluster and draws a path through them. Marker
 * taps either reopen the popup for the single device or, in range mode, pan to a cluster and open
 * the popup when it holds one device. The header buttons pass date, id and month on to the
 * add-plan or plan-list screen and close this one.
 */
package com.velrotro.haierfreezer.activity.check;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Location;
import com.velrotro.haierfreezer.map.Cluster;
import com.velrotro.haierfreezer.map.ClusterItem;
import com.velrotro.haierfreezer.ui.popup.DeviceInfoPop;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日常巡检—计划—该类是用于显示巡检地图的 type:1 显示单个设备信息 type:2显示日期下所有设备信息
 */
public class CheckPlanMapActivity extends BaseActivity {

	/** 地图的最大缩放级别 */
	private static final float ZOOM_MAX = 19;
	/** 地图的最小缩放级别 */
	private static final float ZOOM_MIN = 12;
	/** 聚合的间隔 */
	private static final float ZOOM_INTERVAL = 1;

	/** 每次显示单个冰柜 */
	private static final int TYPE_SINGLE = 1;
	/** 每次显示一段时间内的冰柜 */
	private static final int TYPE_RANGE = 2;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/** 显示日期下的设备 */
	private List<Device> devices = new ArrayList<Device>();
	/** 日期 */
	private String date;
	/** 按钮-返回 */
	private Button btn_back;
	/** 跳转到巡检列表 */
	private ImageView iv_device_list;

	private TextView tv_date;
	/** 跳转到添加巡检计划 */
	private Button btn_add;

	/**
	 * Both are -1 when the extra is absent and are only forwarded unchanged to the next screens.
	 */
	private int id;
	private int month;
	/** 每次显示单个冰柜和一段时间内的冰柜 */
	private int mType;
	/** 单个冰柜 */
	private Device device;
	/** 保存单个冰柜 */
	private ClusterItem mSingleClusterItem;

	/**
	 * Groups range-mode devices into cluster markers; cleared on a new intent.
	 */
	private Cluster mCluster;
	/** 单击Marker后显示的冰柜信息 */
	private DeviceInfoPop mDeviceInfoPop;
	private ClusterItem mSelectedClusterItem;
	/** 单个冰柜弹框和Marker之间的偏移量 */
	private int mMarkerOffset;

	/** 轨迹线的宽 */
	private int mPathWidth = (int) (5 * MeasureUtil.scale);
	/** 轨迹线的颜色 */
	private int mPathColor = 0;

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		id = intent.getIntExtra("id", -1);
		month = intent.getIntExtra("month", -1);

		mDeviceInfoPop = new DeviceInfoPop(this);
		mDeviceInfoPop.setBackgroundDrawable(new PaintDrawable());
		mDeviceInfoPop.setOutsideTouchable(true);
		mDeviceInfoPop.hideTopLayout();
		// Resolved once here so getData can colour the path without another resource lookup.
		mPathColor = getResources().getColor(R.color.orange);
	}

	@Override
	protected void initUI() {
		super.initUI();

		setContentView(R.layout.check_plan_map);

		mMapView = (MapView) findViewById(R.id.cp_map_mv);
		mBaiduMap = mMapView.getMap();
		// 返回
		btn_back = (Button) findViewById(R.id.btn_cp_map_header_left);
		// 添加巡检计划
		btn_add = (Button) findViewById(R.id.btn_cp_map_header_right);
		tv_date = (TextView) findViewById(R.id.tv_cp_map_date);
		iv_device_list = (ImageView) findViewById(R.id.iv_cp_map_device_list);

		// The date label keeps its layout text when no date extra was sent.
		if (date != null) {
			tv_date.setText(date);
		}

		mCluster = new Cluster(this, mBaiduMap, 100000);
		
		// initType must run first: getData draws nothing unless mType is already TYPE_RANGE.
		initType();
		getData();
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				// Single mode ignores which marker was tapped and always reselects the one device
				// item.
				if (mType == TYPE_SINGLE) {// 一个一个冰柜显示
					if (device != null) {
						selectDevice(mSingleClusterItem);
					}
				} else if (mType == TYPE_RANGE) {// 显示一段时间的冰柜
					moveAndZoomTo(marker);
				}
				// Returning true consumes the click so the map does no default marker handling.
				return true;
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckPlanMapActivity.this.finish();
			}
		});

		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到添加巡检计划
				Intent intent = new Intent(CheckPlanMapActivity.this,
						AddCheckPlanActivity.class);
				intent.putExtra("date", date);
				intent.putExtra("id", id);
				intent.putExtra("month", month);
				startActivity(intent);
				// Finishing here keeps the back button from returning to this map.
				CheckPlanMapActivity.this.finish();
			}
		});

		iv_device_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckPlanMapActivity.this,
						CheckPlanActivity.class);
				intent.putExtra("date", date);
				intent.putExtra("id", id);
				intent.putExtra("month", month);
				startActivity(intent);
				CheckPlanMapActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initType() {
		// Whether this serialized device is present alone decides the mode.
		device = (Device) getIntent().getSerializableExtra(Constants.KEY_DEVICE_SINGLE);
		if (device != null) {
			mType = TYPE_SINGLE;

			mSingleClusterItem = new ClusterItem(device);
			mBaiduMap.addOverlay(mSingleClusterItem.getOptions(this));

			// The 500 ms delay runs selection after the map is laid out, because selectDevice
			// converts between screen and map coordinates; the check skips it once the activity is
			// closing.
			mMapView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isFinished() && !isFinishing()) {
						selectDevice(mSingleClusterItem);
					}
				}
			}, 500);
		} else {
			mType = TYPE_RANGE;

			// Zoom is clamped to 12..19 only in range mode; single mode keeps the map defaults.
			mBaiduMap.setMaxAndMinZoomLevel(ZOOM_MAX, ZOOM_MIN);
		}
	}

	/**
	 * Reads a count stored under the date key, then the asset number under "date,i" for each
	 * index, and loads that device. With date "d" and count 3 it reads "d,0", "d,1" and "d,2". A
	 * missing or zero count adds no markers, passes an empty list to the cluster and draws no
	 * line.
	 */
	private void getData() {
		if (date == null) {
			return;
		}
		if (mType == TYPE_RANGE) {
			int length = FileUtil.getInt(mApp.getUserFileName(), date);
			List<LatLng> paths = new ArrayList<LatLng>();
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					String assets_num = FileUtil.getString(mApp
							.getUserFileName(), date + "," + i);
					Device device = (Device) FileUtil.getObj(assets_num);
					devices.add(device);
					ClusterItem item = new ClusterItem(device);
					Location location = device.getLocation();
					LatLng latlng = new LatLng(location.getLatitude(), location
							.getLongitude());
					paths.add(latlng);
					mBaiduMap.addOverlay(item.getOptions(this));

					// 第一个固定
					if (i == 0) {
						// The first device centres the map without animation.
						moveMapTo(location.getLatitude(), location
								.getLongitude(), false);
					}
				}
			}

			mCluster.put2(devices);

			// A polyline needs at least two points; it joins the devices in their stored order and
			// sits at zIndex 99.
			if (paths.size() >= 2) {
				PolylineOptions options = new PolylineOptions().width(mPathWidth).color(mPathColor).points(
						paths).zIndex(99);
				mBaiduMap.addOverlay(options);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// initType reads the device and date from the new intent.
		setIntent(intent);
		// Clears clustered markers and the old single item, then reselects the mode from the new
		// intent's device extra.
		mCluster.reset();
		mSingleClusterItem = null;
		initType();
	}

	/**
	 * Single mode replaces the data of the existing single item, which must have been created by
	 * initType. Range mode wraps the device in a one-item list for put2. An open popup is
	 * refreshed with the new device.
	 */
	public void updateDevice(Device device) {
		if (mType == TYPE_SINGLE) {
			mSingleClusterItem.put(device);
		} else if (mType == TYPE_RANGE) {
			List<Device> temp = new ArrayList<Device>();
			temp.add(device);
			mCluster.put2(temp);
		}

		if (mDeviceInfoPop != null && mDeviceInfoPop.isShowing()) {
			mDeviceInfoPop.setCurrentDevice(device);
		}
	}

	private void selectDevice(ClusterItem clusterItem) {
		mSelectedClusterItem = clusterItem;
		// Measured only on first use, with the popup content unconstrained; half its height is
		// kept.
		if (mMarkerOffset == 0) {
			View pop = mDeviceInfoPop.getContentView();
			pop.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			mMarkerOffset = pop.getMeasuredHeight() / 2;
		}

		if (clusterItem != null) {
			// 让点显示在中间位置
			LatLng ll = clusterItem.getLatLng();
			// Shifts the marker's screen point down by the offset and converts it back, so
			// centring there leaves the marker that far above the middle. A 400 px popup gives a
			// 200 px offset, so the marker sits 200 px above centre, clear of the popup shown at
			// the bottom.
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			p.y += mMarkerOffset;
			ll = mBaiduMap.getProjection().fromScreenLocation(p);

			moveMapTo(ll.latitude, ll.longitude, true);

			mDeviceInfoPop.setCurrentDevice1(clusterItem.getCenterDevice());
			mDeviceInfoPop.showAtLocation(iv_device_list,
					Gravity.BOTTOM, 0, 0);
		}
	}

	private void moveAndZoomTo(Marker marker) {
		final ClusterItem clusterItem = mCluster.getClusterItem(marker);
		if (clusterItem != null) {
			// A one-device cluster opens the popup; larger clusters only pan with animation, and
			// the zoom level is unchanged.
			if (clusterItem.size() == 1) {
				selectDevice(clusterItem);
			} else {
				mSelectedClusterItem = clusterItem;
				// 移动到聚合点
				moveMapTo(clusterItem.getLatLng().latitude, clusterItem
						.getLatLng().longitude, true);
			}
		}
	}

	/**
	 * Changes only the centre, keeping the zoom; isAnimate chooses between an animated move and an
	 * instant jump.
	 */
	private void moveMapTo(double latitude, double longitude, boolean isAnimate) {
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(
				latitude, longitude));

		if (isAnimate) {
			mBaiduMap.animateMapStatus(msu);
		} else {
			mBaiduMap.setMapStatus(msu);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The map view must receive the activity's lifecycle calls to pause and resume its
		// rendering.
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
	}

	@Override
	protected void onDestroy() {
		// Turns off the my-location layer before the map view is destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}
}
