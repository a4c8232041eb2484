/*
 * Shows one message notification handed over by NotificationActivity: initData reads it from the
 * "message" extra, and initUI fills the time, sender and content views from it.
 */
package com.velrotro.haierfreezer.activity.notification;

import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.db.pojo.Notification;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ReadMessageActivity extends BaseActivity{

	private TextView tv_time;
	private TextView tv_from;
	private TextView tv_content;
	private Notification mNotification;
	private MainHeader mMainHeader;
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		mMainHeader.setTitle(R.string.message_notification);
		mNotification = (Notification) getIntent().getSerializableExtra("message");
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.read_message_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_content = (TextView) findViewById(R.id.tv_content);
		// Text is set only for a present notification whose category is not 1; otherwise the three
		// views keep whatever the layout gives them.
		if(mNotification != null && mNotification.getCategory().intValue() != 1){
			// Formats as year/month/day, two spaces, then 24-hour hour and minute, in the device's
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm",Locale.getDefault());
			tv_time.setText(sdf.format(mNotification.getCreated_at()));
			tv_from.setText(mNotification.getFrom());
			tv_content.setText(mNotification.getContent());
		}
	}
	
}
