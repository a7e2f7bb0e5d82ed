/*
 * A customer search dialog that splits its area with a vertical sash: the results grid sits on top
 * and a footer panel below shows the selected customer's details. The footer is refreshed whenever
 * the selection changes, and again when rows arrive, by selecting the first row. createFooterArea
 * needs sashForm, which only createSearchGrid assigns, so the grid must be created before the
 * footer.
 */
package com.brinovik.ftpos.commons.search.cliente;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.views.ClienteViewHelper;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.RowsAddedEvent;
import com.brinovik.ftpos.grid.event.RowsAddedEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ClienteSearchDialog extends SimpleSearchDialog<ClienteSearchGridRow> {

    /**
     * Second pane of the sash; stays null until createFooterArea runs.
     */
    protected Composite footerArea = null;

    // Permite ajustar el tamaño de la lista y el panel inferior a demanda del usuario

    private SashForm sashForm;

    public ClienteSearchDialog(Shell parentShell, IEntidadManager<Cliente, EntidadRelacion> manager,
            int minChars, String filter) {
        // A null phone gives the provider no phone filter, so only the text filter is used.
        super(Cliente.class, parentShell, ClienteSearchGridRow.class,
                new ClienteAsyncProvider(manager, null), "clientes", minChars, filter);
        setFocoFiltro(false);
    }

    public ClienteSearchDialog(Shell parentShell, IEntidadManager<Cliente, EntidadRelacion> manager,
            int minChars, String filter, String telefono) {
        super(Cliente.class, parentShell, ClienteSearchGridRow.class,
                new ClienteAsyncProvider(manager, telefono), "clientes", minChars, filter);
        setFocoFiltro(false);
    }

    @Override
    protected void createDialogAreaControls(Composite composite) {
        super.createDialogAreaControls(composite);
        createFooterArea(composite);
    }

    @Override
    protected void createSearchGrid(Composite dialogArea) throws InvalidGridException {

        Composite gridArea = new Composite(dialogArea, SWT.NONE);
        gridArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        gridArea.setLayout(new FillLayout());
        gridArea.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Vertical orientation stacks the panes: the grid created next goes on top and the footer
        // added later goes below it.
        sashForm = new SashForm(gridArea, SWT.VERTICAL);
        sashForm.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
        sashForm.setSashWidth(7);

        // Created as the sash's first child, which makes it the upper pane.
        searchGrid = new GridAnnotatedBuilder(sashForm, gridClass, gridLabels);
        searchGrid.build();
        searchGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        searchGrid.setConfirmOnQuickSearch(getConfirmOnQuickSearch());
    }

    protected final void createFooterArea(Composite dialogArea) {
        dialogArea.setLayout(new GridLayout(1, false));
        footerArea = new Composite(sashForm, SWT.NONE);
        footerArea.setLayout(new GridLayout(1, false));
        GridData detalleLD = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
        footerArea.setLayoutData(detalleLD);

        // Weights 2:1 give the grid two thirds of the height and the footer one third, for example
        // 300 px becomes about 200 and 100, less the sash. This needs exactly two sash children:
        // the grid and the footer.
        sashForm.setWeights(new int[] { 2, 1 });
    }

    protected void actualizarDatosCliente(ClienteSearchGridRow clienteSearchGridRow) {
        if (footerArea.isDisposed()) // tira excepcion si llego a llamar al layout y el area del footer fue dispuesta
            return;

        // The helper writes the customer's detail rows into the footer; the layout call that
        // follows sizes the new children.
        ClienteViewHelper cvh = new ClienteViewHelper();
        cvh.createRowsCliente(clienteSearchGridRow.getCliente(), true, footerArea);

        footerArea.layout();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Skipped when the selection is empty, so clearing the grid leaves the footer as
                // it was.
                if (getSelection() != null)
                    actualizarDatosCliente(getSelection());
            }
        });
    }

    @Override
    protected void addRowsAddedEventListener() {
        super.addRowsAddedEventListener();
        searchGrid.addRowsAddedEventListener(new RowsAddedEventListener() {
            @Override
            public void rowsAdded(RowsAddedEvent event) {
                // Only when rows arrived, so row 0 exists. syncExec runs the widget work on the UI
                // thread and blocks the caller until it finishes.
                if (event.getAddedRowsCount() > 0) {
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            searchGrid.selectCell(searchGrid.getGridRows().get(0));
                            actualizarDatosCliente(searchGrid.getGridRows().get(0));
                        }
                    });
                }
            }
        });
    }

}
