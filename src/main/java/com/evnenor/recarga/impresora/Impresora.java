/*
 * Converts bitmaps to ESC/POS raster bytes for a thermal printer: each row is packed eight pixels
 * per byte with the leftmost pixel in the most significant bit, and a pixel prints when it is
 * mostly opaque and dark.
 */
package com.evnenor.recarga.impresora;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class Impresora {

    /**
     * Loads the file with BitmapFactory, then rasters it like any other bitmap.
     */
    public byte[] printImage(String path) {
        return printImage(BitmapFactory.decodeFile(path));
    }

    /** The image as an ESC/POS raster (GS v 0): a set bit for each dark pixel, then a line feed. */
    public byte[] printImage(Bitmap imagen) {
        // Width in bytes rounds up, e.g. 10 pixels need 2 bytes with the last 6 bits as padding;
        // width bytes and height go in the header as little-endian 16-bit values, so only values
        // up to 65535 fit.
        int ancho = (imagen.getWidth() + 7) / 8, alto = imagen.getHeight();
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        salida.write(new byte[]{0x1D, 0x76, 0x30, 0, (byte) ancho, (byte) (ancho >> 8), (byte) alto, (byte) (alto >> 8)}, 0, 8);
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < ancho * 8; x += 8) {
                int fila = 0;
                // The bound on x + i stops at the image edge, leaving padding bits at 0, which
                // prints blank.
                for (int i = 0; i < 8 && x + i < imagen.getWidth(); i++) {
                    int pixel = imagen.getPixel(x + i, y);
                    // Dark means alpha above 127 and r + g + b under 384, an average below 128;
                    // e.g. 8 dark pixels then 2 light ones give bytes 0xFF, 0x00.
                    if (Color.alpha(pixel) > 127 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384) {
                        fila |= 0x80 >> i;
                    }
                }
                salida.write(fila);
            }
        }
        // A line feed follows the raster so the next output starts on a new line.
        salida.write('\n');
        return salida.toByteArray();
    }
}
