/*
 * Defines the plugin's action constants, each an anonymous subclass whose execute forwards to one
 * method of IActionFacturaElectronicaListener. Each handler in this package returns one constant,
 * which is what ties a command to its callback. The string passed in is the value kept by the
 * Action base class.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.actions;

import com.brinovik.ftpos.commons.actions.Action;

public class ActionFacturaElectronica extends Action<IActionFacturaElectronicaListener> {

	public ActionFacturaElectronica(String value) {
		super(value);
	}
	
	public static final ActionFacturaElectronica OPEN_FILTERS = new ActionFacturaElectronica("OPEN_FILTERS") {
		@Override
		public void execute(IActionFacturaElectronicaListener listener) {
			listener.onOpenFilters();
		}
	};
	
	public static final ActionFacturaElectronica REINTENTAR = new ActionFacturaElectronica("REINTENTAR") {
		@Override
		public void execute(IActionFacturaElectronicaListener listener) {
			listener.onReintentarFallidos();
		}
	};
	
	public static final ActionFacturaElectronica IRSA = new ActionFacturaElectronica("IRSA") {
		@Override
		public void execute(IActionFacturaElectronicaListener listener) {
			listener.onIrsa();
		}
	};
	
	/**
	 * Returned by CantidadComprobantesCAEAHandler; execute calls onCantComprobantesCAEA.
	 */
	public static final ActionFacturaElectronica CAEA = new ActionFacturaElectronica("CAEA") {
		@Override
		public void execute(IActionFacturaElectronicaListener listener) {
			listener.onCantComprobantesCAEA();
		}
	};
	
	/**
	 * Returned by LatenciaCAEAHandler; execute calls onLatenciaCAEA.
	 */
	public static final ActionFacturaElectronica LATENCIA_CAEA = new ActionFacturaElectronica("CAEA") {
		@Override
		public void execute(IActionFacturaElectronicaListener listener) {
			listener.onLatenciaCAEA();
		}
	};
}
