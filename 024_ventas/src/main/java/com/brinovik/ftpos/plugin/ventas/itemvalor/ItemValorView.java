/*
 * Sales view built around the item grid. It creates an annotated grid of ItemValorGridRow, turns
 * grid actions (row confirm, selection change, cell selection) into Publisher events, and
 * remembers the property of the last selected cell. A barcode reader helper bound to the grid
 * stores scanned text in the product-name column. Text that does not start with a digit becomes a
 * ResolveCommand, and anything else becomes ProductoOpen; a ResolveCommand handler then removes
 * the row or opens the product. Callers must run create first, because most methods use the grid
 * and reader it builds; subclasses supply createRow.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.controls.FTPosCodeBarReaderHelper;
import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteSetDefault;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorConfirmRowSelection;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorOnLastRowInsert;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.operacion.event.ResolveCommand;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoOpen;
import com.brinovik.ftpos.plugin.ventas.views.TotalItemsLabelControl;
import com.brinovik.ftpos.plugin.ventas.views.VentasControlledView;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class ItemValorView extends VentasControlledView<ItemValorView> {

    /**
     * View id returned by getId and also handed to the barcode reader helper.
     */
    public static String ID = "com.brinovik.ftpos.plugin.ventas.itemvalor.itemsvalorview";
    private GridAnnotatedBuilder<ItemValorGridRow> grid;
    private FTPosCodeBarReaderHelper<ItemValorGridRow> codeBarReader;
    private TotalItemsLabelControl labelTotalItems;
    /**
     * Property name of the last grid cell selected, updated by the cell-selection listener in
     * create. It starts empty.
     */
    protected String selectedProperty = "";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public void create(Composite parent) {
        // Runs before the grid exists, so the override's grid null check skips any focus attempt
        // here.
        setAutoFocus(true);
        try {
            // The grid is assigned before build. If build throws, the field holds an unbuilt
            // builder and codeBarReader stays null, which the null checks in setFocus,
            // activateCaptureMode and selectAndEditIfNotCapturing allow for.
            this.grid = new GridAnnotatedBuilder<ItemValorGridRow>(parent, ItemValorGridRow.class);
            this.grid.build();
            // Must follow build, because the helper is bound to this grid and to its
            // "nombreProducto" column.
            this.codeBarReader = createCodeBarReader(parent);
        } catch (InvalidGridException e) {
            this.logger.error("Imposible crear grilla de items", e);
        }

        this.grid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ItemValorGridRow>() {

            @Override
            public void rowSelected(ConfirmRowSelectionKeyEvent<ItemValorGridRow> event) {
                ItemValorView.this.logger.trace(
                        new StringBuilder().append("Se confirmó el ítem seleccionado: ").append(event.getRow()).toString());
                // Confirming a row is published as ItemValorConfirmRowSelection for whichever
                // handler reacts to it.
                Publisher.pushEvent(new ItemValorConfirmRowSelection(event.getRow()));
            }

        });
        this.grid.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                ItemValorGridRow selectedRow = ItemValorView.this.grid.getSelectedRow(event.getSelection());
                ItemValorView.this.logger.trace(
                        new StringBuilder().append("Se seleccionó el ítem: ").append(selectedRow).toString());
                // Each selection change publishes the row the grid reports for the new selection.
                Publisher.pushEvent(new ItemValorSelectionChanged(selectedRow));
            }
        });
        this.grid.addGridCellSelectionEventListener(new GridCellSelectionEventListener<ItemValorGridRow>() {

            @Override
            public void selection(GridCellSelectionEvent<ItemValorGridRow> event) {
                ItemValorView.this.logger.trace(new StringBuilder().append("Se seleccionó la celda '").append(event.getPropertyName())
                        .append("' en la grilla de ítems.").toString());
                // Stored so that controllers can ask through getSelectedProperty which column the
                // user is on.
                selectedProperty = event.getPropertyName();
            }
        });

    }

    /**
     * Requires setLabelTotalItems to have been called first, or labelTotalItems is null here. The
     * registered creation callback does nothing.
     */
    public void init() {
        this.labelTotalItems.setCreationListener(new IControlContributionCreationListener<TotalItemsLabelControl>() {

            @Override
            public void created(TotalItemsLabelControl control) {
            }
        });

    }

    protected FTPosCodeBarReaderHelper<ItemValorGridRow> createCodeBarReader(Composite parent) {
        // The handler is registered on Publisher, so it reacts to ResolveCommand events from any
        // source, including those pushed by fireChangeEvent below.
        Publisher.addHandler(new EventHandler<ResolveCommand>(ResolveCommand.class) {

            @Override
            public void postEvent(ResolveCommand event) {
                if (event.isValidCommand()) {
                    logger.debug("createCodeBarReader - postEvent - encuentra producto - removeRow");
                    // A recognised command consumes the row it was typed into, so that row is
                    // removed from the grid.
                    grid.removeRow(event.getRow());
                } else {
                    logger.debug("createCodeBarReader - postEvent - no encuentra producto - ProductoOpen");
                    // A missing or whitespace-only name opens nothing.
                    if (event.getRow().getNombreProducto() != null && !event.getRow().getNombreProducto().trim().isEmpty()) {
                        Publisher.pushEvent(new ProductoOpen(event.getRow()));
                    }
                }
            }
        });
        FTPosCodeBarReaderHelper<ItemValorGridRow> helper = new FTPosCodeBarReaderHelper<ItemValorGridRow>(ID, parent, grid,
                "nombreProducto") {
            @Override
            protected boolean shouldReadCodeReplaceRow(ItemValorGridRow row) {
                // Only a row that has no product yet takes the read code, and a null row is
                // rejected.
                if (row != null && row.getProducto() == null) {
                    return true;
                }
                return false;
            }

            @Override
            protected void storeReadCodeInRow(ItemValorGridRow row, String newValue) {
                // A 14-character code with a leading zero loses that zero, so "01234567890123"
                // becomes "1234567890123". A 13-character code, or a 14-character code starting
                // with any other digit, is stored unchanged.
                row.setNombreProducto(
                        newValue.length() == 14 && newValue.startsWith("0") ? newValue.substring(1) : newValue);
            }

            @Override
            protected void fireChangeEvent(ItemValorGridRow row, String newValue) {
                // Text such as "abc" is treated as a command. Digit-led text such as "7790123",
                // and null, go to the else branch: they mark the item as read from the barcode
                // reader and open the product.
                if (newValue != null && !newValue.matches("^\\d.*")) {
                    Publisher.pushEvent(new ResolveCommand(newValue, row));
                } else {
                    if (row != null && row.getItemValor() != null) {
                        row.getItemValor().setEsDesdeLectorBarras(true);
                    }

                    Publisher.pushEvent(new ProductoOpen(row));
                }
            }

            @Override
            protected void fireChangeEvent(ItemValorGridRow row, DatosTrazabilidad newValue) {
                logger.debug(newValue);
                row.setDatosTrazabilidad(newValue);
                Publisher.pushEvent(new ProductoOpen(row));
            }

        };
        return helper;
    }

    @Override
    public void onOpenProduct() {
        // Opens the product only when a row is selected and esProductoValido accepts it.
        if (getSelectedRow() != null) {
            if (esProductoValido(getSelectedRow())) {
                Publisher.pushEvent(new ProductoOpen(getSelectedRow()));
            }
        }
    }

    /**
     * Example: a row with no product returns true, a product whose id is null returns false, and a
     * product with an id returns true.
     */
    private boolean esProductoValido(ItemValorGridRow itemValor) {
        if (itemValor.getProducto() == null) {
            return true;
        } else {
            if (itemValor.getProducto().getId() == null) {
                return false;
            }
            return true;
        }

    }

    @Override
    public void onInsert() {
    }

    @Override
    public void onArrowDown() {
        // Publishes the last-row insert request on every arrow-down, whatever row is selected.
        Publisher.pushEvent(new ItemValorOnLastRowInsert());
    }

    @Override
    public void onSetDefaults() {
        // Restoring defaults here only asks the customer side to reset, through ClienteSetDefault.
        Publisher.pushEvent(new ClienteSetDefault());
    }

    public void eliminarItemValor(ItemValor itemValor) {
        ItemValorGridRow rowAEliminar = obtenerGridRow(itemValor);
        // Loops because several grid rows may share the item's occurrence number. Each pass
        // removes the first match and searches again until none is left.
        while (rowAEliminar != null) {
            this.grid.removeRow(rowAEliminar);
            rowAEliminar = obtenerGridRow(itemValor);
        }
    }

    public ItemValor eliminarItemValorSeleccionado() {
        // Returns the removed row, or null when nothing was removed, in which case the method
        // returns null too.
        ItemValorGridRow itemEliminado = this.grid.removeSelectedRow();
        if (itemEliminado != null) {
            this.logger.debug(new StringBuilder().append("eliminarItemValorSeleccionado() #")
                    .append(itemEliminado.getNumeroItem()).append(" ").append(
                            itemEliminado.getProducto() != null ? itemEliminado.getProducto().getNombre() : "")
                    .append(" X ").append(itemEliminado.getCantidad()).toString());
            return itemEliminado.getItemValor();
        }
        return null;
    }

    public List<? extends ItemValorGridRow> getRows() {
        return grid.getRows();
    }

    public GridAnnotatedBuilder<ItemValorGridRow> getGrid() {
        return grid;
    }

    public ItemValorGridRow getSelectedRow() {
        return this.grid.getSelectedRow();
    }

    public ItemValorGridRow getLastRow() {
        return this.grid.getLastRow();
    }

    public void moveSelectionDown() {
        grid.moveDown();
    }

    public void moveSelectionRight() {
        grid.moveRight();
    }

    @Override
    public void setFocus() {
        // Focus is not forced while the reader is capturing, so a scan in progress keeps the
        // keyboard. A null reader does not block the focus call.
        if (isAutoFocus() && (codeBarReader == null || !codeBarReader.isCapturing())) {
            logger.debug("ItemValorView.setFocus()");
            grid.forceFocus();
        }
    }

    /**
     * Turned on again, once the customer's agreements are in the sale, the view that was made active while it was off
     * takes the keyboard that nothing has (the customer view that had it was left behind the agreements' dialog).
     */
    @Override
    public void setAutoFocus(boolean autoFocus) {
        super.setAutoFocus(autoFocus);
        if (autoFocus && grid != null && grid.getDisplay().getFocusControl() == null
                && getSite().getPage().getActivePart() == this) {
            setFocus();
        }
    }

    public void edit(ItemValor itemValor, String campo, Character character) {
        ItemValorGridRow gridRow = obtenerGridRow(itemValor);
        if (gridRow != null) {
            grid.edit(gridRow, campo, character);
        }
    }

    public ItemValorGridRow obtenerGridRow(ItemValor itemValor) {
        if (itemValor == null) {
            return null;
        }
        for (ItemValorGridRow ivgr : this.grid.getGridRows()) {
            // Matching is by the item's occurrence number against the row's item number, and the
            // first match wins. The occurrence number must be non-null, since equals is called on
            // it.
            if (itemValor.getNumeroOcurrencia().equals(ivgr.getNumeroItem())) {
                return ivgr;
            }
        }
        return null;
    }

    public void setGridRows(List<ItemValorGridRow> rows) {
        // Ignored before create has assigned the grid.
        if (this.grid == null) {
            return;
        }
        this.grid.setGridRows(rows);
    }

    /**
     * Subclasses wrap an ItemValor in their grid row type; agregarNuevoItemValor calls this for
     * each new item.
     */
    protected abstract ItemValorGridRow createRow(ItemValor item);

    public boolean activateCaptureMode(ItemValorGridRow row) {
        // Returns false when the reader was never created, for example after a failed grid build.
        if (this.codeBarReader == null) {
            return false;
        }
        return this.codeBarReader.activateCaptureMode(row);
    }

    public void setPendingCode(String pendingCode) {
        // Unlike activateCaptureMode, this has no null check, so the reader must exist.
        this.codeBarReader.appendData(pendingCode);
    }

    public boolean isCapturing() {
        return codeBarReader.isCapturing();
    }

    public ItemValorGridRow agregarNuevoItemValor(ItemValor itemValor, boolean edit) {
        // itemValor must be non-null, because it is logged before it is used.
        this.logger.debug(
                new StringBuilder().append("ItemValorView.agregarNuevoItemValor(").append(itemValor.toString()).append(")")
                        .toString());
        ItemValorGridRow nuevaFila = this.grid.addRow(createRow(itemValor));
        // Starts editing only when asked to, and only if addRow returned a row.
        if (nuevaFila != null && edit) {
            selectAndEditIfNotCapturing(nuevaFila);
        }

        return nuevaFila;
    }

    public void selectAndEditIfNotCapturing(ItemValorGridRow row) {
        // Editing is skipped when no view is active, when the active view is zoomed, or when the
        // reader is missing or capturing, so a scan is not interrupted.
        if (RCPUtils.getActiveView() != null && !RCPUtils.isZoomed(RCPUtils.getActiveView())
                && (this.codeBarReader != null && !this.codeBarReader.isCapturing())) {

            this.codeBarReader.selectAndEdit(row);
        }
    }

    public void removeRow(ItemValorGridRow row) {
        if (row == null) {
            return;
        }
        this.grid.removeRow(row);
    }

    public void removeRow(ItemValor itemValor) {
        removeRow(obtenerGridRow(itemValor));
    }

    public void select(ItemValorGridRow row, String propertyName) {
        // Same as the three-argument select with no acknowledgement callback.
        select(row, propertyName, null);
    }

    public void select(ItemValorGridRow row, String propertyName, AbstractGridBuilder.Acknowledge callback) {
        // row must be non-null, because its toString is logged.
        this.logger.debug(new StringBuilder().append("ItemValorView.select(row, '").append(propertyName).append("'). ")
                .append(row.toString()).toString());
        this.grid.selectCell(row, propertyName, callback);
    }

    public void select(ItemValor itemValor, String propertyName) {
        this.logger.debug(
                new StringBuilder().append("ItemValorView.select(itemValor, '").append(propertyName).append("'").toString());
        ItemValorGridRow row = obtenerGridRow(itemValor);
        // An item with no matching row is ignored without any error.
        if (row != null) {
            this.grid.selectCell(row, propertyName);
        }
    }

    public void onActivation() {
        RCPUtils.doEvents();
        this.logger.debug("onActivation -> forceFocus");
        this.grid.forceFocus();
    }

    public void refresh() {
        this.logger.debug("refresh");
        this.grid.refresh();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.grid.getPropertyChangeSupport().addPropertyChangeListener(listener);
    }

    public void addKeyListenerRecursive(KeyListener keyListener) {
        // Starts from the view's parent composite and walks the whole control tree.
        addKeyListenerRecursive(this.parent, keyListener);
    }

    protected void addKeyListenerRecursive(Control control, KeyListener keyListener) {
        // A disposed or disabled control, and its whole subtree, gets no listener.
        if (control == null || control.isDisposed() || !control.isEnabled()) {
            return;
        }
        if (control instanceof Composite) {
            // Children are handled first and the composite itself after, so every enabled control
            // in the tree ends up listening.
            for (Control cx : ((Composite) control).getChildren()) {
                addKeyListenerRecursive(cx, keyListener);
            }
            control.addKeyListener(keyListener);
        } else {
            control.addKeyListener(keyListener);
        }
    }

    @Override
    public String getWikiPerspectiveUrl() {
        return super.getWikiPerspectiveUrl();
    }

    @Override
    public String getWikiOperationUrl() {
        return super.getWikiOperationUrl();
    }

    @Override
    public String getWikiViewUrl() {
        // Unlike the other wiki getters, which defer to the superclass, this one returns the fixed
        // page name "Producto".
        return "Producto";
    }

    @Override
    public String getWikiGridUrl() {
        return super.getWikiGridUrl();
    }

    @Override
    public String getWikiGridColumnUrl() {
        return super.getWikiGridColumnUrl();
    }

    public void setLabelTotalItems(TotalItemsLabelControl labelTotalItems) {
        this.labelTotalItems = labelTotalItems;
    }

    public void setTotalItems(String totalItems) {
        // Like setTotalItemsToolTipText, this requires setLabelTotalItems to have been called
        // first.
        this.labelTotalItems.setText(totalItems);
    }

    public void setTotalItemsToolTipText(String tooltip) {
        labelTotalItems.setToolTipText(tooltip);
    }

    public void renumerar(ItemValor itemValor) {
        ItemValorGridRow row = obtenerGridRow(itemValor);
        if (row == null) {
            return;
        }
        // Renumbering is delegated to the row. Items with no matching row are skipped.
        row.renumerar();
    }

    public String getSelectedProperty() {
        return selectedProperty;
    }

    public void setSelectedProperty(String selectedProperty) {
        this.selectedProperty = selectedProperty;
    }

}
