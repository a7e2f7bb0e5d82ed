/*
 * Table cell editor for picking a product, made of a text field and a search-icon button. Pressing
 * Enter in the field fires the button, and the dialog step turns the typed text into a
 * ProductoFilter that becomes the edited value: all-digit text goes in as a barcode, any other
 * text as a name. Every key press is reported to the listener given to the constructor, and Escape
 * cancels the edit. Setting a Producto value shows its name and replaces the data of the table's
 * selected row with a new ItemValor. It then fires a Selection event on the table.
 */
package com.brinovik.ftpos.plugin.ventas.itemvalor;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.ventas.model.ProductoFilter;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import org.apache.log4j.Logger;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public final class DialogCellEditorExtension extends DialogCellEditor {

    private final Logger logger = Logger.getLogger(getClass());
    private Text defaultText;
    private TableViewer viewer;
    private Button button;
    /**
     * Receives a "producto" property event on every key press in the field, with the key code as
     * the old value and the field text as the new value.
     */
    private final IPropertyChangeListener propertiesListener;

    DialogCellEditorExtension(IPropertyChangeListener propertiesListener, TableViewer viewer) {
        super(viewer.getTable());
        this.propertiesListener = propertiesListener;
        this.viewer = viewer;
    }

    @Override
    protected Object openDialogBox(Control cellEditorWindow) {
        // Returns a search criterion rather than a stored product, with only the barcode or only
        // the name filled in. DialogCellEditor takes this return value as the cell's new value.
        Producto p = new ProductoFilter();
        // Example: "7790123" is stored as a barcode, while "leche 1L" contains non-digits and is
        // stored as a name.
        if (defaultText.getText().matches("\\d+")) {
            p.setCodigoBarra(defaultText.getText());
        } else {
            p.setNombre(defaultText.getText());
        }
        return p;
    }

    @Override
    protected Button createButton(Composite parent) {
        // Kept in a field so that Enter in the text field can fire this button.
        button = super.createButton(parent);
        button.setText("");
        button.setImage(GUIHelper.getImage(SearchBox.class, "/icons/search.png"));
        return button;
    }

    protected Control createContents(Composite cell) {
        defaultText = new Text(cell, SWT.LEFT);
        defaultText.setFont(ApplicationConfigurations.FONT_MEDIUM);
        defaultText.setBackground(cell.getBackground());
        defaultText.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                DialogCellEditorExtension.this.logger.trace("Presionó ENTER en el campo de búsqueda — abrió el diálogo de selección de producto");
                // A synthetic Selection event makes the button behave as if clicked, which in
                // DialogCellEditor leads to openDialogBox.
                DialogCellEditorExtension.this.button.notifyListeners(SWT.Selection, new Event());
            }

        });
        defaultText.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.character == '\u001B') {
                    DialogCellEditorExtension.this.logger.trace("Presionó ESC — canceló la edición del ítem");
                    fireCancelEditor();
                }

            }

            @Override
            public void keyPressed(KeyEvent e) {
                DialogCellEditorExtension.this.propertiesListener.propertyChange(
                        new PropertyChangeEvent(defaultText, "producto", e.keyCode, defaultText.getText()));
            }
        });

        return defaultText;
    }

    protected void updateContents(Object value) {
        try {
            // Guards against calls made before createContents has built the field.
            if (defaultText == null) {
                return;
            }
            String text = "";
            // Any value that is not a Producto, including null, leaves the text as the empty
            // default.
            if (value != null && value instanceof Producto) {
                Producto prod = (Producto) value;
                text = prod.getNombre();
                // Besides showing the name, this rewrites the selected table row and notifies the
                // table's Selection listeners.
                fireViewerSelection(prod);
            }
            defaultText.setText(text);
        } catch (Exception e) {
            System.out.println(value);
            e.printStackTrace();
        }
    }

    private void fireViewerSelection(Producto prod) {
        Event e = new Event();
        ItemValor iv = new ItemValor(0);
        iv.setProducto(prod);
        // Uses the table's current selection. With no selection the index is -1, SWT's getItem
        // throws, and updateContents catches and prints the exception.
        e.item = viewer.getTable().getItem(viewer.getTable().getSelectionIndex());
        // The row's data is replaced by a fresh ItemValor that holds only the product, before any
        // listener runs.
        e.item.setData(iv);
        viewer.getTable().notifyListeners(SWT.Selection, e);

    }

    protected void doSetFocus() {
        defaultText.setFocus();
    }

    @Override
    public void activate() {
        super.activate();
        try {
            // Prefills the field with the product of the row being edited and selects all, so
            // typing replaces it. No selection or row data that is null or not an ItemValor ends
            // in an exception that is printed and ignored.
            ItemValor iv = (ItemValor) viewer.getTable().getItem(viewer.getTable().getSelectionIndex()).getData();
            if (iv.getProducto() != null) {
                defaultText.setText(iv.getProducto().getNombre());
            }
            defaultText.selectAll();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


}
