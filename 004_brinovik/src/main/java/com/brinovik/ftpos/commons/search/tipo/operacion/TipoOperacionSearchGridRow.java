/*
 * Adapts an operation type into a search grid row with three columns, shown in the order fast
 * code, description, issue type. The issue-type column is displayed only in the sales perspective.
 * It is shaded gray for the few operation types whose issue type counts as editable. The same
 * editable test, exposed through TipoEmisionEditableChecker, decides whether the search dialog
 * publishes an issue-type selection.
 */
package com.brinovik.ftpos.commons.search.tipo.operacion;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order={TipoOperacionSearchGridRow.CODIGO_RAPIDO, TipoOperacionSearchGridRow.DESCRIPCION, TipoOperacionSearchGridRow.TIPO_EMISION})
public class TipoOperacionSearchGridRow extends TipoBasicSearchGridRow<TipoOperacion> {
	
	// These constants must match the getter property names, because they drive the column order
	// and the dialog compares TIPO_EMISION with the selected column's property name.
	public static final String CODIGO_RAPIDO = "codigoRapido";
	public static final String DESCRIPCION = "descripcion";
	public static final String TIPO_EMISION = "tipoEmision";
	
	public TipoOperacionSearchGridRow(TipoOperacion tipo) {
		super(tipo);
	}

	@Override
	@GridColumn(label="Tipo", width=400)
	public String getDescripcion() {
		// Both branches of the conditional return the type's toString, so the displayed text does
		// not depend on the perspective.
		return new ShowColumnManual().show() ? getTipo().toString() : getTipo().toString();
	}

	@GridColumn(label = "Tecla", width = 60, hAlign = GridColumn.HorizontalAlignment.CENTER)
	public String getCodigoRapido() {
		return getTipo().getCodigoRapido();
	}

	@GridColumn(label = "Tipo de Emisión", width = 120, hAlign = GridColumn.HorizontalAlignment.CENTER, showColumn = ShowColumnManual.class, cellColor = TipoEmisionChangeColor.class)
	public TipoOperacion.TipoEmision getTipoEmision() {
		return getTipo().getTipoEmision();
	}
	
	// The row counts as editable only when its id equals one of the four listed TipoOperacion ids.
	// Any other id, including null, gives false.
	private boolean isTipoEmisionEditable() {
		Long idTO = getTipo().getId();
		if (TipoOperacion.ID_VENTA_CON_FACTURA_POS.equals(idTO) ||
				TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS.equals(idTO) ||
				TipoOperacion.ID_NOTA_DE_CREDITO_POS.equals(idTO) ||
				TipoOperacion.ID_NOTA_DE_DEBITO.equals(idTO))
			return true;

		return false;
	}
	
	public static class TipoEmisionChangeColor extends CellColorAdapter<TipoOperacionSearchGridRow> {
		
		@Override
		public Color getBackgroundColor(TipoOperacionSearchGridRow row) {
			// Editable rows get a gray background. Other rows get null, meaning this adapter picks
			// no color for them.
			if (row.isTipoEmisionEditable()) {
				return GUIHelper.COLOR_GRAY;
			}
			return null;
		}

	}


	public static class TipoEmisionEditableChecker implements EditableChecker<TipoOperacionSearchGridRow> {

		@Override
		public boolean check(TipoOperacionSearchGridRow row) {
			return row.isTipoEmisionEditable();
		}
	}

	public static class ShowColumnManual implements ShowColumnValidator {
		public boolean show() {
			// The current perspective id is compared with one fixed sales perspective id, so the
			// issue-type column appears only in that perspective.
			return RCPUtils.getCurrentPerspectiveId().equals("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas");
		}

	}
}
