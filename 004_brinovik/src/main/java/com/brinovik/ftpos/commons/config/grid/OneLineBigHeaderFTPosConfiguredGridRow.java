/*
 * Inherits the default grid setup, with header height 40, one text line per row, and row height
 * 20.
 */
package com.brinovik.ftpos.commons.config.grid;

import com.brinovik.ftpos.grid.annotation.GridStyle;

@GridStyle(columnHeaderHeight=40, rowTextLines=1, rowHeight=20)
public interface OneLineBigHeaderFTPosConfiguredGridRow extends DefaultFTPosConfiguredGridRow {

}
