/*
 * ICMS tax computed on a reduced base: the base is first scaled by aliquotaReduzida and then taxed
 * at the ordinary rate. It adds that share to the inherited state and folds it into equals and
 * hashCode.
 */
package com.brinovik.ftpos.nfe.tributos.impl;

import com.brinovik.ftpos.nfe.tributos.NFeTributoBase;

import java.math.BigDecimal;

public class NFeICMSAliqReduzida extends NFeTributoBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at ZERO so that, with a rate present, calcular returns zero until a share is set.
	 */
	private BigDecimal aliquotaReduzida = ZERO;
	
	public NFeICMSAliqReduzida() {}
	
	public NFeICMSAliqReduzida(BigDecimal aliquota, BigDecimal aliquotaReduzida) {
		super(aliquota);
		setAliquotaReduzida(aliquotaReduzida);
	}

	@Override
	protected final void definirDescricao() {
		descricao = "ICMS Aliq. Reduzida";
	}

	/**
	 * Scales twice, both times divided by CEM: base B, share R and rate A give (B × R / CEM) × A /
	 * CEM. A null share or base throws NullPointerException. divide without a rounding mode throws
	 * ArithmeticException when the quotient cannot be exact.
	 */
	@Override
	public BigDecimal calcular(BigDecimal baseDeCalculo){
		BigDecimal baseDeCalculoReduzida = baseDeCalculo.multiply(getAliquotaReduzida().divide(CEM));
		return baseDeCalculoReduzida.multiply(getAliquota()).divide(CEM);
	}
		
	public BigDecimal getAliquotaReduzida() {
		return aliquotaReduzida;
	}

	public void setAliquotaReduzida(BigDecimal aliquotaReduzida) {
		this.aliquotaReduzida = aliquotaReduzida;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((aliquotaReduzida == null) ? 0 : aliquotaReduzida.hashCode());
		return result;
	}

	/**
	 * Equal only when the superclass fields, the exact class and aliquotaReduzida all match.
	 * BigDecimal.equals compares scale, so shares of 5.0 and 5.00 differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		NFeICMSAliqReduzida other = (NFeICMSAliqReduzida) obj;
		if (aliquotaReduzida == null) {
			if (other.aliquotaReduzida != null)
				return false;
		} else if (!aliquotaReduzida.equals(other.aliquotaReduzida))
			return false;
		return true;
	}
}
