/*
 * A dialog telling the user there is no network connection. Its single button closes the dialog
 * and opens the system wireless settings.
 */
package com.velrotro.haierfreezer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.velrotro.haierfreezer.R;

/**
 * 无网络提示，按钮打开系统的网络设置。
 */
public class NetworkNullDialog extends Dialog implements View.OnClickListener {

	public NetworkNullDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.network_null_dialog, null);
		view.findViewById(R.id.btn_network_setting).setOnClickListener(this);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the settings screen starts, so the dialog is gone when the user comes
		// back.
		dismiss();
		getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
