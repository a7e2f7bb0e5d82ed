package com.brinovik.ftpos.nfe.tributos;

import java.math.BigDecimal;

/**
 * Base of the NF-e taxes: the rate is a percentage and calcular applies it to the base. Each
 * subclass names itself in definirDescricao, which the constructors call.
 */
public abstract class NFeTributoBase implements NFeTributo {

	private static final long serialVersionUID = 1L;

	protected static final BigDecimal ZERO = BigDecimal.ZERO;
	protected static final BigDecimal CEM = new BigDecimal(100);

	protected String descricao;
	private BigDecimal aliquota = ZERO;

	protected NFeTributoBase() {
		definirDescricao();
	}

	protected NFeTributoBase(BigDecimal aliquota) {
		this();
		setAliquota(aliquota);
	}

	protected abstract void definirDescricao();

	public String getDescricao() {
		return descricao;
	}

	public BigDecimal getAliquota() {
		return aliquota;
	}

	public void setAliquota(BigDecimal aliquota) {
		this.aliquota = aliquota;
	}

	/**
	 * Base times rate over 100: a base of 200 at 18% gives 36.
	 */
	public BigDecimal calcular(BigDecimal baseDeCalculo) {
		return baseDeCalculo.multiply(getAliquota()).divide(CEM);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((aliquota == null) ? 0 : aliquota.hashCode());
		result = prime * result + ((descricao == null) ? 0 : descricao.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		NFeTributoBase other = (NFeTributoBase) obj;
		if (aliquota == null) {
			if (other.aliquota != null)
				return false;
		} else if (!aliquota.equals(other.aliquota))
			return false;
		if (descricao == null) {
			return other.descricao == null;
		}
		return descricao.equals(other.descricao);
	}
}
