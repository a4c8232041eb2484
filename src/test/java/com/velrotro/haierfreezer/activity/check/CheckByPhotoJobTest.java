/*
 * Runs a photo check end to end against a local backend: open the check tab, play the camera, and
 * wait for the result screen's nearby-freezer list. It then picks another freezer, saves, and
 * reads the returned record from the check tab's list. setUp starts a fresh server. tearDown
 * clears the shared access token, closes the screens and stops the server, so each test starts
 * logged out.
 */
package com.velrotro.haierfreezer.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** A photo opens a check that offers the freezers near the position; the one picked is saved. */
@RunWith(RobolectricTestRunner.class)
public class CheckByPhotoJobTest {

	/**
	 * Kept between setUp and tearDown so stopServer releases the same instance that was started.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// WebAPIManager is a shared singleton, so without this the next test would start already
		// holding this login's token.
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void aPhotoListsTheFreezersNearbyAndThePickedOneIsCheckedWithIt() throws Exception {
		MainActivity main = CheckSupport.openCheckTab("admin01", "admin123");
		main.findViewById(R.id.iv_type_photo).performClick();
		CheckSupport.camera(main);
		// The result screen is launched by the check tab once the camera result arrives.
		final CheckResultActivity check = TestSupport.startNext(CheckResultActivity.class);
		final ListView devices = (ListView) check.findViewById(R.id.lv_device_list);
		// The adapter is set only when the nearby query answers; asserting before that would find
		// no list.
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return devices.getAdapter() != null;
			}
		});
		// the server's freezers within 3 km of the fix, nearest first; the nearest is taken at first
		assertEquals(3, devices.getAdapter().getCount());
		// Index 1 is the second nearest freezer, the one picked below.
		assertTrue(devices.getAdapter().getItem(1).toString().contains("QD0002"));
		assertEquals("QD0001", CheckSupport.text(check, R.id.tv_assets_num));

		check.findViewById(R.id.rl_base_info).performClick();
		// Lets pending UI work run before the row view is fetched with getChildAt(1).
		TestSupport.idle();
		devices.performItemClick(devices.getChildAt(1), 1, 1);
		assertEquals("QD0002", CheckSupport.text(check, R.id.tv_assets_num));
		check.findViewById(R.id.btn_save).performClick();
		// Saving goes through the server, so the screen finishes only after the save has been
		// answered.
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return check.isFinishing();
			}
		});
		// Robolectric does not deliver activity results by itself; without this the check tab
		// never adds the new record.
		CheckSupport.returnResult(main, check);
		CheckRecord saved = (CheckRecord) CheckSupport.records(main).getItem(0);
		assertEquals("QD0002", saved.getAssets_num());
		// The single picture is the photo that opened the check.
		assertEquals(1, saved.getPictures().length);
	}
}
