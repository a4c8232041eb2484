/*
 * Edits the user's check reminder: on or off, and either a repeat interval of 1 to 7 or a set of
 * weekdays. Values come from the per-user settings file and are snapshotted in initUI. List
 * selections then update interval and weeklys, and updateUI refreshes the summary row. Pressing
 * back calls save, which finishes at once if nothing changed. Otherwise save sends the settings to
 * the web API, writes them locally only on success, and finishes either way.
 */
package com.velrotro.haierfreezer.activity.more;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.ui.adapter.SimpleListAdapter;
import com.velrotro.haierfreezer.ui.adapter.WeeklysAdapter;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

public class CheckRemindActivity extends BaseActivity {
	/**
	 * Separator in the stored weekday string, as in 1、3、5. parseIntArray splits on it and the
	 * weekday list joins with it.
	 */
	private static final String SPLIT = "、";
	private CheckBox switch1;
	private CheckBox cb_remind_type;
	private View rl_interval;
	private TextView tv_interval_tag;
	private TextView tv_interval;
	private TextView tv_interval_unit;
	private ListView lv_interval;
	private View v_hide;

	private MainHeader mMainHeader;
	private SimpleListAdapter<Integer> mIntervalAdapter;
	private WeeklysAdapter mWeeklysAdapter;
	/**
	 * weeklys holds weekday numbers from 1 to 7 joined by SPLIT, and interval is a count from 1 to
	 * 7. The old fields keep the loaded values for save's change check.
	 */
	private String weeklys;
	private int interval;

	private boolean oldOn;
	private boolean oldIsWeekly;
	private int oldInterval;
	private String oldWeeklys;

	@Override
	protected void initData() {
		super.initData();

		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_NO_MORE);
		mMainHeader.setTitle(R.string.more_check_remind);

		// Missing values default to weekday 1 and interval 1, and are written back at once.
		weeklys = FileUtil.getString(mApp.getUserFileName(),
				Constants.USER_CHECK_REMIND_WEEKLYS);
		if (weeklys == null) {
			weeklys = "1";
			FileUtil.put(mApp.getUserFileName(),
					Constants.USER_CHECK_REMIND_WEEKLYS, weeklys);
		}
		interval = FileUtil.getInt(mApp.getUserFileName(),
				Constants.USER_CHECK_REMIND_INTERVAL);
		if (interval <= 0) {
			interval = 1;
			FileUtil.put(mApp.getUserFileName(), Constants.USER_CHECK_REMIND_INTERVAL,
					interval);
		}

		mIntervalAdapter = new SimpleListAdapter<Integer>(this,
				R.layout.simple_list_adapter, R.id.tv, new Integer[] { 1, 2, 3,
						4, 5, 6, 7 });
		// List positions are interval minus one, so an interval of 3 selects index 2.
		mIntervalAdapter.setSelectedPosition(interval - 1);

		mWeeklysAdapter = new WeeklysAdapter(this, R.layout.simple_list_adapter,
				R.id.tv);
		// Each weekday n selects row n-1, so the default 1 selects the first row.
		int[] weeklyNumbers = parseIntArray(weeklys);
		for (int weekly : weeklyNumbers) {
			mWeeklysAdapter.select(weekly - 1);
		}
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.check_remind_activity);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rl_header, mMainHeader).commit();

		switch1 = (CheckBox) findViewById(R.id.switch1);
		cb_remind_type = (CheckBox) findViewById(R.id.cb_remind_type);
		rl_interval = findViewById(R.id.rl_interval);
		tv_interval_tag = (TextView) findViewById(R.id.tv_interval_tag);
		tv_interval = (TextView) findViewById(R.id.tv_interval);
		tv_interval_unit = (TextView) findViewById(R.id.tv_interval_unit);
		lv_interval = (ListView) findViewById(R.id.lv_interval);
		v_hide = findViewById(R.id.v_hide);

		// The stored flag means off, so it is negated. A true type flag means weekly.
		boolean isOn = !FileUtil.getBoolean(mApp.getUserFileName(),
				Constants.USER_CHECK_REMIND_OFF);
		boolean isWeekly = FileUtil.getBoolean(mApp.getUserFileName(),
				Constants.USER_CHECK_REMIND_TYPE);

		// Snapshot that save compares against; when all four still match, save finishes without a
		// request.
		oldOn = isOn;
		oldIsWeekly = isWeekly;
		oldInterval = interval;
		oldWeeklys = weeklys;

		switch1.setChecked(isOn);
		cb_remind_type.setChecked(isWeekly);

		updateUI();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		cb_remind_type
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						updateUI();
					}
				});

		rl_interval.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list shows weekdays or intervals according to the type checkbox at the
				// moment of the tap.
				if (isWeekly()) {
					lv_interval.setAdapter(mWeeklysAdapter);
				} else {
					lv_interval.setAdapter(mIntervalAdapter);
				}
				lv_interval.setVisibility(View.VISIBLE);
			}
		});

		mIntervalAdapter.setOnSelectListener(new SimpleListAdapter.OnSelectListener() {

			@Override
			public void onSelect(View v, Object item, int position) {
				interval = position + 1;
				updateUI();
				lv_interval.setVisibility(View.GONE);
			}
		});

		mWeeklysAdapter.setOnSelectListener(new SimpleListAdapter.OnSelectListener() {

			@Override
			public void onSelect(View v, Object item, int position) {
				// The selected rows are joined as day numbers. For example, rows 0 and 2 give 1、3
				// once the trailing separator is removed.
				if (mWeeklysAdapter.countSelected() > 0) {
					StringBuilder sb = new StringBuilder();
					boolean[] selected = mWeeklysAdapter.getSelected();
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							sb.append((i + 1) + SPLIT);
						}
					}
					sb.deleteCharAt(sb.length() - 1);

					weeklys = sb.toString();
					updateUI();
				} else {
					// 至少保留一天, 恢复刚取消的选择
					ToastUtil.show(CheckRemindActivity.this,
							R.string.tips_select_one);
					mWeeklysAdapter.select(position);
				}
			}
		});

		// A press while the list is open closes it and consumes the touch. Otherwise the event
		// passes through.
		v_hide.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN
						&& isListShowing()) {
					lv_interval.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});

	}

	private void save() {
		if (oldOn == switch1.isChecked()
				&& oldIsWeekly == cb_remind_type.isChecked()
				&& oldInterval == interval && oldWeeklys.equals(weeklys)) {
			finish();
			return;
		}
		
		DialogUtil.showLoadingDialog(this, R.string.saving);

		// offon is 1 when the switch is on. Only the values for the chosen type are sent, and the
		// weekdays go through parseIntArray.
		int offon = switch1.isChecked() ? 1 : 0;
		final boolean isWeekly = cb_remind_type.isChecked();

		WebResponseHandler<Object> handler = new WebResponseHandler<Object>(
				this) {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				ToastUtil.show(CheckRemindActivity.this, R.string.connect_error);
			}

			@Override
			public void onFailure(WebResponse<Object> response) {
				super.onFailure(response);
				ToastUtil.show(CheckRemindActivity.this, response.getMessage());
			}

			@Override
			public void onSuccess(WebResponse<Object> response) {
				super.onSuccess(response);
				ToastUtil.show(CheckRemindActivity.this,
						R.string.operation_success);
				// Local values are written only after the server accepts them. A failure keeps the
				// earlier settings, but onFinish still closes the screen.
				FileUtil.put(mApp.getUserFileName(),
						Constants.USER_CHECK_REMIND_OFF, !switch1.isChecked());
				FileUtil.put(mApp.getUserFileName(),
						Constants.USER_CHECK_REMIND_TYPE, isWeekly);
				FileUtil.put(mApp.getUserFileName(),
						Constants.USER_CHECK_REMIND_INTERVAL, interval);
				FileUtil.put(mApp.getUserFileName(),
						Constants.USER_CHECK_REMIND_WEEKLYS, weeklys);

			}

			@Override
			public void onFinish() {
				super.onFinish();
				CheckRemindActivity.this.finish();
			}

		};

		if (isWeekly) {
			WebAPIManager.getInstance().setRemindByWeek(offon,
					parseIntArray(weeklys), handler);
		} else {
			WebAPIManager.getInstance().setRemindByInterval(offon, interval,
					handler);
		}

	}

	private void updateUI() {
		if (isWeekly()) {
			tv_interval_tag.setText(R.string.weekly);
			tv_interval_unit.setVisibility(View.GONE);
			tv_interval.setText(weeklys);
		} else {
			tv_interval_tag.setText(R.string.interval);
			tv_interval_unit.setVisibility(View.VISIBLE);
			tv_interval.setText(interval + "");
		}
	}

	/**
	 * Parses each SPLIT-separated part, and a part that fails to parse stays 0. Each value is then
	 * reduced modulo 7 with 0 mapped to 7, so 7 stays 7, 8 becomes 1 and an unparsable part
	 * becomes 7.
	 */
	private int[] parseIntArray(String str) {
		String[] strArray = str.split(SPLIT);
		int[] intArray = new int[strArray.length];
		for (int i = 0; i < strArray.length; i++) {
			try {
				intArray[i] = Integer.parseInt(strArray[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 映射到1~7
		for (int i = 0; i < intArray.length; i++) {
			int n = intArray[i] % 7;
			if (n == 0) {
				n = 7;
			}
			intArray[i] = n;
		}

		return intArray;
	}

	private boolean isWeekly() {
		return cb_remind_type.isChecked();
	}

	private boolean isListShowing() {
		return lv_interval.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onBackPressed() {
		if (isListShowing()) {
			lv_interval.setVisibility(View.GONE);
			return;
		}

		save();
	}
}
