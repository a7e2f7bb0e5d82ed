/*
 * A controlled view whose create method lays out a body holding an "Asignación" group. Confirm and
 * cancel each open a yes/no question. widgetSelected opens a device search dialog and vetoes the
 * selection event when no device comes back. setDispositivoManager must be called before
 * widgetSelected, because the search dialog is built with that manager.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.commons.search.dispositivo.DispositivoSearchDialog;
import com.brinovik.ftpos.commons.search.dispositivo.DispositivoSearchGridRow;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class InterconsultaStockGridBuilder extends ControlledView<InterconsultaStockGridBuilder> implements
SelectionListener{

	/**
	 * getId returns this value, and setId ignores any other id, so the view always reports this
	 * id.
	 */
	public final static String ID = "com.brinovik.ftpos.plugin.spool.views.asignacionview";
	public final static String REFRESH = "refresh";
	public final static String SAVE = "save";	
	public final static String CANCEL = "cancel";

	private Group asignacionGroup;

	private IDispositivoManager dispositivoManager;


	@Override
	public void create(Composite parent) {
		// Any failure while building the layout is logged with the inherited logger instead of
		// being thrown to the caller.
		try {
			parent.setLayout(new GridLayout(1,false));

			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout(new GridLayout(1,true));
			body.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

			asignacionGroup = new Group(body, SWT.NONE);
			asignacionGroup.setText("Asignación");
			asignacionGroup.setLayout(new GridLayout(1,false));
			asignacionGroup.setLayoutData(new GridData(
					SWT.FILL, SWT.FILL, true, true, 1, 1));

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void onConfirm() {
		OptionDialog.openQuestion("Confirmación",
				"¿Desea guardar los cambios?");		
	}

	@Override
	public void onCancel() {
		OptionDialog.openQuestion("Confirmación",
				"¿Desea deshacer los cambios?");	
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Blocks on the search dialog, using the view site's shell as parent.
		final DispositivoSearchDialog dialog = new DispositivoSearchDialog(getViewSite().getShell(), dispositivoManager);
		DispositivoSearchGridRow row = dialog.show();
		// Setting doit to false vetoes the selection event when the user closes the search without
		// a row or the row carries no device.
		if (row == null || row.getDispositivo() == null) {
			e.doit = false;
		}
	}

	public IDispositivoManager getDispositivoManager() {
		return dispositivoManager;
	}

	public void setDispositivoManager(IDispositivoManager dispositivoManager) {
		this.dispositivoManager = dispositivoManager;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
	}

}
