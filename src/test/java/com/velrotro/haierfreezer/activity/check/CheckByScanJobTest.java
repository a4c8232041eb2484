/*
 * Covers the scan ways into a check against a local backend. The first test feeds a QR code, makes
 * the location fixes come back without a street twice, then takes two photos, saves and waits for
 * the listed record's picture. The second test enables a shadow NFC adapter, scans an unknown
 * barcode, then dispatches a tag whose check is refused on save. tearDown clears the street
 * property as well as the token, screens and server, since a test may end before its listener
 * clears it.
 */
package com.velrotro.haierfreezer.activity.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.zxing.BarcodeFormat;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.manager.LocationManager;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.zxing.ScanSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** A freezer's QR code, barcode or NFC tag opens its check, which is saved with photos online. */
@RunWith(RobolectricTestRunner.class)
public class CheckByScanJobTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location.street");
		WebAPIManager.getInstance().setAccessToken("");
		TestSupport.closeScreens();
		TestSupport.stopServer(server);
	}

	@Test
	public void aQrCodeOpensTheCheckWhoseTwoPhotosAndRecordAreSavedAndListed() throws Exception {
		final MainActivity main = CheckSupport.openCheckTab("admin01", "admin123");
		main.findViewById(R.id.iv_type_twocode).performClick();
		// the first two fixes have no street: the screen asks for a new fix each time and takes the third
		System.setProperty("baidu.location.street", "");
		// The counter lives in the anonymous listener. Clearing the property on the second fix
		// means the screen's third request gets the default fix, whose address is
		// CheckSupport.ADDRESS.
		LocationManager.getInstance().locationClient.registerLocationListener(new BDLocationListener() {
			int fixes;

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (++fixes == 2) {
					System.clearProperty("baidu.location.street");
				}
			}
		});
		// Plays the scanner with this decoded text, which holds an asset-number line and an SN
		// line; the check screen takes QD0001 from it.
		ScanSupport.show(main.getWindow().getDecorView(), "资产号：QD0001\nSN:SN15QD0001", BarcodeFormat.QR_CODE);
		final CheckResultActivity check = TestSupport.startNext(CheckResultActivity.class);
		// Waiting for the resolved address before saving makes the record carry it, as asserted
		// below.
		CheckSupport.waitForText(check, R.id.tv_auto_address, CheckSupport.ADDRESS);
		assertEquals("QD0001", CheckSupport.text(check, R.id.tv_assets_num));

		// Each call taps one photo slot and plays the camera, so slots 0 and 1 give the two
		// pictures asserted later.
		CheckSupport.takePhoto(check, 0);
		CheckSupport.takePhoto(check, 1);
		check.findViewById(R.id.btn_save).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return check.isFinishing();
			}
		});
		CheckSupport.returnResult(main, check);

		CheckRecord saved = (CheckRecord) CheckSupport.records(main).getItem(0);
		assertEquals("QD0001", saved.getAssets_num());
		assertEquals(CheckSupport.ADDRESS, saved.getAuto_address());
		assertEquals(2, saved.getPictures().length);
		final ListView list = (ListView) main.findViewById(R.id.lv_check_record_list);
		// Selecting row 0 makes the list lay it out, so its image view exists and its picture can
		// load.
		list.setSelection(0);
		// the row shows the record's first picture, fetched from the server
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View row = list.getChildAt(0);
				// The row is null until laid out; the check passes only once a real bitmap is set,
				// not a placeholder drawable.
				Drawable photo = row == null ? null : ((ImageView) row.findViewById(R.id.iv_check_photo)).getDrawable();
				return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap() != null;
			}
		});
	}

	@Test
	public void anUnknownBarcodeIsReportedAndAnNfcTagOpensTheCheckThatTheDailyLimitRefuses() throws Exception {
		// The package manager must report NFC and the default adapter must be enabled for the NFC
		// entry to reach tag dispatch.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		MainActivity main = CheckSupport.openCheckTab("admin01", "admin123");
		main.findViewById(R.id.iv_type_onecode).performClick();
		// ZZ0000 is an asset number the server does not give this user, so only the no-permission
		// toast follows and no check screen opens.
		ScanSupport.show(main.getWindow().getDecorView(), "ZZ0000", BarcodeFormat.CODE_128);
		CheckSupport.waitForToast(main.getString(R.string.tips_device_no_permission));

		main.findViewById(R.id.iv_type_nfc).performClick();
		byte[] id = { 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, 0x07 };
		// Mock tag with this id, no tech list and no extras.
		shadowOf(NfcAdapter.getDefaultAdapter(main)).dispatchTagDiscovered(Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
		CheckResultActivity check = TestSupport.startNext(CheckResultActivity.class);
		assertEquals("QD0007", CheckSupport.text(check, R.id.tv_assets_num));
		CheckSupport.waitForText(check, R.id.tv_auto_address, CheckSupport.ADDRESS);
		// The server refuses the save with the daily-limit message, so the screen must stay open.
		check.findViewById(R.id.btn_save).performClick();
		CheckSupport.waitForToast("该设备今天巡检次数已经达到限制次数");
		assertFalse(check.isFinishing());
	}
}
