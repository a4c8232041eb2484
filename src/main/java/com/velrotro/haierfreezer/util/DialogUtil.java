/*
 * Keeps at most one blocking loading dialog in a static field. Each show dismisses the previous
 * dialog first, and dismissDialog closes the current one and forgets it.
 */
package com.velrotro.haierfreezer.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.constant.Constants;

/**
 * 加载对话框：同一时间只有一个，新的替换旧的。
 */
public class DialogUtil {

	/**
	 * Holds the dialog, and with it its Activity, until dismissDialog runs.
	 */
	private static Dialog mDialog;

	/**
	 * 显示加载对话框
	 * @param context 须为Activity
	 * @param textRes 提示文字
	 */
	public static void showLoadingDialog(Context context, int textRes) {
		show(context, R.layout.loading_dialog, Constants.DIALOG_STYLE, textRes);
	}

	/**
	 * 显示透明背景的加载对话框（巡检计划页面用）
	 */
	public static void showLoadingDialog2(Context context, int textRes) {
		show(context, R.layout.loading_dialog_tran, R.style.Transparent_dialog, textRes);
	}

	private static void show(Context context, int layout, int style, int textRes) {
		dismissDialog();
		View view = LayoutInflater.from(context).inflate(layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		// Layouts without a view whose id is tv still show, just without text.
		if (tv != null) {
			tv.setText(textRes);
		}
		Dialog dialog = new Dialog(context, style);
		dialog.setContentView(view);
		// The back key cannot close the dialog; only dismissDialog does.
		dialog.setCancelable(false);
		dialog.show();
		mDialog = dialog;
	}

	/**
	 * 关闭加载对话框，没有显示时什么也不做
	 */
	public static void dismissDialog() {
		if (mDialog != null) {
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
				// 所属Activity已销毁
			}
			// Cleared even when dismiss throws, so the next call starts fresh.
			mDialog = null;
		}
	}
}
