package com.brinovik.ftpos.spool.message;

import java.math.BigDecimal;
import java.util.Calendar;

@SuppressWarnings("serial")
public abstract class CierreFiscal {

	//Abstracts methods
	public abstract int getFldNumeroComprobante();
	public abstract int getFldCantidadDocumentosFiscalesCancelados();
	public abstract int getFldCantidadDocumentosNoFiscalesHomologados();
	public abstract int getFldCantidadDocumentosNoFiscalesNoHomologados();
	public abstract int getFldCantidadDocumentosTicket();
	public abstract int getFldCantidadDocumentosFacturaA();
	public abstract int getFldUltimoNumeroTicket();
	public abstract int getFldUltimoNumeroFacturaA();
	public abstract int getFldUltimoNumeroNotaCreditoB();
	public abstract int getFldUltimoNumeroNotaCreditoA();
	public abstract int getFldMontoTotalDocumentosFiscales();
	public abstract int getFldMontoIVADocumentosFiscales();
	public abstract int getFldMontoImpuestosInternosDocumentosFiscales();
	public abstract int getFldMontoPercepcionesDocumentosFiscales();
	public abstract int getFldMontoIVANoInscriptoDocumentosFiscales();
	public abstract int getFldMontoNotaCredito();
	public abstract int getFldMontoIVANotaCredito();
	public abstract int getFldMontoImpuestosInternosNotaCredito();
	public abstract int getFldMontoPercepcionesNotaCredito();
	
	/**
	 * Every field starts at "" or zero, except fechaComprobante, so an unfilled closing reads as
	 * all zeros. The setters accept null and replace these defaults.
	 */
	private String tipoCierre = "";
	private Integer numeroComprobante = Integer.valueOf(0);
	/**
	 * Starts null, unlike the other fields, so readers must check it before use.
	 */
	private Calendar fechaComprobante = null;
	private Integer cantDocumentosFiscalesCancelados = Integer.valueOf(0);
	private Integer cantDocumentosNoFiscalesHomologados = Integer.valueOf(0);
	private Integer cantDocumentosNoFiscalesNoHomologados = Integer.valueOf(0);
	private Integer cantDocumentosTicket = Integer.valueOf(0);
	private Integer cantDocumentosFacturaA = Integer.valueOf(0);
	/**
	 * The long literal 0l is autoboxed to a Long zero.
	 */
	private Long ultNumeroTicket = 0l;
	private Long ultNumeroFacturaA = 0l;
	private Long ultNumeroNotaCreditoB = 0l;
	private Long ultNumeroNotaCreditoA = 0l;
	private BigDecimal montoTotalDocumentosFiscales = BigDecimal.ZERO;
	private BigDecimal montoIVADocumentosFiscales = BigDecimal.ZERO;
	private BigDecimal montoImpuestosInternosDocumentosFiscales = BigDecimal.ZERO;
	private BigDecimal montoPercepcionesDocumentosFiscales = BigDecimal.ZERO;
	private BigDecimal montoIVANoInscriptoDocumentosFiscales = BigDecimal.ZERO;
	private BigDecimal montoNotaCredito = BigDecimal.ZERO;
	private BigDecimal montoIVANotaCredito = BigDecimal.ZERO;
	private BigDecimal montoImpuestosInternosNotaCredito = BigDecimal.ZERO;
	private BigDecimal montoPercepcionesNotaCredito = BigDecimal.ZERO;
	/**
	 * These two have no getFld* counterpart among the abstract methods.
	 */
	private Long ultNumeroFacturaB = 0l;
	private Long ultNumeroNotaCreditoC = 0l;

	/**
	 * @param tipoCierre the tipoCierre to set
	 */
	public void setTipoCierre(String tipoCierre) {
		this.tipoCierre = tipoCierre;
	}

	/**
	 * @return the tipoCierre
	 */
	public String getTipoCierre() {
		return tipoCierre;
	}

	
	/**
	 * @return the numeroComprobante
	 */
	public Integer getNumeroComprobante() {
		return numeroComprobante;
	}
	
	/**
	 * @param numeroComprobante the numeroComprobante to set
	 */
	public void setNumeroComprobante(Integer numeroComprobante) {
		this.numeroComprobante = numeroComprobante;
	}

	/**
	 * @return the fechaComprobante
	 */
	public Calendar getFechaComprobante() {
		return fechaComprobante;
	}
	
	/**
	 * @param fechaComprobante the fechaComprobante to set
	 */
	public void setFechaComprobante(Calendar fechaComprobante) {
		this.fechaComprobante = fechaComprobante;
	}
	

	/**
	 * @return the cantDocumentosFiscalesCancelados
	 */
	public Integer getCantDocumentosFiscalesCancelados() {
		// The getter says Cant and the setter says Cantidad, so tools that pair accessors by
		// property name see two different properties.
		return cantDocumentosFiscalesCancelados;
	}
	
	/**
	 * @param cantDocumentosFiscalesCancelados the cantDocumentosFiscalesCancelados to set
	 */
	public void setCantidadDocumentosFiscalesCancelados(
			Integer cantDocumentosFiscalesCancelados) {
		this.cantDocumentosFiscalesCancelados = cantDocumentosFiscalesCancelados;
	}

	/**
	 * @return the cantDocumentosNoFiscalesHomologados
	 */
	public Integer getCantidadDocumentosNoFiscalesHomologados() {
		return cantDocumentosNoFiscalesHomologados;
	}
	
	/**
	 * @param cantDocumentosNoFiscalesHomologados the cantDocumentosNoFiscalesHomologados to set
	 */
	public void setCantidadDocumentosNoFiscalesHomologados(
			Integer cantDocumentosNoFiscalesHomologados) {
		this.cantDocumentosNoFiscalesHomologados = cantDocumentosNoFiscalesHomologados;
	}


	/**
	 * @return the cantDocumentosNoFiscalesNoHomologados
	 */
	public Integer getCantidadDocumentosNoFiscalesNoHomologados() {
		return cantDocumentosNoFiscalesNoHomologados;
	}
	
	/**
	 * @param cantDocumentosNoFiscalesNoHomologados the cantDocumentosNoFiscalesNoHomologados to set
	 */
	public void setCantidadDocumentosNoFiscalesNoHomologados(
			Integer cantDocumentosNoFiscalesNoHomologados) {
		this.cantDocumentosNoFiscalesNoHomologados = cantDocumentosNoFiscalesNoHomologados;
	}



	/**
	 * @return the cantDocumentosTicket
	 */
	public Integer getCantidadDocumentosTicket() {
		return cantDocumentosTicket;
	}

	/**
	 * @param cantDocumentosTicket the cantDocumentosTicket to set
	 */
	public void setCantidadDocumentosTicket(Integer cantDocumentosTicket) {
		this.cantDocumentosTicket = cantDocumentosTicket;
	}
	/**
	 * @return the cantDocumentosFacturaA
	 */
	public Integer getCantidadDocumentosFacturaA() {
		return cantDocumentosFacturaA;
	}
	
	/**
	 * @param cantDocumentosFacturaA the cantDocumentosFacturaA to set
	 */
	public void setCantidadDocumentosFacturaA(Integer cantDocumentosFacturaA) {
		this.cantDocumentosFacturaA = cantDocumentosFacturaA;
	}

	/**
	 * @return the ultNumeroTicket
	 */
	public Long getUltimoNumeroTicket() {
		return ultNumeroTicket;
	}
	
	/**
	 * @param ultNumeroTicket the ultNumeroTicket to set
	 */
	public void setUltimoNumeroTicket(Long ultNumeroTicket) {
		this.ultNumeroTicket = ultNumeroTicket;
	}

	/**
	 * @return the ultNumeroFacturaA
	 */
	public Long getUltimoNumeroFacturaA() {
		return ultNumeroFacturaA;
	}
	
	/**
	 * @param ultNumeroFacturaA the ultNumeroFacturaA to set
	 */
	public void setUltimoNumeroFacturaA(Long ultNumeroFacturaA) {
		this.ultNumeroFacturaA = ultNumeroFacturaA;
	}

	/**
	 * @return the montoTotalDocumentosFiscales
	 */
	public BigDecimal getMontoTotalDocumentosFiscales() {
		return montoTotalDocumentosFiscales;
	}

	/**
	 * @param montoTotalDocumentosFiscales the montoTotalDocumentosFiscales to set
	 */
	public void setMontoTotalDocumentosFiscales(
			BigDecimal montoTotalDocumentosFiscales) {
		this.montoTotalDocumentosFiscales = montoTotalDocumentosFiscales;
	}
	/**
	 * @return the montoIVADocumentosFiscales
	 */
	public BigDecimal getMontoIVADocumentosFiscales() {
		return montoIVADocumentosFiscales;
	}
	

	/**
	 * @param montoIVADocumentosFiscales the montoIVADocumentosFiscales to set
	 */
	public void setMontoIVADocumentosFiscales(BigDecimal montoIVADocumentosFiscales) {
		this.montoIVADocumentosFiscales = montoIVADocumentosFiscales;
	}

	/**
	 * @return the montoImpuestosInternosDocumentosFiscales
	 */
	public BigDecimal getMontoImpuestosInternosDocumentosFiscales() {
		return montoImpuestosInternosDocumentosFiscales;
	}
	
	/**
	 * @param montoImpuestosInternosDocumentosFiscales the montoImpuestosInternosDocumentosFiscales to set
	 */
	public void setMontoImpuestosInternosDocumentosFiscales(
			BigDecimal montoImpuestosInternosDocumentosFiscales) {
		this.montoImpuestosInternosDocumentosFiscales = montoImpuestosInternosDocumentosFiscales;
	}

	/**
	 * @return the montoPercepcionesDocumentosFiscales
	 */
	public BigDecimal getMontoPercepcionesDocumentosFiscales() {
		return montoPercepcionesDocumentosFiscales;
	}
	
	/**
	 * @param montoPercepcionesDocumentosFiscales the montoPercepcionesDocumentosFiscales to set
	 */
	public void setMontoPercepcionesDocumentosFiscales(
			BigDecimal montoPercepcionesDocumentosFiscales) {
		this.montoPercepcionesDocumentosFiscales = montoPercepcionesDocumentosFiscales;
	}

	/**
	 * @return the montoIVANoInscriptoDocumentosFiscales
	 */
	public BigDecimal getMontoIVANoInscriptoDocumentosFiscales() {
		return montoIVANoInscriptoDocumentosFiscales;
	}
	
	/**
	 * @param montoIVANoInscriptoDocumentosFiscales the montoIVANoInscriptoDocumentosFiscales to set
	 */
	public void setMontoIVANoInscriptoDocumentosFiscales(
			BigDecimal montoIVANoInscriptoDocumentosFiscales) {
		this.montoIVANoInscriptoDocumentosFiscales = montoIVANoInscriptoDocumentosFiscales;
	}

	/**
	 * @return the ultNumeroNotaCreditoB
	 */
	public Long getUltimaNotaCreditoB() {
		return ultNumeroNotaCreditoB;
	}
	
	/**
	 * @param ultNumeroNotaCreditoB the ultNumeroNotaCreditoB to set
	 */
	public void setUltimaNotaCreditoB(Long ultNumeroNotaCreditoB) {
		this.ultNumeroNotaCreditoB = ultNumeroNotaCreditoB;
	}
	
	/**
	 * @return the ultNumeroNotaCreditoA
	 */
	public Long getUltimoNotaCreditoA() {
		return ultNumeroNotaCreditoA;
	}

	
	/**
	 * @param ultNumeroNotaCreditoA the ultNumeroNotaCreditoA to set
	 */
	public void setUltimoNotaCreditoA(Long ultNumeroNotaCreditoA) {
		this.ultNumeroNotaCreditoA = ultNumeroNotaCreditoA;
	}

	/**
	 * Reads montoNotaCredito, though its name differs from setMontoNotaCredito; bean tools treat
	 * the two as separate properties.
	 */
	public BigDecimal getMontoCreditoNotaCredito() {
		return montoNotaCredito;
	}
	
	/**
	 * @param montoCreditoNotaCredito the montoNotaCredito to set
	 */
	public void setMontoNotaCredito(BigDecimal montoCreditoNotaCredito) {
		this.montoNotaCredito = montoCreditoNotaCredito;
	}
	/**
	 * @return the montoIVANotaCredito
	 */
	public BigDecimal getMontoIVANotaCredito() {
		return montoIVANotaCredito;
	}
	/**
	 * @param montoIVANotaCredito the montoIVANotaCredito to set
	 */
	public void setMontoIVANotaCredito(BigDecimal montoIVANotaCredito) {
		this.montoIVANotaCredito = montoIVANotaCredito;
	}
	/**
	 * @return the montoImpuestosInternosNotaCredito
	 */
	public BigDecimal getMontoImpuestosInternosNotaCredito() {
		return montoImpuestosInternosNotaCredito;
	}
	/**
	 * @param montoImpuestosInternosNotaCredito the montoImpuestosInternosNotaCredito to set
	 */
	public void setMontoImpuestosInternosNotaCredito(
			BigDecimal montoImpuestosInternosNotaCredito) {
		this.montoImpuestosInternosNotaCredito = montoImpuestosInternosNotaCredito;
	}
	/**
	 * @return the montoPercepcionesNotaCredito
	 */
	public BigDecimal getMontoPercepcionesNotaCredito() {
		return montoPercepcionesNotaCredito;
	}
	/**
	 * @param montoPercepcionesNotaCredito the montoPercepcionesNotaCredito to set
	 */
	public void setMontoPercepcionesNotaCredito(BigDecimal montoPercepcionesNotaCredito) {
		this.montoPercepcionesNotaCredito = montoPercepcionesNotaCredito;
	}

	/**
	 * @return the ultNumeroFacturaB
	 */
	public Long getUltimoNumeroFacturaB() {
		// Paired with setUltNumeroFacturaB; the differing prefixes mean they do not match as one
		// bean property.
		return ultNumeroFacturaB;
	}


	/**
	 * @param ultNumeroFacturaB the ultNumeroFacturaB to set
	 */
	public void setUltNumeroFacturaB(Long ultNumeroFacturaB) {
		this.ultNumeroFacturaB = ultNumeroFacturaB;
	}


	/**
	 * @return the ultNumeroNotaCreditoC
	 */
	public Long getUltNumeroNotaCreditoC() {
		return ultNumeroNotaCreditoC;
	}


	/**
	 * @param ultNumeroNotaCreditoC the ultNumeroNotaCreditoC to set
	 */
	public void setUltNumeroNotaCreditoC(Long ultNumeroNotaCreditoC) {
		this.ultNumeroNotaCreditoC = ultNumeroNotaCreditoC;
	}
}
