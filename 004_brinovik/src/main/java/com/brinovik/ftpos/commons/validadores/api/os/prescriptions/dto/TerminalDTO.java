package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import org.apache.commons.lang.StringUtils;

/**
 * The sales point a request comes from: type "PC" and the point's code as number, as the ADESFA
 * header's terminal.
 */
public class TerminalDTO {

	private static final String TIPO_PC = "PC";

	private String type;

	private String number;

	public TerminalDTO() {

	}

	public TerminalDTO(String codigoPuesto) {
		this.type = TIPO_PC;
		this.number = codigoPuesto;
	}

	public String getType() {
		return type;
	}

	protected void setType(String type) {
		this.type = StringUtils.trim(type);
	}

	public String getNumber() {
		return number;
	}

	protected void setNumber(String number) {
		this.number = StringUtils.trim(number);
	}
}
