/*
 * Sets up a repeating log message on a Handler when repetir_intervalo is called with true.
 */
package com.evnenor.recarga.control;

import android.os.Handler;
import android.util.Log;

import com.evnenor.recarga.MainActivity;

public class Intervalos {

    private int milisegundos = 0;
    MainActivity activity;

    public Intervalos(int milisegundos) {
        this.milisegundos = milisegundos;
    }

    public void repetir_intervalo(final boolean iniciar){
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one. The runnable reposts itself every 3000 ms, and nothing here removes it.
        final Handler h = new Handler();

        if (iniciar){
            final int delay= 3000; // 3 segundos
            h.postDelayed(new Runnable() {
                public void run() {
                    Log.i("test_interval","probando...");
                    h.postDelayed(this,delay);
                }

            },delay);
        }
    }
}
