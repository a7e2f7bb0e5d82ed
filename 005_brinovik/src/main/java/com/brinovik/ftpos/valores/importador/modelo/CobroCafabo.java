/*
 * Represents one collection voucher from an import, with its retirement date, voucher type and a
 * breakdown of amounts. The amounts are: installment, expense, percentage, several concept lines
 * (expenses, other discounts, bonus, debit, credit, credit note, expenses with voucher), taxes,
 * audit, assignment, net total and a total for the obra social settlement voucher. All values
 * arrive through the constructor. Public getters expose them, and protected setters limit later
 * changes to subclasses and this package.
 */
package com.brinovik.ftpos.valores.importador.modelo;

import java.math.BigDecimal;
import java.util.Calendar;

public class CobroCafabo extends ValorGenerico {

	/**
	 * Kept separate from the inherited fecha, which the constructor fills from its own argument.
	 */
	private Calendar fechaRetiro;
	private String tipoComprobante;
	private BigDecimal cuota;
	private BigDecimal gasto;
	private BigDecimal porciento;
	private BigDecimal conceptoGastos;
	private BigDecimal conceptoOtrosDescuentos;
	private BigDecimal conceptoBonificacion;
	private BigDecimal conceptoDebito;
	private BigDecimal conceptoCredito;
	private BigDecimal conceptoNotaCredito;
	private BigDecimal conceptoGastosConComprobante;
	private BigDecimal impuestos;
	private BigDecimal auditoria;
	private BigDecimal cesion;
	private BigDecimal totalNeto;
	private BigDecimal totalCompLiquidacionOS;

	/**
	 * Sets six inherited fields (idComprobante, codigoExterno, codificacion, fecha,
	 * codigoExternoNodoCreacion, tipoMovimiento) and relies on the implicit no-argument super
	 * call. Several parameters named conceptoX go into shorter fields: conceptoCuota into cuota,
	 * conceptoGasto into gasto, conceptoPorciento into porciento, conceptoImpuestos into
	 * impuestos, conceptoAuditoria into auditoria and conceptoCesion into cesion.
	 */
	public CobroCafabo(String idComprobante, String codigoExterno, String codificacion, Calendar fecha,
			Calendar fechaRetiro, String codigoExternoNodoCreacion, BigDecimal conceptoCuota, BigDecimal conceptoGasto,
			BigDecimal conceptoPorciento, BigDecimal conceptoGastos, BigDecimal conceptoOtrosDescuentos,
			BigDecimal conceptoBonificacion, BigDecimal conceptoDebito, BigDecimal conceptoCredito,
			BigDecimal conceptoNotaCredito, BigDecimal conceptoGastosConComprobante, BigDecimal conceptoImpuestos,
			BigDecimal conceptoAuditoria, BigDecimal conceptoCesion, BigDecimal conceptoTotalCompLiquidacionOS,
			BigDecimal conceptoTotalNeto, String tipoMovimiento, String tipoComprobante) {
		this.idComprobante = idComprobante;
		this.codigoExterno = codigoExterno;
		this.codificacion = codificacion;
		this.fecha = fecha;
		this.fechaRetiro = fechaRetiro;
		this.codigoExternoNodoCreacion = codigoExternoNodoCreacion;
		this.cuota = conceptoCuota;
		this.gasto = conceptoGasto;
		this.porciento = conceptoPorciento;
		this.conceptoGastos = conceptoGastos;
		this.conceptoOtrosDescuentos = conceptoOtrosDescuentos;
		this.conceptoBonificacion = conceptoBonificacion;
		this.conceptoDebito = conceptoDebito;
		this.conceptoCredito = conceptoCredito;
		this.conceptoNotaCredito = conceptoNotaCredito;
		this.conceptoGastosConComprobante = conceptoGastosConComprobante;
		this.impuestos = conceptoImpuestos;
		this.auditoria = conceptoAuditoria;
		this.cesion = conceptoCesion;
		// The argument list gives conceptoTotalCompLiquidacionOS before conceptoTotalNeto, while
		// these assignments run the other way. With fifteen BigDecimal parameters in a row, a call
		// that swaps any two still compiles, so match the order of the declaration.
		this.totalNeto = conceptoTotalNeto;
		this.totalCompLiquidacionOS = conceptoTotalCompLiquidacionOS;
		this.tipoMovimiento = tipoMovimiento;
		// tipoComprobante is the last parameter and goes to this class's field, while
		// tipoMovimiento just before it goes to the inherited one. Both are Strings, so their
		// order also matters.
		this.tipoComprobante = tipoComprobante;
	}

	public Calendar getFechaRetiro() {
		return fechaRetiro;
	}

	protected void setFechaRetiro(Calendar fechaRetiro) {
		this.fechaRetiro = fechaRetiro;
	}

	public String getTipoComprobante() {
		return tipoComprobante;
	}

	protected void setTipoComprobante(String tipoComprobante) {
		this.tipoComprobante = tipoComprobante;
	}

	public BigDecimal getCuota() {
		return cuota;
	}

	protected void setCuota(BigDecimal cuota) {
		this.cuota = cuota;
	}

	public BigDecimal getGasto() {
		return gasto;
	}

	protected void setGasto(BigDecimal gasto) {
		this.gasto = gasto;
	}

	/**
	 * Returned as stored; the class applies no scaling or range check to the percentage.
	 */
	public BigDecimal getPorciento() {
		return porciento;
	}

	protected void setPorciento(BigDecimal porciento) {
		this.porciento = porciento;
	}

	public BigDecimal getConceptoGastos() {
		return conceptoGastos;
	}

	protected void setConceptoGastos(BigDecimal conceptoGastos) {
		this.conceptoGastos = conceptoGastos;
	}

	public BigDecimal getConceptoOtrosDescuentos() {
		return conceptoOtrosDescuentos;
	}

	protected void setConceptoOtrosDescuentos(BigDecimal conceptoOtrosDescuentos) {
		this.conceptoOtrosDescuentos = conceptoOtrosDescuentos;
	}

	public BigDecimal getConceptoBonificacion() {
		return conceptoBonificacion;
	}

	protected void setConceptoBonificacion(BigDecimal conceptoBonificacion) {
		this.conceptoBonificacion = conceptoBonificacion;
	}

	public BigDecimal getConceptoDebito() {
		return conceptoDebito;
	}

	protected void setConceptoDebito(BigDecimal conceptoDebito) {
		this.conceptoDebito = conceptoDebito;
	}

	public BigDecimal getConceptoCredito() {
		return conceptoCredito;
	}

	protected void setConceptoCredito(BigDecimal conceptoCredito) {
		this.conceptoCredito = conceptoCredito;
	}

	public BigDecimal getConceptoNotaCredito() {
		return conceptoNotaCredito;
	}

	protected void setConceptoNotaCredito(BigDecimal conceptoNotaCredito) {
		this.conceptoNotaCredito = conceptoNotaCredito;
	}

	public BigDecimal getConceptoGastosConComprobante() {
		return conceptoGastosConComprobante;
	}

	protected void setConceptoGastosConComprobante(BigDecimal conceptoGastosConComprobante) {
		this.conceptoGastosConComprobante = conceptoGastosConComprobante;
	}

	public BigDecimal getImpuestos() {
		return impuestos;
	}

	protected void setImpuestos(BigDecimal impuestos) {
		this.impuestos = impuestos;
	}

	public BigDecimal getAuditoria() {
		return auditoria;
	}

	protected void setAuditoria(BigDecimal auditoria) {
		this.auditoria = auditoria;
	}

	public BigDecimal getCesion() {
		return cesion;
	}

	protected void setCesion(BigDecimal cesion) {
		this.cesion = cesion;
	}

	public BigDecimal getTotalNeto() {
		return totalNeto;
	}

	protected void setTotalNeto(BigDecimal totalNeto) {
		this.totalNeto = totalNeto;
	}

	public BigDecimal getTotalCompLiquidacionOS() {
		return totalCompLiquidacionOS;
	}

	protected void setTotalCompLiquidacionOS(BigDecimal totalCompLiquidacionOS) {
		this.totalCompLiquidacionOS = totalCompLiquidacionOS;
	}

}
