/*
 * Takes a logged-in user with no Wi-Fi through two offline freezer checks, deletes one of the
 * pending checks, then brings up Wi-Fi and checks that CheckUploadService uploads only the
 * remaining one. The service's queued start intents are delivered to a single instance by hand
 * through onStartCommand with rising start ids. Wi-Fi is faked on the ConnectivityManager shadow,
 * and a connectivity broadcast is sent after it. The outcome is read from the check-record
 * adapter, which shows pending caches above server records, from the upload broadcasts and their
 * check_cache_id extras, and from the cache count in the database.
 */
package com.velrotro.haierfreezer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.check.CheckResultActivity;
import com.velrotro.haierfreezer.activity.check.CheckSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.CheckRecordCache;
import com.velrotro.haierfreezer.ui.adapter.CheckRecordAdapter;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.zxing.ScanSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Checks saved offline wait in the cache until Wi-Fi comes, then CheckUploadService uploads them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCheckJobTest {

	/**
	 * Removing this prefix from an upload action leaves the step name, such as start or success.
	 */
	private static final String UPLOAD = "com.velrotro.haierfreezer.service.check.upload.";
	private BackendServer server;
	/**
	 * The same Application instance that the shadows and the broadcast below use.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// Clearing the token after each test means the next test starts logged out.
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void pendingChecksAreListedOnTopAndUploadedOnWifiExceptADeletedOne() throws Exception {
		final MainActivity main = CheckSupport.openCheckTab("staff01", "staff123");
		// Dropping the queued download means each getNextStartedService call below returns an
		// upload start.
		shadowOf(app).clearStartedServices(); // the device download is left aside
		// no Wi-Fi (the host's network is mobile): a CHECK_OFFLINE user's checks go to the cache
		checkOffline(main, "QD0001", true);
		// The first save queued the upload service, and the test starts it here.
		CheckUploadService service = TestSupport.startNextService(CheckUploadService.class);
		checkOffline(main, "QD0002", false);
		// The second save queued another start, which is delivered to the same instance with start
		// id 2.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		final CheckRecordAdapter records = CheckSupport.records(main);
		// Five rows means both pending checks have been listed on top of the server's records.
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return records.getCount() == 5;
			}
		});
		// The later check, QD0002, is listed first.
		assertEquals("QD0002", ((CheckRecordCache) records.getItem(0)).getAssets_num());
		// Kept so its id and user can be compared after the upload.
		CheckRecordCache pending = (CheckRecordCache) records.getItem(1);
		assertEquals("QD0001", pending.getAssets_num());
		assertTrue(records.getItem(2) instanceof CheckRecord);

		// the pending QD0002 is deleted from the list
		ListView list = (ListView) main.findViewById(R.id.lv_check_record_list);
		// Selecting row 0 and idling lays out that row, so its delete button can be found.
		list.setSelection(0);
		TestSupport.idle();
		// Row 0 is the pending QD0002 check.
		list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		// The delete queued another start, delivered with start id 3.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
		assertEquals(4, records.getCount());

		// Wi-Fi comes up
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set both as the Wi-Fi type and as the active network, so
		// either lookup sees Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Once the top row is a CheckRecord, no pending cache is left above the records.
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return records.getItem(0) instanceof CheckRecord;
			}
		});
		CheckRecord uploaded = (CheckRecord) records.getItem(0);
		assertEquals("QD0001", uploaded.getAssets_num());
		// The one picture is the photo taken during the QD0001 check.
		assertEquals(1, uploaded.getPictures().length);
		// its picture went up first, then the record, and only the QD0001 check was sent
		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().startsWith(UPLOAD)) {
				// Each entry is the step name plus the check_cache_id extra, or -1 if the extra is
				// missing.
				sent.add(intent.getAction().substring(UPLOAD.length()) + " " + intent.getLongExtra("check_cache_id", -1));
			}
		}
		String id = " " + pending.getId();
		// All four steps carry the QD0001 cache id, so the deleted QD0002 check was never sent.
		assertEquals("[start" + id + ", progress" + id + ", save" + id + ", success" + id + "]", sent.toString());
		// The user has no cached checks left.
		assertEquals(0, MyApplication.getInstance().getDbHelper().countCheckRecordCaches(pending.getUser_id()));
		// The service stopped itself once the upload was done.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Scans a freezer's QR code, lets the check find its place, takes a photo if asked, and saves. */
	private void checkOffline(MainActivity main, String assetsNum, boolean photo) throws Exception {
		// Chooses QR scanning on the check tab.
		main.findViewById(R.id.iv_type_twocode).performClick();
		// Delivers a QR result made of the label and the asset number to the scanner on screen.
		ScanSupport.show(main.getWindow().getDecorView(), "资产号：" + assetsNum, BarcodeFormat.QR_CODE);
		CheckResultActivity check = TestSupport.startNext(CheckResultActivity.class);
		// Waiting for the address keeps the save from being pressed before the check has found its
		// place.
		CheckSupport.waitForText(check, R.id.tv_auto_address, CheckSupport.ADDRESS);
		if (photo) {
			CheckSupport.takePhoto(check, 0);
		}
		check.findViewById(R.id.btn_save).performClick();
		// Hands the finished check's result back to the main screen, which the host would
		// otherwise never do.
		CheckSupport.returnResult(main, check);
	}
}
