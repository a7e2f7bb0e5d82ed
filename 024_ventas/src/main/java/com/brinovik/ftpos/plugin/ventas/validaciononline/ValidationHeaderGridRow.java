/*
 * Two-column row, description and value, for the validation grids. The static factories fix the
 * status colour, and the column order comes from the two column-name constants.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.commons.config.grid.OneLineFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import org.eclipse.swt.graphics.Color;

/**
 * Columns appear label first, then value, as listed here.
 */
@GridColumnOrder(order = {
        ValidationHeaderGridRow.COL_LABEL,
        ValidationHeaderGridRow.COL_VALUE
})
public class ValidationHeaderGridRow extends ValidationAbstractGridRow implements OneLineFTPosConfiguredGridRow {

    // constants
    public static final String COL_LABEL = "label";
    public static final String COL_VALUE = "value";

    // properties
    private final String label;
    private final String value;

    // <editor-fold desc="constructors/getters/setters">
    private ValidationHeaderGridRow(String label, String value, Color color) {
        super(color);
        this.label = label;
        this.value = value;
    }

    public static ValidationHeaderGridRow create(String label, String value) {
        // No colour is given, so the base class holds null as this row's colour.
        return new ValidationHeaderGridRow(label, value, null);
    }

    public static ValidationHeaderGridRow createOk(String label, String value) {
        return new ValidationHeaderGridRow(label, value, COLOR_OK);
    }

    public static ValidationHeaderGridRow createError(String label, String value) {
        return new ValidationHeaderGridRow(label, value, COLOR_ERROR);
    }

    public static ValidationHeaderGridRow createWarning(String label, String value) {
        return new ValidationHeaderGridRow(label, value, COLOR_WARNING);
    }

    // Both columns share the same editable checker and the colour adapter from the base class, so
    // every cell in the row gets the row's colour; the label column is 170 wide and the value
    // column 700.
    @GridColumn(label = "Descripción", width = 170, editableChecker = FalseEditable.class, cellColor = ValidationCellColor.class)
    public String getLabel() {
        return label;
    }

    @GridColumn(label = "Valor", width = 700, editableChecker = FalseEditable.class, cellColor = ValidationCellColor.class)
    public String getValue() {
        return value;
    }

// </editor-fold>

    @Override
    public String toString() {
        // For example, label "Total" and value "10" give "ValidationHeaderGridRow[Total=10]"; a
        // null label or value appears as "null".
        return new StringBuilder("ValidationHeaderGridRow[").append(getLabel()).append("=").append(getValue()).append("]").toString();
    }
}
