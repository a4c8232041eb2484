/*
 * Base for popup windows that keeps the owning Activity and offers three empty setup hooks for
 * subclasses to override.
 */
package com.velrotro.haierfreezer.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.widget.PopupWindow;

/**
 * 弹窗基类。BasePop(Context)依次调用initData、initUI、initEvent；
 * BasePop()不调用，由子类设置mActivity后自行调用。
 */
public class BasePop extends PopupWindow {

	protected Activity mActivity;

	public BasePop() {
		super();
	}

	/**
	 * @param context 须为Activity
	 */
	public BasePop(Context context) {
		super(context);
		// The cast throws ClassCastException if context is not an Activity. The hooks run before
		// any subclass constructor body, so subclass fields set there are not yet assigned.
		mActivity = (Activity) context;
		initData();
		initUI();
		initEvent();
	}

	protected void initData() {
	}

	protected void initUI() {
	}

	protected void initEvent() {
	}
}
