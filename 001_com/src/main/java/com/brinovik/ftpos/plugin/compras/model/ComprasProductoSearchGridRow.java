/*
 * Wraps a Producto as a row of a multi-select product search grid used in purchasing. Each row
 * starts selected, with quantity one and with stock taken from the product's stock across all
 * deposits. The Cantidad and Proveedor columns are shown only while the static flag
 * ComprasProductoSearchDialog.fromPedidosSugeridos is false, and the grid reads that flag whenever
 * it asks the validators. Whether the provider cell can be edited is decided per row by
 * proveedorEditable, and assigning a provider Entidad also refreshes the displayed provider name.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.compras.views.ComprasProductoSearchDialog;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;

@Grid(freezableColumn = "nombre", multiselect = true)
@GridColumnOrder(order = {
	"selected",
	"nombre",
	"fabricante",
	"stock",
	"precioVenta",
	"precioFinal",
	"nodo",
	"cantidad",
	ComprasProductoSearchGridRow.COL_PROVEEDOR_NOMBRE
	})
public class ComprasProductoSearchGridRow extends ProductoMultipleSearchGridRow
{
	// Matches the property name taken from getProveedorNombre, which lets the column order refer
	// to it through this constant.
	public final static String COL_PROVEEDOR_NOMBRE = "proveedorNombre";
	
	private BigDecimal cantidad;
	private String proveedorNombre;
	private Entidad proveedor;
	// Starts as true, so the provider cell can be edited until setProveedorEditable(false) is
	// called.
	private Boolean proveedorEditable = true;
	public ComprasProductoSearchGridRow(Producto producto)
	{
		super(producto);
		// The stock column shows the total from getStockActualTodosLosDepositos.
		this.setStock(producto.getStockActualTodosLosDepositos());
		// New rows come out checked with a quantity of 1, so a row the user leaves alone still
		// counts as one unit picked.
		this.setSelected(true);
		this.setCantidad(BigDecimal.ONE);
	}
	@GridColumn(label="Cantidad", editableChecker=TrueEditable.class,width=50, sortable=true, showColumn = ShowColCantidad.class)
	public BigDecimal getCantidad()
	{
		return cantidad;
	}
	public void setCantidad(BigDecimal cantidad)
	{
		this.cantidad = cantidad;
	}
	@GridColumn(label="Proveedor", editableChecker=EsProveedorEditable.class,width=200, sortable=true, showColumn = ShowColProveedor.class)
	public String getProveedorNombre() 
	{
		return proveedorNombre;
	}
	public void setProveedorNombre(String proveedorNombre) 
	{
		this.proveedorNombre = proveedorNombre;
	}
	public void setProveedor(Entidad proveedor) 
	{
		this.proveedor = proveedor;
		// Keeps the displayed name in step with the Entidad; a null provider clears the name as
		// well.
		setProveedorNombre(proveedor != null? proveedor.getNombreCorto() : null);
	}
	public Entidad getProveedor()
	{
		return proveedor;
	}
	
	public void setProveedorEditable(Boolean proveedorEditable) {
		this.proveedorEditable = proveedorEditable;
	}
	
	public Boolean getProveedorEditable() {
		return proveedorEditable;
	}
	
	public static class EsProveedorEditable implements EditableChecker<Object> {

		@Override
		public boolean check(Object row) {
			// The grid must pass a ComprasProductoSearchGridRow here, and proveedorEditable must
			// be non-null because it is unboxed on return.
			ComprasProductoSearchGridRow r = (ComprasProductoSearchGridRow)row;
			return r.getProveedorEditable();
		}
	}
	
	public static class ShowColCantidad implements ShowColumnValidator  {
		@Override
		public boolean show() {
			// Both column validators read the dialog's static flag at call time, so the two
			// columns appear or hide together.
			return !ComprasProductoSearchDialog.fromPedidosSugeridos;
		}
	}
	
	public static class ShowColProveedor implements ShowColumnValidator {
		@Override
		public boolean show() {
			return !ComprasProductoSearchDialog.fromPedidosSugeridos;
		}
	}
}
