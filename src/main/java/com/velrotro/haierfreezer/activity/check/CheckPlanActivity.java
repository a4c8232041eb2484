/*
 * Shows, for one calendar day, a list of devices downloaded from the web API, lets the user step a
 * day back or forward, and for today or later days lets them reorder, remove and add entries,
 * uploading the order on leaving. The fields year, month (1-based), day and id (the day's cell
 * index in a Monday-first month grid) hold the shown date and are kept in step by every navigation
 * path. Each load clears devices and assets_nums and shows a loading dialog. Every web callback
 * then posts HANDLER_SHOW_LIST, whose handler builds a fresh list fragment or shows the empty tip,
 * and dismisses the dialog.
 */
package com.velrotro.haierfreezer.activity.check;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Enterprise;
import com.velrotro.haierfreezer.ui.drag_sort_listview.DSLVFragmentClicks;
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
import java.util.List;

@SuppressLint("HandlerLeak")
public class CheckPlanActivity extends BaseActivity {
	private static final float LOGO_HEIGHT = 120 * MeasureUtil.scale;// logo图标的高度
	/**
	 * Message code the load callbacks post; the handler then shows the device list or the empty
	 * tip and closes the loading dialog.
	 */
	private final int HANDLER_SHOW_LIST = 0;
	/**
	 * Public message code: msg.obj is read as an int[] of year, month, day and id, and the shown
	 * date is reloaded.
	 */
	public static final int HANDLER_UPDATE_DATA = 1;
	/**
	 * Set in onDestroy; the handler and the background loader check it so no fragment work runs
	 * after the activity is gone.
	 */
	private boolean isFinish = false;
	private Button btn_back;
	private Button btn_add;
	private Button btn_pre_day;
	private Button btn_next_day;
	private ImageView iv_header_icon;
	private ImageView iv_device_map;
	private TextView tv_tips;
	private TextView tv_year;
	private TextView tv_month;
	private TextView tv_day;
	private FrameLayout list_layout;
	private int year;
	private int month;
	private int day;
	/**
	 * Cell index of the shown day in a month grid that starts on the Monday on or before the 1st,
	 * so id % 7 is the weekday column with Monday as 0.
	 */
	private int id;
	/**
	 * Latest created instance, set in initData and cleared in onDestroy only if it still points
	 * here, so an older instance being destroyed never clears a newer one.
	 */
	public static CheckPlanActivity instance = null;
	private int iFirstDayOfWeek = Calendar.MONDAY;
	private List<Device> devices = new ArrayList<Device>();
	/**
	 * Asset numbers of the shown devices; the add button passes this list on.
	 */
	private ArrayList<String> assets_nums = new ArrayList<String>();

	/**
	 * Drops the first matching asset number from the list passed to the add screen; devices is not
	 * touched.
	 */
	public void removeDevice(String assets_num) {
		assets_nums.remove(assets_num);
	}

	@Override
	protected void initData() {
		super.initData();
		instance = this;

		// The starting date and grid index come from the caller's extras, with -1 for any that are
		// missing.
		Intent getDateIntent = getIntent();
		year = getDateIntent.getIntExtra("year", -1);
		month = getDateIntent.getIntExtra("month", -1);
		day = getDateIntent.getIntExtra("day", -1);
		id = getDateIntent.getIntExtra("id", -1);
		// The flag is written before the guide opens, so the guide appears only once for each user
		// file.
		if (!FileUtil.getBoolean(mApp.getUserFileName(), "isFirstCheck")) {
			FileUtil.put(mApp.getUserFileName(), "isFirstCheck", true);
			showGuideDialog();
		}
	}

	// 设置logo
	private void setLogo(Bitmap bp) {
		// Scales the bitmap to the fixed logo height and keeps its aspect ratio: with
		// MeasureUtil.scale 1, a 200x100 bitmap becomes 240 wide and 120 high.
		float scale = LOGO_HEIGHT / bp.getHeight();
		ViewGroup.LayoutParams params = iv_header_icon.getLayoutParams();
		params.height = (int) LOGO_HEIGHT;
		params.width = (int) (bp.getWidth() * scale);
		iv_header_icon.setLayoutParams(params);
		iv_header_icon.setImageBitmap(bp);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.check_plan);
		iv_device_map = (ImageView) findViewById(R.id.iv_cp_device_map);
		iv_header_icon = (ImageView) findViewById(R.id.iv_header_icon);
		tv_tips = (TextView) findViewById(R.id.tv_cp_tips);
		tv_year = (TextView) this.findViewById(R.id.tv_cp_year);
		tv_month = (TextView) this.findViewById(R.id.tv_cp_month);
		tv_day = (TextView) this.findViewById(R.id.tv_cp_day);
		list_layout = (FrameLayout) findViewById(R.id.test_bed);
		btn_back = (Button) findViewById(R.id.btn_cp_header_left);
		btn_add = (Button) findViewById(R.id.btn_cp_header_right);
		btn_pre_day = (Button) findViewById(R.id.cp_btn_pre_month);
		btn_next_day = (Button) findViewById(R.id.cp_btn_next_month);
		// The date labels must be set before downloadData, which reads the same fields to build
		// the request date.
		tv_year.setText(String.valueOf(year));
		tv_month.setText(String.valueOf(month));
		tv_day.setText(String.valueOf(day));
		setLogBitmap();
		downloadData();
	}

	/*
	 * 设置企业logo（先取缓存，再取本地文件）
	 */
	private void setLogBitmap() {
		try {
			Enterprise etp = MyApplication.getInstance()
					.getCurrentUser().getEnterprise();
			if (!TextUtils.isEmpty(etp.getName())
					&& !TextUtils.isEmpty(etp.getLogo())) {
				// The cache key joins the enterprise name with the last path segment of the logo
				// value: a name N and logo "a/b/c.png" give FILENAME_LOGO + "N_c.png".
				int index = etp.getLogo().lastIndexOf("/");
				String tempLogoName = etp.getLogo().substring(index + 1);
				String logoName = Constants.FILENAME_LOGO + etp.getName() + "_" + tempLogoName;
				Bitmap logo = (Bitmap) WebCacheManager.getInstance().get(
						logoName);
				// Memory cache first; a bitmap read from file is cached under the same key so
				// later screens skip the file read.
				if (logo != null) {
					setLogo(logo);
				} else {
					logo = BitmapUtil.getBitmap(logoName);
					if (logo != null) {
						WebCacheManager.getInstance()
								.cache(logoName, logo);
						setLogo(logo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		iv_device_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The map screen opens only when the last load returned devices, and gets the same
				// date and grid index.
				if (devices.size() > 0) {
					Intent intent = new Intent(CheckPlanActivity.this,
							CheckPlanMap2Activity.class);
					intent.putExtra("id", id);
					intent.putExtra("month", month);
					intent.putExtra("year", year);
					intent.putExtra("day", day);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				} else {
					Toast.makeText(CheckPlanActivity.this, "当前没有可查看的计划！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Past days are read-only, so leaving just closes; otherwise uploadPlan sends the
				// current order and closes the screen itself.
				if (isBeforeToday()) {
					finish();
				} else {
					uploadPlan();
				}
			}
		});
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isBeforeToday()) {
					ToastUtil.show(CheckPlanActivity.this, "不能编辑过去的巡检计划！");
				} else {
					Intent intent = new Intent(CheckPlanActivity.this,
							AddCheckPlanActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("month", month);
					intent.putExtra("year", year);
					intent.putExtra("day", day);
					intent.putExtra("isList", true);
					// The current asset numbers go to the add screen only when there are some;
					// this screen finishes because the add screen gets the date it needs.
					if (assets_nums != null && assets_nums.size() > 0) {
						intent.putExtra("assets_nums", assets_nums);
					}
					CheckPlanActivity.this.startActivity(intent);
					finish();
				}
			}
		});
		btn_pre_day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pre_day();
			}
		});
		btn_next_day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike pre_day, next_day does not reload, so the download is started here after
				// the date moves.
				tv_tips.setVisibility(View.GONE);
				next_day();
				downloadData();
			}
		});
	}

	public void showTip() {
		tv_tips.setVisibility(View.VISIBLE);
	}

	private boolean isBeforeToday() {
		// Both dates become yyyyMMdd integers, so numeric order equals calendar order; month 3 and
		// day 7 are padded to "03" and "07" first. Today itself counts as not before today.
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String date = format.format(d);
		int t_time = Integer.valueOf(date);
		String s_month = String.valueOf(month);
		String s_day = String.valueOf(day);
		if (s_month.length() < 2) {
			s_month = "0" + s_month;
		}
		if (s_day.length() < 2) {
			s_day = "0" + s_day;
		}
		int s_time = Integer.valueOf(String.valueOf(year) + s_month + s_day);

		if (t_time > s_time) {
			return true;
		}
		return false;
	}

	private void pre_day() {
		tv_tips.setVisibility(View.GONE);
		// Stepping back from day 1 moves to the last day of the previous month, wrapping month 1
		// back to 12 of the prior year; February uses the Gregorian leap-year rule.
		day--;
		if (day < 1) {
			month--;
			if (month < 1) {
				month = 12;
				year--;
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
				if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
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
			default:
				break;
			}
			day = maxDay;
		}
		// The grid index is rebuilt from the new date and the grid start of its month rather than
		// decremented, so it stays correct across a month change.
		Calendar calDate = Calendar.getInstance();
		calDate.set(Calendar.YEAR, year);
		calDate.set(Calendar.MONTH, month - 1);
		calDate.set(Calendar.DATE, day);
		Calendar startCalendar = UpdateStartDateForMonth(year, month);
		id = GetIdFromDate(calDate, startCalendar);
		tv_year.setText(String.valueOf(year));
		tv_month.setText(String.valueOf(month));
		tv_day.setText(String.valueOf(day));
		downloadData();
	}

	/**
	 * Returns the whole days from the grid start to the given date, with both times cleared to
	 * midnight first. If the 1st is a Wednesday the grid starts two days earlier, so the 10th
	 * gives 11.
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
		int index = (int) ((todayMs - returnMs) / (1000 * 60 * 60 * 24));
		return index;
	}

	/**
	 * Moves back from the 1st to the start of its week, using iFirstDayOfWeek. With Monday first,
	 * a Sunday 1st gives DAY_OF_WEEK 1 minus 2, which is negative, so the step back becomes six
	 * days.
	 */
	private Calendar UpdateStartDateForMonth(int iYear, int iMonth) {
		Calendar calStartDate = Calendar.getInstance();
		calStartDate.set(Calendar.YEAR, iYear);
		calStartDate.set(Calendar.MONTH, iMonth - 1);
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
		return calStartDate;
	}

	private void next_day() {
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
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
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
		default:
			break;
		}
		// Within a month the grid index just increases by one. On a month change the next weekday
		// column, (id + 1) % 7, is also the 1st's index in the new month's grid, as that grid
		// starts on the Monday on or before it. A Saturday 31st with id 33 gives id 6 for a Sunday
		// 1st.
		boolean flag = false;
		day++;
		int temp = 0;
		if (day > maxDay) {
			temp = (id + 1) % 7;
			flag = true;
			day = 1;
			month++;
			if (month > 12) {
				month = 1;
				year++;
			}
		}
		id++;
		if (flag) {
			id = temp;
		}
		tv_year.setText(String.valueOf(year));
		tv_month.setText(String.valueOf(month));
		tv_day.setText(String.valueOf(day));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private DSLVFragmentClicks getNewDslvFragment() {
		// A new fragment is built on each load with the current devices list; past dates get a
		// list with removing, dragging and sorting turned off.
		DSLVFragmentClicks f = DSLVFragmentClicks.newInstance(this, devices);
		//不能删除
		if (isBeforeToday()) {
			f.removeEnabled = false;
			f.dragEnabled = false;
			f.sortEnabled = false;
		} else {
			f.removeEnabled = true;
			f.dragEnabled = true;
			f.sortEnabled = true;
		}
		return f;
	}

	private void downloadData() {
		// Lists are cleared before the network check, so a later upload or add uses no stale
		// entries from the previous day.
		devices.clear();
		assets_nums.clear();
		if (!NetWorkUtil.isNetworkConnected()) {
			ToastUtil.show(CheckPlanActivity.this,
					R.string.network_no_connection);
			return;
		}
		DialogUtil.showLoadingDialog2(this, R.string.loading);
		// The request date is not zero-padded, for example year-3-7.
		String date = year + "-" + month + "-" + day;
		WebAPIManager.getInstance().downloadCheckRecordPlan(
				date,
				new WebResponseHandler<List<Device>>(this) {

					@Override
					public void onSuccess(WebResponse<List<Device>> response) {
						super.onSuccess(response);
						// The response list replaces the field, and each device gets the shown day
						// and a "year#month#id" day key before its asset number is collected.
						devices = response.getResultObj();
						Log.v("downloadCheckRecordPlan",
								"size:" + devices.size());
						for (Device device : devices) {
							device.setCheck_plan_day(day);
							device.setDayId(new StringBuilder(String
									.valueOf(year)).append("#").append(month)
									.append("#").append(id).toString());
							assets_nums.add(device.getAssets_num());
						}
						sendMessage(HANDLER_SHOW_LIST, null);
					}

					@Override
					public void onFailure(WebResponse<List<Device>> response) {
						super.onFailure(response);
						// Every callback posts HANDLER_SHOW_LIST so the loading dialog is always
						// dismissed.
						sendMessage(HANDLER_SHOW_LIST, null);
					}

					@Override
					public void onError(Throwable e) {
						// Errors also post HANDLER_SHOW_LIST, so the empty tip appears and the
						// loading dialog closes.
						super.onError(e);
						sendMessage(HANDLER_SHOW_LIST, null);
					}

				});
	}

	private void loadData() {
		devices.clear();
		assets_nums.clear();
		final String date = year + "-" + month + "-" + day;
		final int length = FileUtil.getInt(mApp.getUserFileName(), date);
		DialogUtil.showLoadingDialog2(this, R.string.loading);
		if (length <= 0) {
			sendMessage(HANDLER_SHOW_LIST, null);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < length; i++) {
						String assets_num = FileUtil.getString(mApp.getUserFileName(), date + "," + i);
						Log.e("---------CheckPlanActivity--------", "============loadData  assets_num:"+ assets_num);
						assets_nums.add(assets_num);
						Device device = (Device) FileUtil.getObj(assets_num);
						if (device != null) {
							device.setCheck_plan_day(day);
							device.setDayId(year + "#" + month + "#" + id);
							devices.add(device);
						}
					}
					if (!isFinish) {
						sendMessage(HANDLER_SHOW_LIST, null);
					}
				}
			}).start();
		}
	}

	/**
	 * 通知更新
	 * 
	 * @param what
	 * @param obj
	 */
	public void sendMessage(int what, Object obj) {
		// Messages go through the handler so list and view updates run on the main thread
		// whichever thread sends them.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_LIST:
				// With no devices the tip is shown even when the activity is finishing; the dialog
				// is dismissed in both branches.
				if (devices.size() <= 0) {
					tv_tips.setVisibility(View.VISIBLE);
					list_layout.setVisibility(View.GONE);
				} else if (!isFinish) {
					tv_tips.setVisibility(View.GONE);
					list_layout.setVisibility(View.VISIBLE);
					// commitAllowingStateLoss lets the replace go through when the reply arrives
					// after the activity state was saved; after onDestroy no transaction may run.
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.test_bed, getNewDslvFragment())
							.commitAllowingStateLoss();
				}
				DialogUtil.dismissDialog();
				break;
			case HANDLER_UPDATE_DATA:
				int[] data = (int[]) msg.obj;
				// A malformed payload keeps the current date but still reloads it.
				if (data.length == 4) {
					year = data[0];
					month = data[1];
					day = data[2];
					id = data[3];
					tv_year.setText(String.valueOf(year));
					tv_month.setText(String.valueOf(month));
					tv_day.setText(String.valueOf(day));
				}
				downloadData();
				break;
			}
		};
	};

	private void showGuideDialog() {
		final Dialog dialog = new Dialog(this, R.style.Transparent_dialog);
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.guide_dialog, null);
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v("onTouch", "width:" + v.getWidth() + "   x:"
						+ event.getX() + "    y:" + event.getY());
				// A touch in the top-right 80-pixel corner closes the guide; returning false lets
				// the touch reach child views such as the close button.
				if (event.getX() > (v.getWidth() - 80) && event.getY() < 80) {
					dialog.dismiss();
				}
				return false;
			}
		});
		Button btn_close = (Button) view.findViewById(R.id.btn_guide_close);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		dialog.addContentView(view, params);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the activity as gone for callbacks that arrive late.
		isFinish = true;
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void uploadPlan() {
		// Without a network the plan is not sent and the screen just closes.
		if (!NetWorkUtil.isNetworkConnected()) {
			ToastUtil.show(CheckPlanActivity.this,
					R.string.network_no_connection);
			finish();
			return;
		}
		String plan_date = year + "-" + month + "-" + day;
		StringBuffer sb = new StringBuffer();
		// Asset numbers are placed by each device's position, so the upload follows list order:
		// positions 1 and 0 for assets A and B give "B,A".
		String[] data = new String[devices.size()];
		for (Device device : devices) {
			Log.v("position", "-----:" + device.getPosition());
			data[device.getPosition()] = device.getAssets_num();
		}
		for (String assets_num : data) {
			sb.append(assets_num + ",");
		}
		// An empty plan skips the upload and closes; otherwise the trailing comma is removed
		// before sending.
		if (sb.length() > 0) {
			DialogUtil.showLoadingDialog2(this, R.string.saving);// 有序的德巡检计划
			sb.deleteCharAt(sb.length() - 1);
			Log.v("CheckPlan", "上传巡检计划：" + sb.toString());
			WebAPIManager.getInstance().uploadCheckRecordPlan(plan_date,
					sb.toString(), new WebResponseHandler<String>(this) {
						@Override
						public void onSuccess(WebResponse<String> response) {
							super.onSuccess(response);
							DialogUtil.dismissDialog();
							ToastUtil.show(CheckPlanActivity.this, "上传成功！");
							finish();
						}

						@Override
						public void onFailure(WebResponse<String> response) {
							// On failure the screen stays open, so the user can press back again
							// to retry the upload.
							super.onFailure(response);
							DialogUtil.dismissDialog();
							ToastUtil.show(CheckPlanActivity.this, "上传失败！");
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							DialogUtil.dismissDialog();
							ToastUtil.show(CheckPlanActivity.this, "上传失败！");
						}
					});
		} else {
			finish();
		}
	}
}
