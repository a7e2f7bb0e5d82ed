/*
 * Wraps one InvoiceDTO under the JSON key "Comprobante", so the invoice sits one level below the
 * top of the payload.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AdesfaInvoiceDTO {

	@JsonProperty("Comprobante")
	private InvoiceDTO invoice;
	
	public AdesfaInvoiceDTO() {}
	
	public AdesfaInvoiceDTO(InvoiceDTO invoice) {
		this.invoice = invoice;
	}
	
	public InvoiceDTO getInvoice() {
		return invoice;
	}
	
	public void setInvoice(InvoiceDTO invoice) {
		this.invoice = invoice;
	}

	/**
	 * True when there is no invoice at all or when the invoice has no header.
	 */
	public boolean isEmpty() {
		return (getInvoice() == null || getInvoice().getHeader() == null); 
	}	

}
