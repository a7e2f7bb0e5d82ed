/*
 * Extends CompanyDTO with a gln string and a TipoTransmision value. TipoTransmision has no
 * @JsonProperty, so Jackson binds it as "tipoTransmision" through its getter and setter.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

public class TransmitterDTO extends CompanyDTO {

	private TipoTransmision tipoTransmision;
	
	@JsonProperty("gln")
	private String gln;

	public String getGln() {
		return gln;
	}

	public void setGln(String gln) {
		this.gln = gln;
	}

	public TipoTransmision getTipoTransmision() {
		return tipoTransmision;
	}

	public void setTipoTransmision(TipoTransmision tipoTransmision) {
		this.tipoTransmision = tipoTransmision;
	}
	

		
}
