/*
 * Helpers that decode bitmaps from a file path, a byte array or a drawable resource, scale them,
 * and save or delete PNG files in the app's internal files directory, each named by a key plus
 * ".png". The resource loads and the key-based load, save and delete use the shared context, so
 * init must run first; without it they log and return null or "". Two shared option sets give
 * full-size or half-size RGB_565 decoding. drawTextToBitmap writes a label onto an icon and wraps
 * it as a map BitmapDescriptor.
 */
package com.velrotro.haierfreezer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * 位图操作工具类
 * <p>
 * 功能描述：其中的 {@code getBitmap()}方法使用前 需要先调用{@code init()}初始化上下文
 * 
 */
public class BitmapUtil {

	private static final String EXT = ".png";
	/**
	 * Set by init. While it is null, every method that uses it returns null or "" or does nothing.
	 */
	private static Context mContext;

	public static String tag = "BitmapUtil";

	/**
	 * Shared static instances: a change made by any caller affects every later decode that uses
	 * them.
	 */
	public static BitmapFactory.Options normalOptions = new BitmapFactory.Options();
	public static BitmapFactory.Options sampleOptions = new BitmapFactory.Options();

	static {
		// RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
		normalOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		normalOptions.inPurgeable = true;
		normalOptions.inInputShareable = true;
		normalOptions.inDither = false;

		sampleOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Halves each side, so a 1000x800 image decodes as 500x400.
		sampleOptions.inSampleSize = 2;
		sampleOptions.inPurgeable = true;
		sampleOptions.inInputShareable = true;
		sampleOptions.inDither = false;

	}
	/**
	 * Returns a new instance, so getBitmap(path, n) can set its own sample size without touching
	 * the shared options.
	 */
	public static BitmapFactory.Options getBitmapOptions(){
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		return options;
	}
	/**
	 * 
	 * 初始化上下文
	 * @param context 上下文
	 */
	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * 通过绝对地址加载图片
	 * @param absolutePath 图片地址
	 * @param n 缩放因子 {@code n>=1}
	 */
	public static Bitmap getBitmap(String absolutePath, int n) {
		// Returns null for a null or empty path or when decoding fails. For example, n = 4 decodes
		// a 1000x800 file at about 250x200.
		Bitmap bm = null;
		if (!isNull(absolutePath)) {
			BitmapFactory.Options options=getBitmapOptions();
			options.inSampleSize=n;
			bm = BitmapFactory.decodeFile( absolutePath, options);
		}
		return bm;
	}

	/**
	 * 通过{@code fileName}对应的文件名，在内部存储器中加载 已存在的图片
	 * 
	 * @param fileName 文件名，即键名
	 */
	public static Bitmap getBitmap(String fileName) {
		Bitmap bm = null;

		if (!isNull(mContext) && !isNull(fileName)) {
			// Same key-to-name rule as saveBitmap and deleteBitmap, so the three work on one file
			// per key.
			File bmFile = mContext.getFileStreamPath(fileName + EXT);
			if (bmFile.exists()) {
				// Decoded with default options, at full size rather than RGB_565.
				bm = BitmapFactory.decodeFile(bmFile.getAbsolutePath());
			}
		}

		return bm;
	}

	/**
	 * 通过BitmapFactory根据字节数组加载位图
	 * <p/>
	 * {@code isSample}为{@code true}时，采样后返回二分之一大小的位图，
	 * 反之返回大小相同的位图
	 * 
	 * @param data 字节位图数组
	 * @param isSample 是否采样
	 */
	public static Bitmap getBitmap(byte[] data, boolean isSample) {
		Bitmap bm = null;

		if (!isNull(data)) {
			
			BitmapFactory.Options options = normalOptions;
			if (isSample) {
				options = sampleOptions;
			}
			
			bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		return bm;
	}

	/**
	 * 通过BitmapFactory加载drawable文件夹中的位图
	 * <p/>
	 * {@code isSample}为{@code true}时，采样后返回二分之一大小的位图，
	 * 反之返回大小相同的位图
	 * 
	 * @param resid 图片local id
	 * @param isSample 是否采样
	 */
	public static Bitmap getBitmap(int resid, boolean isSample) {
		Bitmap bm = null;

		if (!isNull(mContext)) {

			BitmapFactory.Options options = normalOptions;
			if (isSample) {
				options = sampleOptions;
			}

			bm = BitmapFactory.decodeResource(mContext.getResources(), resid, options);
		}

		return bm;
	}

	/**
	 * 加载并缩放drawable文件夹中的位图
	 * @param resid 图片local id
	 * @param scale 缩放因子,乘于原长宽
	 */
	public static Bitmap getScaleBitmap(int resid, float scale) {
		Bitmap bm = null;

		if (!isNull(mContext)) {

			// Decodes at full size first, then scaleBitmap makes a second bitmap.
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resid);

			bm = scaleBitmap(bitmap, scale);
		}

		return bm;
	}

	/**
	 * 缩放位图
	 * @param bitmap 位图
	 * @param scale 缩放因子
	 * @return 缩放后的新位图
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		Bitmap resizeBitmap = null;

		if (!isNull(bitmap)) {
			Matrix m = new Matrix();
			// A scale of 0.5 turns 200x100 into 100x50, with filtering on.
			m.setScale(scale, scale);
			resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}

		return resizeBitmap;
	}

	
	/**
	 * 限制位图 长\宽中的 最大边的大小，并保持缩放后宽高比不变。如果位图的 最大边小于或等于限制的
	 * {@code maxSide}，则不缩放。
	 * @param bitmap 原位图
	 * @param maxSide 限制大小
	 */
	public static Bitmap limitBitmap(Bitmap bitmap, int maxSide) {
		// Expects a non-null bitmap. 1200x800 with maxSide 600 becomes 600x400, 800x1200 becomes
		// 400x600, and a square goes to the else branch. The 1.0 factor makes the ratio double
		// arithmetic before truncation.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if(w>maxSide || h>maxSide){
			
			Bitmap	tempBm=bitmap;
			
			if(w>h){ //宽>高
				bitmap= Bitmap.createScaledBitmap(bitmap, maxSide, (int)(maxSide*1.0* h/w), true);
			}else{
				bitmap= Bitmap.createScaledBitmap(bitmap, (int)(maxSide*1.0* w/h), maxSide, true);
			}	
			// When scaling happens, the passed-in bitmap is recycled, so callers must use only the
			// returned one.
			tempBm.recycle();
		}
		return bitmap;
	}
	/**
	 * 
	 * 保存bitmap到内部存储器
	 * <p/>
	 * {@code quality取值范围:0-100}
	 * 
	 * @param fileName 文件名，即键名
	 * @param bitmap 待保存的位图
	 * @param quality 品质 取值范围:0-100
	 * @return 文件的地址
	 */
	public static String saveBitmap(String fileName, Bitmap bitmap, int quality) {
		// Returns "" if the context or bitmap is missing or the file cannot be opened. An
		// out-of-range quality is only logged, and PNG compression ignores quality anyway.
		String savePath = "";
		if (!isNull(mContext) && !isNull(bitmap)) {

			if (quality < 0 || quality > 100) {
				Log.i(tag, "please input quality: 0-100");
			}
			// Overwrites any existing file for the same key.
			File bmFile = mContext.getFileStreamPath(fileName + EXT);

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(bmFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
				savePath = bmFile.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return savePath;

	}

	/**
	 * 根据文件名， 删除对应的bitmap文件
	 * @param fileName 文件名，即键名
	 * @return 文件的地址
	 */
	public static String deleteBitmap(String fileName) {
		// The path is returned whether or not a file existed, because the boolean from delete is
		// not checked.
		String deletePath = "";
		if (!isNull(mContext) && !isNull(fileName)) {
			
			File bmFile = mContext.getFileStreamPath(fileName + EXT);
			try {
				bmFile.delete();
				deletePath = bmFile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return deletePath;

	}

	/**
	 * 删除内部存储器中全部的.png文件
	 */
	public static void deleteAllBitmap() {
		// Removes every .png in the files directory, not only files saved here. If listFiles
		// returns null, the resulting exception is caught and logged.
		if (!isNull(mContext)) {

			try {
				File dir = mContext.getFilesDir();

				FilenameFilter ff = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".png");
					}
				};

				File[] filelist = dir.listFiles(ff);
				for (File subFile : filelist) {
					subFile.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 
	 * 为图片添加文字，并转换为BitmapDescriptor
	 * <p>
	 * 功能描述：将地图上的标注图标添加文字
	 * 
	 * @param gContext 当前上下文
	 * @param gResId 图标资源
	 * @param gText 需要添加的文字
	 */
	public static BitmapDescriptor drawTextToBitmap(Context gContext, int gResId, String gText) {
		// Uses the context passed in, so it does not need init.
		Resources resources = gContext.getResources();
		float scale = resources.getDisplayMetrics().density;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 创建一个和原图一样大小的图片
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		// copy needs a non-null config. The copy is mutable, which Canvas requires.
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}

		bitmap = bitmap.copy(bitmapConfig, true);

		// 创建一个新的画布
		Canvas canvas = new Canvas(bitmap);
		// 创建一个新的画笔
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 设置字体颜色
		paint.setColor(Color.BLACK);
		// 设置字体大小
		paint.setTextSize((int) (18 * scale));
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

		Rect bounds = new Rect();
		paint.getTextBounds(gText, 0, gText.length(), bounds);
		// 设置字体位置
		int x = (width - bounds.width() - 8) / 2;
		int y = (bounds.height() + height - 10) / 2;

		// 写字
		canvas.drawText(gText, x, y, paint);
		BitmapDescriptor bp = BitmapDescriptorFactory.fromBitmap(bitmap);
		bitmap.recycle();
		return bp;
	}

	// ----------私有方法---------------------
	private static boolean isNull(Context mContext) {
		if (mContext == null) {

			Log.i("BitmapUtil", "context is null, please call init() first!");
			return true;
		}
		return false;
	}

	private static boolean isNull(Bitmap bitmap) {
		if (bitmap == null) {
			Log.i("BitmapUtil", "bitmap is null!");
			return true;
		}
		return false;
	}

	private static boolean isNull(String path) {
		if ((path == null) || path.equals("")) {
			Log.i("BitmapUtil", "path is null!");
			return true;
		}
		return false;
	}

	private static boolean isNull(byte[] data) {
		if ((data == null) || data.length == 0) {
			Log.i("BitmapUtil", "data is null!");
			return true;
		}
		return false;
	}

}
