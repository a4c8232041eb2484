/*
 * Tests registration against a local backend. askCode opens the register screen from the login
 * form, types a mobile and waits for the code-sent toast; register fills the password twice and a
 * code, then submits. A right code logs the new mobile in and opens the menu with the same two
 * labels as the seeded guest, and it finishes both the register and login screens. A wrong code
 * gets the server's refusal, and a mobile not starting with 1 is refused by the screen.
 */
package com.velrotro.haierfreezer.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velrotro.haierfreezer.MyApplication;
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

import java.util.Arrays;

import backend.BackendServer;

/** Register a new mobile with the SMS code the server sends. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	private BackendServer server;
	/**
	 * Kept so the first test can check that the login form underneath is finished.
	 */
	private LoginActivity login;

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

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The register screen, opened from the login form, with a code asked for the mobile. */
	private RegisterActivity askCode(String mobile) {
		login = TestSupport.start(LoginActivity.class, new Intent());
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity register = TestSupport.startNext(RegisterActivity.class);
		type(register, R.id.et_mobile, mobile);
		register.findViewById(R.id.btn_resend).performClick();
		// The code request is asynchronous, so the test polls for the code-sent toast.
		TestSupport.waitUntil(() -> register.getString(R.string.tips_sended_verifycode).equals(TestSupport.lastToast()));
		return register;
	}

	private static void register(RegisterActivity register, String code) {
		type(register, R.id.et_password, "newpw123");
		type(register, R.id.et_pwd_again, "newpw123");
		type(register, R.id.et_verifycode, code);
		register.findViewById(R.id.btn_register).performClick();
	}

	@Test
	public void aNewMobileRegistersWithTheSmsCodeAndOpensTheMenu() {
		RegisterActivity register = askCode("13912340001");
		// The server's record of the code just sent to this mobile.
		String code = server.lastVerifyCode("13912340001");
		assertNotNull(code);
		register(register, code);
		MenuActivity menu = TestSupport.startNext(MenuActivity.class);
		assertEquals("13912340001", MyApplication.getInstance().getCurrentUser().getUsername());
		assertEquals(Arrays.asList("设备列表", "巡检签到"), LoginJobTest.menus(menu));
		assertTrue(register.isFinishing());
		assertTrue("the login form underneath is closed", login.isFinishing());
	}

	@Test
	public void aWrongCodeShowsTheServersMessageAndAMobileNotStartingWith1IsRefused() {
		RegisterActivity register = askCode("13912340002");
		String code = server.lastVerifyCode("13912340002");
		// Picks a code that is sure to differ from the real one: 000000, or 000001 when the real
		// code is 000000.
		register(register, code.equals("000000") ? "000001" : "000000");
		TestSupport.waitUntil(() -> "验证码错误或已过期".equals(TestSupport.lastToast()));
		assertNull(TestSupport.nextStartedActivity());

		// The number keeps 11 digits but starts with 2, and the screen refuses it, so the toast is
		// checked at once.
		type(register, R.id.et_mobile, "23912340002");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.tips_mobile_format), TestSupport.lastToast());
		// No screen starts after either refusal.
		assertNull(TestSupport.nextStartedActivity());
	}
}
