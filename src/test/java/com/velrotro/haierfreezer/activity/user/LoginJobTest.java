/*
 * Tests login against a local backend. The first test logs a seeded guest in and compares the menu
 * grid's labels with the user's permissions. It checks that the stored user carries the same token
 * and two permissions. It then copies a restart by finishing every screen and clearing the
 * in-memory user and token: opening the login screen again must go straight to the menu from what
 * was stored. The second test checks the server's refusal of a wrong password and the screen's own
 * refusal of a short name; neither starts a screen.
 */
package com.velrotro.haierfreezer.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.db.pojo.User;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** Manual login into the permitted menus, its refusals, and auto login on the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Finishes screens left by an earlier test so they take no part here.
		MyActivityManager.getInstance().finishAll();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		// The current user and the token live in singletons that outlive the test, so both are
		// reset.
		MyApplication.getInstance().setCurrentUser(null);
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.stopServer(server);
	}

	/**
	 * Maps each grid item's id, a string resource, to its label in grid order; RegisterJobTest
	 * uses it too.
	 */
	public static List<String> menus(MenuActivity menu) {
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(menu.getString(((Menu) grid.getAdapter().getItem(i)).getId()));
		}
		return names;
	}

	@Test
	public void aSeededUserLogsInToHisMenusAndIsLoggedInAutomaticallyOnTheNextStart() {
		MenuActivity menu = TestSupport.logIn("guest01", "guest123");
		assertEquals(Arrays.asList("设备列表", "巡检签到"), menus(menu)); // permissions 1 and 7
		User user = MyApplication.getInstance().getCurrentUser();
		assertEquals("guest01", user.getUsername());
		// Reads the user back from the database by id.
		User stored = MyApplication.getInstance().getDbHelper().getUser(user.getId());
		assertEquals(user.getToken(), stored.getToken());
		assertEquals(2, stored.getPermissionList().size());

		// the next start: a new process knows only what was stored
		MyActivityManager.getInstance().finishAll();
		MyApplication.getInstance().setCurrentUser(null);
		WebAPIManager.getInstance().setAccessToken("");
		// Only the database still knows the user, so reaching MenuActivity shows that auto login
		// read it from there.
		TestSupport.start(LoginActivity.class, new Intent());
		menu = TestSupport.startNext(MenuActivity.class);
		assertEquals(Arrays.asList("设备列表", "巡检签到"), menus(menu));
		assertEquals(user.getToken(), MyApplication.getInstance().getCurrentUser().getToken());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAShortNameIsRefusedByTheScreen() {
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_loginname)).setText("staff01");
		((EditText) login.findViewById(R.id.et_password)).setText("wrong123");
		login.findViewById(R.id.btn_login).performClick();
		// The server's message arrives asynchronously, so the test polls the toast.
		TestSupport.waitUntil(() -> "用户名或密码错误".equals(TestSupport.lastToast()));
		assertNull(TestSupport.nextStartedActivity());

		((EditText) login.findViewById(R.id.et_loginname)).setText("staf");
		((EditText) login.findViewById(R.id.et_password)).setText("staff123");
		// The four-letter name is refused by the screen itself, so the toast is checked at once
		// without waiting.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.tips_loginid_too_short), TestSupport.lastToast());
		assertNull(TestSupport.nextStartedActivity());
		// The login screen stays open after each refusal.
		assertFalse(login.isFinishing());
	}
}
