/*
 * Nests one InvoiceDTO under the JSON key "Comprobante".
 */
package com.brinovik.ftpos.json.dto.adesfa.invoice;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AdesfaInvoiceDTO {

	@JsonProperty("Comprobante")
	private InvoiceDTO invoice;

	public InvoiceDTO getInvoice() {
		return invoice;
	}

	public void setInvoice(InvoiceDTO invoice) {
		this.invoice = invoice;
	}
}
