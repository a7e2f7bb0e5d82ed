/*
 * Handler bound to the NUEVA_UNIDAD_TRAZABLE constant, whose execute calls onNuevaUnidadTrazable
 * on the listener.
 */
package com.brinovik.ftpos.plugin.trazabilidad.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class NuevaUnidadTrazableHandler extends ActionHandler<ActionTrazabilidad> {
    @Override
    public ActionTrazabilidad getAction() {
        return ActionTrazabilidad.NUEVA_UNIDAD_TRAZABLE;
    }
}
