/*
 * Keeps one RFCOMM connection to the printer whose address is stored in shared preferences:
 * enviarData opens it on first use and reuses it for later writes, and cerrar drops it so the next
 * send reconnects and rereads the saved address.
 */
package com.evnenor.recarga.conexion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/** The connection to the printer chosen with MainActivity.settingDispositivos. */
public class Bluetooth {

    public static final String PREFERENCIAS = "impresora", DIRECCION = "direccion";
    /**
     * Service record UUID passed when creating the socket.
     */
    private static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Context context;
    private BluetoothSocket socket;
    private OutputStream os;

    public Bluetooth(Context context) {
        this.context = context;
    }

    /**
     * Each write is flushed before returning; connection and write errors propagate as IOException
     * to the caller.
     */
    public void enviarData(byte[] data) throws IOException {
        if (socket == null) {
            String direccion = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).getString(DIRECCION, null);
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(direccion).createRfcommSocketToServiceRecord(SERIAL);
            socket.connect();
            os = socket.getOutputStream();
        }
        os.write(data);
        os.flush();
    }

    public void cerrar() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e("Bluetooth", "" + e.getMessage());
        }
        // Cleared even if close failed, so the old socket is never reused.
        socket = null;
    }
}
