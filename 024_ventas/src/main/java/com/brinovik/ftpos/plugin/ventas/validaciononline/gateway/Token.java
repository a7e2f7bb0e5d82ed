package com.brinovik.ftpos.plugin.ventas.validaciononline.gateway;

/**
 * Token the payment gateway hands out for one terminal; each purchase is posted with it.
 */
public class Token {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "Token[token=" + token + "]";
	}
}
