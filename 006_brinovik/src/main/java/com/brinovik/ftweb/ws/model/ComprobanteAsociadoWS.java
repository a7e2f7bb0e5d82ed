/*
 * Holds a reference to an associated voucher: its type, a point-of-sale-and-number string, the
 * issuer CUIT and an issue date that may be null. It is built either empty or with all four values
 * at once, copied with clone and rendered for logs by toString.
 */
package com.brinovik.ftweb.ws.model;

import com.brinovik.ftweb.ws.model.FacturaElectronicaWS.TipoComprobanteEnum;

import java.util.Calendar;

public class ComprobanteAsociadoWS {
	protected TipoComprobanteEnum tipoComprobante = null;		//Si o si
	protected String numero = null;								//Si o si, ptoVta y nro
	/**
	 * Primitive, so an unset CUIT reads as 0 rather than null.
	 */
	protected long cuitEmisor = 0;
	protected Calendar fechaEmision = null;						//Puede venir null
	
	/**
	 * Leaves every field at its default: null, and 0 for cuitEmisor.
	 */
	protected ComprobanteAsociadoWS() {}
	public ComprobanteAsociadoWS(final TipoComprobanteEnum tipoComprobante, final String numero, final long cuitEmisor, final Calendar fechaEmision) {
		this.tipoComprobante = tipoComprobante;
		this.numero = numero;
		this.cuitEmisor = cuitEmisor;
		this.fechaEmision = fechaEmision;
	}
	
	public TipoComprobanteEnum getTipoComprobante() {
		return tipoComprobante;
	}
	public void setTipoComprobante(TipoComprobanteEnum tipoComprobante) {
		this.tipoComprobante = tipoComprobante;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String ptoVtaYnumero) {
		this.numero = ptoVtaYnumero;
	}
	public long getCuitEmisor() {
		return cuitEmisor;
	}
	public void setCuitEmisor(long cuitEmisor) {
		this.cuitEmisor = cuitEmisor;
	}
	public Calendar getFechaEmision() {
		return fechaEmision;
	}
	public void setFechaEmision(Calendar fechaEmision) {
		this.fechaEmision = fechaEmision;
	}
	@Override
	public ComprobanteAsociadoWS clone(){
		return new ComprobanteAsociadoWS(this.tipoComprobante, this.numero, this.cuitEmisor, this.fechaEmision);
	}
	
	@Override
	public String toString() {
		return new StringBuilder("ComprobanteAsociado [tipo ").
			append(tipoComprobante).
			append(", ptoVta_y_numero ").
			append(numero).
			append(", cuit ").
			append(cuitEmisor).
			append(", fecha ").
			append(fechaEmision).
			append("]").toString();
	}
}
