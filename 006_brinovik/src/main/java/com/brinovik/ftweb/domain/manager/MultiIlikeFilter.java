package com.brinovik.ftweb.domain.manager;

import java.util.List;

/**
 * Filter value matching the property case-insensitively against any of the expressions (an OR of
 * {@link IlikeFilter}s).
 */
public class MultiIlikeFilter {

    List<String> expressions;

    public MultiIlikeFilter(List<String> expressions) {
        this.expressions = expressions;
    }

    public List<String> getExpressions() {
        return expressions;
    }

}
