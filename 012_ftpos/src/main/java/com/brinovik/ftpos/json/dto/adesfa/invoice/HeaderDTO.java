/*
 * Maps the invoice header JSON object onto fields, renaming its keys through @JsonProperty, and
 * takes the nested SummaryDTO and AuthorizationDTO from capitalized keys. InvoiceDTO.getFactura
 * reads type, letter, sale point and number from here to build the invoice label, so that output
 * depends on how these four fields are formatted.
 */
package com.brinovik.ftpos.json.dto.adesfa.invoice;

import com.brinovik.ftpos.json.dto.apipr.AuthorizationDTO;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

public class HeaderDTO {

	private String id;

	/**
	 * Jackson converts the fecha value into a Calendar, so the value must be in a form the mapper
	 * accepts as a date.
	 */
	@JsonProperty("fecha")
	private Calendar date;

	@JsonProperty("tipo")
	private String type;

	@JsonProperty("pdf")
	private String pdf;

	/**
	 * The number is kept as text, and getFactura pads it to eight digits only when it is all
	 * digits.
	 */
	@JsonProperty("numero")
	private String number;

	@JsonProperty("moneda")
	private String coin;

	@JsonProperty("letra")
	private String letter;

	@JsonProperty("tipo_pedido")
	private String orderType;

	/**
	 * The "Resumen" object is bound to SummaryDTO, which holds a summary number and a closing date
	 * string.
	 */
	@JsonProperty("Resumen")
	private SummaryDTO summary;

	@JsonProperty("codigo_comprobante")
	private String invoiceCode;

	/**
	 * getFactura needs this to be non-null, and it pads the value to four characters.
	 */
	@JsonProperty("punto_de_venta")
	private String salePoint;

	@JsonProperty("termino_de_pago")
	private String paymentTerm;

	@JsonProperty("Autorizacion")
	private AuthorizationDTO authorization;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public SummaryDTO getSummary() {
		return summary;
	}

	public void setSummary(SummaryDTO summary) {
		this.summary = summary;
	}

	public String getInvoiceCode() {
		return invoiceCode;
	}

	public void setInvoiceCode(String invoiceCode) {
		this.invoiceCode = invoiceCode;
	}

	public String getSalePoint() {
		return salePoint;
	}

	public void setSalePoint(String salePoint) {
		this.salePoint = salePoint;
	}

	public String getPaymentTerm() {
		return paymentTerm;
	}

	public void setPaymentTerm(String paymentTerm) {
		this.paymentTerm = paymentTerm;
	}

	public AuthorizationDTO getAuthorization() {
		return authorization;
	}

	public void setAuthorization(AuthorizationDTO authorization) {
		this.authorization = authorization;
	}
}
