package com.velrotro.haierfreezer.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.check.CheckSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.activity.user.LoginActivity;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.manager.ImageLoadManager;
import com.velrotro.haierfreezer.ui.adapter.CheckRecordAdapter;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The check tab lists the user's check records from the server, newest first, 30 a page, with their pictures. */
@RunWith(RobolectricTestRunner.class)
public class CheckRecordsJobTest {

	private BackendServer server;

	/** The default seed plus 32 older checks of QD0003 by staff01 (35 of staff01's in all). */
	@Before
	public void setUp() throws Exception {
		JsonObject seed = TestSupport.seed();
		JsonArray records = seed.getAsJsonArray("check_records");
		for (int day = 3; day < 35; day++) {
			JsonObject r = new JsonObject();
			r.addProperty("user", "staff01");
			r.addProperty("device", "QD0003");
			r.addProperty("day", -day);
			r.addProperty("time", "08:00");
			r.addProperty("remark", "");
			records.add(r);
		}
		server = TestSupport.startServer(seed);
	}

	@After
	public void tearDown() {
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void theRecordTabListsTheUsersChecksThirtyAPage() {
		MainActivity main = CheckSupport.openCheckTab("staff01", "staff123");
		main.findViewById(R.id.rb_checkrecord_tab).performClick();
		final CheckRecordAdapter records = CheckSupport.records(main);
		// under this host the list may ask for the next page by itself as soon as the first is in
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return records.getCount() >= 30;
			}
		});
		assertEquals("QD0007", ((CheckRecord) records.getItem(0)).getAssets_num());
		assertEquals("QD0001", ((CheckRecord) records.getItem(1)).getAssets_num());
		assertEquals("QD0002", ((CheckRecord) records.getItem(2)).getAssets_num());

		// scrolled to its end, the list asks for the next page, then finds it was the last
		ListView list = (ListView) main.findViewById(R.id.lv_check_record_list);
		list.setSelection(records.getCount());
		waitForCount(records, 35);
		final View lastPage = list.findViewById(R.id.tv_last_page);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lastPage.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(main.getString(R.string.last_page), ((TextView) lastPage).getText().toString());
		assertEquals(35, records.getCount());
	}

	@Test
	public void aPictureWhoseScreenClosedWhileItLoadedStillShowsOnTheNextScreen() {
		String url = server.baseUrl().replace("/v1", "/pictures/logo_1.png");
		LoginActivity closed = TestSupport.start(LoginActivity.class, new Intent());
		closed.finish(); // the screen goes while its picture is on the way
		ImageLoadManager.getInstance().load(closed, url, new ImageView(closed));
		LoginActivity next = TestSupport.start(LoginActivity.class, new Intent());
		final ImageView shown = new ImageView(next);
		ImageLoadManager.getInstance().load(next, url, shown);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.getDrawable() != null;
			}
		});
	}

	private static void waitForCount(final CheckRecordAdapter records, final int count) {
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return records.getCount() == count;
			}
		});
	}
}
