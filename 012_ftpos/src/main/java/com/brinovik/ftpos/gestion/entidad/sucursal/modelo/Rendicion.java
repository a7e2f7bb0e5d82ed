/*
 * Plain holder for a rendicion's number, operation count, totalBillete and totalCheque, with no
 * logic beyond getters and setters.
 */
package com.brinovik.ftpos.gestion.entidad.sucursal.modelo;

import java.math.BigDecimal;

public class Rendicion {

	/**
	 * All fields are boxed types, so each stays null until its setter is called.
	 */
	private Long numero;
	private Integer cantOperaciones;

	private BigDecimal totalBillete;
	private BigDecimal totalCheque;

	public BigDecimal getTotalCheque() {
		return totalCheque;
	}

	public void setTotalCheque(BigDecimal totalCheque) {
		this.totalCheque = totalCheque;
	}

	public BigDecimal getTotalBillete() {
		return totalBillete;
	}

	public void setTotalBillete(BigDecimal totalBillete) {
		this.totalBillete = totalBillete;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public Integer getCantOperaciones() {
		return cantOperaciones;
	}

	public void setCantOperaciones(Integer cantOperaciones) {
		this.cantOperaciones = cantOperaciones;
	}

}
