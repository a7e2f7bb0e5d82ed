/*
 * Defines the fixed set of sales actions as shared ActionVenta constants. Each constant is an
 * anonymous subclass whose execute forwards to exactly one callback on the IActionVentaListener it
 * receives, so the listener decides what actually happens. The ActionHandler subclasses in this
 * package pick an action by returning one of these constants from getAction. Adding an action
 * takes three steps: a constant here, a callback in IActionVentaListener, and an empty body in
 * ActionVentaListener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.Action;

public class ActionVenta extends Action<IActionVentaListener> {

	/**
	 * The id goes to Action unchanged. Every constant below passes its own field name as id, so
	 * keep the two matching when renaming.
	 */
	public ActionVenta(String id) {
		super(id);
	}

	/**
	 * Only notifies the listener through onSkipExecution; any actual skipping of work is up to the
	 * listener's implementation.
	 */
	public static final ActionVenta SKIP_EXECUTION    = new ActionVenta("SKIP_EXECUTION"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onSkipExecution();
		}
	};
	public static final ActionVenta MORE_DETAIL   = new ActionVenta("MORE_DETAIL"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onMoreDetail();
		}
	}; 
	public static final ActionVenta SAVE_TEMPORAL = new ActionVenta("SAVE_TEMPORAL"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onSaveTemporal();
		}
	}; 
	public static final ActionVenta SAVE_PENDING  = new ActionVenta("SAVE_PENDING"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onSavePending();
		}
	}; 
	public static final ActionVenta CONSULTAR_COMPROBANTE  = new ActionVenta("CONSULTAR_COMPROBANTE"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onConsultarComprobante();
		}
	}; 
	public static final ActionVenta ACTIVATE_PROTOTYPE  = new ActionVenta("ACTIVATE_PROTOTYPE"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onActivatePrototype();
		}
	};
	/**
	 * This action and ACTIVATE_PROTOTYPE reach separate callbacks. ActivatePrototypeValueHandler
	 * selects this one and ActivatePrototypeHandler selects the other.
	 */
	public static final ActionVenta ACTIVATE_VALUE_PROTOTYPE  = new ActionVenta("ACTIVATE_VALUE_PROTOTYPE"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onActivateValuePrototype();
		}
	}; 
	public static final ActionVenta RESCATE_OPERACION_TEMPORAL  = new ActionVenta("RESCATE_OPERACION_TEMPORAL"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onRescateOperacionTemporal();
		}
	};
	public static final ActionVenta OPEN_VENTA_CONCOMITANTE  = new ActionVenta("OPEN_VENTA_CONCOMITANTE"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onOpenVentaConcomitante();
		}
	};
	public static final ActionVenta OPEN_PRODUCT  = new ActionVenta("OPEN_PRODUCT"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onOpenProduct();
		}
	};
	public static final ActionVenta CHANGE_ORIENTATION  = new ActionVenta("CHANGE_ORIENTATION"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onChangeOrientation();
		}
	};
	public static final ActionVenta CREATE_RECEIPT_CLIENT  = new ActionVenta("CREATE_RECEIPT_CLIENT"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onCreateReceiptClient();
		}
	};
	public static final ActionVenta SHOW_CLIENT_HISTORY  = new ActionVenta("SHOW_CLIENT_HISTORY"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onShowClientHistory();
		}
	};
	/**
	 * The id is BALANCE_CHECK but the callback is onClientBalanceCheck. ConsultarSaldoHandler
	 * selects it through this constant, not by the string.
	 */
	public static final ActionVenta BALANCE_CHECK  = new ActionVenta("BALANCE_CHECK"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onClientBalanceCheck();
		}
	};
	public static final ActionVenta CONSULTAR_COBERTURA  = new ActionVenta("CONSULTAR_COBERTURA"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onConsultarCobertura();
		}
	};
	public static final ActionVenta SHOW_PRODUCT_EVOLUTION  = new ActionVenta("SHOW_PRODUCT_EVOLUTION"){
		@Override
		public void execute(IActionVentaListener e) {
			e.onShowProductEvolution();
		}
	};
	
}
