/*
 * Tests the version screen, reached from the login screen's more menu, against a local backend.
 * The first test checks for an update and confirms the mobile-data prompt. It then acts as the
 * system download service: it reads the queued request, copies the server's APK to the request's
 * local file, marks the request successful and broadcasts completion. After that the app must
 * start the package installer on that file. A second check must reuse the stored file without a
 * new request. The second test restarts the backend with a seed whose version is 1.0.0 and expects
 * the already-newest toast.
 */
package com.velrotro.haierfreezer.activity.more;

import static com.velrotro.haierfreezer.TestSupport.idle;
import static com.velrotro.haierfreezer.TestSupport.lastToast;
import static com.velrotro.haierfreezer.TestSupport.nextStartedActivity;
import static com.velrotro.haierfreezer.TestSupport.screenText;
import static com.velrotro.haierfreezer.TestSupport.start;
import static com.velrotro.haierfreezer.TestSupport.startNext;
import static com.velrotro.haierfreezer.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The version check with the update's download and install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppVersionJobTest.DownloadHost.class)
public class AppVersionJobTest {

	/**
	 * Robolectric's download manager answers no local file name; the system's gives the file at the
	 * request's destination.
	 */
	@Implements(DownloadManager.class)
	public static class DownloadHost extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			return new CursorWrapper(super.query(query)) {
				@Override
				public String getString(int column) {
					return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME) ? Uri.parse(
							super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath() : super.getString(column);
				}
			};
		}
	}

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void aNewerVersionIsDownloadedStoredAndInstalled() throws Exception {
		// The screen shows the installed package's versionName with a "v " prefix.
		AppVersionActivity activity = openMore(R.string.more_version, AppVersionActivity.class);
		assertTrue(screenText(activity).contains(appVersion()));
		// check returns only once a showing dialog holds tv_content, so the dialog used is the
		// update dialog.
		Dialog update = check(activity);
		// The default seed offers 1.1.0.
		assertEquals("v 1.1.0", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
		update.findViewById(R.id.btn_update).performClick();
		// The host's network is mobile data, so the app asks first.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(activity.getString(R.string.tips_start_download), lastToast());

		// The host plays the download: fetch the server's file to the destination, then tell the app.
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// An unfiltered query returns every request; asserting moveToFirst makes the test stop
		// here if the update click queued none.
		Cursor row = dm.query(new DownloadManager.Query());
		assertTrue(row.moveToFirst());
		long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
		String url = row.getString(row.getColumnIndex(DownloadManager.COLUMN_URI));
		// The APK lives beside the API root: the /v1 segment of the base URL is replaced by
		// /apk/freezer-1.1.0.apk.
		assertEquals(server.baseUrl().replace("/v1", "/apk/freezer-1.1.0.apk"), url);
		// DownloadHost derives this file name from the request's destination URI.
		File apk = new File(row.getString(row.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
		// The destination folder may not exist yet. Files.copy without options throws if the
		// target file already exists.
		apk.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, apk.toPath());
		}
		// Marks the request successful before the broadcast, so any status query made after it
		// sees a finished download.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Addressed to the app's own package so the broadcast reaches its receiver.
		done.setPackage(app.getPackageName());
		done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		app.sendBroadcast(done);
		assertInstaller(apk);

		// The stored version, name and md5 let the next update use the file without downloading.
		check(activity).findViewById(R.id.btn_update).performClick();
		assertInstaller(apk);
		// Still one request: the second update used the stored file.
		assertEquals(1, shadowOf(dm).getRequestCount());
	}

	@Test
	public void theServersOwnVersionIsCurrent() throws Exception {
		// The shared server is replaced by one whose seed offers 1.0.0.
		TestSupport.stopServer(server);
		Path seed = Files.createTempFile("seed", ".json");
		seed.toFile().deleteOnExit();
		// Reads the default seed and swaps the exact text "version": "1.1.0"; the replacement
		// matches only that spacing.
		String text = new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_SEED)), StandardCharsets.UTF_8);
		Files.write(seed, text.replace("\"version\": \"1.1.0\"", "\"version\": \"1.0.0\"").getBytes(StandardCharsets.UTF_8));
		server = new BackendServer(0, seed);
		server.start();
		// Points the app at the new server's address before the screen opens.
		System.setProperty("haierfreezer.base_url", server.baseUrl());
		final AppVersionActivity activity = openMore(R.string.more_version, AppVersionActivity.class);
		activity.findViewById(R.id.btn_update).performClick();
		// The check answers asynchronously, so the test polls for the already-newest toast.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getString(R.string.tips_already_newest).equals(lastToast());
			}
		});
		// After a check, the screen no longer shows the never-checked text.
		assertFalse(screenText(activity).contains(activity.getString(R.string.never_check)));
	}

	/** Chooses an entry of the login screen's "more" menu and opens the screen it asks for. */
	private static <T extends Activity> T openMore(int entry, Class<T> type) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.btn_header_right).performClick();
		// Runs pending main-looper work so the popup exists before it is read.
		idle();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup rows = (ViewGroup) more.getContentView().findViewById(R.id.lv_more_menu);
		String text = login.getString(entry);
		// Walks the popup's laid-out rows and clicks each one whose tv text equals the requested
		// entry label.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (((TextView) row.findViewById(R.id.tv)).getText().toString().equals(text)) {
				row.performClick();
			}
		}
		return startNext(type);
	}

	private static String appVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Built the same way the screen shows it: "v " followed by the installed versionName.
		return "v " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	/** Asks the server for update info and returns the update dialog it brings up. */
	private static Dialog check(AppVersionActivity activity) {
		activity.findViewById(R.id.btn_update).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// A dialog counts only if it is showing and holds tv_content.
				return d != null && d.isShowing() && d.findViewById(R.id.tv_content) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void assertInstaller(File apk) {
		// The next started intent must be a VIEW with the APK MIME type whose data path is the
		// downloaded file.
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}
}
