/*
 * Keeps two static flags, both false at start, that say whether the logo and the QR image should
 * be printed; HandlerControl.imprimir sets the logo flag before each print.
 */
package com.evnenor.recarga.control;

public class ImagenesAimprimir {

    private static boolean printQR = false;
    private static boolean printLogo = false;

    public static boolean isPrintLogo() {
        return printLogo;
    }

    public static void setPrintLogo(boolean printLogo) {
        ImagenesAimprimir.printLogo = printLogo;
    }

    public static boolean isPrintQR() {
        return printQR;
    }

    public static void setPrintQR(boolean printQR) {
        ImagenesAimprimir.printQR = printQR;
    }

}
