/*
 * Read-only record of one line of a customer's purchase history: date, branch id and name, product
 * id and name, quantity, unit price, seller, and optionally a status, voucher type and coding.
 * Fields are set only in the constructors and have no setters.
 */
package com.brinovik.ftweb.app.webservices;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class HistoricoCompraCliente {

	private Integer sucursalID;
	private String sucursalNombre;
	private Date fecha;
	private BigInteger productoID;
	private String productoNombre;
	private BigDecimal cantidad;
	private BigDecimal precioUnitario;
	private String vendedor;
	private String estado;
	private String tipoComprobante;
	private String codificacion;
	
	/**
	 * Delegates to the full constructor with null for estado, tipoComprobante and codificacion, so
	 * their getters return null for objects built this way.
	 */
	public HistoricoCompraCliente(Date fecha, BigInteger productoID, Integer sucursalID, 
			String sucursalNombre, String productoNombre, BigDecimal cantidad, 
			BigDecimal precioUnitario, String vendedor) {
		
		this(fecha, productoID, sucursalID, sucursalNombre, productoNombre, cantidad, 
				precioUnitario, vendedor, null, null, null);
	}
	
	/**
	 * The parameter order differs from the field order: productoID comes before sucursalID, so
	 * callers must pass the BigInteger product id second and the Integer branch id third.
	 */
	public HistoricoCompraCliente(Date fecha, BigInteger productoID, Integer sucursalID, 
			String sucursalNombre, String productoNombre, BigDecimal cantidad, 
			BigDecimal precioUnitario, String vendedor, String estado, String tipoComprobante, String codificacion) {
		
		this.fecha = fecha;
		this.sucursalID = sucursalID;
		this.sucursalNombre = sucursalNombre;
		this.productoID = productoID;
		this.productoNombre = productoNombre;
		this.cantidad = cantidad;
		this.precioUnitario = precioUnitario;
		this.vendedor = vendedor;
		this.estado = estado;
		this.tipoComprobante = tipoComprobante;
		this.codificacion = codificacion;
	}

	public Date getFecha() {
		return fecha;
	}

	/**
	 * Unboxes the stored Integer and widens it to long, so a null sucursalID throws
	 * NullPointerException here instead of returning null.
	 */
	public long getSucursalID() {
		return sucursalID.intValue();
	}

	public String getSucursalNombre() {
		return sucursalNombre;
	}

	public BigInteger getProductoID() {
		return productoID;
	}

	public String getProductoNombre() {
		return productoNombre;
	}

	public BigDecimal getCantidad() {
		return cantidad;
	}

	public BigDecimal getPrecioUnitario() {
		return precioUnitario;
	}

	public String getVendedor() {
		return vendedor;
	}

	public String getEstado() {
		return estado;
	}

	public String getTipoComprobante() {
		return tipoComprobante;
	}

	public String getCodificacion() {
		return codificacion;
	}

}
