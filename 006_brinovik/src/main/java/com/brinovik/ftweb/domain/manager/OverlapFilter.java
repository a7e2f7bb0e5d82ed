/*
 * Describes a range test between a start and an end property and a pair of from and to values.
 * Both property names are required and are trimmed, while either bound may be null.
 */
package com.brinovik.ftweb.domain.manager;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

public class OverlapFilter {

    private final String startProperty;
    private final String endProperty;
    private final Object from;
    private final Object to;

    public OverlapFilter(String startProperty, String endProperty, Object from, Object to) {
        // Null or blank names fail with IllegalArgumentException before any field is set.
        if (StringUtils.isBlank(startProperty) || StringUtils.isBlank(endProperty)) {
            throw new IllegalArgumentException("OverlapFilter requiere las propiedades de inicio y de fin.");
        }
        this.startProperty = startProperty.trim();
        this.endProperty = endProperty.trim();
        this.from = from;
        this.to = to;
    }

    public static OverlapFilter createSafeOverlapFilter(String startProperty, String endProperty, Calendar from, Calendar to) {
        // With both bounds null, the factory returns null instead of a filter, so callers must
        // check for null; a single null bound still builds a filter.
        if (from == null && to == null) {
            return null;
        }
        return new OverlapFilter(startProperty, endProperty, from, to);
    }

    public String getStartProperty() {
        return startProperty;
    }

    public String getEndProperty() {
        return endProperty;
    }

    public Object getFrom() {
        return from;
    }

    public Object getTo() {
        return to;
    }

}
