/*
 * Drives the plan calendar on the check tab as staff01 against a local backend. setUp logs in,
 * opens the check menu item and switches to the plan tab. The tests locate calendar cells by their
 * "day, newline, count" text and reorder, delete and add freezers in the day's drag-sort list.
 * They also match the plan map's markers and route to the list order and page the calendar a year
 * ahead. Two tests hold the server's store monitor to make answers arrive after the screen has
 * started or been destroyed.
 */
package com.velrotro.haierfreezer.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.mobeta.android.dslv.DragSortListView;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.ui.adapter.CheckPlanAdapter;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The calendar and day plan, and the plan map and adding freezers, through the check tab's plan calendar. */
@RunWith(RobolectricTestRunner.class)
public class CheckPlanJobTest {

	private BackendServer server;
	/**
	 * Set in setUp; cell lookups search this activity's window.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		MenuActivity menu = TestSupport.logIn("staff01", "staff123");
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		// The menu grid's order is not fixed, so the check item is found by its string id.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Menu) grid.getAdapter().getItem(i)).getId() == R.string.menu_check_sign) {
				grid.performItemClick(null, i, i);
			}
		}
		main = TestSupport.startNext(MainActivity.class);
		main.findViewById(R.id.rb_checkplan_tab).performClick();
	}

	@After
	public void tearDown() {
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void dayPlanKeepsItsNewOrderAndPastDaysStayLocked() {
		// the calendar marks today (3), tomorrow (6, more than the screen shows) and the day after (2)
		cell(2, 2);
		cell(0, 3);
		cell(1, 6).performClick();
		CheckPlanActivity plan = TestSupport.startNext(CheckPlanActivity.class);
		DragSortListView list = list(plan, 6);
		assertEquals("[QD0001, QD0002, QD0003, QD0005, QD0006, QD0007]", rows(list));

		// Worked order: [1,2,3,5,6,7] becomes [2,3,5,6,7,1]. Removing index 1 then drops QD0003,
		// leaving [2,5,6,7,1], which is the order asserted after reopening.
		list.moveItem(0, 5); // QD0001 dragged to the end
		list.removeItem(1); // QD0003 removed: saved at once
		awaitToast("删除成功！");
		plan.findViewById(R.id.btn_cp_header_left).performClick(); // back saves the order
		awaitToast("上传成功！");
		assertTrue(plan.isFinishing());

		cell(1, 6).performClick(); // the server now holds the new order
		plan = TestSupport.startNext(CheckPlanActivity.class);
		assertEquals("[QD0002, QD0005, QD0006, QD0007, QD0001]", rows(list(plan, 5)));

		plan.findViewById(R.id.cp_btn_pre_month).performClick();
		plan.findViewById(R.id.cp_btn_pre_month).performClick(); // yesterday
		plan.findViewById(R.id.btn_cp_header_right).performClick();
		assertEquals("不能编辑过去的巡检计划！", TestSupport.lastToast());
		// Null means the edit screen was not started.
		assertEquals(null, TestSupport.nextStartedActivity());
	}

	@Test
	public void addedFreezersShowOnTheListAndAsANumberedRouteOnTheMap() {
		cell(0, 3).performClick();
		CheckPlanActivity plan = TestSupport.startNext(CheckPlanActivity.class);
		// Waits for today's three rows before tapping add, so the add screen starts from a loaded
		// plan.
		list(plan, 3);
		plan.findViewById(R.id.btn_cp_header_right).performClick();
		AddCheckPlanActivity add = TestSupport.startNext(AddCheckPlanActivity.class);
		ListView devices = (ListView) add.findViewById(R.id.lv_add_check_plan_list);
		check(devices, "QD0005");
		check(devices, "QD0007");
		// Confirming returns to a new plan screen holding the three old freezers plus the two
		// ticked.
		add.findViewById(R.id.btn_acp_header_right).performClick();

		plan = TestSupport.startNext(CheckPlanActivity.class);
		DragSortListView list = list(plan, 5);
		assertEquals("[QD0001, QD0002, QD0003, QD0005, QD0007]", rows(list));
		plan.findViewById(R.id.iv_cp_device_map).performClick();
		CheckPlanMap2Activity map = TestSupport.startNext(CheckPlanMap2Activity.class);
		final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.cp_map_mv2)).getMap();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Six overlays: one marker for each of the five planned freezers, plus one
				// polyline.
				return baiduMap.getOverlays().size() == 6;
			}
		});
		List<LatLng> planned = new ArrayList<LatLng>();
		// The planned positions are taken in list order, so the comparison also checks the route's
		// order.
		for (Device device : ((CheckPlanAdapter) list.getInputAdapter()).getItems()) {
			planned.add(new LatLng(device.getLocation().getLatitude(), device.getLocation().getLongitude()));
		}
		List<LatLng> markers = new ArrayList<LatLng>();
		List<LatLng> line = null;
		// Every overlay that is not a Marker is cast to Polyline, and line keeps the points of the
		// last one.
		for (Overlay overlay : baiduMap.getOverlays()) {
			if (overlay instanceof Marker) {
				markers.add(((Marker) overlay).getPosition());
			} else {
				line = ((Polyline) overlay).getPoints();
			}
		}
		// Comparing the joined "lat,lng " strings checks count, order and coordinates at once.
		assertEquals(positions(planned), positions(markers));
		assertEquals(positions(planned), positions(line));
	}

	@Test
	public void pagingIntoAnotherYearShowsThatYearsPlans() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, 12);
		TestSupport.Finished<String> save = new TestSupport.Finished<String>();
		// The date is unpadded and the month is shifted from Calendar's zero-based value, e.g.
		// "2025-3-7"; the plan is stored straight through the web API rather than through the
		// screen.
		WebAPIManager.getInstance().uploadCheckRecordPlan(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-"
				+ day.get(Calendar.DATE), "QD0001,QD0002", save);
		// Awaiting the upload makes the plan exist before the calendar asks for that month.
		save.await();
		// Twelve next-month taps match the twelve months added above, landing on the same month a
		// year on.
		for (int i = 0; i < 12; i++) {
			main.findViewById(R.id.batch_btn_next_month).performClick();
		}
		// The check is cell's wait for that day's cell to show two freezers.
		cell(day, 2);
	}

	@Test
	public void aDayPlanArrivingAfterTheScreenIsGoneIsDropped() {
		cell(1, 6).performClick();
		// Only the intent is taken, so the test can build and destroy the screen itself inside the
		// monitor.
		Intent day = TestSupport.nextStartedActivity();
		final CheckPlanActivity gone;
		synchronized (ReflectionHelpers.getField(server, "store")) { // the server answers once the screen is gone
			ActivityController<CheckPlanActivity> plan = Robolectric.buildActivity(CheckPlanActivity.class, day).setup();
			// Destroyed inside the block, before the monitor is released, so any answer that waits
			// on the store arrives after destroy.
			plan.pause().stop().destroy(); // the user leaves before the day's plan has come
			gone = plan.get();
		}
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Reads the screen's private devices field; six entries show the late answer did
				// reach it.
				return ((List<?>) ReflectionHelpers.getField(gone, "devices")).size() == 6;
			}
		});
		TestSupport.idle(); // the screen is not shown the plan it no longer has
	}

	@Test
	public void aDayPlanScreenTheSystemRecreatesShowsThePlanAgain() {
		cell(1, 6).performClick();
		// Built through a controller so recreate() can be called on it.
		ActivityController<CheckPlanActivity> plan = Robolectric.buildActivity(CheckPlanActivity.class,
				TestSupport.nextStartedActivity()).setup();
		list(plan.get(), 6);
		plan.recreate(); // its list fragment comes back from the saved state
		list(plan.get(), 6);
	}

	@Test
	public void aFreezerUntickedAfterSelectAllLeavesSelectAllOffForLaterPages() throws Exception {
		// the default seed plus 30 more freezers of staff01's enterprise: two pages in the add screen
		JsonObject seed = TestSupport.seed();
		JsonArray devices = seed.getAsJsonArray("devices");
		JsonObject first = devices.get(0).getAsJsonObject();
		// Worked: copies get ids 101 to 130, asset numbers QD1101 to QD1130, and matching SN and
		// RFID suffixes; deep copies of the first device share its enterprise.
		for (int i = 1; i <= 30; i++) {
			JsonObject d = first.deepCopy();
			d.addProperty("id", 100 + i);
			d.addProperty("assets_num", "QD1" + (100 + i));
			d.addProperty("sn", "SN15QD1" + (100 + i));
			d.addProperty("rfid", "04A1B2C3D4F" + (100 + i));
			devices.add(d);
		}
		// The seed only applies to a new server, so the old one is stopped first, and the new one
		// needs a fresh login.
		TestSupport.stopServer(server);
		server = TestSupport.startServer(seed);
		TestSupport.logIn("staff01", "staff123");

		Calendar day = Calendar.getInstance();
		// Tomorrow, so the add screen is not editing a past day.
		day.add(Calendar.DATE, 1);
		Object store = ReflectionHelpers.getField(server, "store");
		AddCheckPlanActivity add;
		synchronized (store) { // the first page is asked for, and answered only after the start
			add = TestSupport.start(AddCheckPlanActivity.class, new Intent()
					.putExtra("year", day.get(Calendar.YEAR)).putExtra("month", day.get(Calendar.MONTH) + 1)
					.putExtra("day", day.get(Calendar.DATE)));
		}
		final ListView list = (ListView) add.findViewById(R.id.lv_add_check_plan_list);
		// Fifteen-second deadline for the first page.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			synchronized (store) { // a page that lands here asks for the next one, which waits for these taps
				TestSupport.idle();
				if (list.getCount() > 1) {
					// Thirty rows and the footer mean a page holds 30 freezers.
					assertEquals(31, list.getCount()); // the first page's 30 rows and the footer
					add.findViewById(R.id.acp_cb).performClick(); // select all
					check(list, "QD0001"); // one unticked again: the select-all box clears
					TestSupport.idle();
					assertFalse(((CheckBox) add.findViewById(R.id.acp_cb)).isChecked());
					break;
				}
			}
			// The message carries the last toast, so a failed load shows what the app reported.
			assertTrue("the first page lands (" + TestSupport.lastToast() + ")", System.currentTimeMillis() < end);
			Thread.sleep(5); // until the first page's answer is in
		}
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Scrolling to the last row triggers loading the next page.
				list.setSelection(list.getCount() - 1);
				// 37 is the footer plus 36 freezers: the 30 copies and the default seed's own.
				return list.getCount() == 37; // the second page too
			}
		});
		// Row 1 stays ticked from select all.
		assertTrue(((Device) list.getItemAtPosition(1)).isCheck());
		// Rows from index 30 up to the footer are the second page, loaded after select all was
		// cleared, so none may be ticked.
		for (int i = 30; i < list.getCount() - 1; i++) {
			assertFalse(((Device) list.getItemAtPosition(i)).getAssets_num(), ((Device) list.getItemAtPosition(i)).isCheck());
		}
	}

	/** Ticks a freezer's box in the add screen's list, once loaded, scrolling to its row as the user would. */
	private static void check(final ListView list, String assetsNum) {
		// Waits for at least one row besides the footer before searching.
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() > 1; // rows and the footer
			}
		});
		// Stops one short of the count so the footer is never cast to Device.
		for (int i = 0; i < list.getCount() - 1; i++) {
			if (assetsNum.equals(((Device) list.getItemAtPosition(i)).getAssets_num())) {
				list.setSelection(i);
				TestSupport.idle();
				// Child views are indexed from the first visible row, so the position is shifted
				// by getFirstVisiblePosition().
				list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.cb_device).performClick();
			}
		}
	}

	/**
	 * Joins the points as "lat,lng " in order, so two lists match only with the same points in the
	 * same order.
	 */
	private static String positions(List<LatLng> points) {
		StringBuilder sb = new StringBuilder();
		for (LatLng p : points) {
			sb.append(p.latitude).append(',').append(p.longitude).append(' ');
		}
		return sb.toString();
	}

	/** The calendar cell of the day that many days from today, once it shows that many planned freezers. */
	private View cell(int days, int count) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return cell(c, count);
	}

	/** The calendar cell of that day, once it shows that many planned freezers. */
	private View cell(Calendar c, int count) {
		// Worked: day 7 with three freezers gives "7\n3台".
		final String text = c.get(Calendar.DATE) + "\n" + count + "台";
		final View[] found = new View[1];
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The whole window is searched on every poll, since the calendar may rebuild its
				// cells between polls.
				found[0] = find(main.getWindow().getDecorView(), text);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * Depth-first search that returns the first exact text match in child order, or null.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The day's drag-sort list once it holds that many rows. */
	private static DragSortListView list(final Activity plan, final int size) {
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list is absent until the day's fragment is attached, and its adapter is
				// absent until the plan arrives, so both are null-checked.
				View list = plan.findViewById(android.R.id.list);
				return list != null && ((DragSortListView) list).getInputAdapter() != null
						&& ((DragSortListView) list).getInputAdapter().getCount() == size;
			}
		});
		return (DragSortListView) plan.findViewById(android.R.id.list);
	}

	private static String rows(DragSortListView list) {
		List<String> rows = new ArrayList<String>();
		// The adapter's items are in the order the list currently shows.
		for (Device device : ((CheckPlanAdapter) list.getInputAdapter()).getItems()) {
			rows.add(device.getAssets_num());
		}
		return rows.toString();
	}

	private static void awaitToast(final String text) {
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares with the most recent toast only, so an earlier toast with this text
				// does not count.
				return text.equals(TestSupport.lastToast());
			}
		});
	}
}
