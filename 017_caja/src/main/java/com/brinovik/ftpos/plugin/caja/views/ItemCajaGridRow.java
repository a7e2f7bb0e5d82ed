/*
 * Shows one ItemValor as a non-editable grid row with product name, price, quantity and its
 * value's codification. FilaCantidadesCellColor is attached to the producto column only. It paints
 * that cell light red when the item's product is named exactly "TOTALES", which singles that row
 * out from the others in the grid.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order={"producto", "precio", "cantidad", "numeroComprobante"})
public class ItemCajaGridRow implements OneLineFTPosConfiguredGridRow {

	// CellColor requires both colours, and this class always returns null for the foreground.
	public static class FilaCantidadesCellColor implements CellColor<ItemCajaGridRow>{
		@Override
		public Color getBackgroundColor(ItemCajaGridRow row) {				
			// The comparison is exact and case-sensitive. The product and its name must be
			// non-null, and rows with any other name get null.
			if (row.getItemValor().getProducto().getNombre().equals("TOTALES")){
				return GUIHelper.COLOR_LIGHT_RED;
			}
			
			return null;
		}

		@Override
		public Color getForegroundColor(ItemCajaGridRow row) {
			return null;
		}	
		
	}

	
	private final ItemValor itemValor;	
		
	public ItemCajaGridRow(ItemValor itemValor){
		this.itemValor=itemValor;		
	}
	
	public ItemValor getItemValor() {
		return itemValor;
	}
	
	
	@GridColumn(label="@@Producto", editableChecker=FalseEditable.class, width=250,cellColor=FilaCantidadesCellColor.class)
	public String getProducto() {	
		return itemValor.getNombreLargoImprimible();
	}
	
	@GridColumn(label="@@com.brinovik.ftweb.model.constant.Commons.Precio", editableChecker = FalseEditable.class, width=50,toolTipText="Precio")
	public BigDecimal getPrecio(){
		return itemValor.getPrecio();
	}
	
	// The pattern "#,##0" groups thousands and shows no decimal places, so a quantity of 12345
	// reads as 12,345.
	@GridColumn(label="@@Cant", editableChecker = FalseEditable.class, width=50, toolTipText="@@Cantidad", numberFormatPattern="#,##0")
	public BigDecimal getCantidad(){		
		return itemValor.getCantidad();
	}
	

	
	@GridColumn(label="@@com.brinovik.ftweb.model.constant.Comprobantes.NroComprobante", editableChecker=FalseEditable.class, width=150)
	public String getNumeroComprobante() {
		// A null codification shows as an empty string, but getValor must be non-null.
		return itemValor.getValor().getCodificacion()!=null?itemValor.getValor().getCodificacion():"";
	}		
	

}
