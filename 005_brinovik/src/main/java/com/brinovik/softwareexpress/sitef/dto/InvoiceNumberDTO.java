/*
 * Identifies an invoice by its type, fiscal point-of-sale number, number, delivery method and
 * document type. Jackson writes these under the capitalized keys on each field, and all values are
 * plain strings set once in the constructor.
 */
package com.brinovik.softwareexpress.sitef.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InvoiceNumberDTO {
	@JsonProperty("Type")
	private final String type;
	@JsonProperty("FiscalPointSaleNumber")
	private final String fiscalPointSaleNumber;
	@JsonProperty("Number")
	private final String number;
	@JsonProperty("InvoiceDeliveryMethod")
	private final String invoiceDeliveryMethod;
	@JsonProperty("DocumentType")
	private final String documentType;

	/**
	 * The last parameter fills documentType. All five parameters are strings, so the compiler
	 * cannot catch arguments passed in the wrong order.
	 */
	public InvoiceNumberDTO(String type, String fiscalPointSaleNumber, String number, String invoiceDeliveryMethod,
			String documentTyoe) {
		this.type = type;
		this.fiscalPointSaleNumber = fiscalPointSaleNumber;
		this.number = number;
		this.invoiceDeliveryMethod = invoiceDeliveryMethod;
		this.documentType = documentTyoe;
	}

	public String getType() {
		return type;
	}

	public String getFiscalPointSaleNumber() {
		return fiscalPointSaleNumber;
	}

	public String getNumber() {
		return number;
	}

	public String getInvoiceDeliveryMethod() {
		return invoiceDeliveryMethod;
	}

	public String getDocumentType() {
		return documentType;
	}
}
