/*
 * Holds named conditions as an unmodifiable, insertion-ordered map that is cleaned at
 * construction.
 */
package com.brinovik.ftweb.domain.manager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OrFilter {

    private final Map<String, Object> conditions;

    public OrFilter(Map<String, Object> conditions) {
        this.conditions = normalize(conditions);
    }

    private static Map<String, Object> normalize(Map<String, Object> conditions) {
        // Null or empty input yields the shared empty map rather than null, so getConditions never
        // returns null.
        if (conditions == null || conditions.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Object> normalizedConditions = new LinkedHashMap<>();
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            // Entries with a blank key or a null value are dropped, and keys are trimmed, so " a "
            // and "a" collapse to one entry, with the later one in iteration order winning.
            if (StringUtils.isNotBlank(condition.getKey()) && condition.getValue() != null) {
                normalizedConditions.put(condition.getKey().trim(), condition.getValue());
            }
        }
        return Collections.unmodifiableMap(normalizedConditions);
    }

    public Map<String, Object> getConditions() {
        return conditions;
    }
}
