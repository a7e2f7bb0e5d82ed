/*
 * Holds one jurisdiction's alicuota, its minimoNoImponible, an error flag and the
 * AlicuotasImpuesto record the values came from, as one entry of
 * AlicuotasPercepcionIIBBParaJurisdicciones. The public constructor sets every value at once. Only
 * the flag for exceeding the taxable base has a setter, so it is the one value that can change
 * after construction.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import java.math.BigDecimal;

public class AlicuotaPercepcionIIBB {
	
	private Integer jurisdiccion;
	
	private BigDecimal alicuota;
	// por default lo seteamos en 0
	private BigDecimal minimoNoImponible = BigDecimal.ZERO;
	// por default lo seteamos en false
	private boolean errorPercepcionIIBB = false;
	// por default lo seteamos en null
	private AlicuotasImpuesto alicuotasImpuestoObtenidas;
	// por default lo seteamos en false
	private boolean superaBaseImponibleIIBB = false;
	
	
	/**
	 * Leaves every field at its declared default, so jurisdiccion and alicuota stay null.
	 */
	protected AlicuotaPercepcionIIBB() {}


	/**
	 * The minimoNoImponible argument replaces the ZERO default, so passing null leaves it null;
	 * superaBaseImponibleIIBB always starts false.
	 */
	public AlicuotaPercepcionIIBB(
			Integer jurisdiccion, 
			BigDecimal alicuota,
			BigDecimal minimoNoImponible, 
			boolean errorPercepcionIIBB, 
			AlicuotasImpuesto alicuotasImpuestoObtenidas) {
		this.jurisdiccion = jurisdiccion;
		this.alicuota = alicuota;
		this.minimoNoImponible = minimoNoImponible;
		this.errorPercepcionIIBB = errorPercepcionIIBB;
		this.alicuotasImpuestoObtenidas = alicuotasImpuestoObtenidas;
	}


	public Integer getJurisdiccion() {
		return jurisdiccion;
	}


	public BigDecimal getAlicuota() {
		return alicuota;
	}


	public BigDecimal getMinimoNoImponible() {
		return minimoNoImponible;
	}


	public boolean isErrorPercepcionIIBB() {
		return errorPercepcionIIBB;
	}


	public AlicuotasImpuesto getAlicuotasImpuestoObtenidas() {
		return alicuotasImpuestoObtenidas;
	}

	public boolean isSuperaBaseImponibleIIBB() {
		return superaBaseImponibleIIBB;
	}


	public void setSuperaBaseImponibleIIBB(boolean superaBaseImponibleIIBB) {
		this.superaBaseImponibleIIBB = superaBaseImponibleIIBB;
	}
	
	

}
