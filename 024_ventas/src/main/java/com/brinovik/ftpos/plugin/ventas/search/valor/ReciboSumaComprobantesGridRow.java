/*
 * Totals row for the recibo dialog that keeps SumaComprobantesGridRow's data but hides its
 * abonaCon and vuelto columns, leaving only concepto and total.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

import java.math.BigDecimal;

/**
 * VO para la visualización del grid de Totales de ReciboComprobantesDialog 
 *
 */
@GridColumnOrder(order = {"concepto", "total"})
@GridColumnIgnored(ignore={"abonaCon","vuelto"})
public class ReciboSumaComprobantesGridRow extends SumaComprobantesGridRow {

	public ReciboSumaComprobantesGridRow(String concepto, BigDecimal monto) {
		super(concepto,monto);	
	}
	public ReciboSumaComprobantesGridRow(TipoValor tipoValor, BigDecimal monto) {
		super(tipoValor,monto);
	}	
}
