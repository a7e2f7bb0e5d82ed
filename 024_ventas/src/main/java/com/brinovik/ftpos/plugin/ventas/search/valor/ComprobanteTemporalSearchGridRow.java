/*
 * Row type for the multi-select comprobante grid: it adds a selection column to the inherited
 * columns and fixes the order in which the grid shows them.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.parametro.Parametro;

/**
 * VO para la visualización del grid de ComprobanteTemporalSearchDialog, disponible para seleccionar multiples Rows. 
 *
 */
@GridColumnOrder(order = {"selected", "fecha", "numero", "tipo", "estado", "anulacion", "letra", "monto", "tipoEnvio", 
		"centroEmision", "puesto", "caja", "vendedor", "entidad", "convenio", "nodo", "observaciones", "fechaVencimiento", "comprobanteOrigen"})
@Grid(multiselect=true)
public class ComprobanteTemporalSearchGridRow extends ComprobanteSearchGridRow {
	
	public ComprobanteTemporalSearchGridRow(OperacionValor operacionValor) {
		super(operacionValor);
	}
	
	// Overridden only to attach the editable selection column; the value is the inherited flag,
	// and ShowColumnComprobanteTemporal decides whether the column appears.
	@Override
	@GridColumn(label = "SM +*", toolTipText = "Selección Múltiple: \"+\":uno, \"*\": todos", editableChecker = TrueEditable.class, width = 40, sortable = true, showColumn = ShowColumnComprobanteTemporal.class)
	public boolean isSelected() {
		return super.isSelected();
	}

	/**
	 * Valida si mostrar o no la columna de Selección Múltiple.
	 */
	public static class ShowColumnComprobanteTemporal implements ShowColumnValidator {
		/**
		 * Asks the global parameter manager on each call; the column is hidden when
		 * getUsaTouchAndSaleBrasil returns true and shown otherwise.
		 */
		public boolean show() {
			return !Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
		}
	}
	
}
