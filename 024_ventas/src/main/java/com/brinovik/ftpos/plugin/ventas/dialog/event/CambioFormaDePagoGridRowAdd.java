/*
 * Carries a CambioFormaDePagoGridRow as the source of a publisher Event and overrides runSync so
 * that it always returns true.
 */
package com.brinovik.ftpos.plugin.ventas.dialog.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.dialog.CambioFormaDePagoGridRow;

public class CambioFormaDePagoGridRowAdd extends Event<CambioFormaDePagoGridRow> {

    public CambioFormaDePagoGridRowAdd(CambioFormaDePagoGridRow source) {
        super(source);
    }

    @Override
    public boolean runSync() {
        return true;
    }
}
