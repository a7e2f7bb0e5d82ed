package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Calendar;

/**
 * Authorization of the invoice, key "Autorizacion" in the header: type (such as CAE), code and
 * expiration.
 */
public class AuthorizationDTO {

	@JsonProperty("tipo")
	private String type;

	@JsonProperty("codigo")
	private String code;

	@JsonSerialize(using = CustomDateSerializer.class)
	@JsonDeserialize(using = CustomDateDeserializer.class)
	@JsonProperty("vencimiento")
	private Calendar expiration;

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public Calendar getExpiration() {
		return expiration;
	}
}
