/*
 * Holds one boolean flag, set at construction and read through isNull.
 */
package com.brinovik.ftweb.domain.manager;

public class NullFilter {

    boolean isNull;

    public NullFilter(boolean isNull) {
        this.isNull = isNull;
    }

    public boolean isNull() {
        return isNull;
    }

}
