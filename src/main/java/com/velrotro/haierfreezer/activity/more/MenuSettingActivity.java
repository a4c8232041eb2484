/*
 * Shows a header fragment over a list of the app's menus, taken from mApp.getMenus and rendered by
 * MenuSettingAdapter.
 */
package com.velrotro.haierfreezer.activity.more;

import android.widget.ListView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.ui.adapter.MenuSettingAdapter;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;

public class MenuSettingActivity extends BaseActivity {
	private ListView lv_menu_setting;

	private MainHeader mMainHeader;
	private MenuSettingAdapter mMenuSettingAdapter;

	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		// No title is set on this header.
		mMainHeader.setType(MainHeader.TYPE_NO_MORE);

		mMenuSettingAdapter = new MenuSettingAdapter(this, mApp.getMenus());
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.menu_setting_activity);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rl_header, mMainHeader).commit();

		lv_menu_setting = (ListView) findViewById(R.id.lv_menu_setting);

		// The adapter is built in initData, so that method must have run before this one.
		lv_menu_setting.setAdapter(mMenuSettingAdapter);
	}
}
