/*
 * Wraps one prescription reference as a grid row. The drug code and label are fixed from the
 * reference at construction, while the chosen product and a cached map from item barcode to
 * matching products are set later by the dialog. Annotated getters define the columns, and the
 * product and stock columns stay empty until a product is set. The narrow trailing column is
 * colored and given a tooltip by the two nested classes, according to whether a product has been
 * chosen.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.app.manager.Basic;
import com.brinovik.ft.adesfa.modelo.ReferenciaRx;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.receta.modelo.MatcheoPrescripcionHelper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;

@GridColumnOrder(order = { "droga", "cantidadPrescripta", "nombreProducto", "stock", "celdaSeleccionoProducto" })	
public class ConsultaRecetaElectronicaDrogaGridRow extends AbstractBasicSearchGridRow<Basic> {
	
	private final String codigoDroga;
	private final String droga;
	
	private Producto producto;
	private final ReferenciaRx rx;
	// Null until the dialog's barcode lookup succeeds; once set, the dialog does not repeat the
	// lookup.
	private Map<String, List<Producto>> mapProductos;
	
	// Property name of the product column; the dialog compares it with selection events.
	public static final String COL_NOMPRE_PRODUCTO = "nombreProducto";
	

	
	public static class SeleccionoProductoCellColor implements CellColor<ConsultaRecetaElectronicaDrogaGridRow> {

		public SeleccionoProductoCellColor() {
			super();
		}

		@Override
		public Color getBackgroundColor(ConsultaRecetaElectronicaDrogaGridRow row) {
			// Green once a product is set, red otherwise.
			if (row.isSeleccionoProducto()) {
				return GUIHelper.COLOR_LIGHT_GREEN;
			}
			return GUIHelper.COLOR_LIGHT_RED;
		}
				

		@Override
		public Color getForegroundColor(ConsultaRecetaElectronicaDrogaGridRow row) {
			return null;
		}
	}
	
	public static class SeleccionoProductoToolTipText extends ToolTipTextAdapter<ConsultaRecetaElectronicaDrogaGridRow> {
		@Override
		public String getText(ConsultaRecetaElectronicaDrogaGridRow row) {
			if (row.isSeleccionoProducto()) {
				return "Producto para la droga seleccionado";
			}
			return "No se seleccionó producto para la droga";
		}
	}
	
	public ConsultaRecetaElectronicaDrogaGridRow(ReferenciaRx rx) {
		super();
		
		// A reference without a drug gets an empty code and uses its generic presentation as the
		// drug label, which may itself be null.
		this.codigoDroga = rx.getDroga() != null ? rx.getDroga().getCodigo() : "";
		this.droga = rx.getDroga() != null ? rx.getDroga().getDescripcion() : rx.getGenericoPresentacion();
		
		this.rx = rx;
	}
	
	@GridColumn(label = "Código Droga", width = 150, sortable = true)
	public String getCodigoDroga() {
		return this.codigoDroga;
	}
	
	@GridColumn(label = "Droga", width = 340, sortable = true)
	public String getDroga() {
		return this.droga;
	}
	
	@GridColumn(label = "Cantidad Prescripta", width = 130, sortable = true, hAlign = GridColumn.HorizontalAlignment.RIGHT, numberFormatPattern = "#,##0")
	public BigDecimal getCantidadPrescripta() {
		// Parsed from the reference's raw prescribed quantity on every read.
		return MatcheoPrescripcionHelper.parsearCantidadPrescripta(rx.getCantidadPrescripta());
	}
	
	@GridColumn(label = "Producto", width = 340, sortable = true)
	public String getNombreProducto() {
		
		if(getProducto() == null) {
			return "";
		}
		
		// Falls back to the product name when the description is null or empty.
		if(getProducto().getDescripcion() == null || getProducto().getDescripcion().isEmpty()) {
			return getProducto().getNombre();
		}
			
		return getProducto().getDescripcion();
	}
	
	
	@GridColumn(label = "Stock", width = 130, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getStock() {
		
		if(getProducto() == null) {
			// Null rather than zero when no product is chosen.
			return null;
		}
			
		return getProducto().getStockActual();
	}	
	
	
	public boolean isSeleccionoProducto() {
		if(producto != null) {
			return true;
		}			
		
		return false;
	}

	public Producto getProducto() {
		return producto;
	}

	public void setProducto(Producto producto) {
		this.producto = producto;
	}	
	
	@GridColumn(label = " ", width = 40, cellColor = SeleccionoProductoCellColor.class, cellToolTipText = SeleccionoProductoToolTipText.class)
	public String getCeldaSeleccionoProducto() {
		// Empty text; the cell carries only the color and the tooltip.
		return "";
	}

	public ReferenciaRx getRx() {
		return rx;
	}

	public Map<String, List<Producto>> getMapProductos() {
		return mapProductos;
	}

	public void setMapProductos(Map<String, List<Producto>> mapProductos) {
		this.mapProductos = mapProductos;
	}

}
