package com.velrotro.haierfreezer.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The map of freezers around the user's position, clustered; at the closest zoom a cluster
 * opens as a list. The seed gets a second freezer in QD0001's shop, a few metres away, since only
 * freezers that close still share a cluster at that zoom.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMapJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		MyActivityManager.getInstance().finishAll();
		WebAPIManager.getInstance().setAccessToken("");
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_SEED)),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray devices = seed.getAsJsonArray("devices");
		JsonObject twin = devices.get(0).getAsJsonObject().deepCopy(); // QD0001
		twin.addProperty("id", 13);
		twin.addProperty("assets_num", "QD0008");
		twin.addProperty("sn", "SN15QD0008");
		twin.addProperty("rfid", "04A1B2C3D4E50D");
		twin.addProperty("lat", 36.06715);
		devices.add(twin);
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		server = new BackendServer(0, file);
		server.start();
		System.setProperty("haierfreezer.base_url", server.baseUrl());
		System.setProperty("baidu.location.delay", "3000"); // a first fix takes a while
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location.delay");
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void clustersAroundTheFixZoomInOnTapAndOpenAsAListAtTheClosestZoom() {
		MenuActivity menu = TestSupport.logIn("staff01", "staff123");
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		grid.performItemClick(grid.getChildAt(2), 2, 2); // "device map", before any position is saved
		DeviceMapActivity activity = TestSupport.startNext(DeviceMapActivity.class); // the map loads first
		final BaiduMap map = ((MapView) ((ViewGroup) activity.findViewById(R.id.rl_map)).getChildAt(0)).getMap();

		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the fix arrives: the map centres on it and loads
		final LatLng qd0001 = new LatLng(36.0671, 120.3826);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return markerAt(map, qd0001) != null;
			}
		});
		assertEquals(12f, map.getMapStatus().zoom, 0f);
		assertEquals("QD0002 and QD0003 share QD0001's cluster at zoom 12", 1, markers(map));

		ListView list = (ListView) activity.findViewById(R.id.lv_device_list);
		for (int zoom = 13; zoom <= 19; zoom++) { // each tap on the cluster zooms one step in on it
			map.performMarkerClick(markerAt(map, qd0001));
			TestSupport.idle();
			assertEquals(zoom, map.getMapStatus().zoom, 0f);
			assertEquals(View.GONE, list.getVisibility());
		}
		map.performMarkerClick(markerAt(map, qd0001)); // at 19 the two freezers of the shop are listed
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(Arrays.asList("资产号：QD0001", "资产号：QD0008"),
				Arrays.asList(list.getItemAtPosition(0).toString(), list.getItemAtPosition(1).toString()));

		TestSupport.idle();
		list.performItemClick(list.getChildAt(1), 1, 1); // the user picks QD0008 from the list
		PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(info.isShowing());
		assertEquals("QD0008", ((TextView) info.getContentView().findViewById(R.id.tv_assets_num)).getText().toString());
	}

	private static Marker markerAt(BaiduMap map, LatLng position) {
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker && ((Marker) overlay).getPosition().latitude == position.latitude
					&& ((Marker) overlay).getPosition().longitude == position.longitude) {
				return (Marker) overlay;
			}
		}
		return null;
	}

	private static int markers(BaiduMap map) {
		int n = 0;
		for (Overlay overlay : map.getOverlays()) {
			n += overlay instanceof Marker ? 1 : 0;
		}
		return n;
	}
}
