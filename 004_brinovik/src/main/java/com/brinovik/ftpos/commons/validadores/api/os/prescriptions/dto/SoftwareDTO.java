/*
 * Carries the software code, name and version taken from a Software model object.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.Software;

import org.apache.commons.lang.StringUtils;

public class SoftwareDTO {

	private String adesfaCode;
	private String name;
	private String version;

	protected SoftwareDTO() {

	}

	/**
	 * Copies the three values exactly as received; only the protected setters trim, so the two
	 * ways of filling the object can store different whitespace.
	 */
	public SoftwareDTO(Software software) {
		this.adesfaCode = software.getCodigoADESFA();
		this.name = software.getNombre();
		this.version = software.getVersion();

	}

	/**
	 * Leaves all three fields null.
	 */
	protected SoftwareDTO(boolean test) {
	}

	public String getAdesfaCode() {
		return this.adesfaCode;
	}

	protected void setAdesfaCode(String adesfaCode) {
		this.adesfaCode = StringUtils.trim(adesfaCode);
	}

	public String getName() {
		return this.name;
	}

	protected void setName(String name) {
		this.name = StringUtils.trim(name);
	}

	public String getVersion() {
		return this.version;
	}

	protected void setVersion(String version) {
		this.version = StringUtils.trim(version);
	}
}
