package com.velrotro.haierfreezer.ui.popup;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.ui.adapter.CheckRecordAdapter;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The check tab's header search finds check records by keyword and by day, last 7 days or all. */
@RunWith(RobolectricTestRunner.class)
public class SearchCheckJobTest {

	private BackendServer server;
	private MainActivity main;
	private View pop;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void searchesByKeywordDayWeekAndAll() {
		MenuActivity menu = TestSupport.logIn("staff01", "staff123");
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Menu) grid.getAdapter().getItem(i)).getId() == R.string.menu_check_sign) {
				grid.performItemClick(null, i, i);
			}
		}
		main = TestSupport.startNext(MainActivity.class);
		main.findViewById(R.id.btn_header_search).performClick();
		pop = ((MainHeader) main.getSupportFragmentManager().findFragmentById(R.id.rl_header)).getSearchPop()
				.getContentView();

		// all dates (the default), by keyword
		assertEquals("[QD0007, QD0001, QD0002]", search("QD00").toString());
		assertEquals("[QD0001]", search("qd0001").toString());
		// one day: today, then days picked two and three days back
		pop.findViewById(R.id.rb_day).performClick();
		assertEquals("[QD0007]", search("").toString());
		pickDay(-2);
		assertEquals("[QD0002]", search("").toString());
		pickDay(-3);
		assertEquals("[]", search("").toString());
		assertEquals(View.VISIBLE, pop.findViewById(R.id.rl_search_result_null).getVisibility());
		// the last 7 days
		pop.findViewById(R.id.rb_week).performClick();
		assertEquals("[QD0007, QD0001, QD0002]", search("").toString());
		// a new search while the last one's page is on its way shows its own records only
		synchronized (ReflectionHelpers.getField(server, "store")) { // the server answers once both are asked
			ask("QD0001");
			TestSupport.idle();
			ask("QD0002");
			TestSupport.idle();
		}
		assertEquals("[QD0002]", shown().toString());
	}

	/** Picks a day, counted from today, in the day button's date picker. */
	private void pickDay(int days) {
		pop.findViewById(R.id.btn_date).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		ShadowDialog.getLatestDialog().dismiss();
		TestSupport.idle();
	}

	/** Types the keyword into the header, presses search and returns the asset numbers the list shows. */
	private List<String> search(String keyword) {
		ask(keyword);
		return shown();
	}

	private void ask(String keyword) {
		((EditText) main.findViewById(R.id.et_header_search)).setText(keyword);
		main.findViewById(R.id.btn_header_search).performClick();
	}

	/** The asset numbers the list shows once it has reached its last page. */
	private List<String> shown() {
		final ListView list = (ListView) pop.findViewById(R.id.lv_check_record_list);
		final View lastPage = list.findViewById(R.id.tv_last_page);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lastPage.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, list.getVisibility());
		List<String> shown = new ArrayList<String>();
		CheckRecordAdapter adapter = (CheckRecordAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (Object item : adapter.getItems()) {
			shown.add(((CheckRecord) item).getAssets_num());
		}
		return shown;
	}
}
