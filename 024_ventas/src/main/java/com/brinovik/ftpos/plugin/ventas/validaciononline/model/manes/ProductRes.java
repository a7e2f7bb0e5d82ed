/*
 * One product line of a points-service authorization. It holds the barcode, the discount, the
 * price and the points for client and seller, all as text, each with a getter and setter.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes;

/**
 * A product line of an authorization: discount is the covered percentage.
 */
public class ProductRes {
	private String barcode;
	/**
	 * The discount is text, so it must be parsed as a number before it is applied to pvp.
	 */
	private String discount;
	private String pvp;
	/**
	 * The client and seller points are given per product line, next to the totals in
	 * Authorization.Client and Authorization.Seller.
	 */
	private String client_points;
	private String seller_points;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPvp() {
		return pvp;
	}

	public void setPvp(String pvp) {
		this.pvp = pvp;
	}

	public String getClient_points() {
		return client_points;
	}

	public void setClient_points(String client_points) {
		this.client_points = client_points;
	}

	public String getSeller_points() {
		return seller_points;
	}

	public void setSeller_points(String seller_points) {
		this.seller_points = seller_points;
	}
}
