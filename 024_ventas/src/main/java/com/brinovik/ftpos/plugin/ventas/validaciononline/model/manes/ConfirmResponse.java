package com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes;

/**
 * Answer of "confirm": sale_id identifies the confirmed sale and is later used to cancel it.
 */
public class ConfirmResponse extends CommonResponse {
	private String sale_id;

	public String getSale_id() {
		return sale_id;
	}

	public void setSale_id(String sale_id) {
		this.sale_id = sale_id;
	}
}
