package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.Droga;

import org.apache.commons.lang.StringUtils;

/**
 * The drug of a prescribed line, mapped from an ADESFA Droga.
 */
public class DrugDTO {

	private String code;

	private String description;

	public DrugDTO() {

	}

	/**
	 * A null drug leaves both fields null.
	 */
	public DrugDTO(Droga droga) {
		if (droga != null) {
			this.code = droga.getCodigo();
			this.description = droga.getDescripcion();
		}
	}

	public String getCode() {
		return code;
	}

	protected void setCode(String code) {
		this.code = StringUtils.trim(code);
	}

	public String getDescription() {
		return description;
	}

	protected void setDescription(String description) {
		this.description = StringUtils.trim(description);
	}
}
