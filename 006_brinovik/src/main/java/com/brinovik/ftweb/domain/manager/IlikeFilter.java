package com.brinovik.ftweb.domain.manager;

/**
 * Filter value for a case-insensitive LIKE on the property; the expression carries its own
 * wildcards (%), so without them it is a case-insensitive equality. A null expression adds no
 * restriction.
 */
public class IlikeFilter {

    String expression;

    public IlikeFilter(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

}
