package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One entry of "filtros": a key such as "fecha" and its values.
 */
public class ListFilterDTO {

	@JsonProperty("clave")
	private String key;

	@JsonProperty("valores")
	private List<String> values;

	public ListFilterDTO() {
	}

	public ListFilterDTO(String key, List<String> values) {
		this.key = key;
		this.values = values;
	}

	public String getKey() {
		return key;
	}

	public List<String> getValues() {
		return values;
	}
}
