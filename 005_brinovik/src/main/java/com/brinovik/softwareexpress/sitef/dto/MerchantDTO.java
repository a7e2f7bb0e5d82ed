/*
 * Merchant block of the request, holding the SiTef code, a merchant document and its type as
 * strings. Jackson writes them under SiTefCode, DocumentMerchant and DocumentMerchantType, and
 * nothing here checks or formats them.
 */
package com.brinovik.softwareexpress.sitef.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MerchantDTO {
	@JsonProperty("SiTefCode")
	private final String siTefCode;
	@JsonProperty("DocumentMerchant")
	private final String documentMerchant;
	@JsonProperty("DocumentMerchantType")
	private final String documentMerchantType;

	public MerchantDTO(String siTefCode, String documentMerchant, String documentMerchantType) {
		this.siTefCode = siTefCode;
		this.documentMerchant = documentMerchant;
		this.documentMerchantType = documentMerchantType;
	}

	public String getSiTefCode() {
		return siTefCode;
	}
	public String getDocumentMerchant() {
		return documentMerchant;
	}
	public String getDocumentMerchantType() {
		return documentMerchantType;
	}

}
