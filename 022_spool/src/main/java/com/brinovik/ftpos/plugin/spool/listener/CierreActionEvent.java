/*
 * Mutable holder given to CierreActionListener, carrying prioridad, a tipoCierre code, a global
 * flag, int and Calendar reimpresion ranges and a fechaHora timestamp. The single constructor sets
 * every field, and each one has a setter for later changes; no value is validated.
 */
package com.brinovik.ftpos.plugin.spool.listener;

import java.util.Calendar;

public class CierreActionEvent {

	/**
	 * Boxed Short, so unlike the primitive fields it can be null.
	 */
	private Short prioridad;
	private char tipoCierre;
	private boolean global;
	/**
	 * Bounds kept as plain ints; nothing here checks that reimpresionDesde is not greater than
	 * reimpresionHasta.
	 */
	private int reimpresionDesde;
	private int reimpresionHasta;
	/**
	 * The Calendar fields are stored and returned by reference, so changing a Calendar obtained
	 * from a getter, or one passed to the constructor, also changes this event.
	 */
	private Calendar reimpresionFechaDesde = null;
	private Calendar reimpresionFechaHasta = null;
	private Calendar fechaHora = null;

	/**
	 * All eight values are positional. Any Calendar argument may be null because none is checked,
	 * and prioridad may be null as well.
	 */
	public CierreActionEvent(Short prioridad, char tipoCierre, boolean global,
			int reimpresionDesde, int reimpresionHasta,
			Calendar reimpresionFechaDesde, Calendar reimpresionFechaHasta,
			Calendar fechaHora) {
		this.prioridad = prioridad;
		this.tipoCierre = tipoCierre;
		this.global = global;
		this.reimpresionDesde = reimpresionDesde;
		this.reimpresionHasta = reimpresionHasta;
		this.reimpresionFechaDesde = reimpresionFechaDesde;
		this.reimpresionFechaHasta = reimpresionFechaHasta;
		this.fechaHora = fechaHora;

	}

	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	public char getTipoCierre() {
		return tipoCierre;
	}

	public void setTipoCierre(char tipoCierre) {
		this.tipoCierre = tipoCierre;
	}

	public boolean getGlobal() {
		return global;
	}

	public void setGlobal(boolean global) {
		this.global = global;
	}

	public Calendar getReimpresionFechaDesde() {
		return reimpresionFechaDesde;
	}

	public void setReimpresionFechaDesde(Calendar reimpresionFechaDesde) {
		this.reimpresionFechaDesde = reimpresionFechaDesde;
	}

	public Calendar getReimpresionFechaHasta() {
		return reimpresionFechaHasta;
	}

	public void setReimpresionFechaHasta(Calendar reimpresionFechaHasta) {
		this.reimpresionFechaHasta = reimpresionFechaHasta;
	}

	public int getReimpresionDesde() {
		return reimpresionDesde;
	}

	public void setReimpresionDesde(int reimpresionDesde) {
		this.reimpresionDesde = reimpresionDesde;
	}

	public int getReimpresionHasta() {
		return reimpresionHasta;
	}

	public void setReimpresionHasta(int reimpresionHasta) {
		this.reimpresionHasta = reimpresionHasta;
	}

	public Calendar getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(Calendar fechaHora) {
		this.fechaHora = fechaHora;
	}

}
