/*
 * Tests the forgotten-password path against a local backend. The login screen opens the forget
 * screen, a mobile number asks for a code, and the reset screen takes the code the server recorded
 * along with a new password. On success both the reset and forget screens finish. The old password
 * then gets the server's refusal, and logIn with the new one must succeed.
 */
package com.velrotro.haierfreezer.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.web.WebAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A forgotten password reset by SMS code; the new password logs in, the old one no longer. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetJobTest {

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

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void aPasswordResetBySmsCodeReplacesTheOldPassword() {
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		login.findViewById(R.id.btn_forget_pwd).performClick();
		ForgetPwdActivity forget = TestSupport.startNext(ForgetPwdActivity.class);
		type(forget, R.id.et_mobile, "13800000003");
		// The send click starts ResetPwdActivity directly, and startNext takes it.
		forget.findViewById(R.id.btn_send).performClick();
		ResetPwdActivity reset = TestSupport.startNext(ResetPwdActivity.class);
		// lastVerifyCode reads the code the server holds for that mobile, so no real SMS is
		// needed.
		type(reset, R.id.et_verifycode, server.lastVerifyCode("13800000003"));
		type(reset, R.id.et_new_pwd, "guest456");
		type(reset, R.id.et_new_pwd_again, "guest456");
		reset.findViewById(R.id.btn_ok).performClick();
		// The reset answer is asynchronous, so the test polls until the screen finishes.
		TestSupport.waitUntil(() -> reset.isFinishing());
		assertEquals(reset.getString(R.string.operation_success), TestSupport.lastToast());
		// Success closes the forget screen as well.
		assertTrue(forget.isFinishing());

		type(login, R.id.et_loginname, "guest01");
		type(login, R.id.et_password, "guest123");
		login.findViewById(R.id.btn_login).performClick();
		// The old password is now refused, and no screen starts.
		TestSupport.waitUntil(() -> "用户名或密码错误".equals(TestSupport.lastToast()));
		assertNull(TestSupport.nextStartedActivity());
		TestSupport.logIn("guest01", "guest456");
	}
}
