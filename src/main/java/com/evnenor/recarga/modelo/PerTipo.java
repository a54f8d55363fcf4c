/*
 * Holds one seller profile with plain getters and setters; DB.insertarPerTipo stores each field in
 * the same-named per_tipo column, idRemote as id_remote.
 */
package com.evnenor.recarga.modelo;

public class PerTipo {

    private int idRemote;
    private String nombre;
    private String emp;
    private int tipo;
    /**
     * Stored as an integer; UbicacionTest uses 1 and 0 for it.
     */
    private int gps;

    public int getIdRemote() {
        return idRemote;
    }

    public void setIdRemote(int idRemote) {
        this.idRemote = idRemote;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEmp() {
        return emp;
    }

    public void setEmp(String emp) {
        this.emp = emp;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }
}
