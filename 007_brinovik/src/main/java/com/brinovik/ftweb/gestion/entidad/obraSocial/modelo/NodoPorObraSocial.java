/*
 * Entity node for an obra social that holds an order, gastoAdmin, mensajeFact, a liquidation form,
 * a MandatariaBase and an espacioTroquel value. Several inherited Boolean values (bonificaValor,
 * validaLocal, soloCubierto) are also exposed as strings through OpcionesComboReemplazaBoleano,
 * and espacioTroquel has a 0/1 string form. The codigoFarmacia accessors keep a deprecated copy in
 * step with the inherited codigo.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.math.BigDecimal;

import javax.persistence.Transient;

public class NodoPorObraSocial extends NodoPorEntidad implements IBonificable {

	private static final long serialVersionUID = 5717185678619934398L;

	@Deprecated
	private String  codigoFarmacia;

	private Long orden;

	private BigDecimal gastoAdmin;
	
	private String mensajeFact;

	private String formaLiquidacion;
	
	private MandatariaBase mandataria;
	
	private Short espacioTroquel;
	
	public NodoPorObraSocial() {
		super();
	}

	/**
	 * A non-null inherited codigo overwrites the copy on every read. The setter writes both, so
	 * they stay consistent unless codigo is later set to null.
	 */
	@Deprecated
	public String getCodigoFarmacia() {
		if (super.getCodigo()!=null) {
			this.codigoFarmacia = super.getCodigo(); 
		}
	    return codigoFarmacia;
	}
	
	public void setCodigoFarmacia(String _codigoFarmacia) {
		this.codigoFarmacia = _codigoFarmacia;
		super.setCodigo(_codigoFarmacia);
	}

	public MandatariaBase getMandataria() {
		return mandataria;
	}

	public void setMandataria(MandatariaBase mandataria) {
		this.mandataria = mandataria;
	}

	public BigDecimal getGastoAdmin() {
		return gastoAdmin;
	}

	public void setGastoAdmin(BigDecimal gastoAdmin) {
		this.gastoAdmin = gastoAdmin;
	}

	public Long getOrden() {
		return orden;
	}

	public void setOrden(Long orden) {
		this.orden = orden;
	}

	public String getMensajeFact() {
	    return mensajeFact;
	}
	public void setMensajeFact(String mensajeFact) {
	    this.mensajeFact = mensajeFact;
	}

	public String getFormaLiquidacion() {
		return formaLiquidacion;
	}
	public void setFormaLiquidacion(String formaLiquidacion) {
		this.formaLiquidacion = formaLiquidacion;
	}

	/**
	 * getBonificaReceta, setBonificaReceta, isBonificaReceta and the AsString pair all read or
	 * write the same inherited bonificaValor.
	 */
	@Deprecated
	public Boolean getBonificaReceta() {
		return super.getBonificaValor();
	}

	@Deprecated
	public void setBonificaReceta(Boolean bonificaValor) {
		super.setBonificaValor(bonificaValor);
	}

	@Override	
	public Boolean isBonificaReceta() {
		return super.getBonificaValor();
	}
	
	public void setValidaLocalAsString(String opcion) {
		this.setValidaLocal(NodoPorEntidad.OpcionesComboReemplazaBoleano.getValorFromOpcion(opcion));
	}
	
	public String getValidaLocalAsString() {
		return NodoPorEntidad.OpcionesComboReemplazaBoleano.getOpcionFromValor(this.getValidaLocal());
	}
	
	public void setBonificaRecetaAsString(String opcion) {
		super.setBonificaValor(NodoPorEntidad.OpcionesComboReemplazaBoleano.getValorFromOpcion(opcion));
	}

	public String getBonificaRecetaAsString() {
		return NodoPorEntidad.OpcionesComboReemplazaBoleano.getOpcionFromValor(super.getBonificaValor());
	}
	
	public void setSoloCubiertoAsString(String opcion) {
		setSoloCubierto(NodoPorEntidad.OpcionesComboReemplazaBoleano.getValorFromOpcion(opcion));
	}
	public String getSoloCubiertoAsString() {
		return NodoPorEntidad.OpcionesComboReemplazaBoleano.getOpcionFromValor(getSoloCubierto());
	}

	public Short getEspacioTroquel() {
		return espacioTroquel;
	}

	public void setEspacioTroquel(Short espacioTroquel) {
		this.espacioTroquel = espacioTroquel;
	}
	
	/**
	 * Only a stored 1 yields "1"; null, 0 and any other short, such as 2, all yield "0".
	 */
	@Transient
	public String getEspacioTroquelString() {
		String espacioTroquelValue = "0";
		if (getEspacioTroquel() != null && getEspacioTroquel().shortValue() == 1) {
			espacioTroquelValue = "1";
		}
		return espacioTroquelValue;
	}

	/**
	 * Only the exact string "1" stores 1; null, "0" and " 1" all store 0, so this never leaves
	 * espacioTroquel null. A stored 2 reads as "0", so writing it back turns it into 0.
	 */
	public void setEspacioTroquelString(String espacioTroquel) {
		Short espacioTroquelValue = 0;
		if ("1".equals(espacioTroquel)) {
			espacioTroquelValue = 1;
		}
		setEspacioTroquel(espacioTroquelValue);
	}
}
