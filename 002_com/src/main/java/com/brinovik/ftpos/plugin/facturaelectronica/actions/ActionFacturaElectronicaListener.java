/*
 * Gives an empty body to each callback of IActionFacturaElectronicaListener and to the inherited
 * list and edit hooks, so a subclass overrides only the events it handles. Insert and delete
 * report false unless a subclass overrides those checks.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.actions;

import com.brinovik.ftpos.commons.actions.ActionListener;

public class ActionFacturaElectronicaListener extends ActionListener implements IActionFacturaElectronicaListener {

	public void onSetPrevious() {
	}

	public void onSetDefaults() {
	}

	public void onInsert() {
	}

	public void onDelete() {
	}

	public void onDeactivation() {
	}

	public void onCancel() {
	}

	public void onArrowDown() {
	}

	public void onActivation() {
	}

	public boolean isInsertPossible() {
		return false;
	}

	public boolean isDeletePossible() {
		return false;
	}
		
	@Override
	public void onOpenFilters() {
	}
	
	public void onConfirm(){
	}
	
	@Override
	public void onReintentarFallidos(){
		
	}
	
	@Override
	public void onIrsa() {
		
	}

	@Override
	public void onCantComprobantesCAEA() {
		
	}

	@Override
	public void onLatenciaCAEA() {
		
	}

}
