/*
 * Holds one stock change waiting for later processing: the product, depósito, quantity, cost and
 * sale price, the ItemValor and operation it came from, and when it was processed. getProducto
 * fulfils IReferenciaAProducto, so code that works on product references can accept these records.
 * Unlike MovimientoStock, it has no running stock or cost and no link to an origin entry.
 */
package com.brinovik.ftweb.stock.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.producto.modelo.IReferenciaAProducto;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.valores.modelo.ItemValor;

import java.math.BigDecimal;
import java.util.Calendar;

public class StockPostproceso extends Basic
	implements IReferenciaAProducto<ProductoBase> {

	private static final long serialVersionUID = -2429425555651154467L;
	private ProductoBase producto;
	private Short deposito;
	/**
	 * The quantity moved as a number, not a reference to a MovimientoStock object despite the
	 * name.
	 */
	private BigDecimal movimientoStock;
	private ItemValor itemValor;
	private OperacionBase operacion;
	private BigDecimal costo;
	private BigDecimal precioVenta;
    /**
     * The moment the record was processed, kept as a Calendar like the fecha of MovimientoStock.
     */
    private Calendar fechaProcesamiento;
    
	@Override
	public ProductoBase getProducto() {
		return producto;
	}
	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}
	public Short getDeposito() {
		return deposito;
	}
	public void setDeposito(Short deposito) {
		this.deposito = deposito;
	}
	public BigDecimal getMovimientoStock() {
		return movimientoStock;
	}
	public void setMovimientoStock(BigDecimal movimientoStock) {
		this.movimientoStock = movimientoStock;
	}
	public ItemValor getItemValor() {
		return itemValor;
	}
	public void setItemValor(ItemValor itemValor) {
		this.itemValor = itemValor;
	}
	public OperacionBase getOperacion() {
		return operacion;
	}
	public void setOperacion(OperacionBase operacion) {
		this.operacion = operacion;
	}
	public BigDecimal getCosto() {
		return costo;
	}
	public void setCosto(BigDecimal costo) {
		this.costo = costo;
	}
	public BigDecimal getPrecioVenta() {
		return precioVenta;
	}
	public void setPrecioVenta(BigDecimal precioVenta) {
		this.precioVenta = precioVenta;
	}
	public Calendar getFechaProcesamiento() {
		return fechaProcesamiento;
	}
	public void setFechaProcesamiento(Calendar fechaProcesamiento) {
		this.fechaProcesamiento = fechaProcesamiento;
	}

	
}
