package com.brinovik.ftpos.web.service.client.salesreceipt.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brinovik.ftpos.json.dto.IdDTO;

/**
 * A sales receipt created by sales-receipts/create-multiple. Only its id is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SalesReceiptCreatedResponseDTO extends IdDTO {
}
