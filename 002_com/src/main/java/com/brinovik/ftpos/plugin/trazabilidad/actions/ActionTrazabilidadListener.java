/*
 * A do-nothing listener: every callback shown has an empty body, and both possibility checks
 * return false. Subclasses can override only the callbacks they need and inherit harmless defaults
 * for the rest.
 */
package com.brinovik.ftpos.plugin.trazabilidad.actions;

import com.brinovik.ftpos.commons.actions.ActionListener;

public class ActionTrazabilidadListener extends ActionListener implements IActionTrazabilidadListener {

	@Override
	public void onDeactivation() {}
	/**
	 * Returning false reports insert and delete as unavailable unless a subclass overrides these.
	 */
	@Override
	public boolean isInsertPossible() {return false;}
	@Override
	public boolean isDeletePossible() {return false;}
	@Override
	public void onSetPrevious() {}
	@Override
	public void onActivation() {}
	@Override
	public void onArrowDown() {}
	@Override
	public void onConfirm() {}
	@Override
	public void onCancel() {}
	@Override
	public void onDelete() {}
	@Override
	public void onInsert() {}
	@Override
	public void onOpenFilters() {}
	@Override
    public void onSetDefaults() {}

	@Override
	public void onReintentarFallidos() {}

	@Override
	public void onTrazarVentasManualmente() {}

    @Override
    public void onCambiarUnidadTrazable() {}

    @Override
    public void onNuevaUnidadTrazable() {}
}
