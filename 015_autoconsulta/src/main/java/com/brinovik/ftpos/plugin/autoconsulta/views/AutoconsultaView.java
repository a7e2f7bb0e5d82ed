/*
 * A workbench view for self-service product lookup: a large search field sits above an
 * annotation-driven grid of ProductoGridRow rows. Callers attach listeners to the field, fill the
 * grid through setProductos and read the chosen row through getSelectedRow. The view registers
 * itself as the site's selection provider and relays only the SelectionChangedEvents passed to
 * fireSelectionChanged. Pressing Escape in the grid clears the text and rows and sends an event
 * holding an empty ProductoSelection. create must run first, since the other methods use the
 * widgets it builds.
 */
package com.brinovik.ftpos.plugin.autoconsulta.views;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;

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

public class AutoconsultaView extends ControlledView<AutoconsultaView> implements ISelectionProvider{

        /**
         * Part identifier returned by getId and passed to RCPUtils.showViewIfLoaded in reset.
         */
        public static String ID = "com.brinovik.ftpos.plugin.autoconsulta.views.autoconsultaview";

        static {
                new AutoconsultaView();
        }

        @Override
        public String getId() {
                return ID;
        }

        @Override
        public void setId(String id) {
        }

        /**
         * Search field and result grid, both built in create and null until then.
         */
        private Text productoSearch;
        private GridAnnotatedBuilder<ProductoGridRow> grid;

        /**
         * Delegates to the search field, so it must be called after create.
         */
        public void addSelectionListener(SelectionListener listener) {
                productoSearch.addSelectionListener(listener);
        }

        public void addModifyListener(ModifyListener listener) {
                productoSearch.addModifyListener(listener);
        }

        public String getText() {
                return productoSearch.getText();
        }

        /**
         * Posts the change to the UI thread and returns at once. productoSearch must already be
         * built when the runnable runs.
         */
        public void setText(final String text) {
                Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                                productoSearch.setText(text);

                        }
                });
        }

        @Override
        public void create(Composite parent) {
                // One column: the search field on top and the grid filling the rest.
                Layout layout = new GridLayout(1, false);
                parent.setLayout(layout);

                productoSearch = new Text(parent, SWT.SEARCH);
                productoSearch.setFont(ApplicationConfigurations.FONT_XLARGE);
                productoSearch.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

                // The builder creates columns from the ProductoGridRow annotations; a failure here
                // is only logged.
                try {
                        grid = new GridAnnotatedBuilder<ProductoGridRow>(parent, ProductoGridRow.class);
                        grid.build();
                } catch (InvalidGridException e) {
                        logger.error(e.getMessage(), e);
                }

                grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
                // Registers this view, not the grid, as the site's selection provider, so the
                // workbench sees only the events sent through fireSelectionChanged.
                getSite().setSelectionProvider(this);
                grid.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyPressed(KeyEvent e) {
                                // Only Escape is handled; every other key goes to the grid's
                                // default behaviour.
                                if (e.keyCode == SWT.ESC){
                                        logger.trace("Se presionó la tecla ESC en la grilla de productos (AutoconsultaView)");
                                        limpiezaProductos();
                                }
                        }
                });
        }

        /**
         * Clears the view, then tells every selection listener that nothing is selected by sending
         * a ProductoSelection that holds null.
         */
        public void limpiezaProductos() {
                reset();
                fireSelectionChanged(new SelectionChangedEvent(this, new ProductoSelection(null)));
        }
        @Override
        public void setFocus() {
                // Runs the inherited focus handling, then moves focus to the search field.
                super.setFocus();
                productoSearch.setFocus();
        }
        public ISelectionProvider getSelectionProvider() {
                return grid.getSelectionProvider();
        }

        /**
         * Replaces the rows. With any rows, the first is selected and the grid takes focus, so
         * five results leave result one ready for the keyboard. An empty list leaves focus alone;
         * a null list fails on size().
         */
        public void setProductos(List<ProductoGridRow> productos) {
                grid.setGridRows(productos);
                if (productos.size() > 0) {
                        grid.selectCell(productos.get(0));
                        grid.forceFocus();
                }
        }


        /**
         * The copy-on-write list lets listeners add or remove listeners during
         * fireSelectionChanged without ConcurrentModificationException.
         */
        private final List<ISelectionChangedListener> listeners= new CopyOnWriteArrayList<ISelectionChangedListener>();

        public void fireSelectionChanged(SelectionChangedEvent event) {
                // Calls listeners synchronously, in registration order, on the calling thread.
                for (ISelectionChangedListener l : listeners) {
                        l.selectionChanged(event);
                }
        }

        @Override
        public void addSelectionChangedListener(
                        ISelectionChangedListener listener) {
                // Duplicates are kept, so a listener added twice is notified twice.
                listeners.add(listener);
        }

        @Override
        public void removeSelectionChangedListener(
                        ISelectionChangedListener listener) {
                listeners.remove(listener);
        }

        @Override
        public ISelection getSelection() {
                // Never reports a selection; the selection travels only in the events passed to
                // fireSelectionChanged.
                return null;
        }

        @Override
        public void setSelection(ISelection selection) {

        }

        /**
         * Reads the selection straight from the grid, unlike getSelection.
         */
        public ProductoGridRow getSelectedRow(){
                return grid.getSelectedRow();
        }

        public GridAnnotatedBuilder<ProductoGridRow> getProductoGrid(){
                return grid;
        }

        /**
         * Clears the rows at once, and posts the text clearing and then the refocus to the UI
         * thread in that order. It uses the grid without a null check, so it expects create to
         * have built the grid.
         */
        public void reset(){
                setText("");
                grid.setGridRows(null);
                Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                        RCPUtils.showViewIfLoaded(AutoconsultaView.ID);
                                        setFocus();
                                } catch (PartInitException e) {
                                        // If the view cannot be shown, the error is logged and
                                        // focus is not moved.
                                        logger.error(e.getMessage(), e);
                                }
                        }
                });
        }

}
