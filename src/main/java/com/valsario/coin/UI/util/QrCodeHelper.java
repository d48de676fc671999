/*
 * Turns text into a QR code bitmap. zxing encodes the content as UTF-8 into a bit matrix of the
 * requested size. Each set module becomes an opaque black pixel and each clear one an opaque white
 * pixel.
 */
package com.valsario.coin.UI.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code pictures (zxing core).
 */
public class QrCodeHelper {

    /** A black-on-white QR code of content, width x height pixels; null when it can't be made. */
    public static Bitmap createQrCode(String content, int width, int height) {
        // Empty content or a size of zero or below gives null before any encoding is tried.
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // This leaves a quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: pixel (x, y) lands at y * width + x, which
                    // matches the stride of width passed to setPixels. With width 3, pixel (1, 2)
                    // is index 7.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
