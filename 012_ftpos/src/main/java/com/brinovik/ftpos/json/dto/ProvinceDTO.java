/*
 * Copies a province's id, name, short name and country into a JSON-ready form, converting the
 * country to a CountryDTO.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.modelo.Provincia;

public class ProvinceDTO extends IdDTO {

	private String name;
	private String shortName;
	private CountryDTO country;

	protected ProvinceDTO() {
		super();
	}

	public ProvinceDTO(Provincia province) {
		super(province.getId());
		this.name = province.getNombre();
		this.shortName = province.getNombreCorto();
		// A province without a country gets a null country instead of a CountryDTO built from
		// null.
		this.country = province.getPais() != null ? new CountryDTO(province.getPais()) : null;
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	protected void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public CountryDTO getCountry() {
		return country;
	}

	protected void setCountry(CountryDTO country) {
		this.country = country;
	}
}
