/*
 * Named group with $-prefixed fields and an int array of queue numbers.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

public class Grupo {
    private String $edit;
    private String $pointer;
    private String nombre;
    /**
     * The array is stored and returned as the same reference, so edits to it after setColas or
     * getColas affect this Grupo.
     */
    private int[] colas;

    public String get$edit() {
        return $edit;
    }

    public void set$edit(String $edit) {
        this.$edit = $edit;
    }

    public String get$pointer() {
        return $pointer;
    }

    public void set$pointer(String $pointer) {
        this.$pointer = $pointer;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int[] getColas() {
        return colas;
    }

    public void setColas(int[] colas) {
        this.colas = colas;
    }
}
