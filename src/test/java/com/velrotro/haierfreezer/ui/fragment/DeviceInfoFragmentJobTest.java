/*
 * Logs a user in through open(), which sets NFC availability, waits out a queued
 * DeviceDownloadService, opens a menu from the grid, and finds the device-info tab in
 * MainActivity. Screens started from the tab go through over(), which pauses the tab, and back()
 * or waitFor(), which check that the screen is finishing and resume the tab, because the host does
 * neither by itself. Input arrives as mock NFC tags built by tag(), as QR and CODE_128 results
 * from ScanSupport, or as typed text. Results are read from the device-list adapter, the depot
 * counters, toasts and dialogs, started activities, and the database.
 */
package com.velrotro.haierfreezer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.device.DeviceBindActivity;
import com.velrotro.haierfreezer.activity.device.DeviceBindResultActivity;
import com.velrotro.haierfreezer.activity.device.DeviceBindVerifyActivity;
import com.velrotro.haierfreezer.activity.device.DeviceDepotActivity;
import com.velrotro.haierfreezer.activity.device.DeviceIdentifyActivity;
import com.velrotro.haierfreezer.activity.device.DeviceUpdateActivity;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.service.DeviceDownloadService;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.zxing.ScanSupport;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The device-info tab's update, identify, depot and bind menus, fed NFC tags, QR codes, barcodes and typed codes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoFragmentJobTest {

	/** A freezer's QR label: labelled lines, the asset number among them. */
	private static final String LABEL = "型号：SC-340W\n资产号：";

	/**
	 * A fresh server for each test, started in setUp and stopped in tearDown.
	 */
	private BackendServer server;
	/**
	 * Set by open(), so every test must call open() before any helper that reads main.
	 */
	private MainActivity main;
	/**
	 * Set by open(); it has to be found again after a tab switch.
	 */
	private View screen;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void updatesAScannedFreezerOnTheServerInTheListsAndInTheDatabase() throws Exception {
		// NFC is off, so the update menu falls back to the QR scanner.
		open("staff01", R.string.menu_device_update, false); // no NFC on this phone: the QR scanner opens
		ScanSupport.show(screen, LABEL + "QD0002", BarcodeFormat.QR_CODE);
		DeviceUpdateActivity update = over(DeviceUpdateActivity.class);
		// The values are in the same order as the fields below.
		String[] typed = { "东海路新超市", "东海西路", "王经理", "13911112222", "青岛新冷链", "05328600009" };
		int[] fields = { R.id.et_shop, R.id.et_detail_address, R.id.et_user, R.id.et_user_mobile, R.id.et_dealer, R.id.et_dealer_contact };
		for (int i = 0; i < fields.length; i++) {
			((EditText) update.findViewById(fields[i])).setText(typed[i]);
		}
		update.findViewById(R.id.btn_save).performClick();
		// With the first detail address, saving is refused with a toast and the screen stays open.
		assertEquals(update.getString(R.string.tips_address_too_short), TestSupport.lastToast());
		assertFalse(update.isFinishing());
		((EditText) update.findViewById(R.id.et_detail_address)).setText("东海西路35号");
		update.findViewById(R.id.btn_save).performClick();
		// The save is asynchronous, so the test waits for the screen to finish and then resumes
		// the tab.
		waitFor(update);

		// The updated freezer is expected second in the device list.
		Device listed = listed().get(1);
		Device stored = MyApplication.getInstance().getDbHelper().searchDevice("QD0002");
		// The list copy and the database copy are checked the same way.
		for (Device d : new Device[] { listed, stored }) {
			assertEquals("QD0002", d.getAssets_num());
			// The six fields are joined with spaces in the order they were typed, so one assertion
			// compares them all.
			assertEquals("东海路新超市 东海西路35号 王经理 13911112222 青岛新冷链 05328600009", d.getShop() + " "
					+ d.getAddress().getManual_address() + " " + d.getContact() + " " + d.getContact_mobile() + " "
					+ d.getDealer() + " " + d.getDealer_contact());
		}
		// the server keeps it: the freezer scanned again comes back with the new shop
		ScanSupport.show(screen, LABEL + "QD0002", BarcodeFormat.QR_CODE);
		// The scan result is fetched again from the server, which shows the saved shop.
		assertEquals("东海路新超市", text(over(DeviceUpdateActivity.class), R.id.et_shop));
	}

	@Test
	public void identifiesAKnownTagAndShowsTheFailureForAnUnknownOne() {
		// NFC is present and switched on, so the identify menu reads tags.
		open("staff01", R.string.menu_device_identify, true);
		tag("04A1B2C3D4E502");
		DeviceIdentifyActivity identify = over(DeviceIdentifyActivity.class);
		assertEquals("QD0002 SC-340W", text(identify, R.id.tv_assets_num) + " " + text(identify, R.id.tv_model));
		// Pressing back must finish the screen; back() asserts that it did and then resumes the
		// tab.
		identify.onBackPressed();
		back(identify);

		tag("04FFFFFFFFFF99");
		// Waits until the failure dialog, with its OK button, is on screen.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		failed.findViewById(R.id.btn_ok).performClick();
		assertFalse(failed.isShowing());
		// An unknown tag opens no screen.
		assertNull(TestSupport.nextStartedActivity());
	}

	@Test
	public void movesScannedFreezersOutAndIntoTheDepotAndListsSuccessesAndFailures() throws Exception {
		open("staff01", R.string.menu_depot_out, true);
		tag("04A1B2C3D4E504"); // QD0004, in the depot
		// The success counter reaches 1.
		waitForCount(R.id.btn_depot_success_count, "1");
		assertTrue(nums(listed()).contains("QD0004"));
		// Reading the same tag again is refused, because the freezer is already out.
		tag("04A1B2C3D4E504"); // the server has it out now
		waitForToast(R.string.tips_depot_out_already);
		// That refusal only shows a toast; the failure counter stays at 0.
		assertEquals("0", text(main, R.id.btn_depot_fail_count));

		// Pressing back returns to the tab's menu, so the depot-in entry can be clicked.
		main.onBackPressed(); // back to the tab's menu, then depot in by barcode and QR code
		screen.findViewById(R.id.rl_depot_in).performClick();
		// Switches to barcode scanning, where the CODE_128 text is the asset number itself.
		screen.findViewById(R.id.iv_type_onecode).performClick();
		ScanSupport.show(screen, "QD0003", BarcodeFormat.CODE_128); // offline
		waitForCount(R.id.btn_depot_success_count, "1");
		ScanSupport.show(screen, "QD0005", BarcodeFormat.CODE_128); // stopped
		waitForCount(R.id.btn_depot_success_count, "2");
		// Switches to QR scanning for the next freezer.
		screen.findViewById(R.id.iv_type_twocode).performClick();
		ScanSupport.show(screen, LABEL + "QD0001", BarcodeFormat.QR_CODE); // in use and online
		// QD0001 is refused, raising the failure counter with the in-condition toast.
		waitForCount(R.id.btn_depot_fail_count, "1");
		assertEquals(main.getString(R.string.tips_depot_in_condition), TestSupport.lastToast());
		// The freezers moved in have left the list, and QD0004, moved out earlier, is listed last.
		assertEquals("[QD0001, QD0002, QD0006, QD0007, QD0004]", nums(listed()));

		// Clicking the failure counter opens the depot screen on its failure tab.
		screen.findViewById(R.id.btn_depot_fail_count).performClick();
		DeviceDepotActivity depot = over(DeviceDepotActivity.class);
		RadioButton fails = (RadioButton) depot.findViewById(R.id.rb_fail_tab);
		assertTrue(fails.isChecked());
		assertEquals(depot.getString(R.string.depot_in_fail), fails.getText().toString());
		ViewGroup pages = (ViewGroup) depot.findViewById(R.id.view_pager);
		// The pager holds two lists; the one using DeviceInfoFragment2's failure adapter shows
		// QD0001, and the other shows the two freezers moved in.
		for (int i = 0; i < 2; i++) {
			Adapter list = ((ListView) pages.getChildAt(i)).getAdapter();
			assertEquals(list == DeviceInfoFragment2.getDepotFailAdapter() ? "[QD0001]" : "[QD0003, QD0005]", nums(items(list)));
		}
	}

	@Test
	public void aRegisteredUserBindsAScannedCodeAndIsRefusedATypedOne() throws Exception {
		// The list menu opens the main screen, and the test then switches to the device-info tab
		// itself.
		open("guest01", R.string.menu_device_list, false);
		main.findViewById(R.id.rb_devicemessage_tab).performClick();
		// The tab's view is found again after the tab switch.
		screen = screen();
		screen.findViewById(R.id.rl_device_bind).performClick(); // no NFC on this phone: the QR scanner opens
		ScanSupport.show(screen, LABEL + "BJ0001", BarcodeFormat.QR_CODE);
		DeviceBindVerifyActivity verify = over(DeviceBindVerifyActivity.class);
		((EditText) verify.findViewById(R.id.et_user_mobile)).setText("13900000008");
		// Confirming the mobile number binds the freezer and opens the result screen.
		verify.findViewById(R.id.btn_ok).performClick();
		DeviceBindResultActivity bound = TestSupport.startNext(DeviceBindResultActivity.class);
		assertTrue(verify.isFinishing());
		// The six result fields are joined with spaces, so one assertion compares them all.
		assertEquals("BJ0001 朝阳门便利店 北京市朝阳区朝阳门外大街6号 -10 -25 500", text(bound, R.id.tv_assets_num) + " " + text(bound, R.id.tv_shop)
				+ " " + text(bound, R.id.tv_detail_address) + " " + text(bound, R.id.tv_upper_limit) + " " + text(bound, R.id.tv_lower_limit) + " "
				+ text(bound, R.id.tv_location_limit));
		bound.onBackPressed();
		back(bound);

		// The typed-entry path goes through the same verify screen.
		screen.findViewById(R.id.iv_type_input).performClick();
		DeviceBindActivity typed = over(DeviceBindActivity.class);
		((EditText) typed.findViewById(R.id.et_assets_num)).setText("BJ0002");
		typed.findViewById(R.id.btn_ok).performClick();
		verify = TestSupport.startNext(DeviceBindVerifyActivity.class);
		((EditText) verify.findViewById(R.id.et_user_mobile)).setText("13900000008");
		verify.findViewById(R.id.btn_ok).performClick();
		// Binding the typed code is refused with a toast, and the verify screen stays open.
		waitForToast(R.string.tips_bind_device_fail);
		assertFalse(verify.isFinishing());
	}

	private void open(String user, int menuId, boolean nfc) {
		// the phone has NFC, switched on or off in its settings
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
		if (nfc) {
			shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		}
		// The password comes from the user name, so staff01 logs in with staff123 and guest01 with
		// guest123.
		MenuActivity menu = TestSupport.logIn(user, user.replace("01", "123"));
		// A queued service means the login started a download, which is then run and waited out.
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
			// staff01 may download all freezers: the download ends while the user is on the menu
			final DeviceDownloadService download = TestSupport.startNextService(DeviceDownloadService.class);
			// Waits until the download has stopped itself, so it cannot change the list during the
			// test.
			TestSupport.waitUntil(() -> shadowOf(download).isStoppedBySelf());
		}
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		// Clicks every grid item whose menu id matches the one asked for, passing a null view.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Menu) grid.getAdapter().getItem(i)).getId() == menuId) {
				grid.performItemClick(null, i, i);
			}
		}
		// The menu click started the main screen, and the host starts it here.
		main = TestSupport.startNext(MainActivity.class);
		screen = screen();
		// Waits until the device list holds at least one freezer.
		TestSupport.waitUntil(() -> listed().size() > 0);
	}

	/** The device-info tab's view. */
	private View screen() {
		// The tab is the pager child that contains ll_menu_sub; if no child does, null is
		// returned.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.ll_menu_sub) != null) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The freezers on the device-list tab. */
	private List<Device> listed() {
		// Reads the adapter of the device-list tab as it is now.
		return items(((ListView) main.findViewById(R.id.lv_device_list)).getAdapter());
	}

	private static List<Device> items(Adapter adapter) {
		List<Device> items = new ArrayList<Device>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only Device items are kept, so any other row in the adapter is skipped.
			if (adapter.getItem(i) instanceof Device) {
				items.add((Device) adapter.getItem(i));
			}
		}
		return items;
	}

	private static String nums(List<Device> devices) {
		// The result has List.toString's form, for example "[QD0001, QD0002]".
		List<String> nums = new ArrayList<String>();
		for (Device d : devices) {
			nums.add(d.getAssets_num());
		}
		return nums.toString();
	}

	/** The host starts the screen the app asked for over the tab, which it pauses. */
	private <T extends Activity> T over(Class<T> type) {
		T next = TestSupport.startNext(type);
		// Pausing the tab here lets back() later give it a matching resume.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		return next;
	}

	/** The screen on top has closed: the host resumes the tab. */
	private void back(Activity top) {
		// Fails the test if the top screen stayed open.
		assertTrue(top.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		// Lets the tab finish handling its resume before the test goes on.
		TestSupport.idle();
	}

	private void waitFor(final Activity top) {
		// Used where the screen closes only after an asynchronous call returns.
		TestSupport.waitUntil(() -> top.isFinishing());
		back(top);
	}

	private void waitForCount(final int id, final String count) {
		TestSupport.waitUntil(() -> count.equals(text(main, id)));
	}

	private void waitForToast(int resId) {
		final String text = main.getString(resId);
		// Clearing earlier toasts stops an older toast with the same text from ending the wait too
		// soon.
		ShadowToast.reset();
		TestSupport.waitUntil(() -> text.equals(TestSupport.lastToast()));
	}

	/** An NFC tag with this id held to the phone while the screen reads tags. */
	private void tag(String id) {
		// The hex id becomes the tag's id bytes through BigInteger; "04A1B2C3D4E502" gives seven
		// bytes, with no extra sign byte because the top byte, 0x04, is below 0x80.
		Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
				ClassParameter.from(byte[].class, new BigInteger(id, 16).toByteArray()),
				ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]),
				ClassParameter.from(long.class, 0L));
		// The tag is dispatched to the main screen's NFC adapter.
		shadowOf(NfcAdapter.getDefaultAdapter(main)).dispatchTagDiscovered(tag);
	}

	private static String text(Activity activity, int id) {
		// Reads the text shown in the given TextView of the given screen.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
