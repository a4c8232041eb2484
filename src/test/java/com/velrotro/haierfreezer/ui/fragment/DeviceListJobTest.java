package com.velrotro.haierfreezer.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Without DEVICE_DOWNLOAD the list pages through the server's freezers; a row opens the map on it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		MyActivityManager.getInstance().finishAll();
		WebAPIManager.getInstance().setAccessToken("");
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	/** The user opens the list from the menu grid, as the first entry "device list". */
	public static MainActivity openList(String username, String password) {
		MenuActivity menu = TestSupport.logIn(username, password);
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return TestSupport.startNext(MainActivity.class);
	}

	/** The assets numbers the list holds, in order. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Device) {
				rows.add(((Device) item).getAssets_num());
			}
		}
		return rows;
	}

	@Test
	public void pagesComeFromTheServerUntilAnEmptyPageAndARowOpensTheMap() {
		MainActivity main = openList("admin01", "admin123"); // super user: no DEVICE_DOWNLOAD
		final ListView list = (ListView) main.findViewById(R.id.lv_device_list);
		final TextView lastPage = (TextView) main.findViewById(R.id.tv_last_page);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				list.setSelection(list.getCount() - 1); // the user scrolls to the end of the list
				return lastPage.getVisibility() == View.VISIBLE;
			}
		});
		// page 0 held all ten (fewer than 30), so page 1 came back empty: "last page", not "no devices"
		assertEquals(main.getString(R.string.last_page), lastPage.getText().toString());
		assertEquals(Arrays.asList("QD0001", "QD0002", "QD0003", "QD0005", "QD0006", "QD0007", "BJ0001", "BJ0002",
				"BJ0003", "BJ0004"), rows(list));

		View row = list.getChildAt(0);
		String assetsNum = ((TextView) row.findViewById(R.id.tv_assets_num)).getText().toString();
		row.findViewById(R.id.rl_info).performClick();
		Intent map = TestSupport.nextStartedActivity();
		assertEquals(DeviceMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(assetsNum, ((Device) map.getSerializableExtra("device_single")).getAssets_num());
	}
}
