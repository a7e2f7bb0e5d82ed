/*
 * A TypeDTO with a public no-argument constructor and nothing added.
 */
package com.brinovik.ftpos.json.dto;

public class PhoneTypeDTO extends TypeDTO {

	public PhoneTypeDTO() {
		super();
	}
}
