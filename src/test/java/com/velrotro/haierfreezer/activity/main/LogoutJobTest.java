/*
 * Checks both ways a session ends, using a local backend and the singletons MyApplication,
 * WebAPIManager and MyActivityManager. nextStart imitates a cold start by clearing the in-memory
 * user, the token and the tracked screens, then starting LoginActivity, so what follows depends
 * only on what the app stored. The first test logs out through the more-menu and asks the server's
 * /user endpoint with the old token to confirm a 401. The second restarts the server so the stored
 * token is unknown, and expects a ReloginDialog in each of two rounds.
 */
package com.velrotro.haierfreezer.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.user.LoginActivity;
import com.velrotro.haierfreezer.ui.dialog.ReloginDialog;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import backend.BackendServer;

/** Logging out from the more-menu, and the forced re-login when the server refuses the token. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		MyActivityManager.getInstance().finishAll();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		// The user and token live in application-wide singletons that outlive the test's
		// activities, so they are reset here.
		MyApplication.getInstance().setCurrentUser(null);
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.stopServer(server);
	}

	/** The next start: a new process knows only what the app stored. */
	static void nextStart() {
		MyActivityManager.getInstance().finishAll();
		MyApplication.getInstance().setCurrentUser(null);
		WebAPIManager.getInstance().setAccessToken("");
		// Callers then check whether LoginActivity started another screen on its own.
		TestSupport.start(LoginActivity.class, new Intent());
	}

	@Test
	public void logoutFromTheMoreMenuEndsTheSessionOnTheServer() throws Exception {
		MenuActivity menu = TestSupport.logIn("staff01", "staff123");
		String token = MyApplication.getInstance().getCurrentUser().getToken();
		MenuJobTest.chooseMore(menu, R.string.more_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout).performClick();
		TestSupport.startNext(LoginActivity.class);
		assertTrue(menu.isFinishing());
		assertNull(MyApplication.getInstance().getCurrentUser());
		// The body is read whole (the \A delimiter matches only the start of input), and code 401
		// shows that the server no longer accepts the old token.
		try (InputStream in = new URL(server.baseUrl() + "/user?token=" + token).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"code\":401"));
		}

		nextStart(); // no auto login after a logout
		assertNull(TestSupport.nextStartedActivity());
	}

	@Test
	public void everyCallRefusedForAnUnknownTokenAsksToLogInAgain() throws Exception {
		// getLatestDialog still returns the first round's dialog, so the second round waits for a
		// different ReloginDialog.
		Dialog previous = null;
		for (int i = 0; i < 2; i++) {
			TestSupport.logIn("staff01", "staff123");
			TestSupport.stopServer(server); // the server restarts and forgets every session
			server = TestSupport.startServer();
			nextStart(); // auto login with the stored token; the menu asks for the unread count
			TestSupport.startNext(MenuActivity.class);
			final Dialog last = previous;
			TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != last
					&& ShadowDialog.getLatestDialog() instanceof ReloginDialog);
			Dialog relogin = ShadowDialog.getLatestDialog();
			assertTrue(relogin.isShowing());
			assertNull(MyApplication.getInstance().getCurrentUser());
			// The refusal leaves the "logout" flag true in the "setting" store.
			assertTrue(FileUtil.getBoolean("setting", "logout"));
			relogin.findViewById(R.id.btn_relogin).performClick();
			// Tapping relogin must start LoginActivity.
			assertEquals(LoginActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
			previous = relogin;
		}
	}
}
