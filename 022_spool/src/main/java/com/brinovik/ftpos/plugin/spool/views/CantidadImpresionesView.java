/*
 * Shows a grid of print-count rows built from the NodoPorImpresionGridRow class and turns each
 * footer button into an action passed to handleAction. The view holds no rule logic of its own:
 * cell-selection and confirm-key listeners attach straight to the grid. The setters change the
 * selected row's NodoPorImpresion in place and redraw. execute opens the view only while
 * PerspectiveSpool.SHOW_CANTIDAD_IMPRESION_VIEW is true. The pop-up and import callbacks are empty
 * here.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.plugin.spool.PerspectiveSpool;
import com.brinovik.ftpos.plugin.spool.actions.ActionSpool;
import com.brinovik.ftpos.plugin.spool.actions.IActionSpoolListener;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CantidadImpresionesView extends ControlledView<CantidadImpresionesView> implements IActionSpoolListener {

	public static final String ID = "com.brinovik.ftpos.plugin.spool.views.cantidadimpresionesview";
	
	private static final int BUTTON_ID_EDIT = 100;
	private static final int BUTTON_ID_IMPORT = 101;

	private Group impresionesGroup;

	private GridAnnotatedBuilder<NodoPorImpresionGridRow> impresionesGrid;
	
	@Override
	public Object execute(ExecutionEvent event)  throws ExecutionException{
		// With the flag false, execute returns null without calling super, so the view is not
		// opened.
		if(!PerspectiveSpool.SHOW_CANTIDAD_IMPRESION_VIEW){
			return null;
		}else{
			return super.execute(event);
		}
	}
	@Override
	public void create(Composite parent) {
		try {
			parent.setLayout(new GridLayout(1, false));
			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout(new GridLayout(1, true));
			body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			impresionesGroup = new Group(body, SWT.NONE);
			impresionesGroup.setText("Cantidad de Impresiones");
			impresionesGroup.setLayout(new GridLayout(1, false));
			impresionesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1, 1));
			// The grid needs impresionesGroup as its parent, so it is created after the group and
			// built before any rows are set.
			impresionesGrid = new GridAnnotatedBuilder<NodoPorImpresionGridRow>(impresionesGroup, NodoPorImpresionGridRow.class);
			impresionesGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			impresionesGrid.build();
		} catch (Exception e) {
			// Failures are logged, not thrown; if one occurs before the grid is created,
			// impresionesGrid stays null and later calls fail.
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createFTPosButton(parent, BUTTON_ID_IMPORT, "IMPORTAR","cas0");
		createFTPosButton(parent, BUTTON_ID_EDIT, "EDITAR", "\u21b5");
		createFTPosButton(parent, IDialogConstants.OK_ID, "CONFIRMAR", "F10");
		createFTPosButton(parent, IDialogConstants.CANCEL_ID, "DESHACER", "cZ");
	}

	@Override
	protected void okPressed() {
		handleAction(Action.CONFIRM);
	}

	@Override
	protected void cancelPressed() {
		//deshacer cambios
		handleAction(Action.CANCEL);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// EDITAR maps to POP_UP and IMPORTAR to IMPORT_OLD_CONFIG; OK and CANCEL go through
		// okPressed and cancelPressed to CONFIRM and CANCEL, and any other id goes to the
		// superclass.
		if (buttonId == BUTTON_ID_EDIT) {
			handleAction(ActionSpool.POP_UP);
		} else if(buttonId == BUTTON_ID_IMPORT){
			handleAction(ActionSpool.IMPORT_OLD_CONFIG);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
		//NOOP
	}

	@Override
	public void onPopUp() {
		//NOOP
	}

	public void setRows(List<NodoPorImpresionGridRow> rows){
		impresionesGrid.setGridRows(rows);
	}
	
	public void addGridCellSelectionEventListener(GridCellSelectionEventListener<NodoPorImpresionGridRow> listener){
		impresionesGrid.addGridCellSelectionEventListener(listener);
	}
	public void addConfirmRowSelectionKeyEventListener(ConfirmRowSelectionKeyEventListener<NodoPorImpresionGridRow> listener){
		impresionesGrid.addConfirmRowSelectionKeyEventListener(listener);
	}

	/**
	 * Needs a selected row: with none, getSelectedRow's result is dereferenced and the call fails;
	 * refresh redraws so the edited value shows at once.
	 */
	public void setTipoImpresion(TipoImpresion tipoImpresion){
		impresionesGrid.getSelectedRow().getNodoPorImpresion().setTipoImpresion(tipoImpresion);
		impresionesGrid.refresh();
	}
	public void setPuesto(PuestoVenta puestoVenta){
		impresionesGrid.getSelectedRow().getNodoPorImpresion().setPuestoVenta(puestoVenta);
		impresionesGrid.refresh();
	}
	public void setCondicion(Condicion condicion){
		impresionesGrid.getSelectedRow().getNodoPorImpresion().setCondicion(condicion);
		impresionesGrid.refresh();
	}
	/**
	 * Like the setters above, this needs a selected row.
	 */
	public boolean isSelectedRowEditable() {
		return impresionesGrid.getSelectedRow().isEditable();
	}
	public NodoPorImpresionGridRow getSelectedRow() {
		return impresionesGrid.getSelectedRow();
	}
	public List<NodoPorImpresionGridRow> getRows() {
		return impresionesGrid.getGridRows();
	}
	@Override
	public void onImportOldConfig() {
		// NOOP
	}
	/**
	 * Selects the cell of the given row in the column bound to propertyName.
	 */
	public void selectCell(NodoPorImpresionGridRow row, String propertyName) {
		impresionesGrid.selectCell(row, propertyName);
	}

	/**
	 * Returns the grid's own result for the removal.
	 */
	public boolean removeRow(NodoPorImpresionGridRow row ) {
		return impresionesGrid.removeRow(row);
	}
	
}
