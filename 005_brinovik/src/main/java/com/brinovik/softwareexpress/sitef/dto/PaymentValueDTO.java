/*
 * One payment applied to an invoice: code, description, optional card brand, date, time, type,
 * symbol, amount, SiTef NSU and payment id. All are strings, written by Jackson under the key on
 * each field.
 */
package com.brinovik.softwareexpress.sitef.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentValueDTO {
	@JsonProperty("PaymentCode")
	private final String paymentCode;
	@JsonProperty("PaymentDescription")
	private final String paymentDescription;
	/**
	 * Only this field is marked NON_NULL, so a null cardBrand drops the CardBrand key entirely.
	 * The other fields follow the mapper's default inclusion.
	 */
	@JsonProperty("CardBrand")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private final String cardBrand;
	@JsonProperty("Date")
	private final String date;
	@JsonProperty("Time")
	private final String time;
	@JsonProperty("Type")
	private final String type;
	@JsonProperty("Symbol")
	private final String symbol;
	@JsonProperty("Amount")
	private final String amount;
	@JsonProperty("NSUSitef")
	private final String nsuSitef;
	@JsonProperty("PaymentID")
	private final String paymentID;

	/**
	 * Takes no NSU argument. nsuSitef is always set to an empty string, so NSUSitef is serialized
	 * as "" for every instance.
	 */
	public PaymentValueDTO(String paymentCode, String paymentDescription, String cardBrand, String date, String time,
			String type, String symbol, String amount, String paymentID) {
		this.paymentCode = paymentCode;
		this.paymentDescription = paymentDescription;
		this.cardBrand = cardBrand;
		this.date = date;
		this.time = time;
		this.type = type;
		this.symbol = symbol;
		this.amount = amount;
		this.nsuSitef = "";
		this.paymentID = paymentID;
	}

	public String getPaymentCode() {
		return paymentCode;
	}

	public String getPaymentDescription() {
		return paymentDescription;
	}

	public String getCardBrand() {
		return cardBrand;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getAmount() {
		return amount;
	}

	public String getNsuSitef() {
		return nsuSitef;
	}

	public String getPaymentID() {
		return paymentID;
	}
}
