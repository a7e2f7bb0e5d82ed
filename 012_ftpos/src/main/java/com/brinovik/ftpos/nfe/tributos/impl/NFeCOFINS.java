/*
 * Adds the COFINS tax situation code (cst) to the base tax. Equality and hashing include cst, so
 * two COFINS with the same rate but different codes are not equal.
 */
package com.brinovik.ftpos.nfe.tributos.impl;

import com.brinovik.ftpos.nfe.tributos.NFeTributoBase;

import java.math.BigDecimal;

/**
 * COFINS with its tax situation code (CST); the amount comes from the inherited calcular.
 */
public class NFeCOFINS extends NFeTributoBase {

	private static final long serialVersionUID = 1L;

	private int cst;

	/**
	 * This leaves the inherited rate at zero and cst at 0.
	 */
	public NFeCOFINS() {}

	public NFeCOFINS(int cst, BigDecimal aliquota) {
		super(aliquota);
		this.cst = cst;
	}

	@Override
	protected final void definirDescricao() {
		descricao = "COFINS";
	}

	public int getCst() {
		return cst;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + cst;
	}

	@Override
	public boolean equals(Object obj) {
		// The cast runs only after super.equals has confirmed the same class, so it cannot fail.
		return super.equals(obj) && cst == ((NFeCOFINS) obj).cst;
	}
}
