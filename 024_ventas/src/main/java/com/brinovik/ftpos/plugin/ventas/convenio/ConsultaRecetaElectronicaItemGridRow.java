/*
 * Grid row for the product-selection dialog, pairing one prescription item with an optional
 * matched product. The annotated getters define the columns, ordered by the property names in
 * GridColumnOrder. Item columns show the prescription's own strings, while product columns fall
 * back to empty text or zero when no product is attached.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.app.manager.Basic;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

@GridColumnOrder(order = {"estado","descripcionBrinovik", "stock", "importeUnitario", "importeAfiliado", "porcentajeCobertura","importeCobertura", "fabricante","codigoBarras","codigoTroquel", "descripcion"})
public class ConsultaRecetaElectronicaItemGridRow extends AbstractBasicSearchGridRow<Basic> {

	ItemReceta item;
	// Null for rows built from an item with no product found; ConsultaRecetaElectronicaItemDialog
	// treats that as needing a product search.
	Producto producto = null;
	
	public ConsultaRecetaElectronicaItemGridRow(ItemReceta item) {
		this.item=item;
	}
	
	public ConsultaRecetaElectronicaItemGridRow(ItemReceta item, Producto p) {
		this.item=item;
		this.producto = p;
	}
	
	public Producto getProducto() {
		return producto;
	}
	
	
	@GridColumn(label = "Nombre Producto", width = 280, sortable = true)
	public String getDescripcionBrinovik() {
		// Uses the product's description, falls back to its name when the description is null or
		// blank, and shows empty text when there is no product.
		return producto != null ? (producto.getDescripcion() == null || producto.getDescripcion().trim().isEmpty())? producto.getNombre() : producto.getDescripcion(): "";
	}
	
	@GridColumn(label = "Stock", width = 80, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getStock() {
		// Zero when there is no product.
		return producto != null ? producto.getStockActual() : BigDecimal.ZERO;
	}

	
	@GridColumn(label = "Precio Venta", width = 85, sortable = true, hAlign = GridColumn.HorizontalAlignment.RIGHT)
	public String getImporteUnitario() {
		// Amounts and percentages are shown as the strings held by the item, with no numeric
		// formatting applied here.
		return item.getImporteUnitario();
		}
	
	@GridColumn(label = "Precio Venta Val", width = 85, sortable = true, hAlign = GridColumn.HorizontalAlignment.RIGHT)
	public String getImporteAfiliado() {
		return item.getImporteACargoAfiliado();
		}

	@GridColumn(label = "%Cob.", width = 50, sortable = true, hAlign = GridColumn.HorizontalAlignment.RIGHT)
	public String getPorcentajeCobertura() {
		return item.getPorcentajeCobertura();
		}
	
	@GridColumn(label = "Importe Cob.", width = 85, sortable = true, hAlign = GridColumn.HorizontalAlignment.RIGHT)
	public String getImporteCobertura() {
		return item.getImporteCobertura();
		}
	
	@GridColumn(label = "Fabricante", width = 150, sortable = true)
	public String getFabricante() {
		return (producto != null && producto.getFabricante() != null) ? producto.getFabricante().getNombre() : "";
	}
	
	@GridColumn(label = "Cód. Barras", width = 130, sortable = true)
	public String getCodigoBarras() {
		return item.getCodigoBarras();
	}
	@GridColumn(label = "Troquel", width = 130, sortable = true)
	public String getCodigoTroquel() {
		return item.getCodigoTroquel();
	}
	@GridColumn(label = "Descripción", width = 300, sortable = true)
	public String getDescripcion() {
		// The item's description, which the dialog also uses as search text for rows without
		// product.
		return item.getDescripcion();
	}	
	
	
	
	
	@GridColumn(label = "Estado", width = 50, sortable = true)
	public String getEstado() {
		// Marks the suggested item; every row built from that item, with or without product, shows
		// (REC).
		return item.isEstadoSugerido()? "(REC)": "";
	}
	
	
}
