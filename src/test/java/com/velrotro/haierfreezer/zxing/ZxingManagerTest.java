package com.velrotro.haierfreezer.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.velrotro.haierfreezer.decode.DecodeUtil;
import com.velrotro.haierfreezer.zxing.view.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ZxingManagerTest {

    @Test
    public void previewFrameWithQrCodeIsDecodedToTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView surfaceView = new SurfaceView(activity);
        ViewfinderView viewfinderView = new ViewfinderView(activity, null);
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(surfaceView);
        layout.addView(viewfinderView);
        activity.setContentView(layout);

        final Result[] results = new Result[1];
        ZxingManager manager = new ZxingManager(activity, viewfinderView, surfaceView);
        manager.onCreate();
        manager.setOnResultListener(new ZxingManager.OnResultListener() {
            @Override
            public void OnResult(Result result, Bitmap barcode) {
                results[0] = result;
            }
        });
        viewfinderView.setType(2);
        manager.onResume();
        // The host creates the preview surface; the camera opens then.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        Camera camera = manager.camera;
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowCamera.invokePreviewCallback(ScanSupport.frame("资产号：QD0001\nSN:88", BarcodeFormat.QR_CODE, size.width, size.height, true));
        // Decoding runs on its own thread and reports on the main looper.
        for (int i = 0; i < 400 && results[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull("no code decoded from the frame", results[0]);
        assertEquals("资产号：QD0001\nSN:88", results[0].getText());
        assertEquals(BarcodeFormat.QR_CODE, results[0].getBarcodeFormat());
        assertEquals("QD0001", DecodeUtil.decode(results[0]));

        manager.onPause();
        assertTrue(shadowCamera.isReleased());
        assertNull(manager.camera);
        manager.onDestroy();
    }
}
