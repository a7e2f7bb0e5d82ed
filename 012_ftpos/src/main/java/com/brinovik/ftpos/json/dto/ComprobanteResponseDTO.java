/*
 * Wraps one Comprobante under the JSON key Comprobante, which @JsonProperty maps onto the
 * lowercase field.
 */
package com.brinovik.ftpos.json.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ComprobanteResponseDTO {

	@JsonProperty("Comprobante")
	Comprobante comprobante;

	public Comprobante getComprobante() {
		return comprobante;
	}

	public void setComprobante(Comprobante comprobante) {
		this.comprobante = comprobante;
	}

}
