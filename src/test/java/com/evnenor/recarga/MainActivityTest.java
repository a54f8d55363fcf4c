/*
 * Drives MainActivity through the JavaScript handler and checks the effects on the platform: the
 * start page and permissions, a photo coming back to the page as Base64, PDF sharing through a
 * chooser and through WhatsApp, SMS sending, the channel and version values, and finishing.
 */
package com.evnenor.recarga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.evnenor.recarga.control.Parametros;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

public class MainActivityTest extends RecargaTest {

    @Test
    public void arrancaConLaPaginaYElPuente() {
        assertEquals(Parametros.getUrlLogin(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void laFotoVaALaPagina() throws Exception {
        handler.hacerFoto();
        Intent camara = shadowOf(activity).getNextStartedActivityForResult().intent;
        // These four bytes encode to AQID/w==, so the page should receive
        // javascript:convImg64('AQID/w==').
        byte[] foto = {1, 2, 3, (byte) 0xFF};
        // The test plays the camera by writing the bytes to the file Uri the app put in
        // EXTRA_OUTPUT.
        Files.write(Paths.get(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), foto);
        // A null data Intent is enough because the FOTO result is read from that file.
        shadowOf(activity).receiveResult(camara, Activity.RESULT_OK, null);
        assertEquals("javascript:convImg64('" + Base64.getEncoder().encodeToString(foto) + "')", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Polls up to 500 times 10 ms apart because the activity may start after the handler call
     * returns; returns null if nothing started.
     */
    private static Intent iniciada() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            Thread.sleep(10);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void compartePdfYLoEnviaPorWhatsapp() throws Exception {
        handler.setEmpresa("Evnenor");
        // imagen, a local file URL, serves as the PDF source, so the downloaded copy must equal
        // its bytes.
        handler.compartir("Recibo 9", imagen, "https://web", "R9");
        // The chooser wraps the send Intent in EXTRA_INTENT.
        Intent envio = iniciada().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Recibo 9", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://web", envio.getStringExtra(Intent.EXTRA_TEXT));
        Uri copia = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(Files.readAllBytes(Paths.get(new URI(imagen))), Files.readAllBytes(Paths.get(copia.getPath())));

        handler.whatsappDirectoPdf("584141234567", imagen, "R9", "Ana");
        Intent whatsapp = iniciada();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("584141234567@s.whatsapp.net", whatsapp.getStringExtra("jid"));
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).matches(".*Ana.*R9.*Evnenor"));
    }

    @Test
    public void smsCanalVersionYSalida() throws Exception {
        handler.enviarSMS("5551234", "Su recarga");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        assertEquals("Su recarga", sms.getText());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // The channel is AP followed by ANDROID_ID.
        assertEquals("APa1b2", handler.getCanalSocket());
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName, handler.validar_version_apk());
        handler.salir();
        assertTrue(activity.isFinishing());
    }
}
