/*
 * Shows a customer's purchase history as a read-only grid in a dialog with no buttons, placed over
 * the parent shell and given its size. Each history record becomes one HistoricoClienteGridRow.
 * Pressing ESC in the grid closes the dialog.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftweb.app.webservices.HistoricoCompraCliente;

import java.util.ArrayList;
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

public class HistoricoClienteDialog extends Dialog {
	private final Logger logger = Logger.getLogger(HistoricoClienteDialog.class);
	private final List<HistoricoCompraCliente> historicoComprasCliente;

	private GridAnnotatedBuilder<HistoricoClienteGridRow> grid;

	protected Shell parentShell;
    
    public HistoricoClienteDialog(Shell parentShell,List<HistoricoCompraCliente> historicoCompraCliente) {
    	super(parentShell);
    	this.parentShell = parentShell;
    	this.historicoComprasCliente = historicoCompraCliente;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Reuses the container the base Dialog creates and gives it a single-column layout, so the
        // grid fills it.
        Composite container = (Composite) super.createDialogArea( parent );
        container.setLayout( new GridLayout(1, false) );
        
    	try {
    		grid = new GridAnnotatedBuilder<HistoricoClienteGridRow>(container, HistoricoClienteGridRow.class);
			grid.build();
			grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));  
			// The dialog has no buttons, so this key listener is the only way out besides the
			// window controls.
			grid.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.ESC) {
						logger.trace("Se presionó ESC para cerrar el histórico del cliente.");
						close();
					}
				}
			});
		} catch (InvalidGridException e) {
			logger.error(e.getMessage(), e);
		}

    	// Builds one row per history entry, keeping the order of the list the caller passed in.
    	List<HistoricoClienteGridRow> rows = new ArrayList<HistoricoClienteGridRow>();
		for (HistoricoCompraCliente historicoCliente : this.historicoComprasCliente) {
			rows.add(new HistoricoClienteGridRow(historicoCliente));
		}

		// Poner valores para la grilla
		grid.setGridRows(rows);

        return container;
     }
    
    /**
     * The shell exists only after create(), so maximizing has to happen between create() and
     * open().
     */
    public void show() {
    	this.setBlockOnOpen(true);
    	this.create();
    	this.getShell().setMaximized(true);
    	this.open();
    }

    /**
     * Returning null means none of the button bar's standard OK or Cancel buttons are created.
     */
    @Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return null;
	}
	
	/**
	 * Uses the parent shell's width and height, so the dialog opens covering the parent.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(this.parentShell.getBounds().width, this.parentShell.getBounds().height);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		return this.parentShell.getLocation();
	}
    
	
}
