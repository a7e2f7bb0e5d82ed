/*
 * Wraps an ItemValor as one row of a multiselect grid of deferred order items. Both constructors
 * and setItemValor copy the product, quantity, supplier and observation into plain fields, and
 * when an ItemValorPedido link exists they also copy its origin, creation date and creating user.
 * The annotated getters expose those fields as columns. setCantidad and setObservaciones write
 * through to the wrapped ItemValor, while the other setters change only the row's own copy.
 * Editing is gated by two nested checkers that read the isNuevo and isDuplicado flags, which
 * callers set after building the row.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.math.BigDecimal;
import java.util.Calendar;

@GridColumnOrder(order={"selected", "origen", "nombreProducto", "cantidad", "proveedorNombre", "observaciones", 
		"fechaGeneracion", "usuarioCreacion"})
public class ItemPedidoDiferidoGridRow extends BaseMultiselectSearchGridRow<ItemValor> implements OneLineBigHeaderFTPosConfiguredGridRow {
	// These column keys match the property names listed in the GridColumnOrder annotation, so the
	// product-name and supplier columns can be referred to by key.
	public static final String COL_NOMBRE_PRODUCTO = "nombreProducto";
	public static final String COL_NOMBRE_PROVEEDOR = "proveedorNombre";
	private String observaciones;
	private String origen;
	private BigDecimal cantidad;
	private String proveedorNombre;
	private EntidadThin proveedor;
	// Backs the "nombreProducto" column through getNombreProducto and setNombreProducto, even
	// though the field name differs from the column key.
	private String productoNombre;
	private Producto producto;
	// Both flags default to false, so a freshly built row stays read-only until setNuevo(true) is
	// called.
	private boolean isNuevo;
	private boolean isDuplicado;
	private Calendar fechaGeneracion;
	private String usuarioCreacion;
	
	// Gates the Cantidad, Proveedor and Observaciones columns: they are editable only on rows
	// flagged as nuevo.
	public static class IsEditableChecker implements EditableChecker<ItemPedidoDiferidoGridRow> {

		@Override
		public boolean check(ItemPedidoDiferidoGridRow row) {			
			return row.isNuevo();
		}
		
	}
	
	// Stricter rule for the product-name column: the row must be nuevo and not duplicado. For
	// example, nuevo=true with duplicado=true yields false.
	public static class IsProductoEditableChecker implements EditableChecker<ItemPedidoDiferidoGridRow> {

		@Override
		public boolean check(ItemPedidoDiferidoGridRow row) {	
			 if (row.isNuevo() && !row.isDuplicado()) {
				 return true;
			 }
			 return false;
		}
		
	}
	
	// The base entity is null here, so setItemValor must run before setCantidad or
	// setObservaciones, because both write through to getItemValor().
	public ItemPedidoDiferidoGridRow() {
		super(null);
	}
	
	/**
	 * El usuario de creacion se toma del parametro recibido.
	 */
	public ItemPedidoDiferidoGridRow(ItemValor iv, String usuario) {
		super(iv);
		this.cantidad = iv.getCantidad();
		this.productoNombre = iv.getProducto().getNombre();
		this.producto = iv.getProducto();
		this.proveedorNombre = iv.getValor().getEntidad().getNombreCorto();
		this.proveedor = iv.getValor().getEntidadThin();
		this.observaciones = iv.getObservacion();
		if(iv.getItemValorPedido()!=null){
			this.usuarioCreacion = usuario;
			this.fechaGeneracion = iv.getItemValorPedido().getFechaCreacion();
			this.origen= iv.getItemValorPedido().getOrigen();
		}
	}
	

	// Same copying as the two-argument form, but the user alias is read from the pedido's creation
	// user, which must be non-null whenever the link exists.
	public ItemPedidoDiferidoGridRow(ItemValor iv) {
		super(iv);
		this.cantidad = iv.getCantidad();
		this.productoNombre = iv.getProducto().getNombre();
		this.producto = iv.getProducto();
		this.proveedorNombre = iv.getValor().getEntidad().getNombreCorto();
		this.proveedor = iv.getValor().getEntidadThin();
		this.observaciones = iv.getObservacion();
		if(iv.getItemValorPedido()!=null){
			this.usuarioCreacion = iv.getItemValorPedido().getObjUsuarioCreacion().getAlias();
			this.fechaGeneracion = iv.getItemValorPedido().getFechaCreacion();
			this.origen= iv.getItemValorPedido().getOrigen();
		}
	}

	@GridColumn(label = "Origen", sortable = true, width = 100)
	public String getOrigen() {
		return origen;
	}

	public void setOrigen(String origen) {
		this.origen = origen;
	}

	@GridColumn(label = "Nombre Producto", editableChecker = IsProductoEditableChecker.class, sortable = true, width = 250)
	public String getNombreProducto() {
		return productoNombre;
	}

	public void setNombreProducto(String productoNombre) {
		this.productoNombre = productoNombre;
	}

	public void setProducto(Producto producto) {
		this.producto = producto;
	}
	
	public Producto getProducto() {
		return producto;
	}

	@GridColumn(label = "Cantidad", editableChecker = IsEditableChecker.class, width = 70, wrapText = false, sortable = true)
	public BigDecimal getCantidad() {
		return cantidad;
	}

	public void setCantidad(BigDecimal cantidad) {
		// Updates the wrapped entity first, so whatever is saved from getItemValor() matches the
		// grid cell.
		this.getItemValor().setCantidad(cantidad);
		this.cantidad = cantidad; 
	}

	@GridColumn(label = "Proveedor", editableChecker = IsEditableChecker.class, width = 100, wrapText = false, sortable = true)
	public String getProveedorNombre() {
		return proveedorNombre;
	}
	
	public EntidadThin getProveedor() {
		return proveedor;
	}

	public void setProveedor(EntidadThin proveedor) {
		this.proveedor = proveedor;
	}

	public void setProveedorNombre(String proveedorNombre) {
		this.proveedorNombre=proveedorNombre;
	}

	@GridColumn(label = "Observaciones", editableChecker = IsEditableChecker.class, width = 450, sortable = true)
	public String getObservaciones() {
		return observaciones;
	}
	
	public void setObservaciones(String observaciones) {
		this.getItemValor().setObservacion(observaciones);
		this.observaciones = observaciones;
	}

	@GridColumn(label = "Fecha Creacion", width = 150, sortable = true)
	public Calendar getFechaGeneracion() {
		return fechaGeneracion;
	}

	public void setFechaGeneracion(Calendar fechaGeneracion) {
		this.fechaGeneracion = fechaGeneracion;
	}

	@GridColumn(label = "Usuario Creacion", width = 150, sortable = true)
	public String getUsuarioCreacion() {
		return usuarioCreacion;
	}

	public void setUsuarioCreacion(String usuarioCreacion) {
		this.usuarioCreacion = usuarioCreacion;
	}

	// These rows provide no display text or id of their own; both methods return null.
	public String getDisplayText() {
		return null;
	}

	@Override
	public Long getId() {
		return null;
	}
	
	public ItemValor getItemValor() {
		return getBaseEntity();
	}
	
	// A row counts as complete when it has an entity, a valor with a supplier entidad, and a
	// quantity; the product is not checked. A row built with the no-arg constructor and never
	// given an ItemValor yields false.
	public static boolean isFinished(ItemPedidoDiferidoGridRow row) {
		if (row.getItemValor() != null 
				&& row.getItemValor().getValor() != null 
				&& row.getItemValor().getValor().getEntidad() != null
				&& row.cantidad != null) {
			return true;
		}
		
		return false;
	}
	
	// Unlike the constructors, this tolerates a missing entidad by keeping the previous supplier
	// values. Without a pedido link, the previous origen, date and user are also kept. The base
	// entity is replaced last.
	public void setItemValor(ItemValor iv) {
		this.cantidad = iv.getCantidad();
		this.productoNombre = iv.getProducto().getNombre();
		this.producto = iv.getProducto();
		if (iv.getValor().getEntidad() != null) {
			this.proveedorNombre = iv.getValor().getEntidad().getNombreCorto();
			this.proveedor = iv.getValor().getEntidadThin();
		}
		this.observaciones = iv.getObservacion();
		if(iv.getItemValorPedido()!=null){
			this.origen=iv.getItemValorPedido().getOrigen();
			this.usuarioCreacion = iv.getItemValorPedido().getObjUsuarioCreacion().getAlias();
			this.fechaGeneracion = iv.getItemValorPedido().getFechaCreacion();
		}
		
		
		this.baseEntity = iv;
	}

	/**
	 * @param isNuevo the isNuevo to set
	 */
	public void setNuevo(boolean isNuevo) {
		this.isNuevo = isNuevo;
	}

	/**
	 * @return the isNuevo
	 */
	public boolean isNuevo() {
		return isNuevo;
	}
	
	/**
	 * @param isDuplicado the isDuplicado to set
	 */
	public void setDuplicado(boolean isDuplicado) {
		this.isDuplicado = isDuplicado;
	}

	/**
	 * @return the isDuplicado
	 */
	public boolean isDuplicado() {
		return isDuplicado;
	}
}
