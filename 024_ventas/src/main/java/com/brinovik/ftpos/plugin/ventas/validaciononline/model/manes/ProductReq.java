/*
 * One product line sent in an authorize request. It holds the barcode, the amount and the price
 * values, and toString prints all of them. Only amount is a number, and every price field is text.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes;

/**
 * A product line of an authorize request. Prices travel as text.
 */
public class ProductReq {
	private String barcode;
	/**
	 * This is an int, unlike the price fields, so it is 0 until it is set.
	 */
	private int amount;
	private String to_pay;
	private String pvp;
	private String total_pvp;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getTo_pay() {
		return to_pay;
	}

	public void setTo_pay(String to_pay) {
		this.to_pay = to_pay;
	}

	public String getPvp() {
		return pvp;
	}

	public void setPvp(String pvp) {
		this.pvp = pvp;
	}

	public String getTotal_pvp() {
		return total_pvp;
	}

	public void setTotal_pvp(String total_pvp) {
		this.total_pvp = total_pvp;
	}

	@Override
	public String toString() {
		// The output looks like "ProductReq[barcode=..., amount=2, to_pay=..., pvp=...,
		// total_pvp=...]", with null fields shown as "null".
		return "ProductReq[barcode=" + barcode + ", amount=" + amount + ", to_pay=" + to_pay + ", pvp=" + pvp
				+ ", total_pvp=" + total_pvp + "]";
	}
}
