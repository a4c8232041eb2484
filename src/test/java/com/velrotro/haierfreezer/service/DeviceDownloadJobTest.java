/*
 * Runs DeviceDownloadService, and in one case CheckUploadService, on the Robolectric host against
 * a BackendServer started fresh for each test. The tests either log in through
 * DeviceListJobTest.openList, which queues the download as a started service, or build the
 * services directly. Because the host never runs started services by itself, each test delivers
 * onStartCommand by hand with rising start ids. The outcome is read from the application's
 * recorded broadcasts, filtered by action prefix through actions() and waitFor, from the service
 * shadow's stopped-by-self flag, and from the list and status-bar views.
 */
package com.velrotro.haierfreezer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.db.dao.DaoSession;
import com.velrotro.haierfreezer.ui.fragment.DeviceListJobTest;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The download that login starts fills the database, and the list then shows the stored freezers; a start
 * while it saves, a restart without an intent and a network change before any user start nothing twice and crash
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDownloadJobTest {

	/**
	 * Started in setUp and stopped in tearDown, so no test sees another's server state.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Finishing all activities and clearing the token before the server starts means no screen
		// or login from an earlier test carries over.
		MyActivityManager.getInstance().finishAll();
		WebAPIManager.getInstance().setAccessToken("");
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void loginsDownloadFillsTheDatabaseAndTheListShowsItsFreezersOnce() {
		MainActivity main = DeviceListJobTest.openList("staff01", "staff123"); // has DEVICE_DOWNLOAD
		ListView list = (ListView) main.findViewById(R.id.lv_device_list);
		TextView lastPage = (TextView) main.findViewById(R.id.tv_last_page);
		final TextView bar = (TextView) main.findViewById(R.id.tv_status_bar);
		// the list reads the database, still empty: no freezers although the server has them
		assertEquals(main.getString(R.string.last_page_null_device_list), lastPage.getText().toString());

		// The login only queued the service, so the test takes that intent and runs the service
		// here.
		final DeviceDownloadService service = TestSupport.startNextService(DeviceDownloadService.class);
		final String success = main.getString(R.string.tips_device_download_success);
		// Waiting for both the success text and the self-stop makes sure the broadcast list read
		// below is complete.
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return success.equals(bar.getText().toString()) && shadowOf(service).isStoppedBySelf();
			}
		});
		// Keeps each action once, in the order first seen, so many progress broadcasts count as
		// one; start, progress, progress, save, success gives four entries.
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getAction().startsWith(PREFIX) && !actions.contains(i.getAction())) {
				actions.add(i.getAction());
			}
		}
		assertEquals(Arrays.asList(PREFIX + "start", PREFIX + "progress", PREFIX + "save", PREFIX + "success"), actions);
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ((PREFIX + "progress").equals(i.getAction())) { // the share of the answer read so far
				// The default of -1 makes a missing "process" extra fail the range check rather
				// than pass silently.
				float progress = i.getFloatExtra("process", -1);
				assertTrue(progress + " of 1", progress > 0 && progress <= 1);
			}
		}
		// Lets the main looper deliver the list refresh before the rows are read.
		TestSupport.idle();
		// The rows now come from the filled database, in the list's order.
		assertEquals(Arrays.asList("QD0001", "QD0002", "QD0003", "QD0005", "QD0006", "QD0007"),
				DeviceListJobTest.rows(list));
		assertEquals(main.getString(R.string.last_page), lastPage.getText().toString());
	}

	@Test
	public void aStartWhileTheDevicesAreSavedStartsNoSecondDownloadAndAnotherUsersStartKeepsItRunning() throws Exception {
		DeviceListJobTest.openList("staff01", "staff123");
		Application app = RuntimeEnvironment.getApplication();
		// The one intent the login queued is reused for all three starts, so they differ only
		// where user_id is overridden.
		Intent start = shadowOf(app).getNextStartedService();
		// the database is busy, so the save thread waits in it once the devices have come
		SQLiteDatabase db = ((DaoSession) ReflectionHelpers.getField(
				MyApplication.getInstance().getDbHelper(), "daoSession")).getDatabase();
		// The transaction is held open on the DAO session's own database; the finally below ends
		// it if an assertion fails first, so later tests are not blocked.
		db.beginTransaction();
		DeviceDownloadService service;
		try {
			// Builds the service from the login intent and runs its first start with start id 1.
			service = Robolectric.buildService(DeviceDownloadService.class, start).create().startCommand(0, 1).get();
			// A save broadcast means the download has finished and the save thread is now stuck on
			// the held transaction.
			waitFor(PREFIX + "save");
			// Cleared so that only broadcasts after the second start are counted.
			shadowOf(app).clearBroadcastIntents();
			// Start id 2, with the same extras as the first start.
			service.onStartCommand(start, 0, 2); // login again, same user
			TestSupport.idle();
			// The repeated start for the same user only produces one more save broadcast, with no
			// new start or progress.
			assertEquals(Arrays.asList(PREFIX + "save"), actions());

			// The blocked thread is taken before the other user's start, so the join below waits
			// on the first user's save even if the field changes.
			Thread save = ReflectionHelpers.getField(service, "saveThread");
			// A copy of the login intent with user_id 3 stands for a different user.
			service.onStartCommand(new Intent(start).putExtra("user_id", 3L), 0, 3); // another user logs in
			// Committing and ending the transaction releases the waiting save thread.
			db.setTransactionSuccessful();
			db.endTransaction();
			// The join is bounded at 15 seconds, so a thread that never ends cannot hang the test.
			save.join(15000);
		} finally {
			// On the normal path the transaction was already ended above, so it is ended here only
			// when an assertion threw first.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		// the first user's save ended without a success or a stop: the new download goes on
		assertFalse(shadowOf(service).isStoppedBySelf());
		assertFalse(actions().contains(PREFIX + "success"));
		// The download for the second user still runs through to success.
		waitFor(PREFIX + "success");
	}

	@Test
	public void servicesRestartedWithoutAnIntentOrToldOfANetworkBeforeAUserWaitForOne() {
		Application app = RuntimeEnvironment.getApplication();
		// Built with no intent, as when the system restarts the service.
		DeviceDownloadService download = Robolectric.buildService(DeviceDownloadService.class).create().get();
		CheckUploadService upload = Robolectric.buildService(CheckUploadService.class).create().get();
		// the system restarts a sticky service it killed with no intent
		download.onStartCommand(null, Service.START_FLAG_RETRY, 1);
		upload.onStartCommand(null, Service.START_FLAG_RETRY, 1);
		// A connectivity change arrives before any user has started either service.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idle();
		// actions() covers both services' prefixes, so an empty list means neither of them
		// broadcast anything.
		assertEquals(Arrays.asList(), actions());
		assertFalse(shadowOf(download).isStoppedBySelf());
		assertFalse(shadowOf(upload).isStoppedBySelf());
	}

	/** The service's broadcasts sent so far, in order. */
	private static List<String> actions() {
		// Unlike the distinct list in the first test, duplicates are kept here, and upload actions
		// are included so either service can be watched.
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getAction().startsWith(PREFIX) || i.getAction().startsWith("com.velrotro.haierfreezer.service.check.upload.")) {
				actions.add(i.getAction());
			}
		}
		return actions;
	}

	/**
	 * Polls actions() through TestSupport.waitUntil until the given action has been broadcast at
	 * least once.
	 */
	private static void waitFor(final String action) {
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return actions().contains(action);
			}
		});
	}

	/**
	 * Every download broadcast action starts with this prefix, and the tests append start,
	 * progress, save or success to it.
	 */
	private static final String PREFIX = "com.velrotro.haierfreezer.service.device.download.";
}
