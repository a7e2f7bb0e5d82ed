/*
 * Adapts one ItemValor into a read-only grid row. The grid annotation on each getter gives the
 * column label, width, alignment and colour, and GridColumnOrder fixes the column sequence. Every
 * column uses VendaItemCellColor, so a cancelled item is greyed across the whole row. The columns
 * for code, description, quantity, unit, price and total return "" or zero when the item has no
 * product. Item is always shown as its zero-padded number. Total is computed on each call rather
 * than stored.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.view;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.math.BigDecimal;

import org.eclipse.swt.graphics.Color;

/**
 * These names correspond to the getters below (getCodigo to codigo), so keep them in step when a
 * getter is renamed.
 */
@GridColumnOrder(order = {"item","codigo","descricao","quantidade","unidade","preco","total"})
public class VendaItemGridRow implements DefaultFTPosConfiguredGridRow {
	
	private final ItemValor itemValor;
	
	// Every column references this class, so the whole row shares one background.
	public static class VendaItemCellColor implements CellColor<VendaItemGridRow> {

		@Override
		public Color getBackgroundColor(VendaItemGridRow row) {
			// A null state is checked first because switching on a null enum throws
			// NullPointerException.
			if(row.getItemValor().getEstadoItemValor() == null) {
				return null;
			}
			// Only CANCELADO gets a colour; null means the grid's default background.
			switch(row.getItemValor().getEstadoItemValor()) {
				case CANCELADO: {
					return GUIHelper.COLOR_GRAY; 
				}
				default: {
					return null;
				}
			}
		}

		@Override
		public Color getForegroundColor(VendaItemGridRow row) {
			// The text colour is never overridden.
			return null;
		}
	}
	
	public VendaItemGridRow(ItemValor itemValor) {
		this.itemValor = itemValor;	
	}
	
	public ItemValor getItemValor() {
		return itemValor;
	}
	
	@GridColumn(
			label = "@@codigo",
			editableChecker = FalseEditable.class,
			width = 100,
			cellColor = VendaItemCellColor.class
		)
		public String getCodigo() {
			// The product's barcode serves as the code column.
			if(itemValor.getProducto() != null) {
				return itemValor.getProducto().getCodigoBarra();
			} else {			
				return "";
			} 		
		}
		
		@GridColumn(
				label = "Item",
				editableChecker = FalseEditable.class,
				width = 40,
				cellColor = VendaItemCellColor.class
			)
			public String getItem() {
				
				// %03d pads to three digits: 7 gives "007", while 1234 stays "1234" and is not
				// truncated.
				return String.format("%03d" ,itemValor.getNumeroOcurrencia());
			}
		
		
		@GridColumn(
				label = "@@descripcion",
				editableChecker = FalseEditable.class,
				width = 230,
				cellColor = VendaItemCellColor.class
			)
			public String getDescricao() {
				// The text comes from the item, but it is shown only when a product is attached.
				if(itemValor.getProducto() != null) {
					return itemValor.getNombreLargoImprimible();
				} else {			
					return "";
				} 		
			}
	
		// The pattern has no fractional digits, so fractional quantities do not show decimals.
		@GridColumn(
				label = "@@cantidad",
				editableChecker = FalseEditable.class,
				width = 80,
				hAlign = GridColumn.HorizontalAlignment.RIGHT,		
				numberFormatPattern = "###",
				toolTipText = "@@cantidad",
				cellColor = VendaItemCellColor.class
			)
			public BigDecimal getQuantidade() {
				// Without a product, quantity, price and total all return BigDecimal.ZERO so the
				// numeric columns stay consistent.
				if(itemValor.getProducto() != null) {
					return itemValor.getCantidad();
				} else {			
					return BigDecimal.ZERO;
				} 		
			}
		
		@GridColumn(
				label = "@@unidad",
				editableChecker = FalseEditable.class,
				width = 100,
				cellColor = VendaItemCellColor.class
			)
			public String getUnidade() {
				if(itemValor.getProducto() != null) {
					return itemValor.getProducto().getUnidadDeMedida();
					
				} else {			
					return "";
				} 		
			}
		
		@GridColumn(
				label = "@@precio",
				editableChecker = FalseEditable.class,
				width = 100,
				cellColor = VendaItemCellColor.class
				
			)
			public BigDecimal getPreco() {
				if(itemValor.getProducto() != null) {
					return itemValor.getPrecio();
				} else {			
					return BigDecimal.ZERO;
				} 		
			}
		
		@GridColumn(
				label = "Total",
				editableChecker = FalseEditable.class,
				width = 100,
				cellColor = VendaItemCellColor.class
				
			)
			public BigDecimal getTotal() {	
				if(itemValor.getProducto() != null) {
					// BigDecimal multiply adds scales: price 2.50 times quantity 3 gives 7.50, but
					// times 3.000 gives 7.50000.
					return itemValor.getPrecio().multiply(itemValor.getCantidad());
				} else {			
					return BigDecimal.ZERO;
				} 		
			}

}
