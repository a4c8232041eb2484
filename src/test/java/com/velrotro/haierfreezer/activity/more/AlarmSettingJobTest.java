/*
 * Drives the alarm-setting screen end to end against a local backend. An admin login opens the
 * device list, the QD0002 row opens its map, and the map's header menu opens the setting screen.
 * Each edit taps a row, types into its field and presses Back. An upper limit below the lower one
 * is refused with a toast and the shown value stays. A final Back saves, the screen's OK result is
 * handed to the map, and reopening the screen shows the stored limits and location.
 */
package com.velrotro.haierfreezer.activity.more;

import static com.velrotro.haierfreezer.activity.device.DeviceInfoJobTest.popup;
import static com.velrotro.haierfreezer.activity.device.DeviceInfoJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.device.DeviceInfoJobTest;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The alarm rule of the selected freezer, saved on Back; an upper limit below the lower one is refused. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingJobTest {
	/**
	 * Each test gets its own backend; tearDown closes the screens, then clears the singleton's
	 * access token, then stops this server.
	 */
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

	/** The header's more-menu of the map, its "alarm setting" row. */
	private static AlarmSettingActivity openSetting(DeviceMapActivity map) {
		// The header's right button brings up the popup menu, and popup finds the list inside it
		// by id.
		map.findViewById(R.id.btn_header_right).performClick();
		ListView list = (ListView) popup(map, R.id.lv_more_menu);
		ListAdapter adapter = list.getAdapter();
		// Compares each adapter item with the localized label and clicks the view the adapter
		// builds for each matching position.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (map.getString(R.string.more_alarm_setting).equals(adapter.getItem(i))) {
				adapter.getView(i, null, list).performClick();
			}
		}
		// Returns the AlarmSettingActivity that the click started.
		return TestSupport.startNext(AlarmSettingActivity.class);
	}

	/** Taps a row, types the value and presses Back to end the edit. */
	private static void edit(AlarmSettingActivity setting, int rowId, int editId, String value) {
		setting.findViewById(rowId).performClick();
		((EditText) setting.findViewById(editId)).setText(value);
		// While a row is being edited, Back ends the edit rather than leaving the screen; the test
		// only saves with a later Back when no edit is open.
		setting.onBackPressed();
	}

	@Test
	public void newRuleIsSavedAndShownOnTheMap() {
		DeviceMapActivity map = DeviceInfoJobTest.openRow(DeviceInfoJobTest.openList("admin01", "admin123"), "QD0002");
		// Before any change, the seeded QD0002 reading is outside its rule, so the map shows the
		// over-temperature status.
		assertEquals("温度过高", text(map, R.id.tv_temperature_status));
		final AlarmSettingActivity setting = openSetting(map);
		TextView upper = (TextView) setting.findViewById(R.id.tv_upper_limit);
		// The seeded upper limit is -10.
		assertEquals("-10", upper.getText().toString());
		// An upper limit of -30 is refused: the toast names the range error, and the shown upper
		// limit stays -10.
		edit(setting, R.id.rl_upper_limit, R.id.et_upper_limit, "-30");
		assertEquals(setting.getString(R.string.tips_temperature_range_wrong), TestSupport.lastToast());
		assertEquals("-10", upper.getText().toString());

		// The upper limit 5 is set before the lower limit -20, so at each step the upper limit
		// stays above the lower one and neither edit is refused.
		edit(setting, R.id.rl_upper_limit, R.id.et_upper_limit, "5");
		edit(setting, R.id.rl_lower_limit, R.id.et_lower_limit, "-20");
		edit(setting, R.id.rl_location, R.id.et_location, "800");
		// With no edit open, Back saves the rule; waitUntil polls until the screen is finishing.
		setting.onBackPressed();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return setting.isFinishing();
			}
		});
		ShadowActivity shadow = shadowOf(setting);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// Hands the result code and intent to the map as the system would, so the map applies the
		// new rule.
		shadowOf(map).receiveResult(setting.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		// -2 ℃ is within the new limits
		assertEquals("正常", text(map, R.id.tv_temperature_status));
		// A new setting screen shows the saved upper limit, lower limit and location, not just
		// what was typed.
		AlarmSettingActivity again = openSetting(map);
		assertEquals("5", ((TextView) again.findViewById(R.id.tv_upper_limit)).getText().toString());
		assertEquals("-20", ((TextView) again.findViewById(R.id.tv_lower_limit)).getText().toString());
		assertEquals("800", ((TextView) again.findViewById(R.id.tv_location)).getText().toString());
	}
}
