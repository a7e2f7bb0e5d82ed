/*
 * Inherits the default grid setup, but rows show one text line at height 20.
 */
package com.brinovik.ftpos.commons.config.grid;

import com.brinovik.ftpos.grid.annotation.GridStyle;

@GridStyle(rowTextLines=1, rowHeight=20)
public interface OneLineFTPosConfiguredGridRow extends DefaultFTPosConfiguredGridRow {

}
