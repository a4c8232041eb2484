/*
 * Handles NFC tag-discovery intents: it turns the tag ID into an upper-case hex string and routes
 * it to one of the app's entry screens. initData checks the action and decodes the ID. doByNfcCode
 * ignores repeated scans and, based on how many tracked activities exist and whether a user is
 * signed in, starts the welcome, login or menu screen with the code as an extra.
 */
package com.velrotro.haierfreezer.activity.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.activity.launch.WelcomeActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.activity.user.LoginActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.util.DataConvert;
import com.velrotro.haierfreezer.util.ToastUtil;

public class NfcActivity extends BaseActivity {

	
	@SuppressLint("DefaultLocale")
	@Override
	protected void initData() {
		// Only the three NFC discovery actions are handled; any other intent leaves this activity
		// open doing nothing.
		if( (NfcAdapter.ACTION_TECH_DISCOVERED == getIntent().getAction()) || 
				(NfcAdapter.ACTION_TAG_DISCOVERED == getIntent().getAction()) ||
				(NfcAdapter.ACTION_NDEF_DISCOVERED == getIntent().getAction()) ){
			byte[] address =getIntent().getByteArrayExtra(NfcAdapter.EXTRA_ID);
			String code=DataConvert.bytesToHexString(address);
			
			// A null or empty ID shows a decode-failure toast and does not finish the activity.
			if(code==null||code.equals("")){
				ToastUtil.show(self, R.string.decode_fail);
			}else{
				code = code.toUpperCase();
				Log.v("NfcActivity", code+"");
				doByNfcCode(code);
				finish();
			}
		}
	}
	
	/**
	 * Static, so the debounce spans every instance: a scan at t is accepted, one at t+1500 ms is
	 * ignored, and one at t+2500 ms is accepted again.
	 */
	private static long lastScanTime=0;
	private void doByNfcCode(String code) {
		log("doByNfcCode1: "+lastScanTime);
		long currentTime = System.currentTimeMillis();
		if(currentTime-lastScanTime >=2000 ){
			lastScanTime = currentTime;
			log("doByNfcCode3: "+lastScanTime);
		
			log(MyActivityManager.getInstance());
			for(Activity ac :MyActivityManager.getInstance().getAllActivitys()){
				log(ac);
			}
			// One or no tracked activity starts the welcome screen; otherwise every tracked
			// activity is finished and login or menu is chosen by whether a current user exists.
			if( MyActivityManager.getInstance().size()<=1 ){
				Intent intent = new Intent(self, WelcomeActivity.class);
				intent.putExtra(Constants.KEY_NFC_CODE, code);
				startActivity(intent);
			}else{
				if(mApp.getCurrentUser()==null){
					MyActivityManager.getInstance().finishAll();
					Intent intent = new Intent(self, LoginActivity.class);
					intent.putExtra(Constants.KEY_NFC_CODE, code);
					startActivity(intent);
				}else{
					MyActivityManager.getInstance().finishAll();
					Intent intent = new Intent(self, MenuActivity.class);
					intent.putExtra(Constants.KEY_NFC_CODE, code);
					startActivity(intent);	
				}	
			}
		
		}else{
			log("doByNfcCode2: "+lastScanTime);
		}
	}
}
