package com.velrotro.haierfreezer.activity.device;

import static com.velrotro.haierfreezer.activity.device.DeviceInfoJobTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.SeekBar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Two dates picked in the popup draw the freezer's location records, and the player steps along them. */
@RunWith(RobolectricTestRunner.class)
public class PathJobTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// the phone's clock shows today (the host's clock starts in 1970), as the server's records do
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.stopServer(server);
	}

	/** Opens a date dialog of the popup, turns its picker to that many days ago and closes it with Back. */
	private static void pick(DeviceMapActivity map, int labelId, int daysAgo) {
		popup(map, labelId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.onBackPressed();
		TestSupport.idle();
	}

	@Test
	public void pickedDaysDrawThePathAndThePlayerStepsAlongIt() {
		DeviceMapActivity map = DeviceInfoJobTest.openRow(DeviceInfoJobTest.openList("admin01", "admin123"), "QD0001");
		map.findViewById(R.id.btn_path).performClick();
		// the day before yesterday and yesterday: 48 hours of a record every 2 hours
		pick(map, R.id.tv_path_start_date, 2);
		pick(map, R.id.tv_path_end_date, 1);
		popup(map, R.id.btn_ok).performClick();
		ViewGroup rlMap = (ViewGroup) map.findViewById(R.id.rl_map);
		final BaiduMap shown = ((MapView) rlMap.getChildAt(0)).getMap();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return line(shown) != null;
			}
		});
		List<LatLng> points = line(shown).getPoints();
		assertEquals(24, points.size(), 1);
		// the freezer's marker is the last marker added before the line; the player moves it
		final List<Overlay> overlays = shown.getOverlays();
		final Marker target = (Marker) overlays.get(overlays.size() - 2);
		final SeekBar seek = (SeekBar) map.findViewById(R.id.seek_bar);
		final LatLng start = points.get(0);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return seek.getProgress() > 10 && !target.getPosition().equals(start);
			}
		});
		// the user pauses the replay
		CheckBox play = (CheckBox) map.findViewById(R.id.cb_play);
		assertTrue(play.isChecked());
		play.performClick();
		assertFalse(play.isChecked());
	}

	private static Polyline line(BaiduMap map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				return (Polyline) o;
			}
		}
		return null;
	}
}
