/*
 * Top-level request body that wraps one or more invoices with the version block, merchant data,
 * sale ticket type, merchant id and terminal. Jackson writes it with the key on each field,
 * nesting SEVersionDTO, MerchantDTO and InvoiceDTO objects inside.
 */
package com.brinovik.softwareexpress.sitef.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class InvoiceRequestDTO {
	@JsonProperty("SEVersion")
	private final SEVersionDTO seVersion;
	@JsonProperty("Merchant")
	private final MerchantDTO merchant;
	@JsonProperty("SaleTicketType")
	private final String saleTicketType;
	@JsonProperty("MerchantId")
	private final String merchantId;
	@JsonProperty("Terminal")
	private final String terminal;
	/**
	 * Written under the singular key Invoice but holds a list, so the JSON value is an array of
	 * invoice objects.
	 */
	@JsonProperty("Invoice")
	private final List<InvoiceDTO> invoices;

	public InvoiceRequestDTO(SEVersionDTO seVersion, MerchantDTO merchant, String saleTicketType, String merchantId,
			String terminal, List<InvoiceDTO> invoices) {
		this.seVersion = seVersion;
		this.merchant = merchant;
		this.saleTicketType = saleTicketType;
		this.merchantId = merchantId;
		this.terminal = terminal;
		this.invoices = invoices;
	}
	public SEVersionDTO getSeVersion() {
		return seVersion;
	}
	public MerchantDTO getMerchant() {
		return merchant;
	}
	public String getSaleTicketType() {
		return saleTicketType;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public String getTerminal() {
		return terminal;
	}
	public List<InvoiceDTO> getInvoices() {
		return invoices;
	}

}
