/*
 * Shows the differences of an order in two stacked grids, a summary above and a detail below, each
 * spanning both layout columns. The constructor sorts a copy of the detail rows by product name;
 * the summary rows are shown in the order given. The dialog is non-blocking by default. show()
 * switches to blocking, creates the controls and returns the dialog's return code.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoGridRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DiferenciasPedidoDialog extends AbstractOkCancelOnlyFTPosDialog{

	protected GridAnnotatedBuilder<DiferenciasPedidoGridRow> searchGridResumen;
	protected GridAnnotatedBuilder<DiferenciasPedidoGridRow> searchGridDetalle;
	
	List<DiferenciasPedidoGridRow> rowsResumen = new ArrayList<DiferenciasPedidoGridRow>();
	List<DiferenciasPedidoGridRow> rowsDetalle = new ArrayList<DiferenciasPedidoGridRow>();
	public DiferenciasPedidoDialog(Shell parentShell, List<DiferenciasPedidoGridRow> rowsResumen, List<DiferenciasPedidoGridRow> rowsDetalle, String descripcionElementos) {
		super(parentShell);
		
		this.rowsResumen = rowsResumen;
		
		// Sorting a copy leaves the caller's detail list in its original order.
		this.rowsDetalle = new ArrayList<DiferenciasPedidoGridRow>(rowsDetalle);
		Collections.sort(this.rowsDetalle, new Comparator<DiferenciasPedidoGridRow>() {
			
			@Override
			public int compare(DiferenciasPedidoGridRow r1, DiferenciasPedidoGridRow r2) {
				
				// Every detail row needs a product with a non-null name, or the sort throws a
				// NullPointerException.
				return r1.getProducto().getNombre().compareTo(r2.getProducto().getNombre());
				
			}
		});
		
		setForceMaximizedWindow(true);
		setBlockOnOpen(false);
		
		setShellStyle(SWT.DIALOG_TRIM);
		setWindowTitle(descripcionElementos);
	}
	
	@Override
	protected void createDialogAreaControls(Composite parent) {
		
		parent.setLayout(new GridLayout(2,false));
		
		// A grid that cannot be built from the annotated row class is rethrown unchecked, which
		// aborts creation of the dialog area.
		try {
			searchGridResumen = new GridAnnotatedBuilder<DiferenciasPedidoGridRow>(parent, DiferenciasPedidoGridRow.class);
			searchGridResumen.build();
			searchGridResumen.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			parent.setLayout(new GridLayout(2,false));
			
			searchGridResumen.refresh();
			
			searchGridDetalle = new GridAnnotatedBuilder<DiferenciasPedidoGridRow>(parent, DiferenciasPedidoGridRow.class);
			searchGridDetalle.build();
			searchGridDetalle.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			parent.setLayout(new GridLayout(2,false));
			
			searchGridDetalle.refresh();
			
		} catch (InvalidGridException e) {
			throw new RuntimeException(e);
		}
		
		// Rows are set only after both grids exist; refresh then redraws each grid with its rows.
		searchGridResumen.setGridRows(rowsResumen);
		searchGridResumen.refresh();

		searchGridDetalle.setGridRows(rowsDetalle);
		searchGridDetalle.refresh();
		
		parent.layout();
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite buttonBar) {
		super.createButtonsForButtonBar(buttonBar);
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		// Cancel sets CANCEL explicitly before closing, so show() returns it.
		setReturnCode(CANCEL);
		close();
	}
	
	public int show(){
		
		// Overrides the non-blocking setting from the constructor, so open() waits until the
		// dialog closes and then returns OK or CANCEL.
		this.setBlockOnOpen(true);
		
		this.create();
		return this.open();
	}

}
