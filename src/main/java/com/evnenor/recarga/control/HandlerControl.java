/*
 * Exposes methods to the page in a WebView through @JavascriptInterface, mostly forwarding to
 * MainActivity for camera, SMS, maps, sharing, GPS and Firebase, and storing records through DB.
 * Printing takes two steps: the page sends the logo location in pieces with llenar, then calls
 * imprimir. imprimir loads the logo and QR into the ImageViews, saves the invoice and asks the
 * activity to print, while limpiar drops any pieces sent so far. Bridge methods run off the UI
 * thread, so view and WebView updates are posted to it. setImg and setImgLogo must be called
 * before imprimir.
 */
package com.evnenor.recarga.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnenor.recarga.MainActivity;
import com.evnenor.recarga.TrackingController2;
import com.evnenor.recarga.conexion.Impresion;
import com.evnenor.recarga.db.DB;
import com.evnenor.recarga.modelo.PerTipo;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class  HandlerControl {

    String TAG = "JsHandler";
    MainActivity activity;
    private ImageView img, imgLogo;
    private JSONObject jsonObject;
    private Bitmap decodedByte;
    private byte[] imgByte;
    private Impresion impresion;
    WebView webView;
    Base64 base64;
    /**
     * Logo location built from llenar pieces; null means the next print has no logo.
     */
    String stringLogo;
    private LocationManager managerGPS;
    private PerTipo perTipo;
    private DB db;
    private TrackingController2 trackingController;
    private Uri gmmIntentUri;
    private Intent mapIntent;

    /**
     * Instantiate the interface and set the context
     */
    public HandlerControl(MainActivity _contxt, WebView _webView) {
        this.activity = _contxt;
        this.webView = _webView;
    }




    @JavascriptInterface
    public String getCoordenadas(){
        // Without a location fix the page receives 0.00,0.00; otherwise it gets latitude and
        // longitude joined by a comma.
        if (activity.getCoordenadas() == null){
            return "0.00,0.00";
        }
        Log.i("coordenadas","Latitude: "+ activity.getCoordenadas());
        return (activity.getCoordenadas().getLatitude()+","+activity.getCoordenadas().getLongitude());
    }

    @JavascriptInterface
    public void testCoords(LocationCallback callback){
        Log.i("testCoords", "entro: ");
    }

    @JavascriptInterface
    public void validar_geocerca(){

    }

    @JavascriptInterface
    public String getCanalSocket(){
        // The socket channel name is AP followed by the device's Android ID.
        return "AP"+activity.getAndroidID();
    }

    @JavascriptInterface
    public void hacerFoto() {
        try {
            activity.camara();
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void tomarFoto(){
        activity.camara();
    }
    @JavascriptInterface
    public void selImg() {
        try {
            activity.tomarImagen();
        } catch (Exception e) {

        }
    }
    @JavascriptInterface
    public String validar_version_apk(){
        return "1.0.0";
    }

    /**
     * The string is placed between single quotes in a javascript: URL that calls convImg64.
     * loadUrl must run on the UI thread, and nothing is sent once the activity is finishing.
     */
    @JavascriptInterface
    public void enviarImg64(String imagen){
        String webUrl = "javascript:convImg64('"+imagen+"')";
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(webUrl);
                }
            });
        }
    }

    @JavascriptInterface
    public void imprimir(final String qr, final String factura)
    {
        try{
            // An accumulated logo is treated as a URL, downloaded on the bridge thread and shown
            // in imgLogo, and the logo print flag is raised; without one the flag is lowered.
            if(stringLogo != null){

                Log.i("HANDLER_IMPRIMIR",""+stringLogo);
                try{
                    URL url = new URL(stringLogo);

                    InputStream stream = url.openConnection().getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    Log.i("HANDLER_IMPRIMIR",""+bitmap);
                    // A stream that cannot be decoded gives a null bitmap, so this line throws;
                    // the catch below logs it and leaves the logo flag as it was.
                    Log.i("HANDLER_IMPRIMIR","Alto: "+bitmap.getHeight()+"Ancho: "+bitmap.getWidth());
                    Bitmap.createScaledBitmap(bitmap, 40, 30, false);
                    imgLogo.post(new Runnable() {
                        @Override
                        public void run() {
                            imgLogo.setImageBitmap(bitmap);
                        }
                    });
                    ImagenesAimprimir.setPrintLogo(true);
                }catch (Exception e){
                    Log.e("Imagen",""+e.getMessage());
                }


            }else{
                ImagenesAimprimir.setPrintLogo(false);
            }

            // The QR is encoded and shown in img whether or not a logo was loaded.
            img.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        img.setImageBitmap(QR.encodeAsBitmap(qr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }catch (Exception e){
            Log.e("Factura",""+e.getMessage());
        }
        // Database errors are ignored, so printing still goes ahead.
        try {
            db = new DB(activity);
            db.abrir();
            db.insertarFactura(qr, factura);
            db.cerrar();
        }catch (Exception e){

        }
        // Reset so the next invoice starts without a logo unless llenar is called again.
        stringLogo = null;

        activity.imprimirJS();
        activity.inicialHilo();
    }

    /**
     * Scales uniformly by the smaller of the width and height ratios and centres the result in the
     * requested box; the height argument comes first. A 200x100 bitmap with height 30 and width 40
     * gives ratios 0.2 and 0.3, so the result is 40x20.
     */
    public static Bitmap scaleBitmapAndKeepRatio(Bitmap targetBmp, int reqHeightInPixels,int reqWidthInPixels)
    {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, targetBmp.getWidth(), targetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(targetBmp, 0, 0, targetBmp.getWidth(), targetBmp.getHeight(), matrix, true);

    }


    @JavascriptInterface
    public void llenar(String logo){
        // Pieces are appended in call order: llenar("ab") then llenar("cd") leaves abcd.
        if(stringLogo == null){
            stringLogo = "";
        }

        stringLogo += logo;
    }


    @JavascriptInterface
    public void limpiar(){
        stringLogo = null;
    }


    public void setImg(ImageView img){
        this.img = img;
    }

    public void setImgLogo(ImageView imgLogo) {
        this.imgLogo = imgLogo;
    }

    public void setImpresion(Impresion impresion){
        this.impresion=impresion;
    }
    @JavascriptInterface
    public void dispositivos(){
        activity.settingDispositivos();
    }

    @JavascriptInterface
    public void setEmpresa(String empresa){
        // Passed to a static MainActivity method rather than to this handler's activity.
        MainActivity.setEmpresa(empresa);
    }

    @JavascriptInterface
    public void salir(){
        activity.salir();
    }
    @JavascriptInterface
    public void enviarSMS(String tel,String msj){
        try{
            activity.enviarSMS(tel, msj);
        }catch (Exception e){
            // Any failure to send is reported to the user as a possibly missing SMS permission.
            Toast.makeText(activity, "Verifique si el permiso de envio esta activo", Toast.LENGTH_LONG).show();
        }
    }
    @JavascriptInterface
    public void loginFirebase(){
        activity.loginFirebase();
    }

    @JavascriptInterface
    public void logoutFirebase(){
        activity.logoutFirebase();
    }

    @JavascriptInterface
    public void gpsGoogle(String latitud, String longitud){
        try{
            // Builds a driving navigation URI and targets the maps app package; if no activity can
            // handle it, startActivity throws and the user sees a toast.
            gmmIntentUri = Uri.parse("google.navigation:q="+latitud+","+longitud+"&mode=d");

            mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            Log.e("errorMaps", "entro");
            try {
                MainActivity.getMain().startActivity(mapIntent);
            }catch (Exception e){
                Toast.makeText(activity.getApplicationContext(),"Mapa no instalado",Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            Log.e("errorMaps",""+e.getMessage());
        }
    }

    @JavascriptInterface
    public void compartir(final String asunto, final String url, final String web, final String recibo){
        // Sharing runs on a new thread so the page's call returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.compartirPdf(asunto, url, web, recibo);
            }
        }).start();
    }

    @JavascriptInterface
    public void whatsappDirectoPdf(final String tel, final String url,final String recibo, final String cliente){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity receives cliente before recibo, the reverse of this method's
                // parameter order.
                activity.compartirPdfWs(tel, url, cliente, recibo);
            }
        }).start();
    }

    @JavascriptInterface
    public void tomarImagen(String path){

        try {
            activity.tomarImagen(path);
        } catch (Exception e) {

        }

    }

    @JavascriptInterface
    public void iuPer(String idE,String nomE, String compE, String pvE, String gE){
        Log.e("Usuario", idE+" >>>> "+nomE+" >>> "+compE+" >> "+pvE+" > "+gE);
        try {
            perTipo = new PerTipo();
            // A non-numeric id, type or GPS value throws here; the error is logged below and
            // nothing is stored.
            perTipo.setIdRemote(Integer.parseInt(idE));
            perTipo.setNombre(nomE);
            perTipo.setEmp(compE);
            perTipo.setTipo(Integer.parseInt(pvE));
            perTipo.setGps(Integer.parseInt(gE));
            try{
                db = new DB(activity);
                db.abrir();
                db.insertarPerTipo(perTipo);
            }catch (Exception e){

            }finally {
                try{
                    db.cerrar();
                }catch (Exception e){

                }
            }

        }catch (Exception e){
            Log.e("IUerr", ""+e.getMessage());
        }
        // GPS is enabled and Firebase login starts whenever gE is 1, even if storing the record
        // failed.
        if(gE.equals("1")){
            habilitarGPS();
            activity.loginFirebase();
        }
    }
    /**
     * Returns 1 when the GPS provider is enabled, otherwise 0.
     */
    @JavascriptInterface
    public int estadoDeGPS(){
        managerGPS = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if(!managerGPS.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            return 0;
        }else
            return 1;
    }

    /**
     * Deletes the stored profile; errors while opening, deleting or closing are ignored.
     */
    @JavascriptInterface
    public void eliminarPer(){
        try{
            db = new DB(activity);
            db.abrir();
            db.eliminarPerTipo();
        }catch (Exception e){

        }finally {
            try{
                db.cerrar();
            }catch (Exception e){

            }
        }
    }

    /**
     * Asks the activity to turn on GPS only when the provider is off.
     */
    @JavascriptInterface
    public void habilitarGPS(){
        managerGPS = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if(!managerGPS.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            activity.activarGPS();
        }
    }

    /**
     * Callback type for delivering a position as latitude and longitude strings.
     */
    public interface LocationCallback {
        void onLocationReceived(String latitude, String longitude);
    }




}
