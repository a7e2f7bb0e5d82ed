/*
 * Carries an invoice search: either just an id, or a list of key/values filters with pagination
 * and ordering, bound from "filtros", "paginacion" and "ordenamiento". The derived getters pull
 * one filter's values by key through getCode. They are marked @JsonIgnore, so they do not show up
 * as JSON properties.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class InvoiceRequestDTO {

	private String id;

	@JsonProperty("filtros")
	private List<ListFilterDTO> filters;

	@JsonProperty("paginacion")
	private SimplePaginationDTO pagination;

	@JsonProperty("ordenamiento")
	private SimpleOrderingDTO ordering;
	
	/**
	 * Keys the derived getters look for; a filter matches only when its key equals one of these
	 * exactly.
	 */
	private final String DATES_KEY = "fecha";
	private final String DOCUMENT_CODIFICATIONS_KEY = "comprobantes";
	private final String DOCUMENT_TYPES_KEY = "tipoDocumento";
	private final String DOCUMENT_LETTERS_KEY = "letraDocumento";
	private final String DOCUMENT_SUMMARIES_KEY = "resumen";

	public InvoiceRequestDTO() {
	}

	public InvoiceRequestDTO(String id) {
		this.id = id;
	}
	
	public InvoiceRequestDTO(List<ListFilterDTO> filters, 
							 SimplePaginationDTO pagination,
							 SimpleOrderingDTO ordering) {
		this.filters = filters;
		this.pagination = pagination;
		this.ordering = ordering;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ListFilterDTO> getFilters() {
		return filters;
	}

	protected void setFilters(List<ListFilterDTO> filters) {
		this.filters = filters;
	}

	public SimplePaginationDTO getPagination() {
		return pagination;
	}

	protected void setPagination(SimplePaginationDTO pagination) {
		this.pagination = pagination;
	}

	public SimpleOrderingDTO getOrdering() {
		return ordering;
	}

	protected void setOrdering(SimpleOrderingDTO ordering) {
		this.ordering = ordering;
	}
	
	@JsonIgnore
	public List<String> getEmissionDates() {
		return getCode(DATES_KEY);
	}
	
	/**
	 * Gives the first value only when the "fecha" filter holds exactly two values, as in [from,
	 * to]; one value or three give null.
	 */
	@JsonIgnore
	public String getEmissionDateFrom() {
		List<String> emissionDates = getCode(DATES_KEY);
		return ( (emissionDates != null) && (emissionDates.size() == 2) ) ? emissionDates.get(0) :  null;
	}
	
	@JsonIgnore
	public String getEmissionDateTo() {
		List<String> emissionDates = getCode(DATES_KEY);
		return ( (emissionDates != null) && (emissionDates.size() == 2) ) ? emissionDates.get(1) :  null;
	}
	
	@JsonIgnore
	public List<String> getDocumentCodifications() {
		return getCode(DOCUMENT_CODIFICATIONS_KEY);
	}
	
	@JsonIgnore
	public List<String> getDocumentTypes() {
		return getCode(DOCUMENT_TYPES_KEY);
	}
	
	@JsonIgnore
	public List<String> getDocumentLetters() {
		return getCode(DOCUMENT_LETTERS_KEY);
	}

	@JsonIgnore
	public List<String> getDocumentSummaries() {
		return getCode(DOCUMENT_SUMMARIES_KEY);
	}
	
	/**
	 * Scans the filters in order and returns the values of the first filter whose key equals code,
	 * so any later filter with the same key is never reached. When nothing matches, the result is
	 * null. Needs filters and each scanned key to be non-null.
	 */
	private List<String> getCode(String code) {
		for(ListFilterDTO fc : filters) {
			if (fc.getKey().equals(code)) {
				return fc.getValues();
			}
		}
		return null;
	}
	
}
