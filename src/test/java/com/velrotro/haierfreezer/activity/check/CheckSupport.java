package com.velrotro.haierfreezer.activity.check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.TestSupport;
import com.velrotro.haierfreezer.activity.main.MainActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.ui.adapter.CheckRecordAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The host's part in the check jobs: the menu's way into the check tab, the camera, and results. */
public final class CheckSupport {

	private CheckSupport() {
	}

	/**
	 * The host's media store. Android 11 and later ask it to scan the file:// output of an old app's
	 * camera intent (Intent.migrateExtraStreamToClipData); here it keeps the file's own Uri.
	 */
	public static class MediaStoreHost extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs in and opens the check tab from the menu's check item (with the host's SD card and media store). */
	public static MainActivity openCheckTab(String username, String password) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		MenuActivity menu = TestSupport.logIn(username, password);
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Menu) grid.getAdapter().getItem(i)).getId() == R.string.menu_check_sign) {
				grid.performItemClick(null, i, i);
			}
		}
		return TestSupport.startNext(MainActivity.class);
	}

	/** Opens the camera (intent for result) and plays it: a small JPEG at EXTRA_OUTPUT, then RESULT_OK. */
	public static void camera(Activity screen) throws Exception {
		Intent camera = TestSupport.nextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(40, 90, 160));
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		TestSupport.idle();
	}

	/** Taps a photo slot of the check screen and takes the picture. */
	public static void takePhoto(Activity check, int slot) throws Exception {
		GridView grid = (GridView) check.findViewById(R.id.gv_photos);
		grid.performItemClick(grid.getChildAt(slot), slot, slot);
		camera(check);
	}

	/** Hands a finished screen's result back to the activity that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		TestSupport.idle();
	}

	/** What the location stand-in's default fix makes of the address. */
	public static final String ADDRESS = "山东省青岛市市南区香港中路10号";

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static void waitForText(final Activity screen, final int id, final String expected) {
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(screen, id));
			}
		});
	}

	public static void waitForToast(final String expected) {
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(TestSupport.lastToast());
			}
		});
	}

	/** The check tab's list adapter. */
	public static CheckRecordAdapter records(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_check_record_list);
		return (CheckRecordAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
