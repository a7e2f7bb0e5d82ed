package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;

import java.math.BigDecimal;

/**
 * VAT rate type with its aliquot and external code.
 */
public class VATRateDTO extends TypeDTO{
	
	BigDecimal aliquot;
	String externalCode;
	
	
	protected VATRateDTO() {
		super();
	}
	
	public VATRateDTO(TipoAlicuotaIva vatModel) {
		super(vatModel.getId(), vatModel.getNombre(), vatModel.getDescripcion());
		// The aliquot is copied as is, with no scaling or rounding.
		this.aliquot = vatModel.getAlicuota();
		this.externalCode = vatModel.getCodigoExterno();
	}

	/**
	 * @return the aliquot
	 */
	public BigDecimal getAliquot() {
		return aliquot;
	}

	/**
	 * @param aliquot the aliquot to set
	 */
	protected void setAliquot(BigDecimal aliquot) {
		this.aliquot = aliquot;
	}

	/**
	 * @return the externalCode
	 */
	public String getExternalCode() {
		return externalCode;
	}

	/**
	 * @param externalCode the externalCode to set
	 */
	protected void setExternalCode(String externalCode) {
		this.externalCode = externalCode;
	}
}
