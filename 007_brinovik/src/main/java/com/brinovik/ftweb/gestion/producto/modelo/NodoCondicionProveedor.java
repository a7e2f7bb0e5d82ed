/*
 * Holds a supplier's named purchase condition for a node as plain fields, and does no discount or
 * bonus arithmetic itself. Its string form is just the name, and its audit text is built from the
 * name alone.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.math.BigDecimal;

/**
 * Named purchase condition of a supplier for a node: up to four chained discount percentages and
 * a bonus pair (bonificacion1 X bonificacion2, e.g. 3X2).
 */
public class NodoCondicionProveedor extends Basic {
	private static final long serialVersionUID = -8202870513622131338L;

	private String nombre;
	private Estado estado;
	/**
	 * Each discount is a separate nullable BigDecimal; this class only stores them and never
	 * combines or orders them.
	 */
	private BigDecimal descuento1;
	private BigDecimal descuento2;
	private BigDecimal descuento3;
	private BigDecimal descuento4;
	/**
	 * The bonus pair is two separate values: in the 3X2 example, bonificacion1 holds 3 and
	 * bonificacion2 holds 2.
	 */
	private BigDecimal bonificacion1;
	private BigDecimal bonificacion2;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public BigDecimal getDescuento1() {
		return descuento1;
	}

	public void setDescuento1(BigDecimal descuento1) {
		this.descuento1 = descuento1;
	}

	public BigDecimal getDescuento2() {
		return descuento2;
	}

	public void setDescuento2(BigDecimal descuento2) {
		this.descuento2 = descuento2;
	}

	public BigDecimal getDescuento3() {
		return descuento3;
	}

	public void setDescuento3(BigDecimal descuento3) {
		this.descuento3 = descuento3;
	}

	public BigDecimal getDescuento4() {
		return descuento4;
	}

	public void setDescuento4(BigDecimal descuento4) {
		this.descuento4 = descuento4;
	}

	public BigDecimal getBonificacion1() {
		return bonificacion1;
	}

	public void setBonificacion1(BigDecimal bonificacion1) {
		this.bonificacion1 = bonificacion1;
	}

	public BigDecimal getBonificacion2() {
		return bonificacion2;
	}

	public void setBonificacion2(BigDecimal bonificacion2) {
		this.bonificacion2 = bonificacion2;
	}

	@Override
	public String toString() {
		// Returns null when nombre is unset, so string concatenation then shows "null".
		return getNombre();
	}

	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// For a condition named Contado, the text passed on is nombre=Contado; with no name, an
		// empty string is passed instead.
		if (nombre != null) {
			toString += "nombre=" + nombre;
		}
		return formatearValorParaAuditar(toString);
	}
}
