/*
 * Handles alarms from a freezer's map popup against a local backend, reusing DeviceInfoJobTest's
 * list, row and popup helpers. handle taps a status label, picks the named action from the popup's
 * handle list and returns the dialog it opens. After a fault remark is submitted, the test checks
 * the status label, the freezer's newest malfunction in the list and a reopened popup. A depot-in
 * from the online label must then close the map and remove that freezer from the list.
 */
package com.velrotro.haierfreezer.activity.device;

import static com.velrotro.haierfreezer.activity.device.DeviceInfoJobTest.popup;
import static com.velrotro.haierfreezer.activity.device.DeviceInfoJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Malfunction;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** An alarm handled from the popup is recorded and shown; depot-in takes the freezer off the list. */
@RunWith(RobolectricTestRunner.class)
public class AlarmHandleJobTest {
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

	/** Taps a status label of the popup and then the action of that name in the handle list. */
	private static Dialog handle(DeviceMapActivity map, int statusId, int actionId) {
		// Tapping the status label shows the handle list in the popup.
		popup(map, statusId).performClick();
		ListView list = (ListView) popup(map, R.id.lv_handle_list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Actions are matched by their display string, so the resource id must match the
			// list's text exactly.
			if (map.getString(actionId).equals(adapter.getItem(i))) {
				// getView builds a fresh row view, and its click is performed on that view.
				adapter.getView(i, null, list).performClick();
			}
		}
		// The latest dialog is the one the chosen action opened, e.g. the remark dialog or the
		// depot-in dialog.
		return ShadowDialog.getLatestDialog();
	}

	private static Device row(MainActivity main, String assetsNum) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.lv_device_list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Non-Device items such as a footer are skipped; null is returned when the freezer is
			// not in the list.
			if (item instanceof Device && assetsNum.equals(((Device) item).getAssets_num())) {
				return (Device) item;
			}
		}
		return null;
	}

	@Test
	public void handledAlarmRelabelsTheStatusAndDepotInLeavesTheList() {
		MainActivity main = DeviceInfoJobTest.openList("admin01", "admin123");
		final DeviceMapActivity map = DeviceInfoJobTest.openRow(main, "QD0002");
		// QD0002 starts with a high-temperature alarm.
		assertEquals("温度过高", text(map, R.id.tv_temperature_status));
		Dialog remark = handle(map, R.id.tv_temperature_status, R.string.handle_fault);
		((EditText) remark.findViewById(R.id.et_remark)).setText("压缩机不制冷");
		remark.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The label changes only after the server has answered the submitted handling.
				return "故障".equals(text(map, R.id.tv_temperature_status));
			}
		});
		// the list holds the freezer as the server answered it, with the handling recorded
		List<Malfunction> handled = row(main, "QD0002").getMalfunctions();
		// The last malfunction is taken as the one just recorded.
		Malfunction last = handled.get(handled.size() - 1);
		assertEquals("temperature", last.getDevice_status());
		assertEquals("压缩机不制冷", last.getRemark());
		// Two back presses lead back to the list before the row is reopened, to show the status
		// was kept.
		map.onBackPressed();
		map.onBackPressed();
		assertEquals("故障", text(DeviceInfoJobTest.openRow(main, "QD0002"), R.id.tv_temperature_status));

		// an offline freezer can go into the depot from its online label
		final DeviceMapActivity offline = DeviceInfoJobTest.openRow(main, "QD0003");
		// The depot-in action's dialog is confirmed with its own button.
		handle(offline, R.id.tv_online, R.string.handle_depot_in).findViewById(R.id.btn_depot_in).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return offline.isFinishing();
			}
		});
		// Idling lets the list refresh after the map finishes, before the row is looked up.
		TestSupport.idle();
		assertEquals(null, row(main, "QD0003"));
	}
}
