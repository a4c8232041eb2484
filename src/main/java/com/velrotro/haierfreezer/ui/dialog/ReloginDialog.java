/*
 * Non-cancelable dialog shown when the session has to end, offering to log in again or to cancel.
 * Showing it already logs the user out, whichever button is then pressed. Push work stops, the
 * logout flag is saved in settings, the current user is cleared and the API's access token is
 * reset.
 */
package com.velrotro.haierfreezer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.user.LoginActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;

public class ReloginDialog extends Dialog implements View.OnClickListener{

	public ReloginDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		init();
	}

	public void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.relogin_dialog, null);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_relogin).setOnClickListener(this);
		setContentView(view);
		// Back press cannot dismiss it, so one of the two buttons must be used.
		setCancelable(false);
	}

	@Override
	public void show() {
		// The logout steps run after super.show(), on every call to show.
		super.show();

		PushManager.stopWork(getContext());
		FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_LOGOUT, true);
		MyApplication.getInstance().setCurrentUser(null);
		WebAPIManager.getInstance().setAccessToken("");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			// Cancel only closes the dialog; the logout done in show stays in effect.
			dismiss();
			break;

		case R.id.btn_relogin:
			// All activities are finished before login starts, so login is the only screen left.
			// The dialog goes first, before the activity that holds it.
			dismiss();
			MyActivityManager.getInstance().finishAll();
			Intent intent = new Intent(getContext(), LoginActivity.class);
			getContext().startActivity(intent);
			break;
		}
	}
}
