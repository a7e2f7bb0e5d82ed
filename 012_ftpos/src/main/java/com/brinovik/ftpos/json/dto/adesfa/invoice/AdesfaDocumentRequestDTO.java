/*
 * Builds a query request that keeps its search criteria only in a list of key/values filters, next
 * to pagination and ordering. The typed accessors, such as document types or emission dates, are
 * views over that list: a setter appends a filter under a fixed key through setCode, and the
 * matching getter finds it again through getCode. The filters list stays null until the first
 * setter call with non-empty values creates it.
 */
package com.brinovik.ftpos.json.dto.adesfa.invoice;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.ftpos.json.dto.apipr.ListFilterDTO;
import com.brinovik.ftpos.json.dto.apipr.SimpleOrderingDTO;
import com.brinovik.ftpos.json.dto.apipr.SimplePaginationDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdesfaDocumentRequestDTO {

    @JsonProperty("filtros")
    private List<ListFilterDTO> filters;

    @JsonProperty("paginacion")
    private SimplePaginationDTO pagination;

    @JsonProperty("ordenamiento")
    private SimpleOrderingDTO ordering;

    /**
     * These keys are written into the filters. Each typed getter and setter pair shares one key.
     */
    private final String DATES_KEY = "fecha";
    private final String DOCUMENT_CODIFICATIONS_KEY = "comprobantes";
    private final String DOCUMENT_TYPES_KEY = "tipoDocumento";
    private final String DOCUMENT_LETTERS_KEY = "letraDocumento";
    private final String DOCUMENT_SUMMARIES_KEY = "resumen";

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

    @JsonIgnore
    public List<String> getEmissionDates() {
        return getCode(DATES_KEY);
    }

    /**
     * Stores both bounds as one filter, in from-then-to order. The two-element list is never
     * empty, so the filter is added even when both bounds are null.
     */
    public void setEmissionDates(String emissionDateFrom, String emissionDateTo) {
        final List<String> datesInOrder = Arrays.asList(emissionDateFrom, emissionDateTo);
        setCode(DATES_KEY, datesInOrder);
    }

    /**
     * Only a filter with exactly two values counts as a range. Any other size gives null, both
     * here and in getEmissionDateTo.
     */
    @JsonIgnore
    public String getEmissionDateFrom() {
        final List<String> emissionDates = getCode(DATES_KEY);
        if (emissionDates != null && emissionDates.size() == 2) {
            return emissionDates.get(0);
        }
        return null;
    }

    @JsonIgnore
    public String getEmissionDateTo() {
        final List<String> emissionDates = getCode(DATES_KEY);
        if (emissionDates != null && emissionDates.size() == 2) {
            return emissionDates.get(1);
        }
        return null;
    }

    @JsonIgnore
    public List<String> getDocumentCodifications() {
        return getCode(DOCUMENT_CODIFICATIONS_KEY);
    }

    public void setDocumentCodifications(List<String> codifications) {
        setCode(DOCUMENT_CODIFICATIONS_KEY, codifications);
    }

    @JsonIgnore
    public List<String> getDocumentTypes() {
        return getCode(DOCUMENT_TYPES_KEY);
    }

    public void setDocumentTypes(List<String> documentTypes) {
        setCode(DOCUMENT_TYPES_KEY, documentTypes);
    }

    @JsonIgnore
    public List<String> getDocumentLetters() {
        return getCode(DOCUMENT_LETTERS_KEY);
    }

    public void setDocumentLetters(List<String> documentLetters) {
        setCode(DOCUMENT_LETTERS_KEY, documentLetters);
    }

    @JsonIgnore
    public List<String> getDocumentSummaries() {
        return getCode(DOCUMENT_SUMMARIES_KEY);
    }

    public void setDocumentSummaries(List<String> documentSummaries) {
        setCode(DOCUMENT_SUMMARIES_KEY, documentSummaries);
    }

    /**
     * Returns the values of the first filter whose key equals code. It returns null when filters
     * is null or no key matches. Every filter must have a non-null key.
     */
    private List<String> getCode(String code) {
        if (filters == null) {
            return null;
        }
        for (ListFilterDTO filterCode : filters) {
            if (filterCode.getKey().equals(code)) {
                return filterCode.getValues();
            }
        }
        return null;
    }

    /**
     * Null or empty values are ignored and leave filters untouched. Each call appends a new filter
     * and does not remove an earlier one with the same key, so lookups by that key find the
     * earliest entry.
     */
    private void setCode(String key, List<String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        if (filters == null) {
            filters = new ArrayList<>();
        }
        final ListFilterDTO codeToAdd = new ListFilterDTO(key, values);
        filters.add(codeToAdd);
    }
}
