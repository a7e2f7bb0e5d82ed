/*
 * Publisher event that pairs a payment-method grid row, which is the event source, with an online
 * validation state that is fixed at construction and read back through getEstado.
 */
package com.brinovik.ftpos.plugin.ventas.dialog.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.dialog.CambioFormaDePagoGridRow;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;

import java.util.List;

public class ValidacionConfMasivaOnlineRequest extends Event<CambioFormaDePagoGridRow> {

    /**
     * Set once in the constructor and never changed; it is stored as passed, with no null check.
     */
    private final EstadoValidacionOnline estado;

    public ValidacionConfMasivaOnlineRequest(CambioFormaDePagoGridRow row, EstadoValidacionOnline estado) {
        super(row);
        this.estado = estado;
    }

    public EstadoValidacionOnline getEstado() {
        return estado;
    }

    public List<CambioFormaDePagoGridRow> getSameValidatorRows() {
        return null;
    }

}
