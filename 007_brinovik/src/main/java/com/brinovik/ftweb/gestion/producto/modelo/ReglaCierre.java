/*
 * Describes a closing rule: a condition, a closing kind stored as a Short, an order, a security
 * action, a contract and a state. The closing kind takes one of four constant codes, 1 to 4. Three
 * helpers convert between that Short and its text: one parses text into the field, one parses text
 * without touching the field, and one turns the field into text. A fourth helper gives a display
 * name for the stored kind.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.seguridadHiber.model.SegAccion;

public class ReglaCierre extends Basic {

	private static final long serialVersionUID = -5220651836553701873L;
	/**
	 * The only values that the helpers below accept or name; any other value in cierre is treated
	 * as having no type.
	 */
	public static final Short TIPO_CIERRE_TEMPORAL = (short) 1;
	public static final Short TIPO_CIERRE_DEFINITIVO = (short) 2;
	public static final Short TIPO_CIERRE_PRIMERA_EMISION = (short) 3;
	public static final Short TIPO_CIERRE_VENTA = (short) 4;
	
	private Condicion condicion;
	private Short cierre;
	private Short orden;
	private SegAccion segAccion;
	private Contrato contrato;
	private Estado estado;
	
	public Contrato getContrato() {
		return contrato;
	}
	public void setContrato(Contrato contrato) {
		this.contrato = contrato;
	}
	public Short getCierre() {
		return cierre;
	}
	
	public void setCierre(Short cierre) {
		this.cierre = cierre;
	}
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	public Condicion getCondicion() {
		return condicion;
	}
	public void setCondicion(Condicion condicion) {
		this.condicion = condicion;
	}
	public SegAccion getSegAccion() {
		return segAccion;
	}
	public void setSegAccion(SegAccion segAccion) {
		this.segAccion = segAccion;
	}
	
	public Short getOrden() {
		return orden;
	}

	public void setOrden(Short orden) {
		this.orden = orden;
	}
	
	/**
	 * Compares against the constants' text forms "1" to "4". Null or any other text matches no
	 * branch, so cierre keeps its previous value.
	 */
	public void setTipoCierre(String cierre) {
		if (TIPO_CIERRE_TEMPORAL.toString().equals(cierre)) {
			setCierre(TIPO_CIERRE_TEMPORAL);
		}
		if (TIPO_CIERRE_DEFINITIVO.toString().equals(cierre)) {
			setCierre(TIPO_CIERRE_DEFINITIVO);
		}
		if (TIPO_CIERRE_PRIMERA_EMISION.toString().equals(cierre)) {
			setCierre(TIPO_CIERRE_PRIMERA_EMISION);
		}
		if (TIPO_CIERRE_VENTA.toString().equals(cierre)) {
			setCierre(TIPO_CIERRE_VENTA);
		}
	}
	
	/**
	 * A pure conversion that leaves the field untouched: "3" gives 3, while null or unknown text
	 * gives 0.
	 */
	public Short getTipoCierre(String cierre) {
		if (cierre == null) return 0;
		if (TIPO_CIERRE_TEMPORAL.toString().equals(cierre)) return 1;
		if (TIPO_CIERRE_DEFINITIVO.toString().equals(cierre)) return 2;
		if (TIPO_CIERRE_PRIMERA_EMISION.toString().equals(cierre)) return 3;
		if (TIPO_CIERRE_VENTA.toString().equals(cierre)) return 4;
		return 0;
	}
	
	/**
	 * The reverse of setTipoCierre(String): a stored 2 gives "2", while null or an out-of-range
	 * value such as 7 gives "". Feeding the result back into the setter reproduces the same field
	 * value.
	 */
	public String getTipoCierre() {
		if ( getCierre() == null ) return "";
		if ( !(TIPO_CIERRE_TEMPORAL.equals(getCierre()) || 
				TIPO_CIERRE_DEFINITIVO.equals(getCierre()) || 
				TIPO_CIERRE_PRIMERA_EMISION.equals(getCierre()) || TIPO_CIERRE_VENTA.equals(getCierre())) ) {
			return "";
		} else {
			return getCierre().toString();
		}
	}
	
	/**
	 * Unlike getTipoCierre(), an empty name here is also what any code outside 1 to 4 yields,
	 * since no branch assigns it.
	 */
	public String getTipoCierreNombre() {
		String nombreTipoRegla = "";
		
		if ( getCierre() == null ) {
			return nombreTipoRegla;
		}
		
		if (TIPO_CIERRE_TEMPORAL.equals(getCierre())) {
			nombreTipoRegla = "TEMPORAL";
		}
		if (TIPO_CIERRE_DEFINITIVO.equals(getCierre())) {
			nombreTipoRegla = "DEFINITIVO";
		}
		if (TIPO_CIERRE_PRIMERA_EMISION.equals(getCierre())) {
			nombreTipoRegla = "PRIMERA EMISION";
		}
		if (TIPO_CIERRE_VENTA.equals(getCierre())) {
			nombreTipoRegla = "VENTA";
		}
		
		return nombreTipoRegla;
	}
	
}
