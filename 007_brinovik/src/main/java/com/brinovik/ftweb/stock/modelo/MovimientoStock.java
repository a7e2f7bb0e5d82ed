/*
 * Stores one stock movement of a product in a numbered depósito: the quantity moved with its cost
 * and sale price, plus the running stockActual and costoActual. It can point to the
 * MovimientoStock it came from and to the ItemValor and operation behind it. Stock subclasses keep
 * these objects in their movimientosStock set. valorParaAuditar turns the plain fields into one
 * comma-separated audit line.
 */
package com.brinovik.ftweb.stock.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.seguridadHiber.util.Util;

import java.math.BigDecimal;
import java.util.Calendar;

public class MovimientoStock extends Basic {

	private static final long serialVersionUID = 6092311069801385483L;
	/**
	 * Depósito number 1, exposed as a Short so it can be assigned directly to the deposito field.
	 */
	public static final Short NRO_DEPOSITO_POR_DEFECTO = 1;
	private ProductoBase producto;
	private Calendar fecha;
	private BigDecimal costo;
	private BigDecimal costoActual;
	private BigDecimal precioVenta;	 
	private BigDecimal stock;
	private BigDecimal stockActual;
	/**
	 * Points to another MovimientoStock, so movements can form a chain back to the entry they
	 * derive from.
	 */
	private MovimientoStock stockOrigen;
	/**
	 * A Boolean rather than a boolean, so it can hold null as well as true or false.
	 */
	private Boolean actual;
	private Short deposito;
	private ItemValor itemValor;
	private OperacionBase operacion;
		
	public BigDecimal getPrecioVenta() {
		return precioVenta;
	}

	public void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}

	public BigDecimal getStockActual() {
		return stockActual;
	}

	public void setStockActual(BigDecimal stockActual) {
		this.stockActual = stockActual;
	}

	public BigDecimal getCosto() {
		return costo;
	}

	public void setCosto(BigDecimal costo) {
		this.costo = costo;
	}

	public Calendar getFecha() {
		return fecha;
	}

	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}

	public ProductoBase getProducto() {
		return producto;
	}

	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}

	public BigDecimal getStock() {
		return stock;
	}

	public void setStock(BigDecimal stock) {
		this.stock = stock;
	}

	public Short getDeposito() {
		return deposito;
	}

	public void setDeposito(Short deposito) {
		this.deposito = deposito;
	}

	public ItemValor getItemValor() {
		return itemValor;
	}

	public void setItemValor(ItemValor itemValor) {
		this.itemValor = itemValor;
	}

	public BigDecimal getCostoActual() {
		return costoActual;
	}

	public void setCostoActual(BigDecimal costoActual) {
		this.costoActual = costoActual;
	}

	public OperacionBase getOperacion() {
		return operacion;
	}

	public void setOperacion(OperacionBase operacion) {
		this.operacion = operacion;
	}

	public MovimientoStock getStockOrigen() {
		return stockOrigen;
	}

	public void setStockOrigen(MovimientoStock stockOrigen) {
		this.stockOrigen = stockOrigen;
	}

	public Boolean getActual() {
		return actual;
	}

	public void setActual(Boolean actual) {
		this.actual = actual;
	}
	
	@Override
	public String valorParaAuditar(){
		// Fields are added in a fixed order and a null field is skipped. With only costo 10.50 and
		// stock 3 set, the text is "costo=10.50, stock=3". stockOrigen, actual, itemValor and
		// operacion never appear, and producto appears only when its name is non-null.
		String auditar = new String();
		if (producto != null && producto.getNombre() != null) auditar += "producto=" + producto.getNombre();
		// Util.formatDate is called with true, so the date text comes from that helper rather than
		// from Calendar.toString.
		if (fecha != null) { auditar += auditar.equals("") ? "" : ", "; auditar += "fecha=" + Util.formatDate(fecha, true); }
		if (costo != null) { auditar += auditar.equals("") ? "" : ", "; auditar += "costo=" + costo.toString(); }
		if (costoActual != null) { auditar += auditar.equals("") ? "" : ", "; auditar += "costoActual=" + costoActual.toString(); }
		if (precioVenta != null) { auditar += auditar.equals("") ? "" : ", "; auditar += "precioVenta=" + precioVenta.toString(); }
		if (stock != null) { auditar += auditar.equals("") ? "" : ", "; auditar += "stock=" + stock.toString(); }
		if (stockActual != null) { auditar += auditar.equals("") ? "" : ", "; auditar += "stockActual=" + stockActual.toString(); }
		if (deposito != null) { auditar += auditar.equals("") ? "" : ", "; auditar += "deposito=" + deposito.toString(); }
		return formatearValorParaAuditar(auditar);
	}

}
