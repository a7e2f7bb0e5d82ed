/*
 * Its annotations give grids the default style and keys: Enter or keypad Enter confirms, Escape
 * cancels, Space marks a row.
 */
package com.brinovik.ftpos.commons.config.grid;

import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridEventKeys;
import com.brinovik.ftpos.grid.annotation.GridStyle;

import org.eclipse.swt.SWT;

@Grid
@GridStyle
@GridEventKeys(confirmRowSelectionKeys={SWT.CR, SWT.KEYPAD_CR}, cancelKeys=SWT.ESC, markRowSelectedKey=SWT.SPACE)
public interface DefaultFTPosConfiguredGridRow {

}
