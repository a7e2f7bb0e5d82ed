/*
 * Holds the voucher header values read from a BonoEncabezado: the voucher number, its usage, and
 * the customer, provider and to-be-consumed point figures. Every value stays a String copied as
 * received, with no trimming or parsing. The getters are public and the setters protected, so
 * outside the package and subclasses the object cannot be changed after construction.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.BonoEncabezado;

public class VoucherDTO {

	private String number;
	private String usage;
	/**
	 * Point figures are kept as text and are not checked as numbers here.
	 */
	private String customerPoints;
	private String customerAccumulatePoints;
	private String providerPoints;
	private String providerAccumulatedPoints;
	private String pointsToBeConsumed;
	/**
	 * This is distinct from consumedPoints below: it comes from getConsumePuntos, while that one
	 * comes from getPuntosConsumidos.
	 */
	private String consumesPoints;
	private String consumedPoints;

	/**
	 * Leaves every field null; values can then come only through the protected setters.
	 */
	public VoucherDTO() {
		super();
	}

	/**
	 * Copies all nine fields one to one from the header's getters, in declaration order; a null
	 * source value stays null here.
	 */
	public VoucherDTO(BonoEncabezado adesfaVoucherHeader) {
		super();
		this.number = adesfaVoucherHeader.getNumero();
		this.usage = adesfaVoucherHeader.getUso();
		this.customerPoints = adesfaVoucherHeader.getPuntosCliente();
		this.customerAccumulatePoints = adesfaVoucherHeader.getPuntosAccCliente();
		this.providerPoints = adesfaVoucherHeader.getPuntosPrestador();
		this.providerAccumulatedPoints = adesfaVoucherHeader.getPuntosAccPrestador();
		this.pointsToBeConsumed = adesfaVoucherHeader.getPuntosAConsumir();
		this.consumesPoints = adesfaVoucherHeader.getConsumePuntos();
		this.consumedPoints = adesfaVoucherHeader.getPuntosConsumidos();
	}

	/**
	 * @return the customerAccumulatePoints
	 */
	public String getCustomerAccumulatePoints() {
		return customerAccumulatePoints;
	}

	/**
	 * @return the customerPoints
	 */
	public String getCustomerPoints() {
		return customerPoints;
	}

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @return the providerAccumulatedPoints
	 */
	public String getProviderAccumulatedPoints() {
		return providerAccumulatedPoints;
	}

	/**
	 * @return the providerPoints
	 */
	public String getProviderPoints() {
		return providerPoints;
	}

	/**
	 * @return the usage
	 */
	public String getUsage() {
		return usage;
	}

	/**
	 * @param customerAccumulatePoints the customerAccumulatePoints to set
	 */
	protected void setCustomerAccumulatePoints(String customerAccumulatePoints) {
		this.customerAccumulatePoints = customerAccumulatePoints;
	}

	/**
	 * @param customerPoints the customerPoints to set
	 */
	protected void setCustomerPoints(String customerPoints) {
		this.customerPoints = customerPoints;
	}

	/**
	 * @param number the number to set
	 */
	protected void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @param providerAccumulatedPoints the providerAccumulatedPoints to set
	 */
	protected void setProviderAccumulatedPoints(String providerAccumulatedPoints) {
		this.providerAccumulatedPoints = providerAccumulatedPoints;
	}

	/**
	 * @param providerPoints the providerPoints to set
	 */
	protected void setProviderPoints(String providerPoints) {
		this.providerPoints = providerPoints;
	}

	/**
	 * @param usage the usage to set
	 */
	protected void setUsage(String usage) {
		this.usage = usage;
	}

	/**
	 * These accessors for the consumption fields follow the same pattern as the documented ones
	 * above: public read, protected write, no conversion.
	 */
	public String getPointsToBeConsumed() {
		return pointsToBeConsumed;
	}

	protected void setPointsToBeConsumed(String pointsToBeConsumed) {
		this.pointsToBeConsumed = pointsToBeConsumed;
	}

	public String getConsumesPoints() {
		return consumesPoints;
	}

	protected void setConsumesPoints(String consumesPoints) {
		this.consumesPoints = consumesPoints;
	}

	public String getConsumedPoints() {
		return consumedPoints;
	}

	protected void setConsumedPoints(String consumedPoints) {
		this.consumedPoints = consumedPoints;
	}

}
