/*
 * Mutable snapshot of a device status reply: printer and fiscal status codes, auxiliary and
 * document status strings, last numbers for several document kinds, an open-document flag, header,
 * footer and date-time. Values are set one by one through setters; nothing here parses or checks
 * them.
 */
package com.brinovik.ftpos.spool.message;

import java.util.Calendar;

public class StatusResponse {

	private int estadoImpresora;

	private int estadoFiscal;

	private long ultNroTiquet;

	private String estadoAuxiliar;

	private long ultNroFacturaA;

	private String estadoDocumento;

	private long ultNotaCreditoB;

	private long ultNotaCreditoA;

	private boolean documentoAbierto;
	
	private String header;
	
	private String footer;
	
	/**
	 * Stored by reference as passed, and getDateTime returns that same Calendar, so changing it
	 * outside alters this response.
	 */
	private Calendar dateTime; 

	/**
	 * Gives a defined start: numeric fields at zero and both status strings at "0000".
	 * documentoAbierto stays false, while header, footer and dateTime stay null until set, so
	 * readers must allow for null.
	 */
	public StatusResponse() {
		this.setEstadoImpresora(0);
		this.setEstadoFiscal(0);
		this.setUltNroTiquet(0);
		this.setEstadoAuxiliar("0000");
		this.setUltNroFacturaA(0);
		this.setEstadoDocumento("0000");
		this.setUltNotaCreditoB(0);
		this.setUltNotaCreditoA(0);
	}

	public void setEstadoImpresora(int estadoImpresora) {
		this.estadoImpresora = estadoImpresora;
	}

	public int getEstadoImpresora() {
		return estadoImpresora;
	}

	public void setEstadoFiscal(int estadoFiscal) {
		this.estadoFiscal = estadoFiscal;
	}

	public int getEstadoFiscal() {
		return estadoFiscal;
	}

	public void setUltNroTiquet(long ultNroTiquet) {
		this.ultNroTiquet = ultNroTiquet;
	}

	public long getUltNroTiquet() {
		return ultNroTiquet;
	}

	public void setEstadoAuxiliar(String estadoAuxiliar) {
		this.estadoAuxiliar = estadoAuxiliar;
	}

	public String getEstadoAuxiliar() {
		return estadoAuxiliar;
	}

	public void setUltNroFacturaA(long ultNroFacturaA) {
		this.ultNroFacturaA = ultNroFacturaA;
	}

	public long getUltNroFacturaA() {
		return ultNroFacturaA;
	}

	public void setEstadoDocumento(String estadoDocumento) {
		this.estadoDocumento = estadoDocumento;
	}

	public String getEstadoDocumento() {
		return estadoDocumento;
	}

	public void setDocumentoAbierto(boolean documentoAbierto) {
		this.documentoAbierto = documentoAbierto;
	}

	public boolean getDocumentoAbierto() {
		return documentoAbierto;
	}

	public void setUltNotaCreditoB(long ultNotaCreditoB) {
		this.ultNotaCreditoB = ultNotaCreditoB;
	}

	public long getUltNotaCreditoB() {
		return ultNotaCreditoB;
	}

	public void setUltNotaCreditoA(long ultNotaCreditoA) {
		this.ultNotaCreditoA = ultNotaCreditoA;
	}

	public long getUltNotaCreditoA() {
		return ultNotaCreditoA;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public Calendar getDateTime() {
		return dateTime;
	}

	public void setDateTime(Calendar dateTime) {
		this.dateTime = dateTime;
	}
}
