/*
 * Checks how DecodeUtil.decode turns a scanned zxing Result into a code. A QR code gives the
 * trimmed value of whichever asset or SN line comes first, or null when it has neither. A
 * one-dimensional code gives its whole text, trimmed.
 */
package com.velrotro.haierfreezer.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecodeUtilTest {

    private static Result result(String text, BarcodeFormat format) {
        // Raw bytes and result points are left null, so every case runs decode on the text and the
        // format alone.
        return new Result(text, null, null, format);
    }

    @Test
    public void qrCodeGivesTheFirstLabelledLine() {
        assertEquals("A123", DecodeUtil.decode(result("型号：SC-340\n资产号：A123\nSN:X9", BarcodeFormat.QR_CODE)));
        assertEquals("X9", DecodeUtil.decode(result("SN: X9 \n资产号:A1", BarcodeFormat.QR_CODE)));
    }

    @Test
    public void qrCodeWithoutLabelledLineGivesNull() {
        assertNull(DecodeUtil.decode(result("型号：SC-340\nhttp://example", BarcodeFormat.QR_CODE)));
    }

    @Test
    public void oneDimensionalCodeGivesTheWholeText() {
        assertEquals("6901234567892", DecodeUtil.decode(result(" 6901234567892 ", BarcodeFormat.EAN_13)));
    }
}
