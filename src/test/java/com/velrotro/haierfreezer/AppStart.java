package com.velrotro.haierfreezer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The start (README): the replacement server on a free loopback port, then the app in its host:
 * Robolectric creates MyApplication and the launcher activity from the manifest, the splash runs,
 * and the screen it opens is started and printed. Not a test: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer server = TestSupport.startServer();
		System.out.println("replacement server: " + server.baseUrl());
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Robolectric.buildActivity(launcher, launch).setup();
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Intent next = TestSupport.nextStartedActivity();
			Activity screen = TestSupport.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			System.out.println("screen: " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView(), "");
		} finally {
			TestSupport.stopServer(server);
		}
	}

	/** Prints the visible views that have an id or a text, indented by depth. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = view.getClass().getSimpleName();
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			line += " (" + ((TextView) view).getHint() + ")";
		}
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			line += " pages: " + ((ViewPager) view).getAdapter().getCount();
		}
		if (line.contains("#") || line.contains("\"") || line.contains("(")) {
			System.out.println(indent + line);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
