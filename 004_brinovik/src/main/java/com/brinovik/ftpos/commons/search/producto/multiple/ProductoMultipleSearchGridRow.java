/*
 * Wraps a product as one row of a multi-select search grid, with each column filled from the
 * product when the row is built. The constructor copies the name, stock, node sale prices, price
 * update time and creating node into fields. The annotated getters then serve those fields as
 * columns, in the order the class annotation gives. The manufacturer column is the one exception:
 * it is read from the product on every call. Equality and hashing go through the wrapped product,
 * so two rows for the same product count as one in selections and collections.
 */
package com.brinovik.ftpos.commons.search.producto.multiple;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * The name column stays frozen while scrolling horizontally, and rows carry a selection checkbox;
 * "selected" in the order list is that checkbox column.
 */
@Grid(freezableColumn = "nombre", multiselect = true)

@GridColumnOrder(order = { "selected", "nombre", "fabricante", "stock", "precioVenta", "precioVentaSinIva", "precioFinal", "fechaActualizacionStr", "nodo" })

public class ProductoMultipleSearchGridRow extends BaseMultiselectSearchGridRow<Producto> implements OneLineBigHeaderFTPosConfiguredGridRow {

	protected String nombre;
	protected BigDecimal stock;
	protected BigDecimal precioVenta;
	protected BigDecimal precioFinal;
	protected BigDecimal precioVentaSinIva;
	protected Date fechaActualizacion;
	protected String fechaActualizacionStr;
	protected String nodo; 

	public ProductoMultipleSearchGridRow(Producto producto) {
		super(producto);
		// The description is preferred, and the name is used only when the description is blank
		// after trimming, e.g. "  " falls back to getNombre(). The description must not be null,
		// because trim() is called on it.
		this.setNombre(producto.getDescripcion().trim().isEmpty() ? producto.getNombre() : producto.getDescripcion());
		this.setStock(producto.getStockActual());
		this.setPrecioVenta(producto.getPrecioVentaNodo());
		// The final price starts equal to the node sale price; it is set from the same value as
		// precioVenta.
		this.setPrecioFinal(producto.getPrecioVentaNodo());
		this.setPrecioVentaSinIva(producto.getPrecioVentaNodoSinIVA());
		// Both the Date and its formatted text are set only when the node price record and its
		// update time exist; otherwise both stay null and the column shows nothing.
		if (producto.getNodoPorProductoPrecio()!=null && producto.getNodoPorProductoPrecio().getFechaActualizacion()!=null) {
			this.setFechaActualizacion(producto.getNodoPorProductoPrecio().getFechaActualizacion().getTime());
			Calendar fecha = producto.getNodoPorProductoPrecio().getFechaActualizacion(); 
			this.setFechaActualizacionStr(DateUtils.formatDateTime(fecha));
		}
		// The product must have a creating node, since its name is read without a null check.
		this.setNodo(producto.getNodoCreacion().getNombreNodo());
	}

	// Private, so the price without tax is set only by the constructor.
	private void setPrecioVentaSinIva(BigDecimal precioVentaNodoSinIVA) {
		this.precioVentaSinIva = precioVentaNodoSinIVA;
	}

	public Producto getProducto() {
		return this.getBaseEntity();
	}

	@GridColumn(label = "Descripción", width = 350, wrapText = false, sortable = true)
	public String getNombre() {
		return this.nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	// There is no stored field here; the value is read from the product each time. A missing
	// manufacturer gives an empty string, which keeps the column and its sorting free of nulls.
	@GridColumn(label = "Fabricante", width = 200, wrapText = false, sortable = true)
	public String getFabricante() {
		if (this.getProducto().getFabricante() != null)
			return this.getProducto().getFabricante().getNombre();
		else {
			return "";
		}
	}

	// The "#,##0" pattern shows stock as a grouped whole number, e.g. 1234.5 would display as
	// about "1,235".
	@GridColumn(label = "Stock", width = 100, wrapText = false, sortable = true, numberFormatPattern ="#,##0")
	public BigDecimal getStock() {
		return this.stock;
	}

	public void setStock(BigDecimal stock) {
		this.stock = stock;
	}

	@GridColumn(label = "Precio Venta", width = 100, wrapText = false, sortable = true)
	public BigDecimal getPrecioVenta() {
		return this.precioVenta;
	}

	@GridColumn(label = "Precio Venta\n sin Impuestos", width = 100, wrapText = false, sortable = true)
	public BigDecimal getPrecioVentaSinIva() {
		return this.precioVentaSinIva;
	}

	public void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}

	@GridColumn(label = "Precio Final", width = 100, wrapText = false, sortable = true)
	public BigDecimal getPrecioFinal() {
		return this.precioFinal;
	}

	public void setPrecioFinal(BigDecimal precioFinal) {
		this.precioFinal = precioFinal;
	}

	// The raw Date has no column; the grid shows fechaActualizacionStr instead.
	public Date getFechaActualizacion() {
		return fechaActualizacion;
	}

	public void setFechaActualizacion(Date fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	@GridColumn(label = "Fecha Hora Actualización", sortable = true, width = 125)
	public String getFechaActualizacionStr() {
		return fechaActualizacionStr;
	}

	public void setFechaActualizacionStr(String fechaActualizacionStr) {
		this.fechaActualizacionStr = fechaActualizacionStr;
	}

	@GridColumn(label = "Nodo creación", width = 100, wrapText = false, sortable = true) 
	public String getNodo() {
		return nodo;
	}

	public void setNodo(String nodo) {
		this.nodo = nodo;
	}

	@Override
	public String getDisplayText() {
		return this.getNombre();
	}
	
	@Override
	public boolean equals(Object obj) {
		// A null argument leaves objProducto null. Any other argument is cast to this row type
		// before its product is read.
		Producto objProducto = null;
		if (obj != null)
			objProducto = ((ProductoMultipleSearchGridRow) obj).getProducto();
		return this.getProducto() != null ? this.getProducto().equals(objProducto) : super.equals(obj);
	}

	@Override
	public int hashCode() {
		// The product id is narrowed with intValue(), so only its low 32 bits feed the hash.
		return this.getProducto() != null ? Long.valueOf(this.getProducto().getId().longValue()).intValue() : super.hashCode();
	}
}
