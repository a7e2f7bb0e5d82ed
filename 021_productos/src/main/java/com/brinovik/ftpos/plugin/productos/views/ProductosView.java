/*
 * Builds an Eclipse view that has a search text field above an annotation-driven grid of
 * ProductoGridRow. Other code attaches listeners to the field and fills the grid through
 * setProductos or addProductos. The view registers itself as the site's selection provider, but it
 * only notifies its own listener list, and only when fireSelectionChanged is called, for example
 * with an empty ProductoSelection when the view is cleared. Pressing ESC in the grid, or calling
 * reset, clears the text and the rows and sends focus back to the search field. create must run
 * first, because the other methods use the widgets it builds.
 */
package com.brinovik.ftpos.plugin.productos.views;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;

public class ProductosView extends ControlledView<ProductosView> implements ISelectionProvider {

    /**
     * getId returns this constant and reset passes it to RCPUtils.showViewIfLoaded; setId ignores
     * its argument, so the id never changes.
     */
    public static String ID = "com.brinovik.ftpos.plugin.productos.views.productosview";

    private Text productoSearch;
    private GridAnnotatedBuilder<ProductoGridRow> grid;
    /**
     * A copy-on-write list lets a listener add or remove listeners while fireSelectionChanged is
     * looping over them, without a ConcurrentModificationException.
     */
    private final List<ISelectionChangedListener> listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void setId(String id) {
        // Empty
    }

    public void addSelectionListener(SelectionListener listener) {
        productoSearch.addSelectionListener(listener);
    }

    public void addModifyListener(ModifyListener listener) {
        productoSearch.addModifyListener(listener);
    }

    public String getText() {
        return productoSearch.getText();
    }

    public void setText(final String text) {
        // The change is posted to the UI thread, so this can be called from any thread, but
        // getText called right after may still return the old text.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                productoSearch.setText(text);
            }
        });

    }

    @Override
    public void create(Composite parent) {
        // One column: the search field sits at the top and grabs horizontal space, and the grid
        // below fills the remaining width and height.
        Layout layout = new GridLayout(1, false);
        parent.setLayout(layout);

        productoSearch = new Text(parent, SWT.SEARCH);
        productoSearch.setFont(ApplicationConfigurations.FONT_XLARGE);
        productoSearch.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
        try {
            // build() lays out the columns from ProductoGridRow's annotations; an invalid
            // definition is logged rather than passed on.
            grid = new GridAnnotatedBuilder<ProductoGridRow>(parent, ProductoGridRow.class);
            grid.build();
        } catch (InvalidGridException e) {
            logger.error(e.getMessage(), e);
        }
        grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // This view, not the grid, is the site's selection provider; the grid's own provider is
        // reached through getSelectionProvider.
        this.getSite().setSelectionProvider(this);

        grid.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ESC) {
                    logger.trace("Se presionó ESC para limpiar la búsqueda de productos.");
                    limpiezaProductos();
                }
            }
        });
    }

    /**
     * The view is cleared first, then listeners receive a ProductoSelection with no product so
     * they can drop whatever they were showing.
     */
    public void limpiezaProductos() {
        this.reset();
        this.fireSelectionChanged(new SelectionChangedEvent(this, new ProductoSelection(null)));
    }

    @Override
    public void setFocus() {
        super.setFocus();
        productoSearch.setFocus();
    }

    public ISelectionProvider getSelectionProvider() {
        return grid.getSelectionProvider();
    }

    public void setProductos(List<ProductoGridRow> productos) {
        grid.setGridRows(productos);
        // When the list has rows, the first one is selected and the grid takes focus so the
        // keyboard acts on it at once; an empty list leaves nothing selected.
        if (productos.size() > 0) {
            grid.selectCell(productos.get(0));
            grid.forceFocus();
        }
    }

    public void addProductos(List<ProductoGridRow> productos) {
        grid.addGridRows(productos);
        // Works like setProductos but appends; it selects the first of the newly added rows, not
        // the first row in the grid.
        if (productos.size() > 0) {
            grid.selectCell(productos.get(0));
            grid.forceFocus();
        }
    }

    public void removeRow(ProductoGridRow row) {
        grid.removeRow(row);
    }

    public void removeRows(List<ProductoGridRow> rows) {
        for (ProductoGridRow row : rows) {
            grid.removeRow(row);
        }
    }

    public void fireSelectionChanged(SelectionChangedEvent event) {
        for (ISelectionChangedListener listener : this.listeners) {
            listener.selectionChanged(event);
        }
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public ISelection getSelection() {
        return null;
    }

    public ProductoGridRow getSelectedRow() {
        return grid.getSelectedRow();
    }

    /**
     * Gives the checked rows, or every row when none is checked, e.g. with three rows and none
     * checked it returns all three, and with one checked it returns just that one.
     */
    public List<ProductoGridRow> getSelectedRows() {
        List<ProductoGridRow> rows = new ArrayList<ProductoGridRow>();
        for (ProductoGridRow row : grid.getGridRows()) {
            if (row.isSelected()) {
                rows.add(row);
            }
        }

        if (rows.size() == 0) {
            rows = grid.getGridRows();
        }

        return rows;
    }

    /**
     * Same as getSelectedRows but with no fallback, so it returns an empty list when nothing is
     * checked.
     */
    public List<ProductoGridRow> getSelectedRowsSMOnly() {
        List<ProductoGridRow> rows = new ArrayList<ProductoGridRow>();
        for (ProductoGridRow row : grid.getGridRows()) {
            if (row.isSelected()) {
                rows.add(row);
            }
        }
        return rows;
    }

    public List<ProductoGridRow> getGridRows() {
        return grid.getGridRows();
    }

    public void refreshGrid() {
        grid.refresh();
    }

    @Override
    public void setSelection(ISelection selection) {
        // Empty
    }

    public void reset() {
        // The text is cleared asynchronously while the rows are cleared at once; because the
        // runnable below is queued after the one setText posts, the field is empty before it takes
        // focus.
        setText("");
        grid.setGridRows(null);
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    RCPUtils.showViewIfLoaded(ID);
                    setFocus();
                } catch (PartInitException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        });
    }
}
