/*
 * Checks both printing paths end to end under Robolectric by reading what reaches a shadow
 * Bluetooth socket. The first test picks a printer from a dialog, prints an invoice through the
 * JavaScript handler and checks both the bytes sent and the row saved in the factura table. The
 * second serves invoices from a local HTTP server to a Servidor task and checks the printed bytes,
 * the task's end state and the closed socket, then repeats with a non-JSON answer that prints
 * nothing.
 */
package com.evnenor.recarga;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.evnenor.recarga.conexion.Bluetooth;
import com.evnenor.recarga.conexion.Servidor;
import com.evnenor.recarga.control.Archivos;
import com.evnenor.recarga.control.QR;
import com.evnenor.recarga.db.DB;
import com.evnenor.recarga.impresora.Impresora;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.CancellationException;

public class ImpresionTest extends RecargaTest {

    /** bn.png as ESC/POS raster (GS v 0). */
    private static final String RASTER = new String(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0xFF, 0, 0x55, 0x40, '\n'}, ISO_8859_1);

    /**
     * ISO-8859-1 maps each byte to exactly one char, so byte output compares as strings and length
     * counts bytes.
     */
    private static String raster(byte[] bytes) {
        return new String(bytes, ISO_8859_1);
    }

    /** What is printed within 5 s, up to that many bytes. */
    private static String impreso(InputStream impresora, int bytes) throws Exception {
        ByteArrayOutputStream leido = new ByteArrayOutputStream();
        // Each read asks only for what is both available and still missing, so it never blocks; on
        // timeout the shorter text makes the assertion fail showing what was printed.
        for (int i = 0; i < 500 && leido.size() < bytes; i++, Thread.sleep(10)) {
            leido.write(impresora.readNBytes(Math.min(impresora.available(), bytes - leido.size())));
        }
        return raster(leido.toByteArray());
    }

    /** The printer's socket, the one Robolectric hands out for every device. */
    private static BluetoothSocket impresora() throws Exception {
        // The permission is granted before any socket is created, here or by the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        return ShadowBluetoothDevice.newInstance("00:00:00:00:00:00").createRfcommSocketToServiceRecord(null);
    }

    @Test
    public void eligeLaImpresoraEImprimeLaFactura() throws Exception {
        // The sink is taken before the app connects and later yields whatever the app writes to
        // that shared socket.
        InputStream salida = shadowOf(impresora()).getOutputStreamSink();
        BluetoothDevice uno = ShadowBluetoothDevice.newInstance("00:00:00:00:00:01"), dos = ShadowBluetoothDevice.newInstance("00:00:00:00:00:02");
        shadowOf(uno).setName("Uno");
        shadowOf(dos).setName("Dos");
        // A LinkedHashSet keeps insertion order, so the dialog lists Uno then Dos and item 1 is
        // the second device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(uno, dos)));
        handler.dispositivos();
        ShadowAlertDialog lista = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{"Uno", "Dos"}, lista.getItems());
        lista.clickOnItem(1);
        assertEquals("00:00:00:00:00:02", activity.getSharedPreferences(Bluetooth.PREFERENCIAS, 0).getString(Bluetooth.DIRECCION, null));

        // The image URL arrives in two pieces; the expected output opens with bn.png's raster, so
        // the joined URL is what gets printed as the logo.
        handler.llenar(imagen.substring(0, 7));
        handler.llenar(imagen.substring(7));
        handler.imprimir("QR-1", "FACTURA 1\n");
        // Runs the UI-thread posts queued by imprimir, including imprimirJS's; the printing itself
        // then runs on the serial executor, so impreso has to poll.
        shadowOf(Looper.getMainLooper()).idle();
        String esperado = RASTER + raster(new Impresora().printImage(QR.encodeAsBitmap("QR-1"))) + "FACTURA 1\n";
        assertEquals(esperado, impreso(salida, esperado.length()));
        // The qr and factura columns are joined here as QR-1|FACTURA 1 followed by the newline.
        assertEquals("QR-1|FACTURA 1\n", DatabaseUtils.stringForQuery(new DB(activity).getReadableDatabase(), "SELECT qr || '|' || factura FROM factura", null));
    }

    @Test
    public void imprimeLasFacturasDelServidor() throws Exception {
        BluetoothSocket socket = impresora();
        InputStream salida = shadowOf(socket).getOutputStreamSink();
        // Any address works because Robolectric hands out the same socket for every device.
        activity.getSharedPreferences(Bluetooth.PREFERENCIAS, 0).edit().putString(Bluetooth.DIRECCION, "00:00:00:00:00:03").commit();
        // Port 0 lets the system pick a free port, read back into url.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String url = "http://127.0.0.1:" + http.getAddress().getPort(), bn = url + "/bn.png";
        // Each invoice points logo and qr at bn.png, so it prints as two RASTER copies followed by
        // its text; org.json accepts the single-quoted JSON.
        String factura = "{'logo': '" + bn + "', 'qr': '" + bn + "', 'factura': 'F%d'}";
        String facturas = "[" + String.format(factura, 1) + ", " + String.format(factura, 2) + "]";
        http.createContext("/", intercambio -> {
            String ruta = intercambio.getRequestURI().getPath();
            // Any path other than /bn.png and /facturas answers with text that is not JSON.
            byte[] respuesta = ruta.equals("/bn.png") ? getClass().getResourceAsStream("/bn.png").readAllBytes() : (ruta.equals("/facturas") ? facturas : "no es JSON").getBytes();
            intercambio.sendResponseHeaders(200, 0); // chunked
            intercambio.getResponseBody().write(respuesta);
            intercambio.close();
        });
        http.start();

        Servidor servidor = servidor(url + "/facturas");
        String esperado = RASTER + RASTER + "F1" + RASTER + RASTER + "F2";
        assertEquals(esperado, impreso(salida, esperado.length()));
        // After printing, the task ends cancelled, so get throws CancellationException, and the
        // socket has been closed.
        assertThrows(CancellationException.class, servidor::get);
        assertFalse(socket.isConnected());

        // With a non-JSON answer the task also ends cancelled and nothing reaches the printer.
        assertThrows(CancellationException.class, servidor(url + "/otra")::get);
        assertEquals(0, salida.available());
        http.stop(0);
    }

    /**
     * Starts a Servidor the way MainActivity.inicialHilo does, but with the given URL.
     */
    private Servidor servidor(String url) {
        Servidor servidor = new Servidor(url, new Bluetooth(activity));
        servidor.setUbicacion(new Archivos(activity).getPath());
        servidor.execute();
        return servidor;
    }
}
