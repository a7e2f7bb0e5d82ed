/*
 * Callbacks for the traceability actions; each one is called by exactly one ActionTrazabilidad
 * constant's execute method.
 */
package com.brinovik.ftpos.plugin.trazabilidad.actions;

import com.brinovik.ftpos.commons.actions.IActionListener;

public interface IActionTrazabilidadListener extends IActionListener {
	public void onOpenFilters();
	public void onReintentarFallidos();
	public void onTrazarVentasManualmente();
    public void onCambiarUnidadTrazable();
    public void onNuevaUnidadTrazable();
}
