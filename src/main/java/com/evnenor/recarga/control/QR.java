/*
 * Turns text into a black-on-white QR code bitmap with ZXing; ImpresionTest expects exactly this
 * bitmap's raster when an invoice's QR is printed.
 */
package com.evnenor.recarga.control;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QR {

    public static Bitmap encodeAsBitmap(String texto) throws WriterException {
        BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 200, 200);
        // Dimensions are read back from the matrix rather than assumed to be the requested 200.
        int ancho = matriz.getWidth(), alto = matriz.getHeight();
        int[] pixeles = new int[ancho * alto];
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < ancho; x++) {
                // Row-major layout: pixel (x, y) sits at y * ancho + x, e.g. (3, 1) in a 200-wide
                // image is index 203; set modules are black.
                pixeles[y * ancho + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixeles, ancho, alto, Bitmap.Config.ARGB_8888);
    }
}
