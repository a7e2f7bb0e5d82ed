/*
 * Extends CierreFiscal with a fixed set of integer constants, each exposed through its own getter,
 * plus three values filled in after construction: a raw byte array and two file names. The
 * constants are instance fields initialized inline, so every instance returns the same numbers
 * regardless of how it was built. Only getFldUltimoNumeroNotaCreditoB carries @Override, so at
 * least that getter is declared by the superclass; the others may be new here.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.brinovik.ftpos.spool.message.CierreFiscal;

public class CierreFiscalHasar extends CierreFiscal {
	/**
	 * Constants returned by the getters below; changing one value changes what every caller of the
	 * matching getter receives, for every instance.
	 */
	private final int fldNumeroComprobante = 3;
	private final int fldCantidadDocumentosFiscalesCancelados = 4;
	private final int fldCantidadDocumentosNoFiscalesHomologados = 5;
	private final int fldCantidadDocumentosNoFiscalesNoHomologados = 6;
	private final int fldCantidadDocumentosTicket = 7;
	private final int fldCantidadDocumentosFacturaA = 8;
	private final int fldUltimoNumeroTicket = 9;
	private final int fldUltimoNumeroFacturaB = 999;
	private final int fldUltimoNumeroFacturaA = 10;
	private final int fldUltimoNumeroNotaCreditoA = 17;
	private final int fldUltimoNumeroNotaCreditoB = 16;
	private final int fldMontoTotalDocumentosFiscales = 11;
	private final int fldMontoIVADocumentosFiscales = 12;
	private final int fldMontoPercepcionesDocumentosFiscales = 14;
	private final int fldMontoImpuestosInternosDocumentosFiscales = 13;
	private final int fldMontoIVANoInscriptoDocumentosFiscales = 15;
	private final int fldMontoNotaCredito = 18;
	private final int fldMontoIVANotaCredito = 19;
	private final int fldMontoPercepcionesNotaCredito = 21;
	private final int fldMontoImpuestosInternosNotaCredito = 20;

	/**
	 * Transient, so Java serialization drops it and a deserialized copy holds null here, while
	 * both file names are kept.
	 */
	private transient byte[] informeAfipDDJJBytes;
	private String hasarFileName;
	private String motorFileName;

	public int getFldNumeroComprobante() {
		return fldNumeroComprobante;
	}

	public int getFldCantidadDocumentosFiscalesCancelados() {
		return fldCantidadDocumentosFiscalesCancelados;
	}

	public int getFldCantidadDocumentosNoFiscalesHomologados() {
		return fldCantidadDocumentosNoFiscalesHomologados;
	}

	public int getFldCantidadDocumentosNoFiscalesNoHomologados() {
		return fldCantidadDocumentosNoFiscalesNoHomologados;
	}

	public int getFldCantidadDocumentosTicket() {
		return fldCantidadDocumentosTicket;
	}

	public int getFldCantidadDocumentosFacturaA() {
		return fldCantidadDocumentosFacturaA;
	}

	public int getFldUltimoNumeroTicket() {
		return fldUltimoNumeroTicket;
	}


	public int getFldUltimoNumeroFacturaA() {
		return fldUltimoNumeroFacturaA;
	}


	public int getFldUltimoNumeroNotaCreditoA() {
		return fldUltimoNumeroNotaCreditoA;
	}

	public int getFldMontoTotalDocumentosFiscales() {
		return fldMontoTotalDocumentosFiscales;
	}

	public int getFldMontoIVADocumentosFiscales() {
		return fldMontoIVADocumentosFiscales;
	}

	public int getFldMontoImpuestosInternosDocumentosFiscales() {
		return fldMontoImpuestosInternosDocumentosFiscales;
	}

	public int getFldMontoPercepcionesDocumentosFiscales() {
		return fldMontoPercepcionesDocumentosFiscales;
	}

	public int getFldMontoIVANoInscriptoDocumentosFiscales() {
		return fldMontoIVANoInscriptoDocumentosFiscales;
	}

	public int getFldMontoNotaCredito() {
		return fldMontoNotaCredito;
	}

	public int getFldMontoIVANotaCredito() {
		return fldMontoIVANotaCredito;
	}

	public int getFldMontoImpuestosInternosNotaCredito() {
		return fldMontoImpuestosInternosNotaCredito;
	}

	public int getFldMontoPercepcionesNotaCredito() {
		return fldMontoPercepcionesNotaCredito;
	}

	public byte[] getInformeAfipDDJJBytes() {
		return informeAfipDDJJBytes;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show through
	 * getInformeAfipDDJJBytes.
	 */
	public void setInformeDDJJBytes(byte[] informeAfipDDJJBytes) {
		this.informeAfipDDJJBytes = informeAfipDDJJBytes;
	}

	/**
	 * Despite the similar names, this setter fills hasarFileName, read back by getInformeDDJJName,
	 * while setInformeDDJJFileName fills motorFileName; swapping the calls swaps the two values.
	 */
	public void setInformeDDJJName(String name) {
		this.hasarFileName = name;
	}

	public void setInformeDDJJFileName(String motorFileName) {
		this.motorFileName = motorFileName;
	}

	public String getInformeDDJJName() {
		return this.hasarFileName;
	}

	public String getInformeDDJJFileName() {
		return this.motorFileName;
	}

	@Override
	public int getFldUltimoNumeroNotaCreditoB() {
		return fldUltimoNumeroNotaCreditoB;
	}

}
