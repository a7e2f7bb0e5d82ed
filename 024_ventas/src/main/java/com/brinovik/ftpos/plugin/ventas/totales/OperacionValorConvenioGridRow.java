/*
 * Totals grid row for convention values that blocks editing of the concept and shows the coverage
 * detail as the entity charge tooltip. The subtotal is the initial amount minus the entity charge
 * and the automatic discount; for example, 100 − 30 − 5 gives 65.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

import java.math.BigDecimal;

/**
 * Fila de la grilla de totales para valores de convenio; el concepto no es editable.
 *
 */
public class OperacionValorConvenioGridRow extends OperacionValorGridRow {

	OperacionValorConvenioGridRow(
		OperacionValorAdapterConvenio operacionValor,
		boolean formaDePagoFinalNoEditable) {

		super(operacionValor, formaDePagoFinalNoEditable);
	}

	@Override
	protected boolean isConceptoEditable() {
		return false;
	}

	@Override
	protected String getCargoEntidadToolTipText() {
		return getToolTipDetalleCoberturas();
	}

	@Override
	public BigDecimal getSubtotal() {
		return getInicial()
			.subtract(getCargoEntidad())
			.subtract(getDtoAutMonto());
	}

	@Override
	protected String getSubtotalToolTipText() {
		// Passes the subtotal followed by its three terms, with the subtracted ones negated so
		// that the terms add up to the subtotal.
		return getSumatoria(getSubtotal(), getInicial(), getCargoEntidad().negate(), getDtoAutMonto().negate());
	}
}
