/*
 * Tests the check-reminder screen for a logged-in staff user against a local backend. Each round
 * opens the screen from the menu's header popup, sets the switch and the reminder type, picks rows
 * in the interval list and presses Back to save. saved then waits until the server's stored
 * reminder string matches and the screen is finishing, and expects the success toast. Reopening
 * the screen must show the saved switch state, type label and value.
 */
package com.velrotro.haierfreezer.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The check reminder (weekly days or an interval) is saved on the server and shown when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class CheckRemindJobTest {

	private BackendServer server;
	/**
	 * The menu screen left by the login in setUp; open reaches the reminder screen from it each
	 * time.
	 */
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		menu = TestSupport.logIn("staff01", "staff123");
	}

	@After
	public void tearDown() {
		// The access token lives in a singleton that outlives the test, so it is cleared before
		// the screens close and the server stops.
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void weeklyAndIntervalRemindersAreSavedAndShownAgain() {
		CheckRemindActivity remind = open();
		remind.findViewById(R.id.cb_remind_type).performClick(); // weekly
		remind.findViewById(R.id.rl_interval).performClick();
		pick(remind, 2); // Wednesday
		pick(remind, 4); // Friday
		// Only rows 2 and 4 were picked, yet 1、3、5 is shown, so day 1 was already selected before
		// the picks.
		assertEquals("1、3、5", text(remind, R.id.tv_interval));
		remind.onBackPressed(); // closes the day list
		remind.onBackPressed(); // saves
		// The server string reads as switch, type and value: here 1 (on), week and days 1,3,5.
		saved(remind, "1 week 1,3,5");

		remind = open();
		assertTrue(((CheckBox) remind.findViewById(R.id.switch1)).isChecked());
		assertEquals(remind.getString(R.string.weekly), text(remind, R.id.tv_interval_tag));
		assertEquals("1、3、5", text(remind, R.id.tv_interval));
		// Turns the switch off, so the stored string starts with 0.
		remind.findViewById(R.id.switch1).performClick(); // off
		remind.findViewById(R.id.cb_remind_type).performClick(); // interval
		remind.findViewById(R.id.rl_interval).performClick();
		// Row index 2 stores the value 3.
		pick(remind, 2); // every 3 days
		// One Back saves here, while the weekly round needed two.
		remind.onBackPressed();
		saved(remind, "0 interval 3");

		remind = open();
		assertFalse(((CheckBox) remind.findViewById(R.id.switch1)).isChecked());
		assertEquals(remind.getString(R.string.interval), text(remind, R.id.tv_interval_tag));
		assertEquals("3", text(remind, R.id.tv_interval));
	}

	/** Opens the reminder screen from the header's more-menu. */
	private CheckRemindActivity open() {
		menu.findViewById(R.id.btn_header_right).performClick();
		TestSupport.idle();
		// The more menu belongs to the MainHeader fragment in rl_header, and its popup's list is
		// read directly.
		ListView items = (ListView) ((MainHeader) menu.getSupportFragmentManager().findFragmentById(R.id.rl_header))
				.getMoreMenuPop().getContentView().findViewById(R.id.lv_more_menu);
		// Clicks each laid-out row whose tv text is the check-remind label.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (menu.getString(R.string.more_check_remind).equals(text(items.getChildAt(i), R.id.tv))) {
				items.getChildAt(i).performClick();
			}
		}
		return TestSupport.startNext(CheckRemindActivity.class);
	}

	private static void pick(Activity remind, int row) {
		// idle first, so the interval list has laid out its rows before getChildAt.
		TestSupport.idle();
		((ListView) remind.findViewById(R.id.lv_interval)).getChildAt(row).performClick();
	}

	/**
	 * Two waits: first until the server holds the expected string, then until the screen finishes;
	 * the toast is checked last.
	 */
	private void saved(final Activity remind, final String onServer) {
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return onServer.equals(server.reminder("staff01"));
			}
		});
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return remind.isFinishing();
			}
		});
		assertEquals(remind.getString(R.string.operation_success), TestSupport.lastToast());
	}

	/**
	 * Reads a TextView's text from the activity's decor view; the View overload does the same for
	 * a list row.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
