/*
 * Entity node that carries bonificacion, retencion, gastoAdmin and descuento amounts. Its receta
 * flag is stored in the inherited bonificaValor, and the codigoFarmacia accessors keep a
 * deprecated copy of the inherited codigo.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.math.BigDecimal;

public class NodoPorMandataria extends NodoPorEntidad implements IBonificable {
	private static final long serialVersionUID = -8720769111024123083L;
	
	@Deprecated
	private String  codigoFarmacia;
	
	private BigDecimal bonificacion;
	
	private BigDecimal retencion;
	
	private BigDecimal gastoAdmin;

	private BigDecimal descuento;

    
   public NodoPorMandataria() {
		super();
	}

    /**
     * Each read refreshes the copy from the inherited codigo whenever that is non-null. So after
     * super.setCodigo("B") this returns B even if the field held A, and only a null codigo leaves
     * the old copy visible.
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

	public BigDecimal getRetencion() {
		return retencion;
	}

	public void setRetencion(BigDecimal _retencion) {
		this.retencion = _retencion;
	}

	public BigDecimal getGastoAdmin() {
		return gastoAdmin;
	}

	public void setGastoAdmin(BigDecimal _gastoAdmin) {
		this.gastoAdmin = _gastoAdmin;
	}

	@Override
	public BigDecimal getBonificacion() {
		return bonificacion;
	}

	@Override
	public void setBonificacion(BigDecimal _bonificacion) {
		this.bonificacion = _bonificacion;
	}

	public BigDecimal getDescuento() {
		return descuento;
	}
	public void setDescuento(BigDecimal descuento) {
		this.descuento = descuento;
	}

	/**
	 * Reads the inherited bonificaValor, the same value that the string accessors below convert
	 * through OpcionesComboReemplazaBoleano.
	 */
	@Override
	public Boolean isBonificaReceta() {
		return getBonificaValor();
	}

	public void setBonificaRecetaAsString(String opcion) {
		super.setBonificaValor(NodoPorEntidad.OpcionesComboReemplazaBoleano.getValorFromOpcion(opcion));
	}
	
	public String getBonificaRecetaAsString() {
		return NodoPorEntidad.OpcionesComboReemplazaBoleano.getOpcionFromValor(getBonificaValor());
	}
}
