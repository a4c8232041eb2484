/*
 * Checks that the alarm switch in the more-menu drives push binding. Switching it on leads
 * PushRecevier to hold a channel id that the backend then stores for staff01; switching it off
 * clears the alarm_on flag. Both directions complete asynchronously, so the test polls the flag in
 * the user's file rather than the switch. tearDown clears PushRecevier's static bind listener,
 * which otherwise stays set into later tests.
 */
package com.velrotro.haierfreezer.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.activity.main.MenuJobTest;
import com.velrotro.haierfreezer.recevier.PushRecevier;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The alarm switch binds the push channel to the user on the server, and unbinds it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		MyActivityManager.getInstance().finishAll();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		MyApplication.getInstance().setCurrentUser(null);
		WebAPIManager.getInstance().setAccessToken("");
		PushRecevier.setOnBindListener(null);
		TestSupport.stopServer(server);
	}

	private static boolean alarmOn() {
		// The flag is read from the current user's own file, so it holds per logged-in user.
		return FileUtil.getBoolean(MyApplication.getInstance().getUserFileName(), "alarm_on");
	}

	@Test
	public void switchingAlarmsOnBindsThePushChannelForTheUserAndSwitchingOffStopsIt() {
		MenuActivity menu = TestSupport.logIn("staff01", "staff123");
		MenuJobTest.chooseMore(menu, R.string.more_alarm_switch);
		AlarmSwitchActivity alarms = TestSupport.startNext(AlarmSwitchActivity.class);
		CheckBox switch1 = (CheckBox) alarms.findViewById(R.id.switch1);
		// A fresh login starts with alarms off.
		assertFalse(switch1.isChecked());

		switch1.performClick(); // on: the push service answers onBind, the app sends the channel
		TestSupport.waitUntil(() -> alarmOn());
		assertNotNull(PushRecevier.channelId);
		// The channel id the app received must equal the one the server stored for staff01.
		assertEquals(PushRecevier.channelId, server.pushChannel("staff01"));

		switch1.performClick(); // off: the push service answers onUnbind
		TestSupport.waitUntil(() -> !alarmOn());
		assertFalse(switch1.isChecked());
	}
}
