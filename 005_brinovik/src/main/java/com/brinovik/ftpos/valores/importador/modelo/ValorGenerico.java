/*
 * Abstract base for imported value records, holding the fields they share: the affected voucher
 * and its movement type, external codes, creation node, quantity, entity, CUIT and date.
 * Subclasses fill these protected fields directly in their constructors. Outside callers read them
 * through the getters, and only cuit and idComprobante have public setters.
 */
package com.brinovik.ftpos.valores.importador.modelo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Calendar;

public abstract class ValorGenerico {
	
	protected String idComprobante; // dato opcional, se registra únicamente cuando produce el cambio sobre otro comprobante, por ejemplo, en la devolución, el ID del comprobante al que se imputa la D
	protected String tipoMovimiento; // dato opcional, se registra únicamente cuando produce el cambio sobre otro comprobante

	protected String codigoExternoNodoCreacion;
	protected String codigoExterno;
	protected String codificacion;
	protected String nodoCreacion;
	/**
	 * Quantity is kept as text, so any numeric check or conversion falls to the code that reads
	 * it.
	 */
	protected String cantidad;
	protected String entidad;
	protected String cuit;
	
	/**
	 * When Jackson writes or reads this date, it uses the given pattern with milliseconds and a
	 * numeric zone offset; the timezone value is Jackson's default marker, so the mapper's own
	 * time zone setting applies.
	 */
	@JsonFormat(pattern="yyyy-MM-dd'T'HH:mm:ss.SSSZ", timezone="##default")
	protected Calendar fecha;
	

	public Calendar getFecha() {
		return fecha;
	}

	protected void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}

	public String getEntidad() {
		return entidad;
	}

	protected void setEntidad(String entidad) {
		this.entidad = entidad;
	}

	public String getCuit() {
		return cuit;
	}

	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	public String getCantidad() {
		return cantidad;
	}

	protected void setCantidad(String cantidad) {
		this.cantidad = cantidad;
	}

	public String getNodoCreacion() {
		return nodoCreacion;
	}

	protected void setNodoCreacion(String nodoCreacion) {
		this.nodoCreacion = nodoCreacion;
	}

	public String getCodificacion() {
		return codificacion;
	}

	protected void setCodificacion(String codificacion) {
		this.codificacion = codificacion;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	protected void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	public String getCodigoExternoNodoCreacion() {
		return codigoExternoNodoCreacion;
	}

	protected void setCodigoExternoNodoCreacion(String codigoExternoNodoCreacion) {
		this.codigoExternoNodoCreacion = codigoExternoNodoCreacion;
	}


	public void setIdComprobante(String idComprobante) {
		this.idComprobante = idComprobante;
	}


	public String getIdComprobante() {
		return idComprobante;
	}


	public String getTipoMovimiento() {
		return tipoMovimiento;
	}


	protected void setTipoMovimiento(String tipoMovimiento) {
		this.tipoMovimiento = tipoMovimiento;
	}
	
}
