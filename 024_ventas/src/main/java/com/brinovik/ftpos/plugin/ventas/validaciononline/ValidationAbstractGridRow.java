/*
 * Base for rows in the validation result grids. Each row fixes its background colour when it is
 * built, and the nested ValidationCellColor adapter returns that colour for every cell, so
 * subclasses only choose which status colour to pass.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.grid.CellColorAdapter;
import com.brinovik.ftpos.grid.annotation.Grid;

import org.eclipse.swt.graphics.Color;

@Grid
public abstract class ValidationAbstractGridRow {

    // custom cell color
    public static class ValidationCellColor extends CellColorAdapter<ValidationAbstractGridRow> {

        public ValidationCellColor() {
        }

        @Override
        public Color getBackgroundColor(ValidationAbstractGridRow row) {
            // Reads the private field directly, which is allowed because the adapter is nested in
            // the row class.
            return row.color;
        }
    }

    // colors
    public static Color COLOR_OK = GUIHelper.COLOR_LIGHT_GREEN;
    public static Color COLOR_ERROR = GUIHelper.COLOR_LIGHT_RED;
    public static Color COLOR_WARNING = GUIHelper.COLOR_LIGHT_YELLOW;
    public static Color COLOR_INFO = GUIHelper.COLOR_BLUE;

    // row color
    private final Color color;

    // <editor-fold desc="constructors/getters/setters">
    protected ValidationAbstractGridRow(Color color) {
        this.color = color;
    }

// </editor-fold>
}
