package com.velrotro.haierfreezer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * 文件存储工具类
 * <p>
 * 功能描述：本类使用前最好要
 * 调用{@code init()}初始化上下文，否则可能导致{@code NullPointerException}。
 * <p/>
 * 其中,
 * <br/> {@code getObj()}传入{@code key} 获取该{@code key}存储的对象。
 * <br/> {@code getString()}
 * <br/> {@code getBoolean()}
 * <br/> {@code getInt()}
 * <br/> {@code getLong()}
 *  
 * <br/>其存储原理是使用上下文提供了SharedPreferences，根据不同存储的数据类型，以不同的{@code key}值进行存储。
 * <p/>
 * {@code remove()} 删除key为{@code key} 存储的数据
 * <p/>
 * {@code hasExternalStorage()} 检测外存是否存在
 * 
 *
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	private static Context mContext;

	/**
	 * 初始化上下文
	 * 
	 * @param context 上下文
	 */
	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * Reads key + ".obj" from internal files. Returns null on any failure: missing file,
	 * unreadable data or class not found.
	 */
	public static Object getObj(String key) {

		Object obj = null;
		if (!isNull(mContext)) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(
						mContext.getFileStreamPath(key + ".obj")));
				obj = ois.readObject();
			} catch (Exception e) {
				Log.i(TAG, "读取对象出错");
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						Log.i(TAG, "关闭文件出错");
					}

				}

			}
		}

		return obj;
	}

	public static void putObj(String key, Object obj) {
		if (!isNull(mContext)) {
			ObjectOutputStream oos = null;
			try {
				// false truncates the old file on open, so a failed writeObject leaves the
				// previous object lost. obj must be Serializable.
				oos = new ObjectOutputStream(new FileOutputStream(
						mContext.getFileStreamPath(key + ".obj"), false));
				oos.writeObject(obj);

			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "保存对象出错");
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						Log.i(TAG, "关闭文件出错");
					}

				}

			}
		}
	}

	/**
	 * 通过key获取存储的字符串
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key值
	 */
	public static String getString(String fileName, String key) {
		SharedPreferences spFile = getFile(fileName);

		// null when the key is absent.
		return spFile.getString(key, null);
	}

	/**
	 * 存储字符串数据
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key
	 * @param value 存储的值
	 */
	public static void put(String fileName, String key, String value) {

		SharedPreferences spFile = getFile(fileName);
		SharedPreferences.Editor ed = spFile.edit();
		ed.putString(key, value);
		// commit writes synchronously, blocking the calling thread until the file is written.
		ed.commit();
	}

	/**
	 * 通过key获取存储的boolean值
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key值
	 * @param defValue 不存在时，返回的默认值
	 */
	public static boolean getBoolean(String fileName, String key, boolean defValue) {
		SharedPreferences spFile = getFile(fileName);

		return spFile.getBoolean(key, defValue);
	}

	/**
	 * 通过key获取存储的boolean值
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key值
	 * @return 默认值为fale
	 */
	public static boolean getBoolean(String fileName, String key) {
		SharedPreferences spFile = getFile(fileName);

		return spFile.getBoolean(key, false);
	}

	/**
	 * 存储boolean型的数据
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key
	 * @param value 存储的值
	 */
	public static void put(String fileName, String key, boolean value) {

		SharedPreferences spFile = getFile(fileName);
		SharedPreferences.Editor ed = spFile.edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	/**
	 * 通过key获取存储的int值
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key值
	 */
	public static int getInt(String fileName, String key) {
		SharedPreferences spFile = getFile(fileName);

		// Default 0 can't be told apart from a stored 0; getInt0 returns -1 instead.
		return spFile.getInt(key, 0);
	}

	/**
	 * 通过key获取存储的int值
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key值
	 * @return 默认值为-1
	 */
	public static int getInt0(String fileName, String key) {
		SharedPreferences spFile = getFile(fileName);

		return spFile.getInt(key, -1);
	}

	/**
	 * 存储int型的数据
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key
	 * @param value 存储的值
	 */
	public static void put(String fileName, String key, int value) {

		SharedPreferences spFile = getFile(fileName);
		SharedPreferences.Editor ed = spFile.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	/**
	 * 通过key获取存储的long值
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key值
	 */
	public static long getLong(String fileName, String key) {
		SharedPreferences spFile = getFile(fileName);

		return spFile.getLong(key, 0);
	}

	/**
	 * 存储long型的数据
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key
	 * @param value 存储的值
	 */
	public static void put(String fileName, String key, long value) {

		SharedPreferences spFile = getFile(fileName);
		SharedPreferences.Editor ed = spFile.edit();
		ed.putLong(key, value);
		ed.commit();
	}

	/**
	 * 通过key，删除指定的数据
	 * 
	 * @param fileName 文件名
	 * @param key 存储的key值
	 */
	public static void remove(String fileName, String key) {
		SharedPreferences spFile = getFile(fileName);
		SharedPreferences.Editor ed = spFile.edit();
		ed.remove(key);
		ed.commit();
	}

	/**
	 * 获取存储的字符串集合
	 * @param fileName 文件名
	 * @param key 存储的key值
	 */
	public static Set<String> getStringSet(String fileName, String key) {
		SharedPreferences spFile = getFile(fileName);
		// null when the key is absent.
		return spFile.getStringSet(key, null);
	}
	
	/**
	 * 存储String集合的数据
	 * @param fileName 文件名
	 * @param key 存储的key
	 * @param value 存储的值
	 */
	public static void putStringSet(String fileName, String key, Set<String> value) {
		SharedPreferences spFile = getFile(fileName);

		SharedPreferences.Editor editor = spFile.edit();
		// Removing and committing first makes the following put count as a change, so the set is
		// written even when it equals the stored one. Between the two commits the key is briefly
		// absent.
		editor.remove(key);
		editor.commit();
		editor.putStringSet(key, value);
		editor.commit();
	}
	
	/**
	 * 向字符串集合中增加一个字符串
	 * @param fileName 文件名
	 * @param key 存储的key
	 * @param value 增加的字符串
	 */
	public static void addStringToSet(String fileName ,String key,String value){
		
		// A missing set starts empty, and adding an existing string changes nothing.
		Set<String> values = getStringSet(fileName, key);
		if(values == null){
			values = new HashSet<String>();
		}
		values.add(value);
		putStringSet(fileName, key, values);
	}

	// --------------公有方法---------------------

	/**
	 * 检测外存是否存在
	 */
	public static boolean hasExternalStorage() {
		if (!isNull(mContext)
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	// ----------私有方法---------------------

	private static SharedPreferences getFile(String fileName) {
		// fileName gets a ".config" suffix: "user" becomes "user.config". Returns null before
		// init().
		return isNull(mContext) ? null : mContext.getSharedPreferences(fileName
				+ ".config", Context.MODE_PRIVATE);
	}

	private static boolean isNull(Context mContext) {
		if (mContext == null) {

			Log.i(TAG, "context is null, please call init() first!");
			return true;
		}
		return false;
	}

}
