/*
 * Installs process-wide defaults for HttpsURLConnection. The hostname verifier accepts only names
 * containing one of a fixed set of fragments, and the TLS socket factory uses the platform's
 * default trust managers. Call ssl() before opening connections that should use these defaults;
 * any exception is swallowed.
 */
package com.evnenor.recarga.control;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class SSL {
    /**
     * Captured at class load, before ssl() replaces the default, so the wrapper delegates to the
     * platform check rather than to itself.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static void ssl(){
        try {
            HostnameVerifier allowedHosts = new HostnameVerifier() {
                public boolean verify(String s, SSLSession sslSession) {
                    // Matching is by substring, and a listed host must still pass the platform
                    // check.
                    if(s.contains("desarrollo-demo") || s.contains("google")|| s.contains("googleapis")|| s.contains("gstatic")|| s.contains("cliente-demo")|| s.contains("firebaseio"))
                        return PLATFORM_VERIFIER.verify(s, sslSession);
                    else
                        return false;
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(allowedHosts);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            tmf.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
        }
    }
}
