/*
 * Adapts an ItemDTO for display as a row in a configured grid. setItem copies the item's units and
 * description into the fields behind the two GridColumn getters, and GridColumnOrder places the
 * name column before the quantity column. The Producto reference is carried with the row but is
 * not shown as a column.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.json.dto.apipr.ItemDTO;

/**
 * A grid row showing the product name and units of an item
 */
@GridColumnOrder(order = {ItemFacturaPendienteGridRow.COL_NOMBRE_PRODUCTO, "cantidad"})
public class ItemFacturaPendienteGridRow implements DefaultFTPosConfiguredGridRow {

	// Matches the property name taken from getNombreProducto, so the ordering annotation can refer
	// to that column.
	public static final String COL_NOMBRE_PRODUCTO = "nombreProducto";
	public static final String COL_NOMBRE_PROVEEDOR = "proveedorNombre";

	private Integer cantidad;
	private String productoNombre;
	private Producto producto;
	private ItemDTO item;

	public ItemFacturaPendienteGridRow() {

	}

	// setItem dereferences the item, so passing null throws a NullPointerException.
	public ItemFacturaPendienteGridRow(ItemDTO item) {
		this();
		this.setItem(item);
	}

	@GridColumn(label = "Nombre Producto", width = 250, sortable = false)
	public String getNombreProducto() {
		return this.productoNombre;
	}

	public void setNombreProducto(String productoNombre) {
		this.productoNombre = productoNombre;
	}

	/**
	 * @param producto the producto to set
	 */
	public void setProducto(Producto producto) {
		this.producto = producto;
	}

	/**
	 * @return the producto
	 */
	public Producto getProducto() {
		return producto;
	}

	// With the "#,##0" pattern, 1234 is shown with a grouping separator, for example "1,234".
	@GridColumn(label = "Cantidad", width = 70, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public Integer getCantidad() {
		return this.cantidad;
	}

	public void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}

	/**
	 * @param item the item to set
	 */
	public void setItem(ItemDTO item) {
		this.item = item;
		// Units and description are read once, when the item is set, so later calls to the setters
		// change the row without changing the item.
		this.setCantidad(item.getUnits());
		this.setNombreProducto(item.getDescription());
	}

	/**
	 * @return the item
	 */
	public ItemDTO getItem() {
		return item;
	}
}
