/*
 * Groups the queue, group and screen definitions in three maps keyed by String, each null until
 * set. The mock fills only colas, with a single entry.
 */
package com.brinovik.ftpos.plugin.ventas.turnero;

import java.util.Map;

public class GetConfigResponse {
    /**
     * Keys are strings, so lookups by a numeric Cola id need converting to String first.
     */
    private Map<String, Cola> colas;
    private Map<String, Grupo> grupos;
    private Map<String, Pantalla> pantallas;

    public Map<String, Cola> getColas() {
        return colas;
    }

    public void setColas(Map<String, Cola> colas) {
        this.colas = colas;
    }

    public Map<String, Grupo> getGrupos() {
        return grupos;
    }

    public void setGrupos(Map<String, Grupo> grupos) {
        this.grupos = grupos;
    }

    public Map<String, Pantalla> getPantallas() {
        return pantallas;
    }

    public void setPantallas(Map<String, Pantalla> pantallas) {
        this.pantallas = pantallas;
    }
}
