/*
 * String keys for grid sorting and paging attributes, the result footer and the grid's result
 * name; constants only.
 */
package com.ia.wf.services;

public interface IGridConstants {

    public static final String COL_NUMBER_SORTED="_gridSortCol";
    public static final String PAGE_NUMBER_ATTRIBUTE="_gridPageNumber";
	public static final String PAGE_SIZE_ATTRIBUTE="_gridPageSize";
	public static final String PAGE_COUNT_ATTRIBUTE="_gridPageCount";
	public static final String RESULT_FOOTER_ATTRIBUTE="_gridResultFooter";
	public static final String GRID_RESULT_NAME="resultado";
}
