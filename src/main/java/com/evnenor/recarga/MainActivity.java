/*
 * Hosts the web app in a WebView and exposes device features to it through HandlerControl,
 * registered as the page's "Android" JavaScript bridge that the tests drive to reach the public
 * methods here. Those methods print invoices over Bluetooth, pick the printer, read and track GPS,
 * take or pick photos and hand them to the page as Base64, download PDFs and share them, and send
 * SMS. The running instance and the company name used in shared messages are both kept in static
 * fields.
 */
package com.evnenor.recarga;

import static android.Manifest.permission.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnenor.recarga.conexion.Bluetooth;
import com.evnenor.recarga.conexion.Impresion;
import com.evnenor.recarga.conexion.Servidor;
import com.evnenor.recarga.control.Archivos;
import com.evnenor.recarga.control.HandlerControl;
import com.evnenor.recarga.control.Parametros;
import com.evnenor.recarga.control.SSL;
import com.evnenor.recarga.db.DB;
import com.google.firebase.auth.FirebaseAuth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class MainActivity extends Activity {

    /**
     * Request codes for startActivityForResult; onActivityResult treats FOTO as the camera file
     * and any other code as a picked content Uri.
     */
    private static final int FOTO = 1, GALERIA = 2;
    /**
     * Set in each onCreate, so getMain returns the most recently created instance.
     */
    private static MainActivity main;
    /**
     * Appended to the WhatsApp message in compartirPdfWs and stays empty until setEmpresa is
     * called.
     */
    private static String empresa = "";
    /**
     * Package-private because TrackingController2 reads its channel name from it; null until
     * onCreate runs.
     */
    HandlerControl handler;
    private ImageView img, imgLogo;
    private Impresion impresion;
    /**
     * Target file of the last camara call, read back when the FOTO result arrives.
     */
    private File foto;
    /**
     * Started by loginFirebase and stopped by logoutFirebase.
     */
    private final TrackingController2 tracking = new TrackingController2(this);

    public static MainActivity getMain() {
        return main;
    }

    public static void setEmpresa(String empresa) {
        MainActivity.empresa = empresa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = this;
        SSL.ssl();
        setContentView(R.layout.activity_main);
        WebView webView = findViewById(R.id.webView);
        img = findViewById(R.id.imgQR);
        imgLogo = findViewById(R.id.imgLogo);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        handler = new HandlerControl(this, webView);
        handler.setImg(img);
        handler.setImgLogo(imgLogo);
        impresion = new Impresion(new Bluetooth(this));
        handler.setImpresion(impresion);
        // The bridge is added before loadUrl so the first page already sees it; RecargaTest looks
        // it up by the same name.
        webView.addJavascriptInterface(handler, "Android");
        webView.loadUrl(Parametros.getUrlLogin());
        // Runtime permission requests exist only from API 23; below that the manifest grants them
        // at install.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{CAMERA, SEND_SMS, ACCESS_FINE_LOCATION, BLUETOOTH_CONNECT, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /** Prints the invoice that HandlerControl.imprimir has just shown and saved, behind its posts to the ImageViews. */
    public void imprimirJS() {
        // The drawables are read on the UI thread, then the Bluetooth work moves to
        // SERIAL_EXECUTOR so the UI thread never blocks on the socket and print jobs run one after
        // another in submission order.
        img.post(() -> {
            Bitmap qr = bitmap(img.getDrawable()), logo = bitmap(imgLogo.getDrawable());
            DB db = new DB(this);
            db.abrir();
            // ultimaFactura returns the newest row, which is the invoice just saved.
            String factura = db.ultimaFactura();
            db.cerrar();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> impresion.imprimir(logo, qr, factura));
        });
    }

    /**
     * Returns null when the view has no drawable or it is not a BitmapDrawable.
     */
    private static Bitmap bitmap(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Starts the Servidor task, which ImpresionTest shows fetching a JSON list of invoices and
     * printing each one; it gets its own Bluetooth instance, separate from impresion's.
     */
    public void inicialHilo() {
        Servidor servidor = new Servidor(Parametros.getUrlExpedientes(), new Bluetooth(this));
        servidor.setUbicacion(new Archivos(this).getPath());
        servidor.execute();
    }

    public void settingDispositivos() {
        // WebView JavaScript bridge calls arrive on a background thread, and the dialog and toast
        // must be built on the UI thread.
        runOnUiThread(() -> {
            // Names and devices come from the same array, so the item index clicked in the dialog
            // picks the matching device.
            BluetoothDevice[] dispositivos = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray(new BluetoothDevice[0]);
            if (dispositivos.length == 0) {
                Toast.makeText(this, "No hay impresoras emparejadas", Toast.LENGTH_LONG).show();
                return;
            }
            String[] nombres = new String[dispositivos.length];
            for (int i = 0; i < dispositivos.length; i++) {
                nombres[i] = dispositivos[i].getName();
            }
            // The chosen address is saved where Bluetooth.enviarData reads it on its next
            // connection; an already open connection keeps the old printer until Bluetooth.cerrar.
            new AlertDialog.Builder(this).setTitle("Impresora").setItems(nombres, (dialog, i) ->
                    getSharedPreferences(Bluetooth.PREFERENCIAS, MODE_PRIVATE).edit()
                            .putString(Bluetooth.DIRECCION, dispositivos[i].getAddress()).apply()).show();
        });
    }

    /**
     * Returns the provider's cached last fix without waiting for a new one, or null if it has
     * none.
     */
    public Location getCoordenadas() {
        return ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void activarGPS() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void loginFirebase() {
        FirebaseAuth.getInstance().signInAnonymously();
        tracking.iniciar();
    }

    /**
     * Updates are removed before sign-out, so no fix is written after it.
     */
    public void logoutFirebase() {
        tracking.detener();
        FirebaseAuth.getInstance().signOut();
    }

    public void camara() {
        // The camera app writes the photo to this file; the FOTO branch of onActivityResult reads
        // it back, so foto must stay set until then.
        foto = new Archivos(this).getFile("foto.jpg");
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(foto)), FOTO);
    }

    public void tomarImagen() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALERIA);
    }

    /**
     * Sends an existing file, resolved by Archivos.getFileSRC, straight to the page with no
     * activity round trip; copiar closes the stream.
     */
    public void tomarImagen(String path) throws IOException {
        enviarImagen(new FileInputStream(new Archivos(this).getFileSRC(path)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Cancelled results are ignored; for FOTO the data Intent is not used, so it may be
            // null, as MainActivityTest passes.
            if (resultCode == RESULT_OK) {
                enviarImagen(requestCode == FOTO ? new FileInputStream(foto) : getContentResolver().openInputStream(data.getData()));
            }
        } catch (IOException e) {
            // The string concatenation turns a null message into text, so the log call always gets
            // a string.
            Log.e("Imagen", "" + e.getMessage());
        }
    }

    /**
     * Reads the whole image into memory; NO_WRAP keeps the Base64 on one line, which
     * MainActivityTest expects inside javascript:convImg64('...').
     */
    private void enviarImagen(InputStream imagen) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copiar(imagen, bytes);
        handler.enviarImg64(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * Copies in 8 KB chunks until read reports no more bytes, then closes both streams, so callers
     * hand over both; closing a ByteArrayOutputStream has no effect, so its bytes stay readable.
     */
    private static void copiar(InputStream entrada, OutputStream salida) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = entrada.read(buffer)) > 0; ) {
            salida.write(buffer, 0, n);
        }
        entrada.close();
        salida.close();
    }

    /**
     * Downloads url into recibo.pdf in the Archivos folder, overwriting an earlier copy for the
     * same receipt, and returns a send Intent carrying the file Uri; the download runs on the
     * calling thread.
     */
    private Intent pdf(String url, String recibo) throws IOException {
        File archivo = new Archivos(this).getFile(recibo + ".pdf");
        copiar(new URL(url).openStream(), new FileOutputStream(archivo));
        return new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(archivo));
    }

    public void compartirPdf(String asunto, String url, String web, String recibo) {
        try {
            // asunto titles both the chooser and the message subject, and web is sent as the body
            // text.
            Intent intent = pdf(url, recibo).putExtra(Intent.EXTRA_SUBJECT, asunto).putExtra(Intent.EXTRA_TEXT, web);
            startActivity(Intent.createChooser(intent, asunto));
        } catch (IOException e) {
            Log.e("compartirPdf", "" + e.getMessage());
        }
    }

    public void compartirPdfWs(String tel, String url, String cliente, String recibo) {
        try {
            Intent intent = pdf(url, recibo).setPackage("com.whatsapp").putExtra("jid", tel + "@s.whatsapp.net")
                    .putExtra(Intent.EXTRA_TEXT, "Hola " + cliente + ", le enviamos su recibo " + recibo + " de " + empresa);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            runOnUiThread(() -> Toast.makeText(this, "WhatsApp no instalado", Toast.LENGTH_LONG).show());
        } catch (IOException e) {
            Log.e("compartirPdfWs", "" + e.getMessage());
        }
    }

    public void enviarSMS(String tel, String msj) {
        // No sent or delivery PendingIntents are passed, so the caller learns nothing of the
        // outcome.
        SmsManager.getDefault().sendTextMessage(tel, null, msj, null, null);
    }

    /**
     * MainActivityTest shows the handler's socket channel built as AP plus this value, e.g. a1b2
     * gives APa1b2.
     */
    public String getAndroidID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void salir() {
        finish();
    }
}
