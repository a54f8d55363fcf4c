/*
 * Prints one invoice over a Bluetooth connection: an optional logo raster, then the QR raster,
 * then the invoice text, each converted by Impresora and sent in that order.
 */
package com.evnenor.recarga.conexion;

import android.graphics.Bitmap;
import android.util.Log;

import com.evnenor.recarga.control.ImagenesAimprimir;
import com.evnenor.recarga.impresora.Impresora;

public class Impresion {

    private final Bluetooth bluetooth;
    private final Impresora impresora = new Impresora();

    public Impresion(Bluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void imprimir(Bitmap logo, Bitmap qr, String factura) {
        // Any failure stops the remaining parts and is only logged; the finally closes the
        // connection, so each call starts a fresh one.
        try {
            if (ImagenesAimprimir.isPrintLogo()) {
                bluetooth.enviarData(impresora.printImage(logo));
            }
            bluetooth.enviarData(impresora.printImage(qr));
            // getBytes uses the platform default charset.
            bluetooth.enviarData(factura.getBytes());
        } catch (Exception e) {
            Log.e("Impresion", "" + e.getMessage());
        } finally {
            bluetooth.cerrar();
        }
    }
}
