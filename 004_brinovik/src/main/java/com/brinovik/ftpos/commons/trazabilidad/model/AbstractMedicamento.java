/*
 * Holds the data of one medicine traceability event as plain mutable strings: event date and time,
 * origin and destination GLN and CUIT, delivery note and invoice numbers, expiry, GTIN, batch,
 * event id, and patient document, health-insurer id and member number. Fields start null, and
 * setters store values without checking or parsing them. Fields are protected, so subclasses such
 * as MedicamentoSerie read them directly, for example when building toString.
 */
package com.brinovik.ftpos.commons.trazabilidad.model;

/**
 * The class is concrete, and its public no-argument constructor allows direct instances as well as
 * subclasses.
 */
public class AbstractMedicamento {
	/**
	 * Event date and time are kept as separate strings, and no format is enforced here.
	 */
	protected String fEvento;
	protected String hEvento;
	protected String glnOrigen;
	protected String glnDestino;
	protected String nRemito;
	protected String nFactura;
	protected String vencimiento;
	/**
	 * GTIN and lote are free text, with no check digit or length rule applied.
	 */
	protected String gtin;
	protected String lote;
	protected String idEvento;
	protected String cuitOrigen;
	protected String cuitDestino;
	/**
	 * Document type and number are stored separately and are never checked against each other.
	 */
	protected String tipoDocumento;
	protected String nDocumento;
	/**
	 * Insurer id and member number are independent strings, and nothing here requires both to be
	 * set together.
	 */
	protected String idObraSocial;
	protected String nAsociado;
	
	public AbstractMedicamento(){
	}
	
	public String getIdEvento() {
		return idEvento;
	}

	public void setIdEvento(String idEvento) {
		this.idEvento = idEvento;
	}

	public String getCuitDestino() {
		return cuitDestino;
	}

	public void setCuitDestino(String cuitDestino) {
		this.cuitDestino = cuitDestino;
	}

	public String getCuitOrigen() {
		return cuitOrigen;
	}

	public void setCuitOrigen(String cuitOrigen) {
		this.cuitOrigen = cuitOrigen;
	}

	public String getFEvento() {
		return fEvento;
	}

	public void setFEvento(String fEvento) {
		this.fEvento = fEvento;
	}

	public String getGln_destino() {
		return glnDestino;
	}

	public void setGlnDestino(String glnDestino) {
		this.glnDestino = glnDestino;
	}

	public String getGlnOrigen() {
		return glnOrigen;
	}

	public void setGlnOrigen(String glnOrigen) {
		this.glnOrigen = glnOrigen;
	}
	/**
	 * @return the gtin
	 */
	public String getGtin() {
		return gtin;
	}
	/**
	 * @param gtin the gtin to set
	 */
	public void setGtin(String gtin) {
		this.gtin = gtin;
	}

	public String getHEvento() {
		return hEvento;
	}

	public void setHEvento(String hEvento) {
		this.hEvento = hEvento;
	}
	/**
	 * @return the lote
	 */
	public String getLote() {
		return lote;
	}
	/**
	 * @param lote the lote to set
	 */
	public void setLote(String lote) {
		this.lote = lote;
	}

	public String getNFactura() {
		return nFactura;
	}

	public void setNFactura(String nFactura) {
		this.nFactura = nFactura;
	}

	public String getNRemito() {
		return nRemito;
	}

	public void setNRemito(String nRemito) {
		this.nRemito = nRemito;
	}
	/**
	 * @return the vencimiento
	 */
	public String getVencimiento() {
		return vencimiento;
	}
	/**
	 * @param vencimiento the vencimiento to set
	 */
	public void setVencimiento(String vencimiento) {
		this.vencimiento = vencimiento;
	}

	public String getIdObraSocial() {
		return idObraSocial;
	}

	public void setIdObraSocial(String idObraSocial) {
		this.idObraSocial = idObraSocial;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public String getNDocumento() {
		return nDocumento;
	}

	public void setNDocumento(String nDocumento) {
		this.nDocumento = nDocumento;
	}

	public String getNAsociado() {
		return nAsociado;
	}

	public void setNAsociado(String nAsociado) {
		this.nAsociado = nAsociado;
	}
	
	
}
