/*
 * Shows one OperacionValor as a non-editable grid row with payment description, principal amount
 * and the operation's document codification. The amount is negated when the value isAnulador, so
 * cancelling values read as negatives. MontoPrincipalCellColor colours that amount cell only for
 * values whose type id is ID_BILLETE or ID_CUOTA_TARJETA: light green when positive, light red
 * when negative, and nothing otherwise.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order={"formaPago", "montoPrincipal", "numeroComprobante"})
public class OpValorCajaGridRow implements OneLineFTPosConfiguredGridRow {

	// Extends the adapter so that only the background colour needs overriding.
	public static class MontoPrincipalCellColor extends CellColorAdapter<OpValorCajaGridRow>{
		@Override
		public Color getBackgroundColor(OpValorCajaGridRow row) {
			// The comparisons put the constant first, so a null type id simply fails to match, but
			// getValor and getTipoValor must be non-null.
			if( TipoValor.ID_BILLETE.equals(row.operacionValor.getValor().getTipoValor().getId())
					|| TipoValor.ID_CUOTA_TARJETA.equals(row.operacionValor.getValor().getTipoValor().getId())){
				// Tests the already-signed amount, so a cancelling value of 100 is shown as -100
				// and turns red.
				if (BigDecimalUtils.positive(row.getMontoPrincipal())){
					return GUIHelper.COLOR_LIGHT_GREEN;
				}else if(BigDecimalUtils.negative(row.getMontoPrincipal())){
					return GUIHelper.COLOR_LIGHT_RED;
				}
			}
			return null;
		}	
	}	
	
	private final OperacionValor operacionValor;

	public OpValorCajaGridRow(OperacionValor operacionValor){
		this.operacionValor=operacionValor;
		
	}
	
	public OperacionValor getOperacionValor() {
		return operacionValor;
	}		
	
	@GridColumn(label="@@com.brinovik.ftweb.model.constant.Commons.subtitle.FormaDePago", width=180, editableChecker=FalseEditable.class)
	public String getFormaPago() {			
		return operacionValor.getDescripcion();
	}
	
	@GridColumn(label="@@MontoPrincipal", width=80, editableChecker=FalseEditable.class, cellColor = MontoPrincipalCellColor.class)
	public BigDecimal getMontoPrincipal(){	
		if(operacionValor.getValor()!=null){
			// For example, a principal of 250 with isAnulador true yields -250, while a missing
			// valor yields null.
			return operacionValor.getValor().isAnulador()?operacionValor.getValor().getMontoPrincipal().negate():operacionValor.getValor().getMontoPrincipal();
		}
		return null;
	}
	
	@GridColumn(label="@@com.brinovik.ftweb.model.constant.Comprobantes.NroComprobante", editableChecker=FalseEditable.class, width=150)
	public String getNumeroComprobante() {
		// Each link in the chain is checked, so a missing operation, comprobante or codification
		// all produce "".
		if(operacionValor.getOperacion()!=null 
				&& operacionValor.getOperacion().getComprobante()!=null 
				&& operacionValor.getOperacion().getComprobante().getCodificacion()!=null){
			return operacionValor.getOperacion().getComprobante().getCodificacion();
		}else{
			return "";
		}
	}		
	
}
