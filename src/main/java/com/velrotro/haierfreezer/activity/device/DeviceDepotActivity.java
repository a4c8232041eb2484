/*
 * Shows the outcome of a depot-in or depot-out operation as two swipeable pages: a success list
 * and a failure list. Their adapters come from static getters on DeviceInfoFragment2. The intent
 * supplies a title resource id, which picks the in or out wording, and a status, which picks the
 * starting page. Listeners on the ViewPager and on the two radio tabs keep the selected tab and
 * the visible page in step. A back press goes to the header first.
 */
package com.velrotro.haierfreezer.activity.device;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.ui.fragment.DeviceInfoFragment2;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;

public class DeviceDepotActivity extends BaseActivity {
	private MainHeader mMainHeader;
	/**
	 * A string resource id, or -1 when the extra is missing. In that case the header keeps its
	 * default title, and the tabs fall back to the out wording.
	 */
	private int titleId;
	/**
	 * 0 opens the success page; any other value opens the failure page.
	 */
	private int status;
	private ViewPager view_pager;
	private RadioButton rb_success_tab, rb_fail_tab;
	private ListView lv_success, lv_fail;

	@Override
	protected void initData() {
		super.initData();
		titleId = getIntent().getIntExtra(Constants.KEY_DEPOT_TITLE, -1);
		status = getIntent().getIntExtra(Constants.KEY_DEPOT_STATUS, 0);
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		if (titleId != -1)
			mMainHeader.setTitle(titleId);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.device_depot_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();

		rb_success_tab = (RadioButton) findViewById(R.id.rb_success_tab);
		rb_fail_tab = (RadioButton) findViewById(R.id.rb_fail_tab);
		// Any title other than menu_depot_in, including -1, gets the depot-out labels.
		rb_success_tab.setText(titleId == R.string.menu_depot_in ? R.string.depot_in_success : R.string.depot_out_success);
		rb_fail_tab.setText(titleId == R.string.menu_depot_in ? R.string.depot_in_fail : R.string.depot_out_fail);
		// The lists are inflated with no parent because the pager adapter adds them to its
		// container in instantiateItem.
		lv_success = (ListView) getLayoutInflater().inflate(R.layout.device_depot_list, null);
		lv_fail = (ListView) getLayoutInflater().inflate(R.layout.device_depot_list, null);
		ListAdapter successAdapter = DeviceInfoFragment2.getDepotSuccessAdapter();
		ListAdapter failAdapter = DeviceInfoFragment2.getDepotFailAdapter();
		int strId = titleId == R.string.menu_depot_in ? R.string.last_page_null_depot_in_list : R.string.last_page_null_depot_out_list;
		View tempView;
		TextView tv_last_page;
		// A null adapter leaves the list with neither an adapter nor a footer.
		if (successAdapter != null) {
			// For an empty list, the loading footer is reused as a message: the progress bar and
			// retry views are hidden, and only tv_last_page shows the in or out "no records" text.
			// It is added before setAdapter, because older Android versions reject footers added
			// after an adapter is set.
			if (successAdapter.getCount() <= 0) {
				tempView = getLayoutInflater().inflate(R.layout.loading_footer, null);
				tempView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
				tempView.findViewById(R.id.tv_retry).setVisibility(View.GONE);
				tv_last_page = (TextView) tempView.findViewById(R.id.tv_last_page);
				tv_last_page.setVisibility(View.VISIBLE);
				tv_last_page.setText(strId);
				lv_success.addFooterView(tempView);
			}
			lv_success.setAdapter(successAdapter);
		}
		if (failAdapter != null) {
			if (failAdapter.getCount() <= 0) {
				tempView = getLayoutInflater().inflate(R.layout.loading_footer, null);
				tempView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
				tempView.findViewById(R.id.tv_retry).setVisibility(View.GONE);
				tv_last_page = (TextView) tempView.findViewById(R.id.tv_last_page);
				tv_last_page.setVisibility(View.VISIBLE);
				tv_last_page.setText(strId);
				lv_fail.addFooterView(tempView);
			}
			lv_fail.setAdapter(failAdapter);
		}

		view_pager = (ViewPager) findViewById(R.id.view_pager);
		view_pager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page's key object is the list view itself, which instantiateItem returns.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// The page count is fixed at two: position 0 is the success list and position 1 is
				// the failure list.
				return 2;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object o = null;
				switch (position) {
				case 0:
					container.addView(lv_success);
					o = lv_success;
					break;
				case 1:
					container.addView(lv_fail);
					o = lv_fail;
					break;
				default:
					// Positions other than 0 and 1 fall back to the base PagerAdapter
					// implementation.
					o = super.instantiateItem(container, position);
					break;
				}
				return o;
			}

		});
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					// Checking a tab here triggers that tab's listener below, which sets the pager
					// to the page already selected.
					rb_success_tab.setChecked(true);
					break;
				case 1:
					rb_fail_tab.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		rb_success_tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a change to checked moves the pager; an unchecking event is ignored.
				if (isChecked)
					view_pager.setCurrentItem(0);
			}
		});
		rb_fail_tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					view_pager.setCurrentItem(1);
			}
		});
		// This runs after both sets of listeners are registered, so the initial check also moves
		// the pager. For example, status 1 checks rb_fail_tab, which sets page 1.
		if (status == 0) {
			rb_success_tab.setChecked(true);
		} else {
			rb_fail_tab.setChecked(true);
		}
	}

	@Override
	public void onBackPressed() {
		// The header handles back first; the activity closes only when mMainHeader.back() returns
		// false.
		if (!mMainHeader.back())
			super.onBackPressed();
	}

}
