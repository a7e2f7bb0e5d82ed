/*
 * Search box specialised for products: it keeps the product and node managers and, each time the
 * base class asks for a new dialog, builds a ProductoSearchDialog from them, the current text and
 * a parent shell. It also lets callers attach focus and mouse listeners to the inherited text
 * field and clear button.
 */
package com.brinovik.ftpos.commons.search.producto;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Componente que oculta la implementación de un {@link SimpleSearchDialog} para búsqueda.
 */
public class ProductoSearchBox extends SearchBox<ProductoSearchGridRow> {
    
    private final IProductoManager manager;
    private final INodoManager nodoManager;
    
    public ProductoSearchBox(Composite parent, int style, IProductoManager manager, INodoManager nodoManager, String label) {
        super(parent, style, label, "<Seleccione un Producto>");
        this.manager = manager;
        this.nodoManager = nodoManager;
    }
    
    @Override
    protected SimpleSearchDialog<ProductoSearchGridRow> getNewDialog() {
        // Uses parentShell when it is set, and otherwise falls back to this control's own shell.
        return new ProductoSearchDialog(parentShell != null ? parentShell : getShell(), getText(), manager, nodoManager);
    }

    public void addFocusListenerToTextfield(FocusListener f) {
        textfield.addFocusListener(f);
    }
    
    public void addMouseListenerToClearButton(MouseListener m) {
        clearButton.addMouseListener(m);
    }
    
}
