/*
 * Holds one cancellation row from an import: the planilla it belongs to, the plan and obra social
 * by code and name, a period kept as text, a date, a CUIT and three amounts (total billed, total a
 * cargo, bonificación). The constructor fills everything at once, including three inherited
 * fields. All accessors are public, so later code may adjust any value.
 */
package com.brinovik.ftpos.valores.importador.modelo;

import java.math.BigDecimal;
import java.util.Calendar;

public class CancelacionCafabo extends ValorGenerico {

	private String idPlanilla;
	private String codigoPlan;
	private String nombrePlan;
	private String codigoObraSocial;
	private String nombreObraSocial;
	private String periodo;
	/**
	 * Declares its own fecha and cuit, which hide the inherited fields with those names. The
	 * constructor and the overriding accessors below use only these, so the superclass fields of
	 * the same name are not set by this class.
	 */
	private Calendar fecha;
	private String cuit;
	private BigDecimal totalFacturado;
	private BigDecimal totalACargo;
	private BigDecimal bonificacion;
	private String codigoExternoPlanilla;

	/**
	 * Maps codigoExternoNodo to the inherited codigoExternoNodoCreacion and nombreNodo to
	 * nodoCreacion, and stores tipoMovimiento in the inherited field. The three BigDecimal amounts
	 * are positional and share a type, so a call that swaps totalFacturado, totalACargo and
	 * bonificacion still compiles.
	 */
	public CancelacionCafabo(String idPlanilla, String codigoPlan, String nombrePlan,
			String codigoObraSocial, String nombreObraSocial, String periodo,
			Calendar fecha, String codigoExternoNodo, String nombreNodo, String cuit,
			BigDecimal totalFacturado, BigDecimal totalACargo, BigDecimal bonificacion,
			String codigoExternoPlanilla, String tipoMovimiento) {
		super();
		this.idPlanilla = idPlanilla;
		this.codigoPlan = codigoPlan;
		this.nombrePlan = nombrePlan;
		this.codigoObraSocial = codigoObraSocial;
		this.nombreObraSocial = nombreObraSocial;
		this.periodo = periodo;
		this.fecha = fecha;
		this.codigoExternoNodoCreacion = codigoExternoNodo;
		this.nodoCreacion = nombreNodo;
		this.cuit = cuit;
		this.totalFacturado = totalFacturado;
		this.totalACargo = totalACargo;
		this.bonificacion = bonificacion;
		this.codigoExternoPlanilla = codigoExternoPlanilla;
		this.tipoMovimiento = tipoMovimiento;
	}

	public String getIdPlanilla() {
		return idPlanilla;
	}

	public void setIdPlanilla(String idPlanilla) {
		this.idPlanilla = idPlanilla;
	}

	public String getCodigoPlan() {
		return codigoPlan;
	}

	public void setCodigoPlan(String codigoPlan) {
		this.codigoPlan = codigoPlan;
	}

	public String getNombrePlan() {
		return nombrePlan;
	}

	public void setNombrePlan(String nombrePlan) {
		this.nombrePlan = nombrePlan;
	}

	public String getCodigoObraSocial() {
		return codigoObraSocial;
	}

	public void setCodigoObraSocial(String codigoObraSocial) {
		this.codigoObraSocial = codigoObraSocial;
	}

	public String getNombreObraSocial() {
		return nombreObraSocial;
	}

	public void setNombreObraSocial(String nombreObraSocial) {
		this.nombreObraSocial = nombreObraSocial;
	}

	public String getPeriodo() {
		return periodo;
	}

	public void setPeriodo(String periodo) {
		this.periodo = periodo;
	}
	
	/**
	 * Overrides the inherited accessor so getFecha returns this class's own field rather than the
	 * hidden one; getCuit below does the same for cuit.
	 */
	@Override
	public Calendar getFecha() {
		return fecha;
	}
	
	@Override
	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}
	
	@Override
	public String getCuit() {
		return cuit;
	}
	
	@Override
	public void setCuit(String cuit) {
		this.cuit = cuit;
	}
	
	public BigDecimal getTotalFacturado() {
		return totalFacturado;
	}

	public void setTotalFacturado(BigDecimal totalFacturado) {
		this.totalFacturado = totalFacturado;
	}

	public BigDecimal getTotalACargo() {
		return totalACargo;
	}

	public void setTotalACargo(BigDecimal totalACargo) {
		this.totalACargo = totalACargo;
	}

	public BigDecimal getBonificacion() {
		return bonificacion;
	}

	public void setBonificacion(BigDecimal bonificacion) {
		this.bonificacion = bonificacion;
	}

	public String getCodigoExternoPlanilla() {
		return codigoExternoPlanilla;
	}
	
	public void setCodigoExternoPlanilla(String codigoExternoPlanilla) {
		this.codigoExternoPlanilla = codigoExternoPlanilla;
	}
}
