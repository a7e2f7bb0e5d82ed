/*
 * Request payload for creating a sales receipt: the customer id wrapped in an IdDTO, a source
 * voucher number, observations and a list of item payloads, serialized by Jackson without null
 * fields.
 */
package com.brinovik.ftpos.web.service.client.salesreceipt.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brinovik.ftpos.json.dto.IdDTO;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SalesReceiptNotCreatedRequestDTO {

	private static final String SIN_CODIFICACION = "";

	private final IdDTO customer;

	/**
	 * Codification is fixed to the constant, and its getter returns the constant directly, so it
	 * is never null and always appears in the JSON.
	 */
	private final String codification = SIN_CODIFICACION;

	private final String sourceVoucherNumber;

	private final String observations;

	private final List<SalesReceiptItemRequestDTO> items;

	public SalesReceiptNotCreatedRequestDTO(Long customerId, String sourceVoucherNumber, String observations,
			List<SalesReceiptItemRequestDTO> items) {
		super();
		this.customer = new IdDTO(customerId);
		this.sourceVoucherNumber = sourceVoucherNumber;
		this.observations = observations;
		this.items = items;
	}

	public IdDTO getCustomer() {
		return customer;
	}

	public String getCodification() {
		return SIN_CODIFICACION;
	}

	public String getSourceVoucherNumber() {
		return sourceVoucherNumber;
	}

	public String getObservations() {
		return observations;
	}

	public List<SalesReceiptItemRequestDTO> getItems() {
		return items;
	}

}
