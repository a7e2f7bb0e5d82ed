/*
 * Holds the two bounds of a period; the static factories either widen calendar dates to whole days
 * through DateUtils or keep the given date-times as they are.
 */
package com.brinovik.ftweb.domain.manager;

import com.brinovik.common.utils.DateUtils;

import java.util.Calendar;

public class PeriodFilter {
	Object from;
	Object to;

	public PeriodFilter(Object from, Object to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * No valida fechas nulas; ver createSafeDateFilter.
	 */
	@Deprecated 
	public static PeriodFilter createOnlyDateFilter (Calendar from, Calendar to) {
		return (new PeriodFilter(DateUtils.atStartOfDay(from), DateUtils.atEndOfDay(to)));
	}

	public static PeriodFilter createSafeDateFilter (Calendar from, Calendar to) {
		// Returns null, not a filter, when either bound is missing.
		return (from != null && to != null) ? new PeriodFilter(DateUtils.atStartOfDay(from), DateUtils.atEndOfDay(to)) : null;
	}

	public static PeriodFilter createSafeDateTimeFilter (Calendar from, Calendar to) {
		// Bounds are kept as given, with no day widening and no null check.
		return (new PeriodFilter(from, to));
	}
	
	public Object getFrom() {
		return from;
	}

	public Object getTo() {
		return to;
	}
	
}
