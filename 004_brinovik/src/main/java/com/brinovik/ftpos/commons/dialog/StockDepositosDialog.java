/*
 * Shows a maximized grid of stock per product across a set of deposits, built only from data
 * passed to the constructor. createDialogArea, which runs inside create(), builds a product-name
 * column plus one column per deposit, fills one row per product from the product-id-to-stock map,
 * and makes ESC on the grid close the dialog. show() is the entry point: it calls create() before
 * touching the grid, then opens the dialog and blocks until it closes.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.DynamicColumn;
import com.brinovik.ftpos.grid.GridDynamicBuilder;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class StockDepositosDialog extends Dialog {
    
    private final Logger logger = Logger.getLogger(this.getClass());
    
    private final List<Producto> productos;
    private final List<Deposito> depositos;
    private final Map<Long,Map<Short,BigDecimal>> consultaDepositoStockRes ;

    protected Shell parentShell;
    /**
     * Null until createDialogArea runs, so nothing may use it before create().
     */
    private GridDynamicBuilder grid;

    public StockDepositosDialog(Shell parentShell, Collection<Producto> productos,List<Deposito> depositos, Map<Long,Map<Short,BigDecimal>> consultaDepositoStockRes) {
        super(parentShell);
        this.parentShell = parentShell;
        // The incoming collection is copied into a list so rows follow its iteration order; the
        // deposit list and the stock map are kept as given.
        this.productos = new ArrayList<Producto>(productos);
        this.depositos=depositos;
        this.consultaDepositoStockRes= consultaDepositoStockRes;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        parent.setLayout(new GridLayout(1, false));

        Composite container = (Composite) super.createDialogArea(parent);

      //------------------------ GRILLA ------------------------------
        List<DynamicColumn> columns =getColumns(depositos);
        grid = new GridDynamicBuilder(container, columns, null, null, HashMap.class);
        grid.build();
        grid.setGridRows(crearRowsGrillaDinamica(productos,depositos,columns,consultaDepositoStockRes));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        grid.setLayoutData(gridData);
        grid.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ESC) {
                    logger.trace("Se presionó ESC en la grilla de depósitos de stock");
                    StockDepositosDialog.this.close();
                    // Taken: else the workbench hands the key on to the window behind, whose ESC cancels its operation.
                    e.doit = false;
                }
            }

        });
        grid.refresh();

        return container;
    }

    /**
     * Column order is a contract with crearRowsGrillaDinamica: index 0 is the product name and
     * column i holds deposit i-1. Deposit columns show integers with thousands grouping, so 1234
     * appears as 1,234.
     */
    private List<DynamicColumn> getColumns(List<Deposito> depositos) {
        List<DynamicColumn> columns = new ArrayList<>();
        DynamicColumn dc;
        
        dc = new DynamicColumn("Producto", null, null, null, null);
        columns.add(dc);
        for (Deposito deposito : depositos) {
            DynamicColumn dcsuc;
            
            // Two deposits with the same name give two columns with the same name, and in each row
            // map the later value replaces the earlier one.
            dcsuc = new DynamicColumn(deposito.getNombre(), "  "+deposito.getNombre()+" ("+deposito.getCodigo()+")  ", null, Integer.class, "#,##0");
            columns.add(dcsuc);
        }
        return columns;
    }
    
    /**
     * Builds one HashMap per product, keyed by each column's getName(); the first column gets the
     * product name padded with spaces, every other column a stock value.
     */
    private List<HashMap<String, Object>> crearRowsGrillaDinamica(List<Producto> productos, List<Deposito> depositos, List<DynamicColumn> columns,Map<Long,Map<Short,BigDecimal>> consultaDepositoStockRes) {
        List<HashMap<String, Object>> dinamicRows = new ArrayList<HashMap<String, Object>>();
        for (Producto producto : productos) {
            HashMap<String, Object> objects = new HashMap<String, Object>();
            int index=0;
                        
            for (DynamicColumn columna : columns) {
                if (index==0){
                    objects.put(columna.getName(), producto.getNombre()+"   ");
                    
                }else{
                    try{
                        Map<Short, BigDecimal> depositoStock = consultaDepositoStockRes.get(producto.getId());
                        // Column i takes the (i-1)th value of the product's inner map in that
                        // map's iteration order, and the Short keys are not consulted; intValue
                        // truncates, so values 12.7 and 3 fill the first two deposit columns with
                        // 12 and 3.
                        Integer stock = new ArrayList<BigDecimal>(depositoStock.values()).get(index-1).intValue();
                        objects.put(columna.getName(), stock);
                    }catch (Exception e) {
                        // A product missing from the map, or fewer values than deposit columns,
                        // throws above and the cell shows 0; with the two values above, a third
                        // deposit column gets 0.
                        objects.put(columna.getName(), 0);
                        e.printStackTrace();
                    }
                }
                index++;
            }
            dinamicRows.add(objects);
        }
        return dinamicRows;
    }
    
    public void show() {
        setBlockOnOpen(true);
        // create() runs createDialogArea, so grid exists only from this point and resizeAllColumns
        // must come after it.
        create();
        getShell().setMaximized(true);
        getShell().setText("Consulta Depósitos de Stock");
        grid.resizeAllColumns();
        open();
    }
    
    @Override
    protected Button createButton(Composite parent, int id, String label,
            boolean defaultButton) {
        // Returning null means no OK or Cancel buttons are created, leaving ESC on the grid as the
        // keyboard close path set up here.
        return null;
    }
    
    @Override
    protected Point getInitialSize() {
        // Size and location copy the parent shell, though show() then maximizes the shell anyway.
        return new Point(parentShell.getBounds().width, parentShell.getBounds().height);
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        return parentShell.getLocation();
    }   

}
