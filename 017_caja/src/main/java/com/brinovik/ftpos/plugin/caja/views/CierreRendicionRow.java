/*
 * Wraps one ValorConcepto as a two-column grid row showing its sub-type description and an amount
 * the grid lets the user edit. The row keeps no values of its own, so every read and edit goes
 * straight to the ValorConcepto the caller passed in.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;

@GridColumnOrder(order={"concepto","monto"})
public class CierreRendicionRow implements OneLineFTPosConfiguredGridRow {

	private final ValorConcepto valorConcepto;	
	public static final String COL_MONTO="monto";
	
	public CierreRendicionRow(ValorConcepto valorConcepto){
		super();
		this.valorConcepto=valorConcepto;
	}
	

	@GridColumn(label="@@concepto", width=220)
	public String getConcepto(){
		// Assumes the concept's sub-type is non-null.
		return this.valorConcepto.getSubTipoValorCpto().getDescripcion();
	}
	
	
	@GridColumn(label="@@Monto", width=80, editableChecker=TrueEditable.class)	
	public BigDecimal getMonto(){		
		return this.valorConcepto.getMonto();
	}
	
	// Backs the editable monto column and writes straight into the wrapped concept.
	public void setMonto(BigDecimal monto){
		this.valorConcepto.setMonto(monto);
	}
	
}
