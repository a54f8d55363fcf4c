/*
 * Checks the seller profile and location features through the handler: saving and deleting the
 * single profile, opening location settings when GPS is off, streaming fixes to the realtime
 * database only while signed in, reading coordinates and starting navigation.
 */
package com.evnenor.recarga;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.evnenor.recarga.db.DB;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Map;

public class UbicacionTest extends RecargaTest {

    @Test
    public void elPerfilConGpsAbreLosAjustesYSigueAlVendedor() {
        ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(GPS_PROVIDER, false);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        assertEquals(0, handler.estadoDeGPS());
        // A profile with gps 1 is saved and, with the provider off, the location settings screen
        // is opened.
        handler.iuPer("7", "Ana", "Emp", "2", "1");
        assertEquals("7AnaEmp21", DatabaseUtils.stringForQuery(new DB(activity).getReadableDatabase(), "SELECT id_remote || nombre || emp || tipo || gps FROM per_tipo", null));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        gps.setProviderEnabled(GPS_PROVIDER, true);
        assertEquals(1, handler.estadoDeGPS());
        Location fijo = new Location(GPS_PROVIDER);
        fijo.setLatitude(10.5);
        fijo.setLongitude(-66.9);
        fijo.setTime(1000);
        gps.simulateLocation(fijo);
        // Idling the main looper delivers the fix, because TrackingController2 listens on that
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.5,-66.9", handler.getCoordenadas());
        // The point lands under APa1/1000, the channel plus the fix time.
        assertEquals(-66.9, ((Map<?, ?>) FirebaseDatabase.getInstance().datos.get("APa1/1000")).get("longitud"));

        handler.logoutFirebase();
        fijo.setLatitude(11);
        fijo.setTime(2000);
        // A fix 60 s later and about half a degree away passes the 10 s and 10 m limits, so a
        // missing entry means the listener was removed.
        fijo.setElapsedRealtimeNanos(60_000_000_000L);
        gps.simulateLocation(fijo);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FirebaseDatabase.getInstance().datos.get("APa1/2000"));

        handler.gpsGoogle("10.5", "-66.9");
        // The navigation Intent carries the coordinates exactly as given.
        assertEquals("google.navigation:q=10.5,-66.9&mode=d", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void unSoloPerfilQueSeElimina() {
        handler.iuPer("7", "Ana", "Emp", "2", "0");
        handler.iuPer("8", "Luis", "Emp", "1", "0");
        SQLiteDatabase db = new DB(activity).getReadableDatabase();
        // Only the second profile remains after two inserts.
        assertEquals("1 Luis", DatabaseUtils.stringForQuery(db, "SELECT count(*) || ' ' || nombre FROM per_tipo", null));
        handler.eliminarPer();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "per_tipo"));
        // With no fix available, the coordinates fall back to 0.00,0.00.
        assertEquals("0.00,0.00", handler.getCoordenadas());
    }
}
