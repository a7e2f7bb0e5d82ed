/*
 * Carries a status plus either one wrapped invoice or a list of them, depending on which
 * constructor is used. Each field is marked @JsonIgnore, so Jackson neither reads nor writes any
 * of them, and the object is filled and read only through its Java accessors.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.brinovik.ftpos.json.dto.StatusResponseDTO;

import java.util.List;

public class BaseInvoiceResponseDTO {

	@JsonIgnore
	private StatusResponseDTO status;
	
	@JsonIgnore
	private AdesfaInvoiceDTO invoice;
	
	@JsonIgnore
	private List<AdesfaInvoiceDTO> invoices;

	public BaseInvoiceResponseDTO() {}
	
	public BaseInvoiceResponseDTO(AdesfaInvoiceDTO invoice) {
		this.invoice = invoice;
	}
	
	public BaseInvoiceResponseDTO(List<AdesfaInvoiceDTO> invoices) {
		this.invoices = invoices;
	}
	
	public StatusResponseDTO getStatus() {
		return status;
	}

	public void setStatus(StatusResponseDTO status) {
		this.status = status;
	}

	public AdesfaInvoiceDTO getInvoice() {
		return invoice;
	}

	public void setInvoice(AdesfaInvoiceDTO invoice) {
		this.invoice = invoice;
	}

	public List<AdesfaInvoiceDTO> getInvoices() {
		return invoices;
	}

	public void setInvoices(List<AdesfaInvoiceDTO> invoices) {
		this.invoices = invoices;
	}
	
}
