/*
 * Flattens an accounting account (CuentaBase) to its id, which goes to the parent, and its name;
 * the setter is protected, so only the package and subclasses can change it.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;

public class SimpleAccountDTO extends IdDTO {
	String name;
	
	protected SimpleAccountDTO() {
		super();
	}
	
	public SimpleAccountDTO(CuentaBase account) {
		super(account.getId());
		this.name = account.getNombre();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	protected void setName(String name) {
		this.name = name;
	}
}
