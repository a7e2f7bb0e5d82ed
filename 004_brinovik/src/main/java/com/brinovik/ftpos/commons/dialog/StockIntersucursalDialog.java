/*
 * Shows a maximized grid of stock per product across branches, hosted the same way as the deposit
 * stock dialog. The column layout and the row values come from InterconsultaStockConfigHelper, fed
 * the branch list and the interconsulta result; this class only builds the grid, closes on ESC and
 * sizes itself to its parent. show() is the entry point, because it calls create() before resizing
 * the grid's columns and then blocks in open() until the dialog closes.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.DynamicColumn;
import com.brinovik.ftpos.grid.GridDynamicBuilder;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class StockIntersucursalDialog extends Dialog {

    private final Logger logger = Logger.getLogger(this.getClass());
    
    private final List<Producto> productos;
    private final List<Nodo> sucursales;
    private final InterconsultaStockResult interconsultaStockResult;

    protected Shell parentShell;
    private GridDynamicBuilder grid;

    public StockIntersucursalDialog(Shell parentShell, Collection<Producto> productos,List<Nodo> sucursales, InterconsultaStockResult interconsultaStockResult) {
        super(parentShell);
        this.parentShell = parentShell;
        // The products are copied into a list; the branch list and the result object are held by
        // reference.
        this.productos = new ArrayList<Producto>(productos);
        this.sucursales=sucursales;
        this.interconsultaStockResult=interconsultaStockResult;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        parent.setLayout(new GridLayout(1, false));

        Composite container = (Composite) super.createDialogArea(parent);

      //------------------------ GRILLA ------------------------------
        List<DynamicColumn> columns = InterconsultaStockConfigHelper.getColumns(sucursales);
        grid = new GridDynamicBuilder(container, columns, null, null, HashMap.class);
        grid.build();
        // The same column list feeds both the grid and the row builder, so both see one column
        // set.
        grid.setGridRows(InterconsultaStockConfigHelper.crearRowsGrillaDinamica(productos,sucursales,columns,interconsultaStockResult));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        grid.setLayoutData(gridData);
        grid.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ESC) {
                    logger.trace("Se presionó ESC en la grilla de interconsulta de stock");
                    StockIntersucursalDialog.this.close();
                    // Taken: else the workbench hands the key on to the window behind, whose ESC cancels its operation.
                    e.doit = false;
                }
            }

        });
        grid.refresh();

        return container;
    }

    public void show() {
        setBlockOnOpen(true);
        // The grid is built inside create() via createDialogArea and is null before this call.
        create();
        getShell().setMaximized(true);
        getShell().setText("Interconsulta Stock");
        grid.resizeAllColumns();
        open();
    }
    
    @Override
    protected Button createButton(Composite parent, int id, String label,
            boolean defaultButton) {
        // No buttons are created, so ESC on the grid is the keyboard close path set up here.
        return null;
    }
    
    @Override
    protected Point getInitialSize() {
        // Sized and placed like the parent shell before show() maximizes it.
        return new Point(parentShell.getBounds().width, parentShell.getBounds().height);
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        return parentShell.getLocation();
    }   

}
