/*
 * Describes one tax charge: its category, the specific tax, the taxable base, the rate and the
 * amount. The full constructor rounds base and amount to two decimals, but the setters store
 * values untouched. clone goes through that constructor, so it rounds again. equals and hashCode
 * compare all five fields.
 */
package com.brinovik.ftweb.ws.model;

import com.brinovik.common.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public class TributoWS implements Cloneable {

	public static enum TributoEnum {
		PERCEPCION_IIBB,
		PERCEPCION_GANANCIAS,
		PERCEPCION_IVA_TOTAL,
		IVA_10_5,
		IVA_21,
		IVA_27,
		IVA_5,
		IVA_2_5
	}

	public static enum TipoTributoEnum {
		IMPUESTOS_NACIONALES,
		IMPUESTOS_PROVINCIALES,
		IMPUESTOS_MUNICIPALES,
		IMPUESTOS_INTERNOS,
		OTROS_IMPUESTOS
	}

	private TipoTributoEnum tipoTributo;
	private TributoEnum tributo;
	private BigDecimal baseImponible;
	private BigDecimal alicuota;
	private BigDecimal importe;

	protected TributoWS() {
	}

	/**
	 * Rounds half up to two places: a base of 1000.005 becomes 1000.01 and an amount of 210.004
	 * becomes 210.00, while alicuota keeps its scale. A null base or amount throws
	 * NullPointerException.
	 */
	public TributoWS(TipoTributoEnum tipoTributo, TributoEnum tributo, BigDecimal baseImponible, BigDecimal alicuota,
					 BigDecimal importe) {
		this.tipoTributo = tipoTributo;
		this.tributo = tributo;
		this.baseImponible = baseImponible.setScale(2, RoundingMode.HALF_UP);
		this.alicuota = alicuota;
		this.importe = importe.setScale(2, RoundingMode.HALF_UP);
	}

	public TipoTributoEnum getTipoTributo() {
		return tipoTributo;
	}

	public void setTipoTributo(TipoTributoEnum tipoTributo) {
		this.tipoTributo = tipoTributo;
	}

	public TributoEnum getTributo() {
		return tributo;
	}

	public void setTributo(TributoEnum tributo) {
		this.tributo = tributo;
	}

	public BigDecimal getBaseImponible() {
		return baseImponible;
	}

	/**
	 * Skips the constructor's rounding, so the stored scale may be more than two; setImporte does
	 * the same.
	 */
	public void setBaseImponible(BigDecimal baseImponible) {
		this.baseImponible = baseImponible;
	}

	public BigDecimal getAlicuota() {
		return alicuota;
	}

	public void setAlicuota(BigDecimal alicuota) {
		this.alicuota = alicuota;
	}

	public BigDecimal getImporte() {
		return importe;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}

	/**
	 * Prints the rate followed by a percent sign, for example Tributo [IVA_21
	 * (IMPUESTOS_NACIONALES) = $210.00 ($1000.00*21%)].
	 */
	@Override
	public String toString() {
		return new StringBuilder("Tributo [").append(tributo)
			.append(" (").append(tipoTributo).append(") = $")
			.append(importe)
			.append(" ($").append(baseImponible).append("*").append(alicuota).append("%)]").toString();
	}

	/**
	 * Amounts are hashed through doubleValue, so values that differ only in scale, like 21 and
	 * 21.0, hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(alicuota != null ? alicuota.doubleValue() : null,
		                    baseImponible != null ? baseImponible.doubleValue() : null,
		                    importe != null ? importe.doubleValue() : null,
		                    tipoTributo, tributo);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TributoWS other = (TributoWS) obj;
		if (BigDecimalUtils.equals(alicuota, other.alicuota)
				&& BigDecimalUtils.equals(baseImponible, other.baseImponible)
				&& BigDecimalUtils.equals(importe, other.importe)
				&& tipoTributo == other.tipoTributo
				&& tributo == other.tributo)
			return true;
		return false;
	}

	/**
	 * A value stored as 1.234 through setImporte comes back as 1.23 in the clone, and a null base
	 * or amount makes clone throw NullPointerException.
	 */
	@Override
	public TributoWS clone() {
		return new TributoWS(tipoTributo, tributo, baseImponible, alicuota, importe);
	}
}
