/*
 * Handler bound to the CAMBIAR_UNIDAD_TRAZABLE constant, whose execute calls
 * onCambiarUnidadTrazable on the listener.
 */
package com.brinovik.ftpos.plugin.trazabilidad.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class CambiarUnidadTrazableHandler extends  ActionHandler<ActionTrazabilidad> {
    @Override
    public ActionTrazabilidad getAction() {
        return ActionTrazabilidad.CAMBIAR_UNIDAD_TRAZABLE;
    }
}
