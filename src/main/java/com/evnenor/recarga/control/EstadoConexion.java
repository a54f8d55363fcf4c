/*
 * Holds one process-wide connection flag in a static field; it starts true until setCONECTADO
 * changes it.
 */
package com.evnenor.recarga.control;

public class EstadoConexion {
    private static boolean CONECTADO = true;

    public static boolean isCONECTADO() {
        return CONECTADO;
    }

    public static void setCONECTADO(boolean CONECTADO) {
        EstadoConexion.CONECTADO = CONECTADO;
    }
}
