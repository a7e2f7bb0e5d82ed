package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.modelo.BonoItem;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.commons.lang.StringUtils;

/**
 * One voucher line. Quantity and money amounts are converted from text, and the other fields are
 * kept as strings.
 */
public class VoucherItemDTO {

	private String number;
	private String hasCoverage;
	private Integer approvedQuantity;
	private String observations;
	private BigDecimal voucherCost;
	private String usage;
	private BigDecimal coverageAmount;
	private BigDecimal courtesyAmount;

	public VoucherItemDTO() {
		super();
	}

	/**
	 * adesfaVoucherItem must be non-null.
	 */
	public VoucherItemDTO(BonoItem adesfaVoucherItem) {
		super();
		this.number = adesfaVoucherItem.getNumero();
		this.hasCoverage = adesfaVoucherItem.getExisteCobertura();
		// This runs outside the try, so a quantity that is not a whole number, such as "2.0",
		// throws NumberFormatException out of the constructor.
		this.approvedQuantity = getApprovedQuantityFromString(adesfaVoucherItem);
		this.observations = adesfaVoucherItem.getObservaciones();
		try {

			// A blank cost becomes ZERO, but a blank coverage or courtesy amount becomes null. All
			// three parse in one block, so a failure in any of them stops construction.
			this.voucherCost = StringUtils.isNotBlank(adesfaVoucherItem.getCostoBono())
					? AdesfaHelper.parseStringToBigDecimal(adesfaVoucherItem.getCostoBono()) : BigDecimal.ZERO;
			this.coverageAmount = StringUtils.isNotBlank(adesfaVoucherItem.getImporteCobertura())
					? AdesfaHelper.parseStringToBigDecimal(adesfaVoucherItem.getImporteCobertura()) : null;
			this.courtesyAmount = StringUtils.isNotBlank(adesfaVoucherItem.getImporteGentileza())
					? AdesfaHelper.parseStringToBigDecimal(adesfaVoucherItem.getImporteGentileza()) : null;
		} catch (ParseException e) {
			// An amount that cannot be parsed makes the line invalid.
			throw new IllegalArgumentException("Invalid voucher amount", e);
		}
		// This is set after the try, once every amount has parsed.
		this.usage = adesfaVoucherItem.getUso();

	}

	/**
	 * Trims before converting, so " 3 " gives 3. Null or blank text gives 0.
	 */
	private Integer getApprovedQuantityFromString(BonoItem adesfaVoucherItem) {
		return Integer.valueOf(StringUtils.isNotBlank(adesfaVoucherItem.getCantidadAprobada())
				? adesfaVoucherItem.getCantidadAprobada().trim() : "0");
	}

	/**
	 * @return the approvedQuantity
	 */
	public Integer getApprovedQuantity() {
		return approvedQuantity;
	}

	/**
	 * @return the courtesyAmount
	 */
	public BigDecimal getCourtesyAmount() {
		return courtesyAmount;
	}

	/**
	 * @return the coverageAmount
	 */
	public BigDecimal getCoverageAmount() {
		return coverageAmount;
	}

	/**
	 * @return the hasCoverage
	 */
	public String getHasCoverage() {
		return hasCoverage;
	}

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @return the observations
	 */
	public String getObservations() {
		return observations;
	}

	/**
	 * @return the usage
	 */
	public String getUsage() {
		return usage;
	}

	/**
	 * @return the voucherCost
	 */
	public BigDecimal getVoucherCost() {
		return voucherCost;
	}

	/**
	 * @param approvedQuantity the approvedQuantity to set
	 */
	protected void setApprovedQuantity(Integer approvedQuantity) {
		this.approvedQuantity = approvedQuantity;
	}

	/**
	 * @param courtesyAmount the courtesyAmount to set
	 */
	protected void setCourtesyAmount(BigDecimal courtesyAmount) {
		this.courtesyAmount = courtesyAmount;
	}

	/**
	 * @param coverageAmount the coverageAmount to set
	 */
	protected void setCoverageAmount(BigDecimal coverageAmount) {
		this.coverageAmount = coverageAmount;
	}

	/**
	 * @param hasCoverage the hasCoverage to set
	 */
	protected void setHasCoverage(String hasCoverage) {
		this.hasCoverage = hasCoverage;
	}

	/**
	 * @param number the number to set
	 */
	protected void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @param observations the observations to set
	 */
	protected void setObservations(String observations) {
		this.observations = observations;
	}

	/**
	 * @param usage the usage to set
	 */
	protected void setUsage(String usage) {
		this.usage = usage;
	}

	/**
	 * @param voucherCost the voucherCost to set
	 */
	protected void setVoucherCost(BigDecimal voucherCost) {
		this.voucherCost = voucherCost;
	}

}
