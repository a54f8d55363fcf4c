package com.evnenor.recarga.json;

import org.json.JSONArray;
import org.json.JSONException;

/** The server's answer: a JSON array of invoices, each {"logo": url, "qr": url, "factura": text}. */
public class Factura {

    private final JSONArray facturas;

    public Factura(String json) throws JSONException {
        // Throws JSONException unless the text is an array; org.json also accepts single-quoted
        // strings.
        facturas = new JSONArray(json);
    }

    public JSONArray getFacturas() {
        return facturas;
    }

    public int getCantidad() {
        return facturas.length();
    }
}
