/*
 * Holds one expression object, given at construction and read back unchanged.
 */
package com.brinovik.ftweb.domain.manager;

public class NotFilter {

    Object expression;

    public NotFilter(Object expression) {
        this.expression = expression;
    }

    public Object getExpression() {
        return expression;
    }

}
