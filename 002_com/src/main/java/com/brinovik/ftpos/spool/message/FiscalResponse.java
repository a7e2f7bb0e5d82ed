package com.brinovik.ftpos.spool.message;

import com.brinovik.ftpos.spool.impl.ValidadorFiscal;

import java.util.Calendar;

/**
 * Response for fiscal commands. It adds receipt data to ResponseBase and leaves the decision to
 * hold the printer to the validator.
 */
public class FiscalResponse extends ResponseBase {

	private SubTotal subTotal;
	private String numeroComprobante;
	/**
	 * Set to the moment the response is created, in the default time zone, so it is non-null
	 * unless set to null.
	 */
	private Calendar fechaEmision = Calendar.getInstance();
	private String puntoVenta;
	private String esFiscal;
	private CierreFiscal cierreFiscal;
	private String numeroResumen;

	
	
	public FiscalResponse(ValidadorFiscal validador){
		super(validador);
	}
	
	/**
	 * @return the subTotal
	 */
	public SubTotal getSubTotal() {
		return subTotal;
	}

	/**
	 * @param subTotal the subTotal to set
	 */
	public void setSubTotal(SubTotal subTotal) {
		this.subTotal = subTotal;
	}

	public String getNumeroComprobante() {
		return numeroComprobante;
	}

	public void setNumeroComprobante(String numeroComprobante) {
		this.numeroComprobante = numeroComprobante;
	}

	/**
	 * @return the fechaEmision
	 */
	public Calendar getFechaEmision() {
		return fechaEmision;
	}

	/**
	 * @param fechaEmision the fechaEmision to set
	 */
	public void setFechaEmision(Calendar fechaEmision) {
		this.fechaEmision = fechaEmision;
	}

	/**
	 * @return the puntoVenta
	 */
	public String getPuntoVenta() {
		return puntoVenta;
	}

	/**
	 * @param puntoVenta the puntoVenta to set
	 */
	public void setPuntoVenta(String puntoVenta) {
		this.puntoVenta = puntoVenta;
	}

	/**
	 * @param cierreFiscal the cierreFiscal to set
	 */
	public void setCierreFiscal(CierreFiscal cierreFiscal) {
		this.cierreFiscal = cierreFiscal;
	}

	/**
	 * @return the cierreFiscal
	 */
	public CierreFiscal getCierreFiscal() {
		return cierreFiscal;
	}

	@Override
	public boolean holdPrinter() {
		// Delegates to the validador field passed to the constructor; a null validator throws
		// here.
		return this.validador.holdPrinter();
	}

	/**
	 * @param numeroResumen the numeroResumen to set
	 */
	public void setNumeroResumen(String numeroResumen) {
		this.numeroResumen = numeroResumen;
	}

	/**
	 * @return the numeroResumen
	 */
	public String getNumeroResumen() {
		return numeroResumen;
	}



	/**
	 * @return the esFiscal
	 */
	public String getEsFiscal() {
		// Null reads as "N".
		return this.esFiscal == null ? "N" : this.esFiscal;
	}

	/**
	 * @param esFiscal the esFiscal to set
	 */
	public void setEsFiscal(String esFiscal) {
		this.esFiscal = esFiscal;
	}

}
