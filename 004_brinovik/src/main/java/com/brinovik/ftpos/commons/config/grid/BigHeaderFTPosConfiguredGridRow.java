/*
 * Inherits the default grid setup, setting the column header height to 40.
 */
package com.brinovik.ftpos.commons.config.grid;

import com.brinovik.ftpos.grid.annotation.GridStyle;

@GridStyle(columnHeaderHeight=40)
public interface BigHeaderFTPosConfiguredGridRow extends DefaultFTPosConfiguredGridRow {

}
