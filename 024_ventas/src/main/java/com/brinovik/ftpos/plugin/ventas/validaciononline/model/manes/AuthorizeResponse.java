package com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes;

/**
 * Answer of "authorize": the authorization granted, null when none was.
 */
public class AuthorizeResponse extends CommonResponse {
	private Authorization authorization;

	public Authorization getAuthorization() {
		return authorization;
	}

	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}
}
