/*
 * Drives the main menu grid and its settings against a local backend after logging in as staff01.
 * chooseMore is the shared route into the header's more-menu popup, and other job tests use it
 * too; it finds the entry by its displayed text and clicks the view the adapter builds for it. The
 * first test taps every grid cell in order and records the started activity's short class name,
 * plus the text of the intent's menu_id string resource when there is one. It then waits for the
 * notification badge to show the server's count. The second test switches the device-map menu off
 * and checks that a recycled row and the rebuilt grid both reflect it.
 */
package com.velrotro.haierfreezer.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.more.MenuSettingActivity;
import com.velrotro.haierfreezer.activity.user.LoginJobTest;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.web.WebAPIManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The menu grid opens each menu's screen, menu setting turns menus off, and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		MyActivityManager.getInstance().finishAll();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		MyApplication.getInstance().setCurrentUser(null);
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.stopServer(server);
	}

	/** Taps the header's "more" button and the popup's entry with this text. */
	public static void chooseMore(FragmentActivity screen, int textId) {
		// The header is a fragment hosted in rl_header; its popup exists only after the right-hand
		// button is clicked.
		MainHeader header = (MainHeader) screen.getSupportFragmentManager().findFragmentById(R.id.rl_header);
		header.getView().findViewById(R.id.btn_header_right).performClick();
		ListView list = (ListView) header.getMoreMenuPop().getContentView().findViewById(R.id.lv_more_menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (screen.getString(textId).equals(list.getAdapter().getItem(i))) {
				// A fresh row is built with a null convertView and clicked directly, so the entry
				// fires through the row itself, not through the ListView's item click.
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		// No entry with that text fails the calling test.
		fail(screen.getString(textId) + " is not in the more-menu");
	}

	private static View cell(GridView grid, int textId) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Only cells currently laid out as grid children are searched.
			if (grid.getContext().getString(textId).equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_menu)).getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no menu " + grid.getContext().getString(textId));
	}

	@Test
	public void eachMenuOpensItsScreenAndTheBadgeShowsTheServersUnreadCount() {
		MenuActivity menu = TestSupport.logIn("staff01", "staff123");
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
			Intent next = TestSupport.nextStartedActivity();
			// menu_id 0 means the intent carries no menu id, so only the class name is recorded.
			int menuId = next.getIntExtra("menu_id", 0);
			// Everything up to the last dot is stripped, e.g. ".activity.main.MainActivity"
			// becomes "MainActivity".
			opened.add(next.getComponent().getShortClassName().replaceAll(".*\\.", "")
					+ (menuId == 0 ? "" : ":" + menu.getString(menuId)));
		}
		assertEquals(Arrays.asList("MainActivity:设备列表", "MainActivity:设备查询", "DeviceMapActivity",
				"MainActivity:设备信息修改", "NotificationActivity", "MainActivity:设备识别", "MainActivity:巡检签到",
				"MainActivity:设备出库", "MainActivity:设备入库"), opened);

		final TextView badge = (TextView) cell(grid, R.string.menu_notification).findViewById(R.id.tv_unread);
		// The unread count arrives asynchronously, and the badge stays hidden until then.
		TestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("6", badge.getText().toString()); // 3 alarms + 3 messages unread
	}

	@Test
	public void aMenuTurnedOffInMenuSettingLeavesTheGridAndARecycledRowKeepsItsFlag() {
		MenuActivity menu = TestSupport.logIn("staff01", "staff123");
		chooseMore(menu, R.string.more_menu_setting);
		MenuSettingActivity setting = TestSupport.startNext(MenuSettingActivity.class);
		ListView list = (ListView) setting.findViewById(R.id.lv_menu_setting);
		View mapRow = list.getChildAt(2);
		assertEquals(setting.getString(R.string.menu_device_map), ((TextView) mapRow.findViewById(R.id.tv_menu)).getText().toString());
		mapRow.findViewById(R.id.switch1).performClick(); // 设备地图 off
		// scrolling: the list hands the row of 设备列表 back to show 设备地图 in it
		View recycled = list.getAdapter().getView(2, list.getChildAt(0), list);
		assertEquals(false, ((CheckBox) recycled.findViewById(R.id.switch1)).isChecked());

		setting.finish(); // back to the menu
		// The grid is read after a pause and a resume, the lifecycle a return from the setting
		// screen goes through.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
		// Only 设备地图 is gone, and the other menus keep their order.
		assertEquals(Arrays.asList("设备列表", "设备查询", "设备信息修改", "消息通知", "设备识别", "巡检签到", "设备出库", "设备入库"),
				LoginJobTest.menus(menu));
	}
}
