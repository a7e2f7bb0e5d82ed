/*
 * Warns that an order differs from a selected load source and lists the differences in one grid,
 * under a message whose ending depends on puedeContinuar. The message is built once in
 * createDialogAreaControls, which show() triggers through create(). setPuedeContinuar must
 * therefore be called before show() to take effect. show() opens the dialog blocking and returns
 * OK or CANCEL; cancel sets CANCEL and closes.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DiferenciasPedidoFDDialog extends AbstractOkCancelOnlyFTPosDialog{

	protected GridAnnotatedBuilder<DiferenciasPedidoFDGridRow> searchGrid;
	
	List<DiferenciasPedidoFDGridRow> rows = new ArrayList<DiferenciasPedidoFDGridRow>();
	private final String title;
	private final String origenCarga;
	/**
	 * Defaults to true, which ends the message with "¿Desea continuar?"; false ends it with
	 * "¡Imposible Continuar!". Here it changes only the message text, not the buttons.
	 */
	private boolean puedeContinuar = true;
	
	public DiferenciasPedidoFDDialog(Shell parentShell, List<DiferenciasPedidoFDGridRow> rows, String title, String origenCarga) {
		super(parentShell);
		
		this.rows = rows;
		
		setForceMaximizedWindow(true);
		setBlockOnOpen(false);
		
		setShellStyle(SWT.DIALOG_TRIM);
		
		this.title = title;
		this.origenCarga = origenCarga;
	}
	
	@Override
	protected void createDialogAreaControls(Composite parent) {
		
		getShell().setText("Diferencias entre el pedido y " + title);
		parent.setLayout(new GridLayout(2,false));
		
		String textLabel = "Existen diferencias entre el pedido y " + origenCarga + " seleccionado ";
		textLabel += puedeContinuar ? "¿Desea continuar?" : "¡Imposible Continuar!";  
		
		FTPosLabel lblMsj = new FTPosLabel(parent, textLabel);
		lblMsj.setFont(ApplicationConfigurations.FONT_LARGE_I);
		// The cast requires FTPosLabel to use a GridLayout; the margins set space around the
		// message.
		GridLayout gridLayout = (GridLayout) lblMsj.getLayout();
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 20;
		gridLayout.marginLeft = 10;
		
		try {
			searchGrid = new GridAnnotatedBuilder<DiferenciasPedidoFDGridRow>(parent, DiferenciasPedidoFDGridRow.class);
			searchGrid.build();
			searchGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			parent.setLayout(new GridLayout(2,false));
			
			searchGrid.refresh();
			
		} catch (InvalidGridException e) {
			throw new RuntimeException(e);
		}
		
		// The rows are shown as passed, with no copy and no sorting.
		searchGrid.setGridRows(rows);
		searchGrid.refresh();
		
		parent.layout();
	}
	
	/** The grid takes the keys, so F10 and ESC reach the buttons (the message above it, first, listens to none). */
	@Override
	protected Control getFirstControlToFocus() {
		return searchGrid;
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		setReturnCode(CANCEL);
		close();
	}
	
	public int show(){
		// Makes open() wait until the dialog closes, so the caller receives OK or CANCEL.
		this.setBlockOnOpen(true);
		
		this.create();
		return this.open();
	}

	/**
	 * Takes effect only if called before show(), because the message is fixed when the controls
	 * are created.
	 */
	public void setPuedeContinuar(boolean puedeContinuar) {
		this.puedeContinuar = puedeContinuar;
	}

}
