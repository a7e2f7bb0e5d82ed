/*
 * Shows a grid of device assignments inside a group box and lets the user set or clear the device
 * in each selected cell. Results leave the view only as named events (REFRESH, SAVE, CANCEL) sent
 * to registered listeners. create lays out an empty group and fires REFRESH. setRows builds the
 * grid on its first call and only reloads rows after that. Editar or Space opens a device search
 * and writes the chosen device into the selected cells, Backspace or Delete writes null, and both
 * record the change through the grid helper's setDirty.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.dispositivo.DispositivoSearchDialog;
import com.brinovik.ftpos.commons.search.dispositivo.DispositivoSearchGridRow;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.grid.GridDynamicBuilder;
import com.brinovik.ftpos.plugin.spool.controls.ControlChange;
import com.brinovik.ftpos.plugin.spool.listener.AsignacionActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.AsignacionActionListener;
import com.brinovik.ftpos.plugin.spool.models.AsignacionModel;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AsignacionView extends ControlledView<AsignacionView> implements SelectionListener {

	private final Logger logger  = Logger.getLogger(this.getClass());

	public static final String ID = "com.brinovik.ftpos.plugin.spool.views.asignacionview";

	public static final String REFRESH = "refresh";
	public static final String SAVE = "save";
	public static final String CANCEL = "cancel";

	/**
	 * Id of the Editar button: buttonPressed handles it here and passes every other id to the
	 * superclass.
	 */
	private static final int BUTTON_ID_EDIT = 100;
	
	/**
	 * fireEvent notifies these in the order they were added, so a listener added after create
	 * misses the REFRESH fired there.
	 */
	private final List<AsignacionActionListener<AsignacionRow>> listeners = new ArrayList<AsignacionActionListener<AsignacionRow>>();

	private Group asignacionGroup;
	private AsignacionGridHelper gridAsignacion;
	
	/**
	 * Stays null until the first setRows; eliminarDispositivos, editarDispositivo and the Editar
	 * branch of buttonPressed use it without a check, so they need setRows to have run.
	 */
	private GridDynamicBuilder grid;
	/**
	 * Passed to every DispositivoSearchDialog, so it must be set before any edit opens a search.
	 */
	private IDispositivoManager dispositivoManager;

	@Override
	public void create(Composite parent) {
		try {
			parent.setLayout(new GridLayout(1, false));
			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout(new GridLayout(1, true));
			body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			asignacionGroup = new Group(body, SWT.NONE);
			asignacionGroup.setText("Asignación");
			asignacionGroup.setLayout(new GridLayout(1, false));
			asignacionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1, 1));
			// Fired only after asignacionGroup exists, so a listener that answers with setRows has
			// a parent for the grid; any exception here is logged and not rethrown.
			fireEvent(REFRESH);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createFTPosButton(parent, BUTTON_ID_EDIT, "EDITAR", "ESP");
		createFTPosButton(parent, IDialogConstants.OK_ID, "CONFIRMAR", "F10");
		createFTPosButton(parent, IDialogConstants.CANCEL_ID, "DESHACER", "cZ");
	}

	public void setRows(AsignacionModel asignacionModel) {
		if (grid == null) {
			gridAsignacion = new AsignacionGridHelper();
			grid = gridAsignacion.crearGrilla(asignacionGroup, asignacionModel.getRows());
			// On a property change the event source is the row map: a search dialog opens and the
			// chosen device is stored under the changed property name. This path does not call
			// setDirty and does not refresh the grid.
			grid.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent event) {
					String propertyName = event.getPropertyName();
					HashMap<String,Object> row = (HashMap<String, Object>) event.getSource();
					DispositivoSearchDialog dialog = new DispositivoSearchDialog(AsignacionView.this.getViewSite().getShell(), dispositivoManager);
					DispositivoSearchGridRow rowDisp = dialog.show();
					if(rowDisp != null && rowDisp.getDispositivo() != null){
						row.put(propertyName, rowDisp.getDispositivo());
					}
				}
				
			});
			grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			grid.build();
			grid.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Space, Editar's key, presses Editar: it assigns a device to the selected
					// cells. Backspace or Delete clears them.
					if (e.character == ' ') {
						logger.trace("Presionó ESPACIO en grilla de asignación");
						buttonPressed(BUTTON_ID_EDIT);
					}
					if (e.character == SWT.BS || e.character == SWT.DEL) {
						logger.trace("Presionó SUPR/RETROCESO en grilla de asignación");
						eliminarDispositivos();
					}
				}
			});
			
		}
		// The rows come from the helper, which got the model's rows on the first call; later calls
		// do not read asignacionModel.
		grid.setGridRows(gridAsignacion.crearRowsGrillaDinamica());
		grid.refresh();
		// Focus goes to the grid so that Space and Backspace/Delete reach the key listener above.
		grid.forceFocus();
	}
	
	protected void eliminarDispositivos() {
		Collection<ILayerCell> cellsSelected = grid.getCellsSelected();
		// the first column is not editable; abort if any of its cells is selected
		for(ILayerCell c: cellsSelected){
			if(c.getColumnPosition() == 0){
				return;
			} 
		}
		// Any column-0 cell in the selection aborts the whole clear, even if other columns are
		// selected too.
		if(cellsSelected != null && cellsSelected.size() >0){
			for(ILayerCell c: cellsSelected){
				// The column position gives the property name and the row position gives the row
				// map; e.g. clearing cells in columns 2 and 3 of one row sets both properties to
				// null and calls setDirty twice with that row's puestoVenta.
				String selectedProperty = grid.getPropertyNameByIndex(c.getColumnPosition());
				HashMap<String, Object> rowSel = (HashMap<String, Object>) grid.getRow(c.getRowPosition());
				rowSel.put(selectedProperty, null);
				gridAsignacion.setDirty(null, (PuestoVentaThin)rowSel.get("puestoVenta"), selectedProperty);
			}
			grid.refresh();
		}
	}

	protected void editarDispositivo() {
		Collection<ILayerCell> cellsSelected = grid.getCellsSelected();
		// the first column is not editable; abort if any of its cells is selected
		for(ILayerCell c: cellsSelected){
			if(c.getColumnPosition() == 0){
				return;
			} 
		}
		// The dialog opens once and its single device goes to every selected cell; if it is
		// cancelled or returns no device, nothing changes.
		DispositivoSearchDialog dialog = new DispositivoSearchDialog(getViewSite().getShell(), dispositivoManager);
		DispositivoSearchGridRow rowDisp = dialog.show();
		if(rowDisp != null && rowDisp.getDispositivo() != null){
			if(grid.getCellsSelected() != null && grid.getCellsSelected().size() >0){
				for(ILayerCell c: cellsSelected){
					String selectedProperty = grid.getPropertyNameByIndex(c.getColumnPosition());
					HashMap<String,Object> rowSel = (HashMap<String, Object>) grid.getRow(c.getRowPosition());
					rowSel.put(selectedProperty, rowDisp.getDispositivo());
					gridAsignacion.setDirty(rowDisp.getDispositivo(), (PuestoVentaThin)rowSel.get("puestoVenta"), selectedProperty);
				}
				grid.refresh();
			}
		}
		
	}
	/**
	 * The grid takes the keyboard when the view is activated, so that Space (Editar) reaches its key listener.
	 */
	@Override
	public void setFocus() {
		if (grid == null) {
			super.setFocus();
		} else {
			grid.forceFocus();
		}
	}

	public void dispose(){
		super.dispose();
		gridAsignacion = null;
	}
	public void fireEvent(String buttonName){
		// The event carries only the button name; its payload is null.
		final AsignacionActionEvent<AsignacionRow> event = new AsignacionActionEvent<AsignacionRow>(buttonName, null);
        for(final AsignacionActionListener<AsignacionRow> l: listeners){

        	l.actionExecute(event);

        }
    }
	public void onConfirm() {
		logger.trace("Presionó CONFIRMAR en asignación de dispositivos");
		// When ControlChange finds no change for this view's id, CANCEL is fired without asking;
		// otherwise SAVE is fired only after a yes answer.
		if(!new ControlChange().isControlChange(getId())){
			fireEvent(CANCEL);
			return;
		}
		if(OptionDialog.openQuestion("Confirmación", "¿Desea guardar los cambios?")){
			fireEvent(SAVE);
		}
	}
	
	public void onCancel() {
		
		logger.trace("Presionó DESHACER en asignación de dispositivos");
		if(OptionDialog.openQuestion("Confirmación", "¿Desea deshacer los cambios?")){
			fireEvent(CANCEL);
		}
	}

	@Override
	protected void okPressed() {
		onConfirm();
	}

	@Override
	protected void cancelPressed() {
		onCancel();
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == BUTTON_ID_EDIT) {
			logger.trace("Presionó EDITAR en asignación de dispositivos");
			// Editar does nothing unless the grid has a selected row.
			if(grid.getSelectedRow() != null){
				editarDispositivo();
			}
		}else{
			super.buttonPressed(buttonId);
		}
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	public void addAsignacionActionListener(AsignacionActionListener<AsignacionRow> listener) {
		listeners.add(listener);
	}

	public void removeAsignacionActionListener(AsignacionActionListener<AsignacionRow> listener) {
		listeners.remove(listener);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
		//NOOP
	}

	public IDispositivoManager getDispositivoManager() {
		return dispositivoManager;
	}

	public void setDispositivoManager(IDispositivoManager dispositivoManager) {
		this.dispositivoManager = dispositivoManager;
	}
	public GridDynamicBuilder<HashMap<String,Object>>getGrid() {
		return grid;
	}
}
