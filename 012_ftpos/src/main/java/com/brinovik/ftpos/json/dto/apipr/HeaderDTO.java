/*
 * Holds the "Cabecera" object of an invoice: id, date, type and subType, pdf, number, coin,
 * letter, order type, codes, sale point, payment term, and nested summary, authorization and
 * observation objects. Each field is private and has a plain getter and setter, so Jackson binds
 * it by the @JsonProperty name on the field. InvoiceDTO.getFactura joins type, letter, sale point
 * and number into the invoice label.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Calendar;

public class HeaderDTO {
	
	private String id;

	/**
	 * The date travels as a JSON string. CustomDateSerializer formats it on output, and
	 * CustomDateDeserializer handles the input side.
	 */
	@JsonSerialize(using = CustomDateSerializer.class)
    @JsonDeserialize(using = CustomDateDeserializer.class)
    @JsonProperty("fecha")
	private Calendar date;
	
	@JsonProperty("tipo")
	private String type;
	
	@JsonProperty("subTipo")
	private String subType;
	
	@JsonProperty("pdf")
	private String pdf;
	
	/**
	 * Kept as a String. InvoiceDTO.getFactura left-pads it with zeros to 8 characters, but only
	 * when it is all digits.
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
	 * Nested summary whose closing date uses the same custom date serializer pair as date.
	 */
	@JsonProperty("Resumen")
	private SummaryDTO summary;    
	
	@JsonProperty("codigo_comprobante")
	private String invoiceCode;
	
	/**
	 * InvoiceDTO.getFactura expects this to be set and zero-pads it to at least 4 characters.
	 */
	@JsonProperty("punto_de_venta")
	private String salePoint;
	
	@JsonProperty("codigo_busqueda")
	private String searchCode;
	
	@JsonProperty("termino_de_pago")
	private String paymentTerm;
	
	@JsonProperty("Autorizacion")
	private AuthorizationDTO authorization;
	
	@JsonProperty("Observacion")
	private ObservationDTO observation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stored Calendar itself, so a caller that changes it also changes this header.
	 */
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

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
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

	public String getSearchCode() {
		return searchCode;
	}

	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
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

	public ObservationDTO getObservation() {
		return observation;
	}

	public void setObservation(ObservationDTO observation) {
		this.observation = observation;
	}

	
}
