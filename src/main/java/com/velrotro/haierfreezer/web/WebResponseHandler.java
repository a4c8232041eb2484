/*
 * Callers subclass this class and override the on* hooks, whose defaults only log. WebAPIManager
 * drives them through the package-private start() and finish(). finish() chooses the hook: onError
 * when an error is present, onSuccess when the code is "0", and onFailure otherwise, with code
 * "401" first offering the relogin dialog. The static reloginDialog is shared by every handler.
 */
package com.velrotro.haierfreezer.web;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.velrotro.haierfreezer.ui.dialog.ReloginDialog;

/**
 * 请求回调，全部在主线程执行：先onStart，再onSuccess/onFailure/onError三者之一，最后总是onFinish。
 * abandon()之后不再回调。token失效（code 401）且上下文是Activity时弹出重新登录对话框。
 */
public class WebResponseHandler<T> {

	/** 同时只弹一个重新登录对话框 */
	private static ReloginDialog reloginDialog;

	private Context context;
	private String tag;
	/**
	 * Volatile, so an abandon() call made on another thread is seen by the main thread before the
	 * next dispatch.
	 */
	private volatile boolean abandoned = false;

	public WebResponseHandler(Context context) {
		this.context = context;
		// Without a context, the tag falls back to a fixed name.
		this.tag = context == null ? "WebResponseHandler" : context.getClass().getSimpleName();
	}

	public WebResponseHandler(String tag) {
		this.tag = tag == null ? "WebResponseHandler" : tag;
	}

	public void onStart() {
		Log.v(tag, "onStart");
	}

	public void onSuccess(WebResponse<T> response) {
		Log.v(tag, "onSuccess");
	}

	public void onFailure(WebResponse<T> response) {
		Log.w(tag, "onFailure: " + response.getCode() + " " + response.getMessage());
	}

	public void onError(Throwable error) {
		Log.e(tag, "onError: " + error);
	}

	public void onFinish() {
		Log.v(tag, "onFinish");
	}

	/**
	 * 放弃该请求：之后不再有任何回调
	 */
	public void abandon() {
		abandoned = true;
	}

	// 以下由WebAPIManager在主线程调用

	void start() {
		if (!abandoned) {
			onStart();
		}
	}

	void finish(WebResponse<T> response, Throwable error) {
		if (abandoned) {
			return;
		}
		try {
			if (error != null) {
				onError(error);
			} else if ("0".equals(response.getCode())) {
				onSuccess(response);
			} else {
				// A null code fails both string checks, so it lands in onFailure without a
				// relogin.
				if ("401".equals(response.getCode())) {
					relogin();
				}
				onFailure(response);
			}
		} finally {
			// Checked again here, so abandoning from inside onSuccess, onFailure or onError also
			// suppresses onFinish.
			if (!abandoned) {
				onFinish();
			}
		}
	}

	private void relogin() {
		// A new dialog replaces the shared one only when the context is a live Activity and no
		// usable dialog is showing.
		if (context instanceof Activity && !((Activity) context).isFinishing()
				&& (reloginDialog == null || !reloginDialog.isShowing()
						|| reloginDialog.getOwnerActivity().isFinishing())) { // 所在Activity关闭后对话框也随之消失
			reloginDialog = new ReloginDialog(context);
			reloginDialog.setOwnerActivity((Activity) context);
			reloginDialog.show();
		}
	}
}
