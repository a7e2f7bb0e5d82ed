/*
 * Request body for the points service's authorize call. It names the client, the seller's card,
 * the ticket, the supplier and the subsidiary, and holds the list of ProductReq lines. toString
 * lists every field, which is useful for logging what was sent.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes;

import java.util.List;

/**
 * Body of "authorize". The client is named either by card_number or by document_type and
 * document_number.
 */
public class AuthorizeRequest {
	/**
	 * Set this field or the two document fields, not both. The code does not check that rule.
	 */
	private String card_number;
	private String document_type;
	private String document_number;
	/**
	 * The seller is named by card number, which matches Seller.card_number in the reply.
	 */
	private String seller_card_number;
	private String ticket;
	private String supplier_id;
	private String subsidiary;
	/**
	 * Each ProductReq here should get a ProductRes with the same barcode in the authorization.
	 */
	private List<ProductReq> products;

	public String getCard_number() {
		return card_number;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

	public String getDocument_type() {
		return document_type;
	}

	public void setDocument_type(String document_type) {
		this.document_type = document_type;
	}

	public String getDocument_number() {
		return document_number;
	}

	public void setDocument_number(String document_number) {
		this.document_number = document_number;
	}

	public String getSeller_card_number() {
		return seller_card_number;
	}

	public void setSeller_card_number(String seller_card_number) {
		this.seller_card_number = seller_card_number;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getSupplier_id() {
		return supplier_id;
	}

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public String getSubsidiary() {
		return subsidiary;
	}

	public void setSubsidiary(String subsidiary) {
		this.subsidiary = subsidiary;
	}

	public List<ProductReq> getProducts() {
		return products;
	}

	public void setProducts(List<ProductReq> products) {
		this.products = products;
	}

	@Override
	public String toString() {
		// The products list is printed through the ProductReq toString of each element, and a null
		// list prints as "null".
		return "AuthorizeRequest[card_number=" + card_number + ", document_type=" + document_type
				+ ", document_number=" + document_number + ", seller_card_number=" + seller_card_number
				+ ", ticket=" + ticket + ", supplier_id=" + supplier_id + ", subsidiary=" + subsidiary
				+ ", products=" + products + "]";
	}
}
