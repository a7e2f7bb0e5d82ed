/*
 * A code and detail pair; the constructor routes both through the setters, so each is trimmed, and
 * null stays null.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import org.apache.commons.lang.StringUtils;

public class ResponseDetails {

	private String code;

	private String detail;

	public ResponseDetails() {

	}

	public ResponseDetails(String code, String detail) {

		setCode(code);

		setDetail(detail);

	}

	public String getCode() {
		return code;
	}

	protected void setCode(String code) {
		this.code = StringUtils.trim(code);
	}

	public String getDetail() {
		return detail;
	}

	protected void setDetail(String detail) {
		this.detail = StringUtils.trim(detail);
	}

}
