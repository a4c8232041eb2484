package com.velrotro.haierfreezer.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.ui.fragment.DeviceListJobTest;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** J9: the download that login starts fills the database, and the list then shows the stored freezers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDownloadJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		MyActivityManager.getInstance().finishAll();
		WebAPIManager.getInstance().setAccessToken("");
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		MyActivityManager.getInstance().finishAll();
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

		final DeviceDownloadService service = TestSupport.startNextService(DeviceDownloadService.class);
		final String success = main.getString(R.string.tips_device_download_success);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return success.equals(bar.getText().toString()) && shadowOf(service).isStoppedBySelf();
			}
		});
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getAction().startsWith(PREFIX) && !actions.contains(i.getAction())) {
				actions.add(i.getAction());
			}
		}
		assertEquals(Arrays.asList(PREFIX + "start", PREFIX + "progress", PREFIX + "save", PREFIX + "success"), actions);
		TestSupport.idle();
		assertEquals(Arrays.asList("QD0001", "QD0002", "QD0003", "QD0005", "QD0006", "QD0007"),
				DeviceListJobTest.rows(list));
		assertEquals(main.getString(R.string.last_page), lastPage.getText().toString());
	}

	private static final String PREFIX = "com.velrotro.haierfreezer.service.device.download.";
}
