/*
 * Exercises the launcher path with Robolectric. launch() resolves the package's launch intent,
 * asserts that it targets WelcomeActivity and builds that activity; the tests then advance the
 * main looper to fire the splash's delayed start. The first test expects a fresh app state to
 * reach GuideActivity and counts swipes until login starts. The second runs one launch to get past
 * the guide, checks that the splash holds for 2 s, and checks that a tag intent routed through
 * NfcActivity and WelcomeActivity reaches login at once with the tag code.
 * MyActivityManager.finishAll between steps clears the tracked screens.
 */
package com.velrotro.haierfreezer.activity.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.support.v4.view.ViewPager;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.check.NfcActivity;
import com.velrotro.haierfreezer.activity.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The launcher's splash routes to the guide (first launch) or to login; NFC starts skip the wait. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Screens a previous test left registered in the shared manager are finished before this
		// test starts its own.
		MyActivityManager.getInstance().finishAll();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	/** The launcher as the host starts it. */
	private static void launch() {
		// The intent comes from the package manager, as a home screen would get it, so the
		// manifest's launcher entry is checked too.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
	}

	/** The launcher, and the splash's 2 s. */
	private static void launchAndWait() {
		launch();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void firstLaunchShowsTheGuideAndSwipingPastItsLastPageOpensLogin() {
		launchAndWait();
		GuideActivity guide = TestSupport.startNext(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		int swipes = 0;
		Intent next = null;
		// The cap of 10 swipes ends the loop if login never starts.
		while (next == null && swipes < 10) { // the user swipes page by page, a finger moving a page's width
			pager.beginFakeDrag();
			// Ten moves of a tenth of the width each, rather than one jump of a full width.
			for (int i = 0; i < 10; i++) {
				pager.fakeDragBy(-pager.getWidth() / 10f);
			}
			pager.endFakeDrag();
			swipes++;
			next = TestSupport.nextStartedActivity();
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Four swipes: three move through pages 2 to 4, and the fourth goes past the last page.
		assertEquals("login comes with the swipe past the last of the 4 images", 4, swipes);
	}

	@Test
	public void laterLaunchesWaitForTheSplashAndAnNfcStartGoesOnAtOnce() {
		// This first launch reaches the guide, which is finished, so the following launch is a
		// later launch.
		launchAndWait();
		TestSupport.startNext(GuideActivity.class).finish();
		MyActivityManager.getInstance().finishAll();

		launch();
		// 1900 ms and then 100 ms more bracket the 2 s delay: nothing has started just before it,
		// and login starts right at it.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull("still on the splash", TestSupport.nextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		TestSupport.startNext(LoginActivity.class).finish();
		MyActivityManager.getInstance().finishAll();

		// a tag held to the phone while the app is not running
		Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
		tag.putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4, (byte) 0xe5, 0x01});
		Robolectric.buildActivity(NfcActivity.class, tag).setup();
		// NfcActivity hands off to the splash rather than starting login itself.
		Intent welcome = TestSupport.nextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		Intent login = TestSupport.nextStartedActivity(); // no 2 s wait
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The tag id reaches login as an uppercase hex string under "nfc_code".
		assertEquals("04A1B2C3D4E501", login.getStringExtra("nfc_code"));
	}
}
