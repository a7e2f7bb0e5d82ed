/*
 * Shows one OperacionValor as a grid row with its operation's type and date, its status and its
 * value's codification. The GridColumnOrder keys match the getter names without the get prefix,
 * which fixes the order of the columns. Every getter reads through the wrapped object, so a null
 * argument fails on the first read.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.config.grid.ZColumnDateTimeFormatProvider;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;

import java.util.Calendar;

@GridColumnOrder(order={"tipoOperacion", "fecha", "estado", "numeroComprobante"})
public class CircuitoCajaGridRow implements OneLineFTPosConfiguredGridRow {

	private final OperacionValor operacionValor;

	
	public CircuitoCajaGridRow(OperacionValor ov){
		this.operacionValor=ov;		
	}
	
	// Lets callers map a row picked in the grid back to its OperacionValor.
	public OperacionValor getOperacionValor() {
		return operacionValor;
	}	
	
	
	@GridColumn(label="@@TipoOperacion", width=180)
	public String getTipoOperacion() {
		// The operation and its type must be non-null, and the cell shows the type's toString
		// text.
		return operacionValor.getOperacion().getTipoOperacion().toString();
	}
	
			
	@GridColumn(label="@@com.brinovik.ftpos.commons.search.valor.FechaHoraLabel", toolTipText="@@FechaHoraDeEmision", width=120, wrapText=false, sortable=true, dateTimeFormatPattern=ZColumnDateTimeFormatProvider.class)
	public Calendar getFecha(){		
		return operacionValor.getOperacion().getFecha();		
	}
	
	
	@GridColumn(label="@@com.brinovik.ftpos.Estado", width=100)
	public String getEstado() {
		// A missing status shows as an empty string instead of failing.
		return operacionValor.getEstado()!=null?operacionValor.getEstado().getDescripcion():"";
		
	}
		
	
	@GridColumn(label="@@com.brinovik.ftweb.model.constant.Comprobantes.NroComprobante", editableChecker=FalseEditable.class, width=150)
	public String getNumeroComprobante() {
		// A null codification becomes an empty string, but getValor itself must return non-null.
		return operacionValor.getValor().getCodificacion()!=null?operacionValor.getValor().getCodificacion():"";
	}		
	
}
