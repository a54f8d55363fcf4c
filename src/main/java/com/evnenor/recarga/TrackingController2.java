/*
 * Streams GPS fixes to the Firebase realtime database while the seller is signed in: iniciar
 * registers this listener, each fix is written as latitude, longitude and time under the handler's
 * channel keyed by the fix time, and detener unregisters it.
 */
package com.evnenor.recarga;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/** The seller's tracking: each GPS fix written to the realtime database under the device's channel. */
public class TrackingController2 implements LocationListener {

    private final MainActivity activity;

    public TrackingController2(MainActivity activity) {
        this.activity = activity;
    }

    private LocationManager manager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void iniciar() {
        // Fixes come at most every 10 s and only after 10 m of movement, delivered on the main
        // looper so onLocationChanged runs on the UI thread.
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this, Looper.getMainLooper());
    }

    public void detener() {
        manager().removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Map<String, Object> punto = new HashMap<>();
        punto.put("latitud", location.getLatitude());
        punto.put("longitud", location.getLongitude());
        punto.put("tiempo", location.getTime());
        // The path is channel/time, e.g. channel APa1 and time 1000 give APa1/1000, so two fixes
        // with the same time overwrite each other; activity.handler must already exist, which
        // holds once onCreate has run.
        FirebaseDatabase.getInstance().getReference(activity.handler.getCanalSocket())
                .child(String.valueOf(location.getTime())).setValue(punto);
    }
}
