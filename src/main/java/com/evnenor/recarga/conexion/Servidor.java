/*
 * Runs in the background to fetch a JSON list of invoices by HTTP GET and print each one over
 * Bluetooth. For every invoice it downloads the logo and QR images into folders under ubicacion,
 * converts them through Impresora, sends them, then sends the invoice text. When the list is done
 * it closes the Bluetooth link. The logo is fetched only for the first invoice and reused until
 * the last, while the QR is fetched and deleted for each invoice. Call setUbicacion before the
 * task executes if the default folder is not wanted.
 */
package com.evnenor.recarga.conexion;

import android.os.AsyncTask;
import android.util.Log;

import com.evnenor.recarga.impresora.Impresora;
import com.evnenor.recarga.json.Factura;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class Servidor extends AsyncTask<Void,Void,Void> {

    private OutputStream os;
    private Bluetooth bluetooth;
    private String url;
    private Impresora impresora;
    private Factura facturas;
    /**
     * Base folder, relative unless set otherwise, under which the logo and firma subfolders are
     * created.
     */
    private String ubicacion = "bancadom";

    private URL obj; //the url to connect
    private HttpURLConnection con;
    private int responseCode;
    private BufferedReader in;
    private String inputLine;
    private StringBuffer response;
    /**
     * Holds the last successful response body, which obtenerJson returns; it stays null when the
     * first request fails or answers with a code other than 200.
     */
    private String getRespServer;




    public Servidor(String urlServer, Bluetooth bluetooth) {
        this.url = urlServer;
        this.bluetooth = bluetooth;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        impresora = new Impresora();
        try{
            facturas = new Factura(obtenerJson(url));
        }catch (Exception e){
            // If the list cannot be fetched or parsed, the task ends without touching the
            // Bluetooth connection.
            cancel(true);
            return null;
        }
        // Counts invoices processed so far, starting at 1. It is incremented before the invoice is
        // read, so an unreadable invoice still counts. With three invoices the logo is downloaded
        // at cantidad 1, printed for all three and deleted after the third.
        int cantidad = 0;
        for(int i = 0; ; i++){
            try{
                // The only normal exit from the open-ended loop, and it closes the Bluetooth link
                // first; an exception in this outer block breaks out without closing it.
                if(i >= facturas.getCantidad()){
                    bluetooth.cerrar();
                    break;
                }
                cantidad++;
                JSONObject object = null;

                try{
                    object = facturas.getFacturas().getJSONObject(i);
                }catch (Exception e){
                    // skip invoices that cannot be read
                    continue;
                }

                try{
                    if(cantidad == 1){
                        downloadFile(object.getString("logo"), new File(ubicacion+"/logo","logo.png"), "logo");
                    }
                    bluetooth.enviarData(impresora.printImage(ubicacion+"/logo/logo.png"));
                    if(cantidad == facturas.getCantidad()){

                        eliminarImagen("logo/logo.png");
                    }
                    // The QR file is rewritten and removed for every invoice, so each print uses
                    // its own image.
                    downloadFile(object.getString("qr"), new File(ubicacion+"/firma","qr.png"), "firma");
                    bluetooth.enviarData(impresora.printImage(ubicacion+"/firma/qr.png"));
                    eliminarImagen("firma/qr.png");

                    String str = object.getString("factura");
                    bluetooth.enviarData(str.getBytes());


                }catch (Exception e){
                    // A failure on one invoice is only logged, and the loop moves on to the next.
                    Log.e("Jso", ""+ e.getMessage());
                }
                System.gc();

            }catch (Exception e){
                break;
            }
        }
        cancel(true);

        return null;
    }



    /**
     * Creates one folder level under ubicacion and marks any files already in it for deletion when
     * the VM exits. It then reads the whole response into memory in 4096-byte blocks and writes it
     * to the file passed as directory. Errors are logged and swallowed, so the caller goes on to
     * print whatever file is present.
     */
    private void downloadFile(String fileUrl,File directory,String carpeta) {
        try {
            File dir = new File(ubicacion+"/"+carpeta);
            if(!dir.exists()){
                dir.mkdir();
            }
            if(dir.list() != null){
                for(String temp : dir.list()){
                    File f = new File(ubicacion+"/"+carpeta+"/"+temp);
                    f.deleteOnExit();
                }
            }
            URL u = new URL(fileUrl);
            URLConnection conn = u.openConnection();
            InputStream stream = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bloque = new byte[4096];
            for(int n; (n = stream.read(bloque)) != -1; ){
                buffer.write(bloque, 0, n);
            }
            stream.close();
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(directory));
            fos.write(buffer.toByteArray());
            fos.flush();
            fos.close();
        }catch(Exception e){
            Log.e("ImagenError",""+e.getMessage());
        }
    }

    private void eliminarImagen(String imagen){
        File existe = new File(ubicacion+"/"+imagen);
        if(existe.exists()){
            existe.delete();
        }

    }

    /**
     * The body's lines are joined without separators; on an exception the error is logged and the
     * previous value of getRespServer is returned.
     */
    private String obtenerJson(String serverURL){
        try {
            obj = new URL(serverURL);
            con =  (HttpURLConnection)obj.openConnection();
            con.setRequestMethod("GET");
            responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) { // success
                in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                getRespServer = response.toString();
            }

        }catch (Exception e){
            Log.e("Json", ""+e.getMessage());
        }

        return getRespServer;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }
}
