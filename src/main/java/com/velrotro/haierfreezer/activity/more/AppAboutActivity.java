/*
 * Shows the About screen under the shared header, titled from more_about, with no events wired
 * beyond the base class.
 */
package com.velrotro.haierfreezer.activity.more;

import android.annotation.SuppressLint;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;

public class AppAboutActivity extends BaseActivity {
	
	/**
	 * Built in initData and attached in initUI, so it exists before the fragment transaction
	 * replaces rl_header.
	 */
	private MainHeader mMainHeader;
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_NO_MORE);
		mMainHeader.setTitle(R.string.more_about);	
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.app_about_activity);	
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();	
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();		
	}
}
