/*
 * Drives the statistics screen end to end against a local backend. Each test logs in through
 * DeviceInfoJobTest's helpers, opens a freezer's row popup, taps its statistics button and takes
 * the DeviceStatisticsActivity that tap started. Charts are looked up by their point count, not by
 * child index, so the lookup does not depend on which pager child holds which page. After a swipe,
 * the test checks that the power tab keeps the current page and date label. It then checks that a
 * freezer without records yields one toast per tab and the record-null label.
 */
package com.velrotro.haierfreezer.activity.device;

import static com.velrotro.haierfreezer.activity.device.DeviceInfoJobTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.ui.view.LineChart;
import com.velrotro.haierfreezer.ui.view.LineChartAdapter;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The last 48 hours of temperature and power by hour on two tabs; a freezer without records gets the notice. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatisticsJobTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server instance, which tearDown stops.
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		// WebAPIManager is a process-wide singleton, so the token is cleared to keep the next test
		// from reusing this session.
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.stopServer(server);
	}

	/**
	 * openRow leaves the screen whose popup holds the statistics button; the helper returns
	 * whichever DeviceStatisticsActivity that click started.
	 */
	private static DeviceStatisticsActivity open(MainActivity main, String assetsNum) {
		popup(DeviceInfoJobTest.openRow(main, assetsNum), R.id.btn_device_statistics).performClick();
		return TestSupport.startNext(DeviceStatisticsActivity.class);
	}

	/** The pager's chart with this many hours. */
	private static LineChartAdapter chart(ViewPager pager, int hours) {
		// Scans only the pager's current children and returns null when no adapter has exactly
		// that many points, which the caller checks with assertNotNull.
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The cast assumes every pager child is a LineChart.
			LineChartAdapter adapter = ((LineChart) pager.getChildAt(i)).getAdapter();
			if (adapter.size() == hours) {
				return adapter;
			}
		}
		return null;
	}

	@Test
	public void hourlyRecordsOnBothTabsAndTheNoticeWithoutRecords() {
		MainActivity main = DeviceInfoJobTest.openList("admin01", "admin123");
		DeviceStatisticsActivity stats = open(main, "QD0002");
		final ViewPager pager = (ViewPager) stats.findViewById(R.id.view_pager);
		// The records load asynchronously and the adapter is set only when they arrive, so the
		// pager is polled until it has one.
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		TextView date = (TextView) stats.findViewById(R.id.tv_date);
		// 48 hours on two pages: 24 hours and the next 3 as overlap, then the last 24
		assertEquals(2, pager.getAdapter().getCount());
		LineChartAdapter first = chart(pager, 27);
		assertNotNull(chart(pager, 24));
		for (int i = 0; i < first.size(); i++) {
			// Points at odd indexes must carry an on-the-hour label ending in ":00"; labels at
			// even indexes are not checked.
			assertTrue(i % 2 == 0 || first.getX(i).endsWith(":00"));
			// Every temperature on the first page must lie between -4 and 0 inclusive.
			assertTrue(first.getY(i) >= -4 && first.getY(i) <= 0);
		}
		String firstDays = date.getText().toString();
		// a swipe to the second page, then the power tab keeps that page and its dates
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth());
		pager.endFakeDrag();
		TestSupport.idle();
		String lastDays = date.getText().toString();
		assertNotEquals(firstDays, lastDays);
		// The second page must end today: its date text ends with the current date formatted by
		// the app's date_format_yMd pattern.
		assertTrue(lastDays.endsWith(new SimpleDateFormat(stats.getString(R.string.date_format_yMd)).format(new Date())));
		stats.findViewById(R.id.rb_power_tab).performClick();
		// Switching tabs must not send the pager back to page 0.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(lastDays, date.getText().toString());
		// On the 24-point power chart, the first value is 1.
		assertEquals(Integer.valueOf(1), chart(pager, 24).getY(0));

		// BJ0004 has reported nothing for days
		stats.onBackPressed();
		// The temperature notice is awaited because the load is asynchronous; the power notice is
		// asserted straight after the tab click, with no wait.
		final DeviceStatisticsActivity silent = open(main, "BJ0004");
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return silent.getString(R.string.temperature_record_null).equals(TestSupport.lastToast());
			}
		});
		silent.findViewById(R.id.rb_power_tab).performClick();
		assertEquals(silent.getString(R.string.power_record_null), TestSupport.lastToast());
		assertEquals(silent.getString(R.string.record_null), ((TextView) silent.findViewById(R.id.tv_date)).getText().toString());
	}
}
