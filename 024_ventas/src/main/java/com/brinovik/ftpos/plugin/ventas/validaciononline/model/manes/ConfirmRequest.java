package com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes;

/**
 * Body of "confirm": the id of the authorization to confirm.
 */
public class ConfirmRequest {
	private String authorization_id;

	public String getAuthorization_id() {
		return authorization_id;
	}

	public void setAuthorization_id(String authorization_id) {
		this.authorization_id = authorization_id;
	}
}
