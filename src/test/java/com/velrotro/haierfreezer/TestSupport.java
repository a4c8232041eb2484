package com.velrotro.haierfreezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.activity.user.LoginActivity;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * What the tests and the start share: the replacement server, waiting for the app's background
 * work, and the host's part (starting what the app asks Android to start).
 */
public final class TestSupport {

	/** The screens started as the host would, until the host destroys them. */
	private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

	private TestSupport() {
	}

	/** A fresh replacement server on a free loopback port, with the app pointed at it. */
	public static BackendServer startServer() throws Exception {
		BackendServer server = new BackendServer();
		server.start();
		System.setProperty("haierfreezer.base_url", server.baseUrl());
		return server;
	}

	/** The default seed, for a test to add to before startServer(seed). */
	public static JsonObject seed() throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_SEED)),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** A fresh replacement server on a free loopback port seeded with this data, with the app pointed at it. */
	public static BackendServer startServer(JsonObject seed) throws Exception {
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		BackendServer server = new BackendServer(0, file.toPath());
		server.start();
		System.setProperty("haierfreezer.base_url", server.baseUrl());
		return server;
	}

	/**
	 * Finishes every screen and destroys those the test started, as the host does once they are
	 * finished, so that their timers (the verify code countdown) post nothing into the next test.
	 */
	public static void closeScreens() {
		MyActivityManager.getInstance().finishAll();
		for (int i = STARTED.size() - 1; i >= 0; i--) {
			STARTED.remove(i).pause().stop().destroy();
		}
	}

	/**
	 * Stops the server, then lets the answers still on their way land on this test's main looper,
	 * so that none reaches the next test while Robolectric sets it up.
	 */
	public static void stopServer(BackendServer server) {
		System.clearProperty("haierfreezer.base_url");
		if (server != null) {
			server.stop();
		}
		try {
			for (int i = 0; i < 10; i++) {
				idle();
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (HTTP answers arrive there from other threads) until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the app asked Android for, or null. */
	public static Intent nextStartedActivity() {
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the app asks for an activity, checks its class, and starts it as the host would. */
	public static <T extends Activity> T startNext(final Class<T> type) {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = nextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return start(type, next[0]);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		STARTED.add(controller);
		idle();
		return controller.get();
	}

	/** Waits until the app asks for a service, checks its class, and creates and starts it as the host would. */
	public static <T extends Service> T startNextService(Class<T> type) {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				return next[0] != null;
			}
		});
		assertNotNull("service " + type.getSimpleName() + " resolves", RuntimeEnvironment.getApplication()
				.getPackageManager().resolveService(next[0], 0));
		return Robolectric.buildService(type, next[0]).create().startCommand(0, 1).get();
	}

	/** Logs a seeded user in through the login screen and opens the menu that login asks for. */
	public static MenuActivity logIn(String username, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_loginname)).setText(username);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return startNext(MenuActivity.class);
	}

	/** A request's handler that a test waits on: await() runs the main looper until its onFinish has run. */
	public static class Finished<T> extends WebResponseHandler<T> {
		private volatile boolean finished;

		public Finished() {
			super("test");
		}

		@Override
		public void onFinish() {
			finished = true;
		}

		public void await() {
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return finished;
				}
			});
		}
	}

	/** The last toast's text, or null. */
	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a screen shows: every visible TextView (buttons and inputs too), in view order. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 || !(tv instanceof EditText) ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
