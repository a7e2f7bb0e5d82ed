/*
 * Request body that holds list filters, pagination and ordering. Jackson maps the Spanish JSON
 * keys filtros, paginacion and ordenamiento to these English fields, both when reading and when
 * writing.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.json.dto.apipr.ListFilterDTO;
import com.brinovik.ftpos.json.dto.apipr.SimpleOrderingDTO;
import com.brinovik.ftpos.json.dto.apipr.SimplePaginationDTO;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AdesfaDocumentRequestDTO {
	/**
	 * Without these names Jackson would expect the keys filters, pagination and ordering, and
	 * Spanish payload keys would not reach the fields.
	 */
	@JsonProperty("filtros")
	List<ListFilterDTO> filters;

	@JsonProperty("paginacion")
	SimplePaginationDTO pagination;

	@JsonProperty("ordenamiento")
	SimpleOrderingDTO ordering;

	public List<ListFilterDTO> getFilters() {
		return filters;
	}

	public void setFilters(List<ListFilterDTO> filters) {
		this.filters = filters;
	}

	public SimplePaginationDTO getPagination() {
		return pagination;
	}

	public void setPagination(SimplePaginationDTO pagination) {
		this.pagination = pagination;
	}

	public SimpleOrderingDTO getOrdering() {
		return ordering;
	}

	public void setOrdering(SimpleOrderingDTO ordering) {
		this.ordering = ordering;
	}

}
