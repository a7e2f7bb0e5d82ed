/*
 * Screen definition with $-prefixed fields and an int array of group numbers.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

public class Pantalla {
    private String $edit;
    private String $pointer;
    /**
     * Shared by reference through setter and getter, with no copy made.
     */
    private int[] grupos;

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

    public int[] getGrupos() {
        return grupos;
    }

    public void setGrupos(int[] grupos) {
        this.grupos = grupos;
    }
}
