/*
 * Tax holding a reduced share and a PMPF price besides the inherited rate. The inherited calcular
 * is used unchanged. The two extra fields take part only in their accessors, equals and hashCode,
 * so two objects with the same rate but different prices are unequal.
 */
package com.brinovik.ftpos.nfe.tributos.impl;

import com.brinovik.ftpos.nfe.tributos.NFeTributoBase;

import java.math.BigDecimal;

public class NFePMPF extends NFeTributoBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Both extra fields default to zero, not null, so a no-arg instance hashes and compares
	 * without null branches unless a setter later stores null.
	 */
	private BigDecimal aliquotaReduzida = BigDecimal.ZERO;
	private BigDecimal precoPMPF = BigDecimal.ZERO;
	
	public NFePMPF(){}
	
	/**
	 * Stores the rate through setAliquota rather than super(aliquota), so the superclass no-arg
	 * constructor runs first.
	 */
	public NFePMPF(BigDecimal aliquota,	BigDecimal aliquotaReduzida,	BigDecimal precoPMPF) {
		this.setAliquota(aliquota);
		this.setAliquotaReduzida(aliquotaReduzida);
		this.setPrecoPMPF(precoPMPF);
	}
	
	@Override
	protected final void definirDescricao() {
		descricao = "PMPF";		
	}

	public BigDecimal getAliquotaReduzida() {
		return aliquotaReduzida;
	}

	public void setAliquotaReduzida(BigDecimal aliquotaReduzida) {
		this.aliquotaReduzida = aliquotaReduzida;
	}

	public BigDecimal getPrecoPMPF() {
		return precoPMPF;
	}

	public void setPrecoPMPF(BigDecimal precoPMPF) {
		this.precoPMPF = precoPMPF;
	}

	/**
	 * Extends the superclass hash with both extra fields in a fixed order, using 0 for null, which
	 * keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((aliquotaReduzida == null) ? 0 : aliquotaReduzida.hashCode());
		result = prime * result
				+ ((precoPMPF == null) ? 0 : precoPMPF.hashCode());
		return result;
	}

	/**
	 * Equal when the superclass fields and exact class match and each extra field is either null
	 * on both sides or BigDecimal-equal. BigDecimal equality is scale-sensitive: 10.0 differs from
	 * 10.00.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		NFePMPF other = (NFePMPF) obj;
		if (aliquotaReduzida == null) {
			if (other.aliquotaReduzida != null)
				return false;
		} else if (!aliquotaReduzida.equals(other.aliquotaReduzida))
			return false;
		if (precoPMPF == null) {
			if (other.precoPMPF != null)
				return false;
		} else if (!precoPMPF.equals(other.precoPMPF))
			return false;
		return true;
	}
}
