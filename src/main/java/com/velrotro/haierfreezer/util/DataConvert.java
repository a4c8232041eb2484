/*
 * Helpers that render bytes as lowercase hex and hash a file's contents with MD5 into that form.
 */
package com.velrotro.haierfreezer.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 数据转换工具类
 */
public class DataConvert {

	/**
	 * 字节数组转为小写十六进制字符串，如 {0x04, (byte) 0xA1} 得 "04a1"；null或空数组返回null。
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length <= 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			// Masking with 0xFF makes the byte unsigned; (byte) 0xA1 is -95 and would otherwise
			// print as ffffffa1.
			String hv = Integer.toHexString(b & 0xFF);
			// Values below 16 give one hex digit and need a leading zero.
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	/**
	 * 文件的MD5（小写十六进制）；文件不存在或读取失败时返回null。
	 */
	public static String getMD5(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reading in 8 KB chunks keeps memory use flat for large files.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			// The 16-byte digest becomes 32 hex characters.
			return bytesToHexString(digest.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
