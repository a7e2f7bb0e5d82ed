/*
 * Declares the five callbacks that the ActionFacturaElectronica constants invoke, one per
 * constant, on top of the IActionListener contract.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.actions;

import com.brinovik.ftpos.commons.actions.IActionListener;

public interface IActionFacturaElectronicaListener extends IActionListener {
	public void onOpenFilters();
	public void onReintentarFallidos();
	public void onIrsa();
	public void onCantComprobantesCAEA();
	public void onLatenciaCAEA();
}
