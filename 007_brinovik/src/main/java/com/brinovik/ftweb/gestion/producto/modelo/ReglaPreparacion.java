/*
 * Holds a preparation rule as a model object: a priority, a contract, a rule type code, a print
 * template and print type, up to three group types, a validating entity, a condition, an
 * electronic-invoice closing code, copy counts and an amount, a state and a depot. The text
 * getters and setters translate tipo and cierre between their Short codes and decimal text, and
 * the Nombre getters give display labels. setTipoRegla and setTipoCierre write only when the text
 * matches a known code. As a result, text and code round-trip only for those codes.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.math.BigDecimal;

public class ReglaPreparacion extends Basic {
	private static final long serialVersionUID = 4785920372112053311L;

	private Short prioridad;
	private Contrato contrato;
	/**
	 * Codes stored in tipo. setTipoRegla, getTipoRegla and getTipoReglaNombre recognise only these
	 * three values.
	 */
	public static final Short TIPO_REGLA_CUPON_PREPARACION = (short) 3;
	public static final Short TIPO_REGLA_ROBOT_PREPARACION = (short) 4;
	public static final Short TIPO_REGLA_CUPON_DEVOLUCION = (short) 6;
	private Short tipo;
	private Plantilla plantilla;
	private TipoImpresion tipoImpresion;
	private TipoGrupo tipoGrupo1;
	private TipoGrupo tipoGrupo2;
	private TipoGrupo tipoGrupo3;
	private EnteValidador enteValidador;
	private Condicion condicion;
	/**
	 * Closing code read by getTipoCierre and getTipoCierreNombre; a value outside the four
	 * FacturaElectronica codes reads back as empty text from both.
	 */
	private Short cierre;
	private Short cantidadCopiasUnidad;
	private BigDecimal importeCopia;
	private Short cantidadCopiasImporte;
	private Short cantidadCopiasFija;
	private Estado estado;
	private Deposito deposito;

	/**
	 * Compares the text with each code's decimal form, so "4" sets tipo to 4. Null or any other
	 * text, such as "5" or " 4", leaves tipo unchanged. At most one branch can match because the
	 * codes differ.
	 */
	public void setTipoRegla(String tipo) {
		if (ReglaPreparacion.TIPO_REGLA_CUPON_DEVOLUCION.toString().equals(tipo))
			setTipo(ReglaPreparacion.TIPO_REGLA_CUPON_DEVOLUCION);
		if (ReglaPreparacion.TIPO_REGLA_CUPON_PREPARACION.toString().equals(tipo))
			setTipo(ReglaPreparacion.TIPO_REGLA_CUPON_PREPARACION);
		if (ReglaPreparacion.TIPO_REGLA_ROBOT_PREPARACION.toString().equals(tipo))
			setTipo(ReglaPreparacion.TIPO_REGLA_ROBOT_PREPARACION);
	}

	/**
	 * Falls back to the preparation-coupon code "3" when tipo is null or not one of the three
	 * codes, so the result is always one of them. getTipoReglaNombre returns an empty label in
	 * those same cases.
	 */
	public String getTipoRegla() {

		if (getTipo() != null && getTipo().equals(ReglaPreparacion.TIPO_REGLA_ROBOT_PREPARACION))
			return ReglaPreparacion.TIPO_REGLA_ROBOT_PREPARACION.toString();
		if (getTipo() != null && getTipo().equals(ReglaPreparacion.TIPO_REGLA_CUPON_DEVOLUCION))
			return ReglaPreparacion.TIPO_REGLA_CUPON_DEVOLUCION.toString();
		return ReglaPreparacion.TIPO_REGLA_CUPON_PREPARACION.toString();
	}

	/**
	 * Returns the Spanish label for tipo, so 6 gives "Cupón devolución". It returns an empty
	 * string when tipo is null or holds any other code.
	 */
	public String getTipoReglaNombre() {
		String nombreTipoRegla = "";
		if (getTipo() != null && ReglaPreparacion.TIPO_REGLA_CUPON_PREPARACION.equals(getTipo()))
			nombreTipoRegla = "Cupón preparación";
		if (getTipo() != null && ReglaPreparacion.TIPO_REGLA_ROBOT_PREPARACION.equals(getTipo()))
			nombreTipoRegla = "Robot preparación";
		if (getTipo() != null && ReglaPreparacion.TIPO_REGLA_CUPON_DEVOLUCION.equals(getTipo()))
			nombreTipoRegla = "Cupón devolución";

		return nombreTipoRegla;

	}

	/**
	 * Uses the same pattern as setTipoRegla for the four closing codes defined by
	 * FacturaElectronica. Text equal to a code's toString is stored; anything else leaves cierre
	 * as it was.
	 */
	public void setTipoCierre(String cierre) {
		if (FacturaElectronica.TIPO_CIERRE_TEMPORAL.toString().equals(cierre))
			setCierre(FacturaElectronica.TIPO_CIERRE_TEMPORAL);
		if (FacturaElectronica.TIPO_CIERRE_DEFINITIVO.toString().equals(cierre))
			setCierre(FacturaElectronica.TIPO_CIERRE_DEFINITIVO);
		if (FacturaElectronica.TIPO_CIERRE_PRIMERA_EMISION.toString().equals(cierre))
			setCierre(FacturaElectronica.TIPO_CIERRE_PRIMERA_EMISION);
		if (FacturaElectronica.TIPO_CIERRE_VENTA.toString().equals(cierre))
			setCierre(FacturaElectronica.TIPO_CIERRE_VENTA);
	}

	/**
	 * Returns cierre as text only when it is one of the four known closing codes. It returns an
	 * empty string for null or any other value.
	 */
	public String getTipoCierre() {
		if (getCierre() == null)
			return "";
		if (FacturaElectronica.TIPO_CIERRE_TEMPORAL.equals(getCierre())
				|| FacturaElectronica.TIPO_CIERRE_DEFINITIVO.equals(getCierre())
				|| FacturaElectronica.TIPO_CIERRE_PRIMERA_EMISION.equals(getCierre())
				|| FacturaElectronica.TIPO_CIERRE_VENTA.equals(getCierre()))
			return getCierre().toString();
		return "";
	}

	/**
	 * Maps cierre to an upper-case label. Null returns at once, and an unknown code falls through
	 * every check; both give an empty string.
	 */
	public String getTipoCierreNombre() {
		String nombreTipoRegla = "";
		if (getCierre() == null) {
			return nombreTipoRegla;
		}
		if (FacturaElectronica.TIPO_CIERRE_TEMPORAL.equals(getCierre())) {
			nombreTipoRegla = "TEMPORAL";
		}
		if (FacturaElectronica.TIPO_CIERRE_DEFINITIVO.equals(getCierre())) {
			nombreTipoRegla = "DEFINITIVO";
		}
		if (FacturaElectronica.TIPO_CIERRE_PRIMERA_EMISION.equals(getCierre())) {
			nombreTipoRegla = "PRIMERA EMISION";
		}
		if (FacturaElectronica.TIPO_CIERRE_VENTA.equals(getCierre())) {
			nombreTipoRegla = "VENTA";
		}
		return nombreTipoRegla;
	}

	// Campos utilizados para ser asignados por el validador y poder
	// identificar,
	// Los campos que no forman parte de las caracteristicas del
	// RobotPreparacion
	protected transient Boolean validoCamposNoNecesarios = true;

	/**
	 * Starts as true until a caller changes it. The transient modifier keeps it out of Java
	 * serialization.
	 */
	public Boolean getValidoCamposNoNecesarios() {
		return validoCamposNoNecesarios;
	}

	public void setValidoCamposNoNecesarios(Boolean validoCamposNoNecesarios) {
		this.validoCamposNoNecesarios = validoCamposNoNecesarios;
	}

	public Contrato getContrato() {
		return contrato;
	}

	public void setContrato(Contrato contrato) {
		this.contrato = contrato;
	}

	// tipo robot preparación/cupon
	public Short getTipo() {
		return tipo;
	}

	public void setTipo(Short tipo) {
		this.tipo = tipo;
	}

	public Plantilla getPlantilla() {
		return plantilla;
	}

	public void setPlantilla(Plantilla plantilla) {
		this.plantilla = plantilla;
	}

	public TipoGrupo getTipoGrupo1() {
		return tipoGrupo1;
	}

	public void setTipoGrupo1(TipoGrupo tipoGrupo1) {
		this.tipoGrupo1 = tipoGrupo1;
	}

	public TipoGrupo getTipoGrupo2() {
		return tipoGrupo2;
	}

	public void setTipoGrupo2(TipoGrupo tipoGrupo2) {
		this.tipoGrupo2 = tipoGrupo2;
	}

	public TipoGrupo getTipoGrupo3() {
		return tipoGrupo3;
	}

	public void setTipoGrupo3(TipoGrupo tipoGrupo3) {
		this.tipoGrupo3 = tipoGrupo3;
	}

	public TipoImpresion getTipoImpresion() {
		return tipoImpresion;
	}

	public void setTipoImpresion(TipoImpresion tipoImpresion) {
		this.tipoImpresion = tipoImpresion;
	}

	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	// tipo de cierre de factura electrónica
	public Short getCierre() {
		return cierre;
	}

	public void setCierre(Short cierre) {
		this.cierre = cierre;
	}

	public Short getCantidadCopiasUnidad() {
		return cantidadCopiasUnidad;
	}

	public void setCantidadCopiasUnidad(Short cantidadCopiasUnidad) {
		this.cantidadCopiasUnidad = cantidadCopiasUnidad;
	}

	public BigDecimal getImporteCopia() {
		return importeCopia;
	}

	public void setImporteCopia(BigDecimal importeCopia) {
		this.importeCopia = importeCopia;
	}

	public Short getCantidadCopiasImporte() {
		return cantidadCopiasImporte;
	}

	public void setCantidadCopiasImporte(Short cantidadCopiasImporte) {
		this.cantidadCopiasImporte = cantidadCopiasImporte;
	}

	public Short getCantidadCopiasFija() {
		return cantidadCopiasFija;
	}

	public void setCantidadCopiasFija(Short cantidadCopiasFija) {
		this.cantidadCopiasFija = cantidadCopiasFija;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	// caracterísicas de robot
	public EnteValidador getEnteValidador() {
		return enteValidador;
	}

	public void setEnteValidador(EnteValidador enteValidador) {
		this.enteValidador = enteValidador;
	}

	public Condicion getCondicion() {
		return condicion;
	}

	public void setCondicion(Condicion condicion) {
		this.condicion = condicion;
	}

	public Deposito getDeposito() {
		return deposito;
	}

	public void setDeposito(Deposito deposito) {
		this.deposito = deposito;
	}

}
