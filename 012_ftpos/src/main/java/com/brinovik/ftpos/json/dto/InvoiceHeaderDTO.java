/*
 * Holds the identifying header of an invoice record as plain properties with no logic between
 * them. HeaderResponseDTO extends it with totals.
 */
package com.brinovik.ftpos.json.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDate;

/**
 * Only non-null properties are written, so an unset number or date does not appear in the output
 * at all.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InvoiceHeaderDTO {
	@JsonIgnoreProperties
	private String store;
	@JsonIgnoreProperties
	private String receiptType;
	@JsonIgnoreProperties
	private String letter;
	@JsonIgnoreProperties
	private String terminal;
	/**
	 * Integer rather than int lets number and pages be absent; a missing value stays null and is
	 * never written as 0.
	 */
	@JsonIgnoreProperties
	private Integer number;
	@JsonIgnoreProperties
	private Integer pages;
	/**
	 * Unlike the expiry date in the subclass, this LocalDate has no format annotation, so its JSON
	 * shape depends on how the mapper handles dates.
	 */
	@JsonIgnoreProperties
	private LocalDate date;
	@JsonIgnoreProperties
	private String checkingAccount;
	@JsonIgnoreProperties
	private String clientStore;


	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getReceiptType() {
		return receiptType;
	}

	public void setReceiptType(String receiptType) {
		this.receiptType = receiptType;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public Integer getPages() {
		return pages;
	}

	public void setPages(Integer pages) {
		this.pages = pages;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	public String getCheckingAccount() {
		return checkingAccount;
	}

	public void setCheckingAccount(String checkingAccount) {
		this.checkingAccount = checkingAccount;
	}

	public String getClientStore() {
		return clientStore;
	}

	public void setClientStore(String clientStore) {
		this.clientStore = clientStore;
	}

}
