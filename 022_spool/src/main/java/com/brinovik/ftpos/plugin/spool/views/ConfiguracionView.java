/*
 * View that shows the device-by-value-type template assignment grid and lets the user edit or
 * clear templates in the selected cells. create lays out a group and fires REFRESH to the
 * registered AsignacionActionListeners. setRows builds the grid through ConfiguracionGridHelper on
 * its first call and only refreshes its cells afterwards. An edit goes both into the grid's row
 * map and, through the helper's setDirty, into the matching ConfiguracionRow, which marks it
 * dirty. The confirm and undo buttons turn into SAVE or CANCEL events for the same listeners, each
 * carrying a null payload.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchDialog;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchGridRow;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridDynamicBuilder;
import com.brinovik.ftpos.plugin.spool.controls.ControlChange;
import com.brinovik.ftpos.plugin.spool.listener.AsignacionActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.AsignacionActionListener;
import com.brinovik.ftpos.plugin.spool.models.ConfiguracionModel;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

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

public class ConfiguracionView extends ControlledView<ConfiguracionView> implements SelectionListener {

	public final static String ID = "com.brinovik.ftpos.plugin.spool.views.configuracionview";

	public static final String REFRESH = "refresh";
	public static final String SAVE = "save";
	public static final String CANCEL = "cancel";
	/**
	 * Custom button id for EDITAR, handled in buttonPressed. The other two buttons use the
	 * standard JFace OK and Cancel ids.
	 */
	private static final int BUTTON_ID_EDIT = 100;

	private Group configuracionGroup;
	private ConfiguracionGridHelper gridConfiguracion;
	private GridDynamicBuilder grid;
	private IBasicManager<Plantilla> plantillaManager;
	private final List<AsignacionActionListener> listeners = new ArrayList<AsignacionActionListener>();
	private INodoManager nodoManager;

	public ConfiguracionView() {

	}

	public void create(Composite parent) {
		try {

			parent.setLayout(new GridLayout(1, false));

			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout(new GridLayout(1, true));
			body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			configuracionGroup = new Group(body, SWT.NONE);
			configuracionGroup.setText("Asignación");
			configuracionGroup.setLayout(new GridLayout(1, false));
			configuracionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

			// Only listeners registered before create is called receive this first REFRESH.
			fireEvent(REFRESH);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	protected boolean hasFooter() {
		return true;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createFTPosButton(parent, BUTTON_ID_EDIT, "EDITAR", "ESP");
		createFTPosButton(parent, IDialogConstants.OK_ID, "CONFIRMAR", "F10");
		createFTPosButton(parent, IDialogConstants.CANCEL_ID, "DESHACER", "cZ");
	}

	/**
	 * Must run after create, since the grid is placed in configuracionGroup. On the first call the
	 * helper and grid are built from the model's rows. On later calls the model is not read, and
	 * the cell maps are rebuilt from the rows and columns set on the first call.
	 */
	public void setRows(ConfiguracionModel configuracionModel) {
		if (grid == null) {

			gridConfiguracion = new ConfiguracionGridHelper();
			grid = gridConfiguracion.crearGrilla(configuracionGroup, configuracionModel.getRows());
			grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			grid.build();

			// Keys act on the current cell selection: space edits, and backspace (8) or delete
			// (127) clears.
			grid.addKeyListener(new KeyAdapter() {

				public void keyPressed(KeyEvent e) {
					if (e.character == 32) { // space
						logger.trace("Se presionó Espacio para editar plantilla en la grilla de configuración");
						editarPlantilla();
					}
					if (e.character == 8 || e.character == 127) {
						logger.trace("Se presionó Eliminar para borrar plantilla en la grilla de configuración");
						eliminarPlantilla();
					}
				}
			});
		}
		grid.setGridRows(gridConfiguracion.crearRowsGrillaDinamica());
		grid.refresh();

	}

	/**
	 * If any selected cell is in column 0, the device column, nothing is cleared. Otherwise each
	 * cell's template is set to null both in its row map and in the matching ConfiguracionRow,
	 * which is then marked dirty. The grid is refreshed once at the end.
	 */
	protected void eliminarPlantilla() {
		Collection<ILayerCell> cellsSelected = grid.getCellsSelected();
		for (ILayerCell c : cellsSelected) {
			if (c.getColumnPosition() == 0) {
				// no se puede modificar una plantilla por el dispositivo
				return;
			}
		}
		if (cellsSelected != null && cellsSelected.size() > 0) {
			for (ILayerCell c : cellsSelected) {
				String selectedProperty = grid.getPropertyNameByIndex(c.getColumnPosition());

				TipoValor tipoValor = gridConfiguracion.obtenerTipoValor(selectedProperty);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> rowSel = (HashMap<String, Object>) grid.getRow(c.getRowPosition());

				// Each row map holds its device under the "dispositivos" key, as filled by
				// crearRowsGrillaDinamica.
				Dispositivo dispositivo = (Dispositivo) rowSel.get("dispositivos");

				rowSel.put(selectedProperty, null);
				gridConfiguracion.setDirty(dispositivo, tipoValor, null);
			}
			grid.refresh();
		}
	}

	/**
	 * Uses the same device-column guard as eliminarPlantilla. The dialog is given the value types
	 * and device types of all selected cells. If it returns a template, that template is written
	 * to every selected cell whose column maps to a value type, and the grid is refreshed after
	 * each one. A null result, or a result without a template, changes nothing.
	 */
	protected void editarPlantilla() {

		Collection<ILayerCell> cellsSelected = grid.getCellsSelected();
		for (ILayerCell c : cellsSelected) {
			if (c.getColumnPosition() == 0) {
				// no se puede modificar una plantilla por el dispositivo
				return;
			}
		}

		List<TipoValorBase> tiposValor = new ArrayList<TipoValorBase>();
		List<TipoDispositivo> tiposDispositivos = new ArrayList<TipoDispositivo>();
		if (cellsSelected != null && cellsSelected.size() > 0) {

			getSelectedTipoValorTipoDispositivo(tiposValor, tiposDispositivos);
			PlantillaSearchDialog dialog = new PlantillaSearchDialog(getViewSite().getShell(), plantillaManager,
					tiposDispositivos, tiposValor, nodoManager);
			PlantillaSearchGridRow rowPlantilla = dialog.show();

			if (rowPlantilla != null && rowPlantilla.getPlantilla() != null) {

				for (ILayerCell c : cellsSelected) {
					String selectedProperty = grid.getPropertyNameByIndex(c.getColumnPosition());
					TipoValor tipoValor = gridConfiguracion.obtenerTipoValor(selectedProperty);

					if (tipoValor != null) {

						@SuppressWarnings("unchecked")
						HashMap<String, Object> rowSel = (HashMap<String, Object>) grid.getRow(c.getRowPosition());
						Dispositivo dispositivo = (Dispositivo) rowSel.get("dispositivos");

						rowSel.put(selectedProperty, rowPlantilla.getPlantilla());
						gridConfiguracion.setDirty(dispositivo, tipoValor, rowPlantilla.getPlantilla());

						grid.refresh();
					}
				}
			}
		}
	}

	/**
	 * Fills the two lists in place with one entry per selected cell, so duplicates appear when
	 * cells share a type. Row position indexes the helper's device list and column position minus
	 * one indexes its value-type list, matching the layout built by crearRowsGrillaDinamica. The
	 * caller's guard keeps column 0 out.
	 */
	private void getSelectedTipoValorTipoDispositivo(List<TipoValorBase> tiposValor,
			List<TipoDispositivo> tiposDispositivos) {
		Collection<ILayerCell> cellsSelected = grid.getCellsSelected();
		for (ILayerCell c : cellsSelected) {
			Dispositivo dispositivo = gridConfiguracion.getDispositivos().get(c.getRowPosition());
			TipoValorBase tipoValor = gridConfiguracion.getTiposValor().get(c.getColumnPosition() - 1);
			tiposValor.add(tipoValor);
			tiposDispositivos.add(dispositivo.getTipoDispositivo());
		}
	}

	/**
	 * When setRows never ran, the helper is null. The resulting exception is ignored and the field
	 * is reset in any case.
	 */
	@Override
	public void dispose() {
		super.dispose();
		try {
			gridConfiguracion.removeListener(this);
		} catch (Exception e) {
			// ignore
		} finally {
			gridConfiguracion = null;
		}
	}

	/**
	 * Each listener gets the same event, holding the button name and a null payload, in
	 * registration order.
	 */
	public void fireEvent(String buttonName) {
		AsignacionActionEvent<ConfiguracionRow> event = new AsignacionActionEvent<ConfiguracionRow>(buttonName, null);
		for (AsignacionActionListener<ConfiguracionRow> l : listeners) {
			l.actionExecute(event);
		}
	}

	/**
	 * If ControlChange.isControlChange returns false, CANCEL is fired without asking. Otherwise
	 * SAVE is fired only when the user answers yes, and a no leaves the view as it was.
	 */
	public void onConfirm() {
		logger.trace("Se presionó Confirmar en la vista de Configuración de impresión");
		ControlChange cambios = new ControlChange();
		if (!cambios.isControlChange("guardar los cambios")) {
			fireEvent(CANCEL);
			return;
		} else {
			if (OptionDialog.openQuestion("Confirmación", "¿Desea guardar los cambios?")) {
				fireEvent(SAVE);
				return;
			}
		}
	}

	public void onCancel() {
		logger.trace("Se presionó Deshacer en la vista de Configuración de impresión");
		if (OptionDialog.openQuestion("Confirmación", "¿Desea deshacer los cambios?")) {
			fireEvent(CANCEL);
		}
	}

	protected void okPressed() {
		onConfirm();
	}

	protected void cancelPressed() {
		onCancel();
	}

	/**
	 * The edit button is handled here, and every other id goes to the superclass.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == BUTTON_ID_EDIT) {
			logger.trace("Se presionó el botón Editar en la vista de Configuración de impresión");
			editarPlantilla();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void addAsignacionActionListener(AsignacionActionListener<ConfiguracionRow> listener) {
		listeners.add(listener);
	}

	public void removeAsignacionActionListener(AsignacionActionListener<ConfiguracionRow> listener) {
		listeners.remove(listener);
	}

	public void setPlantillaManager(IBasicManager<Plantilla> plantillaManager) {
		this.plantillaManager = plantillaManager;
	}

	public String getId() {
		return ID;
	}

	/**
	 * The argument is ignored, so getId always returns ID.
	 */
	public void setId(String id) {

	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}
}
