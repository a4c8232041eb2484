/*
 * Tests the notification centre opened from a push click. After a staff login, a broadcast with
 * the push click action makes the app start NotificationActivity, which the test then builds from
 * that intent. Its pager holds an alarm list and a message list. Opening the first alarm starts
 * the device map for QD0002, and opening the first message starts the message reader. Pausing and
 * resuming the centre reloads both lists; the opened rows must then hide their tv_status marker
 * while unopened ones keep it.
 */
package com.velrotro.haierfreezer.activity.notification;

import static com.velrotro.haierfreezer.TestSupport.idle;
import static com.velrotro.haierfreezer.TestSupport.logIn;
import static com.velrotro.haierfreezer.TestSupport.nextStartedActivity;
import static com.velrotro.haierfreezer.TestSupport.screenText;
import static com.velrotro.haierfreezer.TestSupport.startNext;
import static com.velrotro.haierfreezer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The notification centre, opened by a clicked push notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.stopServer(server);
	}

	@Test
	public void pushClickOpensTheCentreWhoseAlarmsAndMessagesOpenAndTurnRead() {
		logIn("staff01", "staff123");
		Application app = RuntimeEnvironment.getApplication();
		// The app's receiver answers this action, with its title and description extras, by
		// starting the centre.
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
		// Restricted to the app's package so only its own receiver gets the click.
		click.setPackage(app.getPackageName());
		click.putExtra("title", "冰柜报警");
		click.putExtra("description", "冰柜QD0002温度过高：-2℃");
		app.sendBroadcast(click);
		// Robolectric records the start without creating the activity, so the test checks the
		// class and builds the centre from the same intent.
		Intent centre = nextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), centre.getComponent().getClassName());
		ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, centre).setup();
		final NotificationActivity activity = controller.get();
		waitForRows(activity);
		// Page 0 holds alarms and page 1 holds messages.
		ListView alarms = list(activity, 0), messages = list(activity, 1);
		assertEquals("QD0002", text(alarms, 0, R.id.tv_assets_num));
		assertEquals("QD0006", text(alarms, 1, R.id.tv_assets_num));
		assertEquals("QD0003", text(alarms, 2, R.id.tv_assets_num));
		// A visible tv_status marks the first alarm as unread before anything is opened.
		assertEquals(View.VISIBLE, row(alarms, 0).findViewById(R.id.tv_status).getVisibility());
		assertTrue(text(messages, 0, R.id.tv_content).startsWith("新版本1.1.0已发布"));

		// performItemClick runs the list's item-click listener for position 0, as a tap would.
		alarms.performItemClick(row(alarms, 0), 0, 0);
		DeviceMapActivity map = startNext(DeviceMapActivity.class);
		assertEquals("QD0002", ((Device) map.getIntent().getSerializableExtra("device_single")).getAssets_num());

		// Switches to the message tab before tapping its first row.
		activity.findViewById(R.id.rb_message_notification_tab).performClick();
		messages.performItemClick(row(messages, 0), 0, 0);
		ReadMessageActivity message = startNext(ReadMessageActivity.class);
		assertTrue(screenText(message).contains("新版本1.1.0已发布"));

		// Back in the centre, both lists load again and show what was opened as read.
		controller.pause().resume();
		waitForRows(activity);
		// The lists are looked up again after the reload rather than reusing the earlier
		// references.
		alarms = list(activity, 0);
		messages = list(activity, 1);
		// Only row 0 of each list was opened, so row 1 keeps its marker.
		assertEquals(View.GONE, row(alarms, 0).findViewById(R.id.tv_status).getVisibility());
		assertEquals(View.VISIBLE, row(alarms, 1).findViewById(R.id.tv_status).getVisibility());
		assertEquals(View.GONE, row(messages, 0).findViewById(R.id.tv_status).getVisibility());
		assertEquals(View.VISIBLE, row(messages, 1).findViewById(R.id.tv_status).getVisibility());
	}

	/** Page i of the centre's pager: 0 alarms, 1 messages. */
	private static ListView list(NotificationActivity activity, int i) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		return (ListView) pager.getChildAt(i).findViewById(R.id.lv_notification);
	}

	/** The row at a position, scrolled into view as the user would. */
	private static View row(ListView list, int position) {
		// setSelection scrolls the position into view, and after idle lays it out, the child index
		// is the position minus the first visible one. Example: position 2 with first visible 1
		// gives child 1.
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static void waitForRows(final NotificationActivity activity) {
		// Both lists load asynchronously, so waitUntil polls until each adapter reports 4 items.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three rows each, and the footer.
				return list(activity, 0).getCount() == 4 && list(activity, 1).getCount() == 4;
			}
		});
	}
}
