/*
 * Records, for an Epson fiscal printer, the field position of each counter, last number and amount
 * inside a closing-report response. The getters return these positions, and nothing in this class
 * changes them. The three deprecated values hold -1 instead of a position, so any lookup through
 * them must treat a negative index as absent.
 */
package com.brinovik.ftpos.spool.impl.epson;

import com.brinovik.ftpos.spool.message.CierreFiscal;

public class CierreFiscalEpson extends CierreFiscal {
	/**
	 * Read through getFldNumeroComprobante, whose name is spelled differently from this field.
	 */
	private int fldNumeroCompromante=3;
	private int fldCantidadDocumentosFiscalesCancelados=4;
	private int fldCantidadDocumentosNoFiscalesHomologados=5;
	private int fldCantidadDocumentosNoFiscalesNoHomologados=6;
	private int fldCantidadDocumentosTicket=7;
	private int fldCantidadDocumentosFacturaA=8;
	/**
	 * The last-number positions do not follow declaration order: ticket 9, invoice A 13, credit
	 * note B 14, credit note A 15.
	 */
	private int fldUltimoNumeroTicket=9;
	private int fldUltimoNumeroFacturaA=13;
	private int fldUltimoNumeroNotaCreditoA=15;
	private int fldUltimoNumeroNotaCreditoB=14;
	/**
	 * Document amounts sit at positions 10 to 12: total 10, perceptions 12, and IVA 11, which is
	 * declared further down.
	 */
	private int fldMontoTotalDocumentosFiscales=10;
	private int fldMontoPercepcionesDocumentosFiscales=12;
	@Deprecated
	private int fldMontoImpuestosInternosDocumentosFiscales=-1;
	@Deprecated
	private int fldMontoIVANoInscriptoDocumentosFiscales=-1;
	/**
	 * Credit-note amounts use positions 17 to 19, and no field in this class takes position 16.
	 */
	private int fldMontoNotaCredito=17;
	@Deprecated
	private int fldMontoImpuestosInternosNotaCredito=-1;
	private int fldMontoIVADocumentosFiscales=11;
	private int fldMontoIVANotaCredito=18;
	private int fldMontoPercepcionesNotaCredito=19;
	
	public int getFldNumeroComprobante() {return fldNumeroCompromante;}
	public int getFldCantidadDocumentosFiscalesCancelados() {return fldCantidadDocumentosFiscalesCancelados;}
	public int getFldCantidadDocumentosNoFiscalesHomologados() {return fldCantidadDocumentosNoFiscalesHomologados;}
	public int getFldCantidadDocumentosNoFiscalesNoHomologados() {return fldCantidadDocumentosNoFiscalesNoHomologados;}
	public int getFldCantidadDocumentosTicket() {return fldCantidadDocumentosTicket;}
	public int getFldCantidadDocumentosFacturaA() {return fldCantidadDocumentosFacturaA;}
	public int getFldUltimoNumeroTicket() {return fldUltimoNumeroTicket;}
	public int getFldUltimoNumeroFacturaA() {return fldUltimoNumeroFacturaA;}
	public int getFldUltimoNumeroNotaCreditoA() {return fldUltimoNumeroNotaCreditoA;}
	public int getFldUltimoNumeroNotaCreditoB() {return fldUltimoNumeroNotaCreditoB;}
	public int getFldMontoTotalDocumentosFiscales() {return fldMontoTotalDocumentosFiscales;}
	/**
	 * The deprecated getters return -1, which is the value their fields hold.
	 */
	@Deprecated
	public int getFldMontoImpuestosInternosDocumentosFiscales() {return fldMontoImpuestosInternosDocumentosFiscales;}
	public int getFldMontoPercepcionesDocumentosFiscales() {return fldMontoPercepcionesDocumentosFiscales;}
	@Deprecated
	public int getFldMontoIVANoInscriptoDocumentosFiscales() {return fldMontoIVANoInscriptoDocumentosFiscales;}
	public int getFldMontoNotaCredito() {return fldMontoNotaCredito;}
	@Deprecated
	public int getFldMontoImpuestosInternosNotaCredito() {return fldMontoImpuestosInternosNotaCredito;}
	public int getFldMontoIVADocumentosFiscales() {return fldMontoIVADocumentosFiscales;}
	public int getFldMontoIVANotaCredito() {return fldMontoIVANotaCredito;}
	public int getFldMontoPercepcionesNotaCredito() {return fldMontoPercepcionesNotaCredito;}

}
