/*
 * Runs a scan loop across the main thread and a decode HandlerThread. onCreate builds the reader,
 * both handlers and the surface callback. The camera opens only when both resumed and hasSurface
 * are true, so whichever of onResume and surfaceCreated comes second opens it. Each one-shot
 * preview frame goes to the decode thread, and decode() answers the main handler with
 * decode_succeeded or decode_failed; a failure requests the next frame, keeping the loop going.
 * Autofocus re-arms itself through the main handler.
 */
package com.velrotro.haierfreezer.zxing;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 扫码：onResume打开摄像头在SurfaceView上预览，逐帧（一次取一帧）在解码线程里识别二维码和一维码，
 * 识别出结果后在主线程交给OnResultListener，之后不再取帧，直到onPause/onResume重新开始；
 * 一帧里没有码时取下一帧。
 */
public class ZxingManager implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "ZxingManager";
	/**
	 * Milliseconds between one autofocus completing and the next one starting.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	public interface OnResultListener {
		void OnResult(Result result, Bitmap barcode);
	}

	private Activity mActivity;
	private ViewfinderView mViewfinderView;
	private SurfaceView mSurfaceView;
	private OnResultListener mOnResultListener;

	/** 打开的摄像头，未预览时为null（同包的测试由它送入预览帧） */
	Camera camera;
	private boolean hasSurface;
	private boolean resumed;
	private boolean autoFocus;
	private int previewWidth;
	private int previewHeight;
	/** 竖屏时预览画面转了90度，帧数据也要同样旋转后再识别 */
	private volatile boolean rotate;

	private MultiFormatReader mReader;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	private Handler mMainHandler;

	public ZxingManager(Activity activity, ViewfinderView viewfinderView, SurfaceView surfaceView) {
		mActivity = activity;
		mViewfinderView = viewfinderView;
		mSurfaceView = surfaceView;
	}

	public void setOnResultListener(OnResultListener onResultListener) {
		mOnResultListener = onResultListener;
	}

	public void onCreate() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limits decoding to QR plus nine 1D formats. TRY_HARDER makes ZXing spend more time per
		// frame looking for a code.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128,
				BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
				BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader = new MultiFormatReader();
		mReader.setHints(hints);

		mMainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.decode_succeeded:
					// 已暂停时丢弃
					if (camera != null && mOnResultListener != null) {
						mOnResultListener.OnResult((Result) msg.obj, (Bitmap) msg.getData().getParcelable("barcode"));
					}
					break;
				case R.id.decode_failed:
					// This is the only path that asks for another frame after a decode, so after a
					// success no further frames are requested.
					requestFrame();
					break;
				case R.id.auto_focus:
					autoFocus();
					break;
				}
			}
		};
		// mReader is used only on this thread, so frames are decoded one after another off the
		// main thread.
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};

		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
	}

	/**
	 * 开始扫码；预览界面还未创建时，等surfaceCreated再开始。重复调用无副作用。
	 */
	public void onResume() {
		resumed = true;
		if (hasSurface) {
			openCamera(mSurfaceView.getHolder());
		}
	}

	/**
	 * 停止扫码并释放摄像头，未开始时什么也不做
	 */
	public void onPause() {
		resumed = false;
		closeCamera();
	}

	public void onDestroy() {
		onPause();
		mSurfaceView.getHolder().removeCallback(this);
		if (mDecodeThread != null) {
			mDecodeThread.quit();
			mDecodeThread = null;
		}
	}

	private void openCamera(SurfaceHolder holder) {
		// Already open, for example after a repeated onResume: only asks for a frame, which
		// restarts a loop that stopped after a success.
		if (camera != null) {
			requestFrame();
			return;
		}
		try {
			// With no id, Camera.open() opens the first back-facing camera and returns null if
			// there is none.
			camera = Camera.open();
			if (camera == null) {
				Log.w(TAG, "no back-facing camera");
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Remembers whether FOCUS_MODE_AUTO is supported; when it is not, autoFocus() does
			// nothing.
			autoFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
			if (autoFocus) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);
			}
			// In portrait the display is turned 90 degrees, and decode() must turn the luminance
			// data the same way.
			rotate = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			camera.setDisplayOrientation(rotate ? 90 : 0);
			camera.setPreviewDisplay(holder);
			// Read after setParameters; onPreviewFrame passes these sizes to decode() as arg1 and
			// arg2.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.startPreview();
			requestFrame();
			autoFocus();
		} catch (Exception e) {
			Log.e(TAG, "open camera failed", e);
			// Releases a half-opened camera so that camera is null again.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (mMainHandler != null) {
			// Drops queued refocus and result messages. A result the decode thread posts after
			// this point is discarded by the camera != null check.
			mMainHandler.removeMessages(R.id.auto_focus);
			mMainHandler.removeMessages(R.id.decode_succeeded);
			mMainHandler.removeMessages(R.id.decode_failed);
		}
		if (camera != null) {
			try {
				// Clears the callback before stopping, so no frame is delivered for a camera that
				// is about to be released.
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (Exception e) {
				Log.w(TAG, "stop preview: " + e);
			}
			camera.release();
			camera = null;
		}
	}

	/** 请求一帧预览数据 */
	private void requestFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void autoFocus() {
		if (camera != null && autoFocus) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera c) {
						// Schedules the next focus whether or not this one succeeded. The chain
						// ends once closeCamera removes the message or camera is null.
						mMainHandler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_INTERVAL);
					}
				});
			} catch (RuntimeException e) {
				Log.w(TAG, "auto focus: " + e);
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		if (camera == null || data == null || mDecodeHandler == null) {
			return;
		}
		mDecodeHandler.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget();
	}

	/**
	 * 在解码线程中识别一帧NV21数据（只用前width*height字节的亮度）
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		PlanarYUVLuminanceSource source = null;
		try {
			if (rotate) {
				// Copies only the Y plane and turns it 90 degrees clockwise. Pixel (x, y) goes to
				// row x, column height-1-y. For a 4x2 frame, (3, 0) goes to index 3*2+2-0-1 = 7,
				// which is row 3, column 1 of the 2-wide result, its bottom-right corner.
				byte[] rotated = new byte[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						rotated[x * height + height - y - 1] = data[y * width + x];
					}
				}
				data = rotated;
				// After the turn, the image is as wide as the frame was high.
				int tmp = width;
				width = height;
				height = tmp;
			}
			// Uses the whole frame as the crop area, without a horizontal flip.
			source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有码
		} catch (RuntimeException e) {
			Log.w(TAG, "decode: " + e);
		} finally {
			// Runs after every attempt, successful or not, so no reader state carries over into
			// the next frame.
			mReader.reset();
		}
		if (result != null) {
			Message message = mMainHandler.obtainMessage(R.id.decode_succeeded, result);
			// The thumbnail is taken from the luminance source, so it shows the rotated image in
			// portrait. It travels in the message's data bundle under "barcode".
			int[] pixels = source.renderThumbnail();
			int thumbWidth = source.getThumbnailWidth();
			Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			message.getData().putParcelable("barcode", barcode);
			message.sendToTarget();
		} else {
			// A frame that throws a RuntimeException is treated like a frame without a code, and
			// the next frame is requested.
			mMainHandler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (resumed) {
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// resumed is left as it is, so the next surfaceCreated reopens the camera.
		hasSurface = false;
		closeCamera();
	}
}
