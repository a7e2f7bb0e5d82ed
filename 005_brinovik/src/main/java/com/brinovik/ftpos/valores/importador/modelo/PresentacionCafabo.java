/*
 * Holds one presentation record. The only constructor spreads seventeen arguments between the
 * inherited ValorGenerico fields and this class's own plan, period and amount fields. Afterwards,
 * values are read through the getters and changed only through the protected setters.
 */
package com.brinovik.ftpos.valores.importador.modelo;

import java.math.BigDecimal;
import java.util.Calendar;

public class PresentacionCafabo extends ValorGenerico {
	
	/**Numero de comprobante que identifica a la entrega.*/
	private String nroComprobante;
	private String codigoPlan;
	private String entidad2;
	private String periodo;
	
	/**
	 * The three amounts are stored as passed, with no check that the net, gross and external bonus
	 * values relate to each other, and any of them may be null.
	 */
	private BigDecimal conceptoBonificacionExterna;
	private BigDecimal conceptoTotalBruto;
	private BigDecimal conceptoTotalNeto;

	
	/**
	 * Arguments land by position, not by name: movimiento goes to idComprobante,
	 * obraSocialCodigoExterno to nroComprobante, nombreObraSocial to entidad, nombrePlan to
	 * entidad2, cuitNodo to cuit, movimiento2 to tipoMovimiento and CodigoExternoPresentacion to
	 * codigoExterno. Callers must therefore keep this exact order; cantidad stays an unparsed
	 * String.
	 */
	public PresentacionCafabo(String movimiento, String obraSocialCodigoExterno, String nombreObraSocial,
							String codigoPlan, String nombrePlan, Calendar fecha, String codigoEntidadNodoCreacion, 
							String entidadNodoCreacion, String cuitNodo, BigDecimal conceptoTotalNetoPagar, BigDecimal conceptoTotalBruto, 
							BigDecimal conceptoBonificacionExterna, String CodigoExternoPresentacion, 
							String movimiento2, String codificacion, String periodo, String cantidad) {
		super();
		
		super.idComprobante = movimiento;
		this.nroComprobante = obraSocialCodigoExterno;
		super.entidad = nombreObraSocial;
		this.codigoPlan = codigoPlan;
		this.entidad2 = nombrePlan;
		super.fecha = fecha;
		super.codigoExternoNodoCreacion = codigoEntidadNodoCreacion;
		super.nodoCreacion = entidadNodoCreacion;
		super.cuit = cuitNodo;
		
		this.conceptoTotalNeto = conceptoTotalNetoPagar;
		this.conceptoTotalNeto = conceptoTotalNetoPagar;
		this.conceptoTotalBruto = conceptoTotalBruto;
		this.conceptoBonificacionExterna = conceptoBonificacionExterna;
		super.codigoExterno = CodigoExternoPresentacion;
		super.tipoMovimiento = movimiento2;
		super.codificacion = codificacion;
		this.periodo = periodo;
		super.cantidad = cantidad;
	}
	
	
	public String getNroComprobante() {
		return nroComprobante;
	}
	protected void setNroComprobante(String nroComprobante) {
		this.nroComprobante = nroComprobante;
	}
	public String getCodigoPlan() {
		return codigoPlan;
	}
	protected void setCodigoPlan(String codigoPlan) {
		this.codigoPlan = codigoPlan;
	}
	public String getEntidad2() {
		return entidad2;
	}
	protected void setEntidad2(String entidad2) {
		this.entidad2 = entidad2;
	}
	public String getPeriodo() {
		return periodo;
	}
	protected void setPeriodo(String periodo) {
		this.periodo = periodo;
	}
	public BigDecimal getConceptoBonificacionExterna() {
		return conceptoBonificacionExterna;
	}
	protected void setConceptoBonificacionExterna(BigDecimal conceptoBonificacionExterna) {
		this.conceptoBonificacionExterna = conceptoBonificacionExterna;
	}
	public BigDecimal getConceptoTotalBruto() {
		return conceptoTotalBruto;
	}
	protected void setConceptoTotalBruto(BigDecimal conceptoTotalBruto) {
		this.conceptoTotalBruto = conceptoTotalBruto;
	}
	public BigDecimal getConceptoTotalNeto() {
		return conceptoTotalNeto;
	}
	protected void setConceptoTotalNeto(BigDecimal conceptoTotalNeto) {
		this.conceptoTotalNeto = conceptoTotalNeto;
	}
	
	
}
