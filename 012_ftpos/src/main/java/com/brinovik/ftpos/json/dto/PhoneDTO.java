/*
 * Adds type, prefix, number and observation to IdDTO, and declares no constructors or accessors of
 * its own.
 */
package com.brinovik.ftpos.json.dto;

public class PhoneDTO extends IdDTO {

	PhoneTypeDTO type;
	String prefix;
	String number;
	String observation;
}
