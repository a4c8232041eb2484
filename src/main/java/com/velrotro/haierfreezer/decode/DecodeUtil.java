/*
 * Reduces a scanned code to one identifier string. For QR codes the text is read as lines of
 * "label:value", and the value of the first line whose label contains one of the listed keywords
 * is returned. Any other barcode format yields its whole trimmed text, and empty text yields null.
 */
package com.velrotro.haierfreezer.decode;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class DecodeUtil {

    /**
     * 解析扫码结果：二维码时查找资产号、IMEI、SN、RFID、编号、编码等字段并返回其值，其他码制直接返回文本
     *
     * @param result 二维码的返回
     * @return 匹配到的值，未匹配到时为null
     */
    public static String decode(Result result) {
        String sn = null;
        if (!TextUtils.isEmpty(result.getText())) {
            if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
                String[] messages = result.getText().split("\n");
                for (String message : messages) {
                    if (message != null) {
                        message = message.trim();
                        // The ASCII colon is tried first and the full-width colon only when that
                        // gives no split, so "资产号：A123" becomes ["资产号", "A123"] and returns
                        // "A123".
                        String[] splits = message.split(":");
                        if (splits.length <= 1) {
                            splits = message.split("：");
                        }
                        if (splits.length > 1) {
                            String prefix = splits[0];
                            // Only the text between the first and second colon is kept, so
                            // "SN:AB:CD" yields "AB".
                            String body = splits[1];
                            if (prefix != null && body != null) {
                                // Labels match by substring, so "SN码" also counts, and the break
                                // stops at the first matching line.
                                if (prefix.contains("资产号") || prefix.contains("IMEI")
                                        || prefix.contains("SN") || prefix.contains("RFID")
                                        || prefix.contains("编号") || prefix.contains("编码")) {
                                    sn = body.trim();
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                sn = result.getText().trim();
            }
        }
        return sn;
    }

}
