/*
 * Product search row for stock screens, built on the multiple-product search row. It adds barcode,
 * product code, validity and removal dates, a quantity, and supplier and reason data. The
 * constructor pre-selects each row, starts the quantity at zero and copies the product's external
 * code into codProducto. The class annotations make nombre the frozen column, allow multiple
 * selection, fix the column order and drop the inherited precioFinal and nodo columns.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;

import java.math.BigDecimal;
import java.util.Calendar;

@Grid(freezableColumn = "nombre", multiselect = true)
@GridColumnOrder(order = { "selected","nombre","fabricante","stock","codBarras","codProducto","precioVenta","fechaVigencia","fechaBaja"})
@GridColumnIgnored(ignore = { "precioFinal", "nodo"})
public class StockProductoSearchGridRow extends ProductoMultipleSearchGridRow {

	// codBarras, fechaVigencia and fechaBaja are not filled by the constructor and stay null until
	// their setters are called.
	private String codBarras;
	private String codProducto;
	private Calendar fechaVigencia;
	private Calendar fechaBaja;
	private BigDecimal cantidad;
	private String proveedor;
	private Long proveedorId;
	private SubTipoValor motivo;

	public StockProductoSearchGridRow(Producto producto) {
		super(producto);
		this.setSelected(true);
		this.setCantidad(BigDecimal.ZERO);
		this.setCodProducto(producto.getCodigoExterno());
	}
	
 
	// Declares the inherited stock value here with a column annotation, so it appears as Stock
	// Total with thousands separators and no decimals; for example 12345 is shown as 12,345.
	@GridColumn(label = "Stock Total", width = 100, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getStock() {
		return stock;
	}
	
	@GridColumn(label = "Código de Barra", width = 100, wrapText = false, sortable = true)
	public String getCodBarras() {
		return codBarras;
	}

	public void setCodBarras(String codBarras) {
		this.codBarras = codBarras;
	}

	@GridColumn(label = "Código de Producto", width = 100, wrapText = false, sortable = true)
	public String getCodProducto() {
		return codProducto;
	}

	public void setCodProducto(String codProducto) {
		this.codProducto = codProducto;
	}
	
	@GridColumn(label = "Fecha de Vigencia", width = 100, wrapText = false, sortable = true)
	public Calendar getFechaVigencia() {
		return fechaVigencia;
	}

	public void setFechaVigencia(Calendar fechaVigencia) {
		this.fechaVigencia = fechaVigencia;
	}

	@GridColumn(label = "Fecha de Baja", width = 100, wrapText = false, sortable = true)
	public Calendar getFechaBaja() {
		return fechaBaja;
	}

	public void setFechaBaja(Calendar fechaBaja) {
		this.fechaBaja = fechaBaja;
	}
	
	// Only column in this class with an editable checker; the constructor starts it at zero rather
	// than null.
	@GridColumn(label = "Cantidad", editableChecker = TrueEditable.class ,width = 100, sortable = true, numberFormatPattern = "#,##0")
	public BigDecimal getCantidad() {
		return cantidad;
	}

	public void setCantidad(BigDecimal cantidad) {
		this.cantidad = cantidad;
	}

	// proveedor, proveedorId and motivo have no GridColumn annotation and are absent from the
	// column order; callers fill them through the setters.
	public String getProveedor() {
		return proveedor;
	}

	public void setProveedor(String proveedor) {
		this.proveedor = proveedor;
	}

	public Long getProveedorId() {
		return proveedorId;
	}

	public void setProveedorId(Long proveedor) {
		this.proveedorId = proveedor;
	}

	public SubTipoValor getMotivo() {
		return motivo;
	}

	public void setMotivo(SubTipoValor motivo) {
		this.motivo = motivo;
	}



	
}
