/*
 * Declares the two paging setters: maximum row count and first row.
 */
package com.brinovik.ftweb.domain.manager;

public interface IPaginableManager {
    public void setMaxRows(int maxRows);
    public void setFirstRow(int firstRow);
}
