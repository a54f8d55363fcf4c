/*
 * Wraps the SQLite file recarga.db with two tables: factura, where printed invoices are only
 * inserted and the newest row is read back by imprimirJS, and per_tipo, which holds at most one
 * seller profile. Callers must call abrir before any insert, query or delete, because those use
 * the db field it sets, and cerrar when done.
 */
package com.evnenor.recarga.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evnenor.recarga.modelo.PerTipo;

public class DB extends SQLiteOpenHelper {

    /**
     * Null until abrir is called.
     */
    private SQLiteDatabase db;

    public DB(Context context) {
        super(context, "recarga.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE factura (id INTEGER PRIMARY KEY AUTOINCREMENT, qr TEXT, factura TEXT)");
        db.execSQL("CREATE TABLE per_tipo (id_remote INTEGER, nombre TEXT, emp TEXT, tipo INTEGER, gps INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int anterior, int nueva) {
        // only version 1 exists: nothing to migrate
    }

    public void abrir() {
        db = getWritableDatabase();
    }

    public void cerrar() {
        close();
    }

    public void insertarFactura(String qr, String factura) {
        ContentValues valores = new ContentValues();
        valores.put("qr", qr);
        valores.put("factura", factura);
        db.insert("factura", null, valores);
    }

    public String ultimaFactura() {
        // Ordering by id descending with limit 1 selects the most recent insert under
        // AUTOINCREMENT; an empty table gives null.
        try (Cursor cursor = db.query("factura", new String[]{"factura"}, null, null, null, null, "id DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void insertarPerTipo(PerTipo perTipo) {
        // Clearing first keeps a single profile row, so inserting a second profile replaces the
        // first, as UbicacionTest checks.
        eliminarPerTipo();
        ContentValues valores = new ContentValues();
        valores.put("id_remote", perTipo.getIdRemote());
        valores.put("nombre", perTipo.getNombre());
        valores.put("emp", perTipo.getEmp());
        valores.put("tipo", perTipo.getTipo());
        valores.put("gps", perTipo.getGps());
        db.insert("per_tipo", null, valores);
    }

    public void eliminarPerTipo() {
        db.delete("per_tipo", null, null);
    }
}
