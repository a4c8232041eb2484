package com.velrotro.haierfreezer.zxing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

/**
 * The camera's part in tests: a preview frame showing a code, delivered to the scanner on a screen
 * as Robolectric's ShadowCamera plays the camera.
 */
public final class ScanSupport {

	private ScanSupport() {
	}

	/**
	 * An NV21 preview frame of the given size with the code drawn in its middle, upright as the
	 * user holds the phone (portrait frames reach the decoder turned by 90 degrees).
	 */
	public static byte[] frame(String text, BarcodeFormat format, int width, int height, boolean portrait) throws Exception {
		boolean qr = format == BarcodeFormat.QR_CODE;
		int codeWidth = qr ? 300 : Math.min(width, height) - 40;
		BitMatrix matrix = new MultiFormatWriter().encode(text, format, codeWidth, qr ? 300 : 1,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// upright (u, v) of the raw pixel: the decoder turns portrait frames so
				// that raw (x, y) lands at (height - 1 - y, x)
				int u = portrait ? height - 1 - y : x;
				int v = portrait ? x : y;
				int mx = u - ((portrait ? height : width) - matrix.getWidth()) / 2;
				int my = qr ? v - ((portrait ? width : height) - matrix.getHeight()) / 2 : 0;
				boolean dark = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
				frame[y * width + x] = (byte) (dark ? 16 : 235);
			}
		}
		return frame;
	}

	/** Shows the code to the scanner of the screen under root (its camera opened as the host creates the preview surface). */
	public static void show(View root, String text, BarcodeFormat format) throws Exception {
		SurfaceView surfaceView = find(root);
		assertNotNull("no preview on the screen", surfaceView);
		ZxingManager manager = null;
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			if (callback instanceof ZxingManager) {
				manager = (ZxingManager) callback;
				if (manager.camera == null) {
					callback.surfaceCreated(surfaceView.getHolder());
				}
			}
		}
		assertNotNull("the scanner has no camera open", manager == null ? null : manager.camera);
		Camera.Size size = manager.camera.getParameters().getPreviewSize();
		boolean portrait = root.getResources().getConfiguration().orientation
				== android.content.res.Configuration.ORIENTATION_PORTRAIT;
		shadowOf(manager.camera).invokePreviewCallback(frame(text, format, size.width, size.height, portrait));
	}

	private static SurfaceView find(View view) {
		if (view instanceof SurfaceView && view.getVisibility() == View.VISIBLE) {
			return (SurfaceView) view;
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SurfaceView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
