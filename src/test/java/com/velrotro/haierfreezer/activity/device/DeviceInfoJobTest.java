/*
 * Opens the device list from the menu, taps a freezer's row to reach its map, and reads the info
 * popup through the shadow window manager. popup searches the root views from the topmost window
 * down, and text reads a view found that way, so both work for popup windows as well as the
 * activity. The test checks QD0002's fields and dial intent, then uses the map's header search to
 * reopen the same map for a freezer whose mobile was emptied. The call button must be absent
 * without a mobile and present with one.
 */
package com.velrotro.haierfreezer.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** One freezer on the map, its info popup and the call button. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobTest {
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

	/** Logs in, opens the device list from the menu grid and waits for its first page. */
	public static MainActivity openList(String username, String password) {
		// The menu grid's order is not fixed, so the device-list item is found by its string id.
		MenuActivity menu = TestSupport.logIn(username, password);
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Menu) grid.getAdapter().getItem(i)).getId() == R.string.menu_device_list) {
				grid.performItemClick(null, i, i);
			}
		}
		MainActivity main = TestSupport.startNext(MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.lv_device_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than one entry means at least one row has loaded besides the list's extra
				// item.
				return list.getAdapter().getCount() > 1;
			}
		});
		return main;
	}

	/** Taps the list row of a freezer and opens the map it asks for, with its info popup up. */
	public static DeviceMapActivity openRow(MainActivity main, String assetsNum) {
		ListView list = (ListView) main.findViewById(R.id.lv_device_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Device && assetsNum.equals(((Device) item).getAssets_num())) {
				// getView builds a row view for the matching freezer, and its info area is tapped.
				list.getAdapter().getView(i, null, list).findViewById(R.id.rl_info).performClick();
			}
		}
		// The map is the activity the row tap started.
		final DeviceMapActivity map = TestSupport.startNext(DeviceMapActivity.class);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for the asset number in a shown popup means the map's info popup is up.
				return popup(map, R.id.tv_assets_num) != null;
			}
		});
		return map;
	}

	/** The view with this id in the topmost popup window that shows it. */
	public static View popup(android.app.Activity activity, int id) {
		// The shadow window manager lists the root view of every window added, including popup
		// windows.
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
		List<View> roots = wm.getViews();
		// Searched from the last added root, so a later popup wins over the activity's own views.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			// isShown skips views that exist but are hidden, so a hidden call button counts as
			// absent.
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	public static String text(android.app.Activity activity, int id) {
		return ((TextView) popup(activity, id)).getText().toString();
	}

	@Test
	public void popupShowsTheFreezerAndDialsItsContact() {
		MainActivity main = openList("admin01", "admin123");
		// QD0001's contact mobile emptied, as the edit screen sends an emptied field
		TestSupport.Finished<Device> edit = new TestSupport.Finished<Device>();
		// The empty string in the sixth argument is the emptied mobile; the edit is awaited later.
		WebAPIManager.getInstance().modifyDevice("QD0001", null, null, null, null, "", null, null, null, null, null, edit);
		DeviceMapActivity map = openRow(main, "QD0002");
		assertEquals("QD0002", text(map, R.id.tv_assets_num));
		assertEquals("东海路超市", text(map, R.id.tv_shop));
		assertEquals("温度过高", text(map, R.id.tv_temperature_status));
		assertEquals("正常", text(map, R.id.tv_power));
		assertEquals("在线", text(map, R.id.tv_online));
		assertEquals("正常", text(map, R.id.tv_location));
		assertEquals("-2", text(map, R.id.tv_temperature));
		assertEquals("SC-340W", text(map, R.id.tv_model));
		assertEquals("刘老板", text(map, R.id.tv_user));

		popup(map, R.id.iv_call).performClick();
		Intent dial = TestSupport.nextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries QD0002's contact mobile as a tel: URI.
		assertEquals("tel:13900000002", dial.getDataString());

		// Awaiting the edit here makes QD0001's popup reflect the emptied mobile.
		edit.await();
		// the same map then shows a freezer without a contact mobile, and one with a mobile again
		searchAndOpen(map, "QD0001");
		// Null means no shown call button.
		assertEquals(null, popup(map, R.id.iv_call));
		searchAndOpen(map, "QD0002");
		assertNotNull(popup(map, R.id.iv_call));
	}

	/** Finds a freezer through the map's header search; its row comes back to this map (singleTop). */
	private static void searchAndOpen(final DeviceMapActivity map, final String assetsNum) {
		// The first tap opens the header search field; the second, after typing, submits it.
		map.findViewById(R.id.btn_header_search).performClick();
		((EditText) map.findViewById(R.id.et_header_search)).setText(assetsNum);
		map.findViewById(R.id.btn_header_search).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View found = popup(map, R.id.lv_device_list);
				// The results appear as a list in a popup window.
				return found != null && ((ListView) found).getAdapter().getCount() > 1;
			}
		});
		ListView found = (ListView) popup(map, R.id.lv_device_list);
		found.getAdapter().getView(0, null, found).findViewById(R.id.rl_info).performClick();
		// Robolectric does not deliver the started intent to a singleTop activity, so onNewIntent
		// is called by hand.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(map, TestSupport.nextStartedActivity());
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the popup shows the searched freezer, not the one shown before.
				return popup(map, R.id.tv_assets_num) != null && assetsNum.equals(text(map, R.id.tv_assets_num));
			}
		});
	}
}
