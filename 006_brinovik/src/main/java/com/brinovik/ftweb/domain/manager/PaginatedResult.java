/*
 * Bundles a collection of results with a total count and, optionally, the pagination constraints
 * used to produce them.
 */
package com.brinovik.ftweb.domain.manager;

import java.util.Collection;

public class PaginatedResult<T> {

    private PaginationConstraints paginationConstraints;
	private final Long totalCount;
	private final Collection<T> results;
	
	public PaginatedResult(PaginationConstraints paginationConstraints, Long totalCount, Collection<T> results) {
        this.paginationConstraints = paginationConstraints;
        this.totalCount = totalCount;
		this.results = results;
	}

    /**
     * This form leaves paginationConstraints null, so getPaginationConstraints returns null for
     * results built this way.
     */
    public PaginatedResult(Long totalCount, Collection<T> results) {
        this.totalCount = totalCount;
        this.results = results;
    }

	public Long getTotalCount() {
		return totalCount;
	}
	
	public Collection<T> getResults() {
		return results;
	}

    public PaginationConstraints getPaginationConstraints() {
        return paginationConstraints;
    }
}
