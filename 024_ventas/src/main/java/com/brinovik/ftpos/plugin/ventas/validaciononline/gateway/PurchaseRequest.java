/*
 * Card purchase data for the payment gateway, with one private field per JSON property and a
 * getter and setter for each. toStringSend turns the whole object into the JSON text with Jackson.
 * Jackson finds the properties through the getters, so each getter's name sets a key. For example,
 * getLocal_term_id gives "local_term_id", so renaming a getter changes the key that is sent.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.gateway;

import java.math.BigDecimal;
import java.util.Calendar;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Card purchase posted to the payment gateway as JSON, one property per field.
 */
public class PurchaseRequest {
	/**
	 * The int fields are serialized as numbers and are 0 when never set, so an unset field goes
	 * out as 0 and is not left out.
	 */
	private int local_term_id;
	private int card_id;
	private int entry_mode;
	/**
	 * The String fields are serialized as JSON null when never set, because Jackson's default
	 * keeps null properties.
	 */
	private String card_pan;
	private String card_exp_date;
	private String card_track1;
	private String card_track2;
	private String card_security_code;
	/**
	 * This is an int flag that sits alongside the track texts and is sent as a number.
	 */
	private int track1_flag;
	private int ticket;
	private int currency;
	private String purchase_plan;
	private int number_of_payments;
	/**
	 * BigDecimal keeps the exact decimal digits of the amount, so a value such as 12.30 does not
	 * pick up binary rounding.
	 */
	private BigDecimal amount;
	/**
	 * With a default ObjectMapper, a Calendar is written as a numeric timestamp in epoch
	 * milliseconds and not as date text.
	 */
	private Calendar local_date;
	private String merchant_id;
	private String pin_block;
	private String auth_code;
	/**
	 * This field and original_date are sent on every request, as 0 and null when unused.
	 */
	private int original_ticket;
	private Calendar original_date;

	public int getLocal_term_id() {
		return local_term_id;
	}

	public void setLocal_term_id(int local_term_id) {
		this.local_term_id = local_term_id;
	}

	public int getCard_id() {
		return card_id;
	}

	public void setCard_id(int card_id) {
		this.card_id = card_id;
	}

	public int getEntry_mode() {
		return entry_mode;
	}

	public void setEntry_mode(int entry_mode) {
		this.entry_mode = entry_mode;
	}

	public String getCard_pan() {
		return card_pan;
	}

	public void setCard_pan(String card_pan) {
		this.card_pan = card_pan;
	}

	public String getCard_exp_date() {
		return card_exp_date;
	}

	public void setCard_exp_date(String card_exp_date) {
		this.card_exp_date = card_exp_date;
	}

	public String getCard_track1() {
		return card_track1;
	}

	public void setCard_track1(String card_track1) {
		this.card_track1 = card_track1;
	}

	public String getCard_track2() {
		return card_track2;
	}

	public void setCard_track2(String card_track2) {
		this.card_track2 = card_track2;
	}

	public String getCard_security_code() {
		return card_security_code;
	}

	public void setCard_security_code(String card_security_code) {
		this.card_security_code = card_security_code;
	}

	public int getTrack1_flag() {
		return track1_flag;
	}

	public void setTrack1_flag(int track1_flag) {
		this.track1_flag = track1_flag;
	}

	public int getTicket() {
		return ticket;
	}

	public void setTicket(int ticket) {
		this.ticket = ticket;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public String getPurchase_plan() {
		return purchase_plan;
	}

	public void setPurchase_plan(String purchase_plan) {
		this.purchase_plan = purchase_plan;
	}

	public int getNumber_of_payments() {
		return number_of_payments;
	}

	public void setNumber_of_payments(int number_of_payments) {
		this.number_of_payments = number_of_payments;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Calendar getLocal_date() {
		return local_date;
	}

	public void setLocal_date(Calendar local_date) {
		this.local_date = local_date;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getPin_block() {
		return pin_block;
	}

	public void setPin_block(String pin_block) {
		this.pin_block = pin_block;
	}

	public String getAuth_code() {
		return auth_code;
	}

	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}

	public int getOriginal_ticket() {
		return original_ticket;
	}

	public void setOriginal_ticket(int original_ticket) {
		this.original_ticket = original_ticket;
	}

	public Calendar getOriginal_date() {
		return original_date;
	}

	public void setOriginal_date(Calendar original_date) {
		this.original_date = original_date;
	}

	/**
	 * The JSON body as it is sent to the gateway.
	 */
	public String toStringSend() {
		// A fresh ObjectMapper is built on each call, so no mapper configuration is shared between
		// calls or instances.
		try {
			// Every getter-backed field is written, toStringSend is left out because it has no
			// getter-style name, and a Calendar that is null is written as null.
			return new ObjectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			// On a serialization failure the exception's text comes back in place of JSON, so the
			// caller always gets a String and nothing is thrown.
			return e.toString();
		}
	}
}
