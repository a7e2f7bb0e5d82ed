/*
 * Adapts the shared barcode-reader helper to purchase grids, binding it to the items view id and
 * the nombreProducto column. A read code replaces a row only when that row has no item value or no
 * product. Stored and fired codes are normalized so that a 14-character code starting with "0"
 * loses that zero; for example, "07790001234567" becomes "7790001234567".
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.controls.FTPosCodeBarReaderHelper;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;

import java.beans.PropertyChangeEvent;

import org.eclipse.swt.widgets.Composite;

/**
 * Used to handle Code bar reader on purchases.
 *
 * @param <ROW> grid row type
 */
public class ComprasCodeBarReaderHelper<ROW extends ComprasBaseGridRow> extends FTPosCodeBarReaderHelper<ROW> {

    /**
     * @param parent        parent composite
     * @param grid          grid whose rows receive the read codes
     */
    public ComprasCodeBarReaderHelper(final Composite parent, final GridAnnotatedBuilder<ROW> grid) {
        super("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview", parent, grid, "nombreProducto");
    }

    @Override
    protected final boolean shouldReadCodeReplaceRow(final ROW row) {
        // A null row gives false, so no replacement happens.
        if (row != null && (row.getItemValor() == null || row.getItemValor().getProducto() == null)) {
            return true;
        }
        return false;
    }

    @Override
    protected final void storeReadCodeInRow(final ROW row, final String newValue) {
        row.setNombreProducto(newValue.length() == 14 && newValue.startsWith("0") ? newValue.substring(1) : newValue);
    }

    @Override
    protected final void fireChangeEvent(final ROW row, String newValue) {
        // The old value is the literal "codeBarReader", unlike the traceability variant below,
        // which passes null.
        grid.getPropertyChangeSupport().firePropertyChange(new PropertyChangeEvent(row, "nombreProducto", "codeBarReader", newValue));
    }
    
    @Override
    protected void fireChangeEvent(ROW row, DatosTrazabilidad newValue) {
        String gtin = newValue.gtin;
        // The traceability GTIN gets the same leading-zero normalization and must be non-null.
        grid.getPropertyChangeSupport().firePropertyChange(new PropertyChangeEvent(row, "nombreProducto", null, gtin.length() == 14 && gtin.startsWith("0") ? gtin.substring(1) : gtin));
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public boolean activateCaptureMode(ComprasBaseGridRow currentRow) {
    	return super.activateCaptureMode((ROW) currentRow);
    }
}
