/*
 * Holds a device type's codigo and constante on top of TipoBasic, and offers static checks that
 * sort a device codigo into the Epson family, the Hasar family and the fiscal group. Callers pass
 * the codigo string straight to esFiscal, esEpson or esHasar; the checks do not use any instance
 * state.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoDispositivo extends TipoBasic {

	private static final long serialVersionUID = 610168489650113800L;
	private String codigo;
	private String constante;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getConstante() {
		return constante;
	}

	public void setConstante(String constante) {
		this.constante = constante;
	}

	/**
	 * Compares case-insensitively, so "e2" counts the same as "E2": it reaches esEpson and returns
	 * true. BE, LO, NC, SA and every Epson or Hasar code are fiscal. Q0, Q1, Q2 and QQ return
	 * false, as does any unlisted code. A null codigo throws NullPointerException at the first
	 * equalsIgnoreCase.
	 */
	public static boolean esFiscal(String codigo) {
		if (codigo.equalsIgnoreCase("BE"))
			return true;
		if (esEpson(codigo))
			return true;
		if (esHasar(codigo))
			return true;
		if (codigo.equalsIgnoreCase("LO"))
			return true;
		if (codigo.equalsIgnoreCase("NC"))
			return true;
		if (codigo.equalsIgnoreCase("Q0"))
			return false;
		if (codigo.equalsIgnoreCase("Q1"))
			return false;
		if (codigo.equalsIgnoreCase("Q2"))
			return false;
		if (codigo.equalsIgnoreCase("QQ"))
			return false;
		if (codigo.equalsIgnoreCase("SA"))
			return true;
		return false;
	}

	/**
	 * Returns true only for the nine listed codes, ignoring case; anything else, including an
	 * empty string, gives false. A null codigo throws NullPointerException.
	 */
	public static boolean esEpson(String codigo) {
		if (codigo.equalsIgnoreCase("E2"))
			return true;
		if (codigo.equalsIgnoreCase("E3"))
			return true;
		if (codigo.equalsIgnoreCase("EP"))
			return true;
		if (codigo.equalsIgnoreCase("ER"))
			return true;
		if (codigo.equalsIgnoreCase("ET"))
			return true;
		if (codigo.equalsIgnoreCase("EU"))
			return true;
		if (codigo.equalsIgnoreCase("EV"))
			return true;
		if (codigo.equalsIgnoreCase("E9"))
			return true;
		if (codigo.equalsIgnoreCase("EB"))
			return true;
		return false;
	}

	/**
	 * Returns true only for the eleven listed H codes, ignoring case. esFiscal relies on this
	 * list, so adding a code here also makes that code fiscal.
	 */
	public static boolean esHasar(String codigo) {
		if (codigo.equalsIgnoreCase("H0"))
			return true;
		if (codigo.equalsIgnoreCase("H2"))
			return true;
		if (codigo.equalsIgnoreCase("H3"))
			return true;
		if (codigo.equalsIgnoreCase("H4"))
			return true;
		if (codigo.equalsIgnoreCase("H7"))
			return true;
		if (codigo.equalsIgnoreCase("HA"))
			return true;
		if (codigo.equalsIgnoreCase("HB"))
			return true;
		if (codigo.equalsIgnoreCase("HL"))
			return true;
		if (codigo.equalsIgnoreCase("HT"))
			return true;
		if (codigo.equalsIgnoreCase("HU"))
			return true;
		if (codigo.equalsIgnoreCase("HI"))
			return true;
		return false;
	}
}
