/*
 * Event whose payload is either nothing, an operation-value grid row, or a payment-change row. The
 * model is set only by the payment-change constructor or by the setter, so it stays null
 * otherwise.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.dialog.CambioFormaDePagoGridRow;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;

public class SkipExecution extends Event<Object> {
	OperacionModel model = null;

	public OperacionModel getModel() {
		return model;
	}

	public void setModel(OperacionModel model) {
		this.model = model;
	}

	public SkipExecution() {
		super(null);
	}
	
	public SkipExecution( OperacionValorGridRow ovgr) {
		super(ovgr);
	}
	
	public SkipExecution(OperacionModel model, CambioFormaDePagoGridRow row) {
		super(row);
		this.model = model;
	}
}
