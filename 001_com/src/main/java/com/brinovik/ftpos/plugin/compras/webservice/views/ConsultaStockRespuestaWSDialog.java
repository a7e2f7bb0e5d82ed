/*
 * Shows stock-query results from the supplier web service in a maximized, read-only grid.
 */
package com.brinovik.ftpos.plugin.compras.webservice.views;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ConsultaStockRespuestaWSDialog extends AbstractOkCancelOnlyFTPosDialog {

	protected GridAnnotatedBuilder<ConsultaStockRespuestaWSGridRow> searchGrid;
	List<ConsultaStockRespuestaWSGridRow> rows = new ArrayList<ConsultaStockRespuestaWSGridRow>();

	public ConsultaStockRespuestaWSDialog(Shell parentShell, List<ConsultaStockRespuestaWSGridRow> rows) {
		super(parentShell);
		this.rows = rows;
		// Built non-blocking; show() switches to blocking before opening.
		this.setForceMaximizedWindow(true);
		setBlockOnOpen(false);
		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
	}

	@Override
	protected void createDialogAreaControls(Composite parent) {
		getShell().setText("Respuesta Web Service Consulta Stock en Proveedor");
		parent.setLayout(new GridLayout(2, false));

		// The grid's columns come from the annotations on the row class. A grid-definition error
		// is rethrown unchecked, which aborts building the dialog.
		try {
			searchGrid = new GridAnnotatedBuilder<ConsultaStockRespuestaWSGridRow>(parent,
					ConsultaStockRespuestaWSGridRow.class);
			searchGrid.build();
			searchGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			parent.setLayout(new GridLayout(2, false));
			searchGrid.refresh();
		} catch (InvalidGridException e) {
			throw new RuntimeException(e);
		}

		// The rows are loaded only after the grid is built, then refreshed so they appear.
		searchGrid.setGridRows(rows);
		searchGrid.refresh();

		parent.layout();
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		setReturnCode(Window.CANCEL);
		close();
	}

	/**
	 * Builds the shell and then opens it. Because blocking is on, the call waits until the dialog
	 * closes and returns its return code.
	 */
	public int show() {
		setBlockOnOpen(true);

		this.create();

		return this.open();
	}
}
