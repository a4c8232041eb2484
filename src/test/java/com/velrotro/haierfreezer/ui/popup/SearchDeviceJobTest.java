package com.velrotro.haierfreezer.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.ui.fragment.DeviceListJobTest;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The header search with district, temperature range and status filters lists what the server finds, once a search. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceJobTest {

	private BackendServer server;
	private View pop;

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

	/** Logs staff01 in and opens "device search": the list with the search open. */
	private MainActivity open() {
		MenuActivity menu = TestSupport.logIn("staff01", "staff123");
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		MainActivity main = TestSupport.startNext(MainActivity.class);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		pop = window.getContentView();
		return main;
	}

	@Test
	public void filtersNarrowTheServersFreezersAndNoMatchShowsTheEmptyView() {
		MainActivity main = open();

		choose(R.id.rb_local, R.id.lv_local_list, "市南区"); // districts of the city the fix lies in
		choose(R.id.rb_temperature, 0, null);
		choose(R.id.rb_lower_limit, R.id.lv_temperature_list, "-20");
		choose(R.id.rb_upper_limit, R.id.lv_temperature_list, "-15");
		assertEquals(Arrays.asList("QD0001", "QD0007"), search(main, "")); // QD0002 (-2℃) is out of range

		choose(R.id.rb_local, R.id.lv_local_list, main.getString(R.string.unlimit));
		choose(R.id.rb_temperature, 0, null);
		choose(R.id.rb_lower_limit, R.id.lv_temperature_list, main.getString(R.string.unlimit));
		choose(R.id.rb_upper_limit, R.id.lv_temperature_list, main.getString(R.string.unlimit));
		choose(R.id.rb_status, R.id.lv_status_list, main.getString(R.string.alarm));
		assertEquals(Arrays.asList("QD0002", "QD0003", "QD0006"), search(main, ""));
		assertEquals(Collections.<String>emptyList(), search(main, "QD0001")); // QD0001 is normal
		assertEquals(View.VISIBLE, pop.findViewById(R.id.rl_search_result_null).getVisibility());
	}

	@Test
	public void enterSearchesOnceAndAPageOfAnEarlierSearchStaysOutOfTheNewOne() {
		MainActivity main = open();
		EditText keyword = (EditText) main.findViewById(R.id.et_header_search);
		synchronized (ReflectionHelpers.getField(server, "store")) { // the server answers once both searches are asked
			keyword.setText("QD0001");
			keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			TestSupport.idle();
			keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			TestSupport.idle();
			assertEquals("one press, one page asked for", 1, ShadowLog.getLogsForTag("SearchDevice-----------").size());
			keyword.setText("QD0002");
			main.findViewById(R.id.btn_header_search).performClick();
			TestSupport.idle();
		}
		assertEquals(Arrays.asList("QD0002"), rows());
	}

	/** Taps a filter button and then, when given, the row with that label in the list it opens. */
	private void choose(int buttonId, int listId, String label) {
		pop.findViewById(buttonId).performClick();
		if (label == null) {
			return;
		}
		ListView list = (ListView) pop.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			if (label.equals(list.getItemAtPosition(i).toString())) {
				list.setSelection(i); // the user scrolls to the row
				TestSupport.idle();
				list.getChildAt(i - list.getFirstVisiblePosition()).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Types the keyword into the header, taps search and returns the rows found. */
	private List<String> search(MainActivity main, String keyword) {
		((EditText) main.findViewById(R.id.et_header_search)).setText(keyword);
		main.findViewById(R.id.btn_header_search).performClick();
		return rows();
	}

	/** The rows found, once the list has reached its last page. */
	private List<String> rows() {
		final ListView found = (ListView) pop.findViewById(R.id.lv_device_list);
		final TextView lastPage = (TextView) found.findViewById(R.id.tv_last_page);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found.setSelection(found.getCount() - 1);
				return lastPage.getVisibility() == View.VISIBLE;
			}
		});
		return DeviceListJobTest.rows(found);
	}
}
