package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The page asked for, counted from 1, and the number of records per page.
 */
public class SimplePaginationDTO {

	@JsonProperty("pagina")
	private Integer page;

	@JsonProperty("por_pagina")
	private Integer perPage;

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getPerPage() {
		return perPage;
	}

	public void setPerPage(Integer perPage) {
		this.perPage = perPage;
	}
}
