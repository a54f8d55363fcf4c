/*
 * Provides the login and expedientes endpoint URLs as fixed static constants.
 */
package com.evnenor.recarga.control;

public class Parametros {

    private static final String urlLogin = "https://cliente-demo.example/movil/login.php";
    private static final String urlExpedientes = "https://cliente-demo.example/movil/xpedients.php";

    public static String getUrlLogin() {
        return urlLogin;
    }

    public static String getUrlExpedientes() {
        return urlExpedientes;
    }
}
