/*
 * Represents a prescription presentation voucher tied to an ObraSocial held as the inherited heavy
 * entity. Both the calculated balance and the amount to settle come from diferenciaSaldos, and the
 * batch size is kept as text in the rendition number.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;

import java.math.BigDecimal;

public class PresentacionReceta extends ComprobanteLiquidacion {

	private static final long serialVersionUID = -8357174523989436372L;

	/**
	 * Starts at zero, so both balance getters return zero until it is set.
	 */
	private BigDecimal diferenciaSaldos = BigDecimal.ZERO;

	public ObraSocial getObraSocial() {
		return (ObraSocial) super.getEntidadHeavy();
	}

	public void setObraSocial(ObraSocial obraSocial) {
		super.setEntidadHeavy(obraSocial);
	}

	/**
	 * @return the diferenciaSaldos
	 */
	public BigDecimal getDiferenciaSaldos() {
		return diferenciaSaldos;
	}

	/**
	 * @param diferenciaSaldos
	 *            the diferenciaSaldos to set
	 */
	public void setDiferenciaSaldos(BigDecimal diferenciaSaldos) {
		this.diferenciaSaldos = diferenciaSaldos;
	}

	@Override
	public BigDecimal getSaldoCalculado(BigDecimal signo) {

		// The stored difference is scaled by the given sign. For example, a signo of -1 with a
		// difference of 150 yields -150.
		return signo.multiply(getDiferenciaSaldos());
	}

	@Override
	public BigDecimal getMontoASaldar() {
		return getDiferenciaSaldos();
	}

	public Long getTamanioLote() {
		return Long.valueOf(getNumeroRendicion());
	}

	public void setTamanioLote(Long tamanioLote) {
		setNumeroRendicion(tamanioLote.toString());
	}
}
