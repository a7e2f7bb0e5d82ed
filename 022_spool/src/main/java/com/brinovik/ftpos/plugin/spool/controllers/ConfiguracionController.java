/*
 * Keeps the device-template settings grid in step with the database for the session's node by
 * handling refresh, save and cancel actions from the view. init must run first so that the view
 * sends its actions here. refreshConfiguracion reloads the model from the print manager and
 * repaints the view from it. Saving sends only the rows the model reports as changed, and reloads
 * only when the manager reports no exceptions.
 */
package com.brinovik.ftpos.plugin.spool.controllers;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.plugin.spool.listener.AsignacionActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.AsignacionActionListener;
import com.brinovik.ftpos.plugin.spool.models.ConfiguracionModel;
import com.brinovik.ftpos.plugin.spool.views.ConfiguracionRow;
import com.brinovik.ftpos.plugin.spool.views.ConfiguracionView;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftweb.spool.DispositivoPlantilla;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ConfiguracionController implements AsignacionActionListener<ConfiguracionRow> {

	@Autowired
	private ConfiguracionModel configuracionModel;

	@Autowired
	private ConfiguracionView configuracionView;

	@Autowired
	private IImpresionManager impresionManager;

	@Autowired
	private ILocalSession localSession;

	/**
	 * Loads the configuration for the current session's node into the model, then hands the model
	 * to the view, so the grid shows what the database holds.
	 */
	private void refreshConfiguracion() {
		// Fill configuraciones
		configuracionModel.setLstDispositivoPlantilla(
				impresionManager.getConfiguracion(localSession.getNodoSesion()));
		configuracionView.setRows(configuracionModel);
	}

	public void init() {
		configuracionView.addAsignacionActionListener(this);
	}

	@Override
	public int actionExecute(AsignacionActionEvent<ConfiguracionRow> event) {
		// This is never changed, so the method always returns 0. Actions are matched ignoring
		// case, and any other action does nothing.
		int rowsAffected = 0;

		// Si es refrescar
		if (event.getAction().equalsIgnoreCase("refresh")) {
			refreshConfiguracion();

		} else if (event.getAction().equalsIgnoreCase("save")) {
			// Busco todas las configuraciones que se alteraron de la configuracion original
			List<DispositivoPlantilla> confDirty = configuracionModel.getDirtyDispositivosPlantilla();
			// When no row has changed, nothing is sent to the manager.
			if (confDirty.isEmpty()) {
				NotifierDialog.notify("@@Settings", "@@NoChanges", NotificationType.INFO);
			} else {
				// Salvo o Actualizo los cambios en BD
				impresionManager.setConfiguracion(confDirty);
				// Si hubo errores
				if (impresionManager.hasExceptions()) {
					// Reporto los errores
					StringBuilder msg = new StringBuilder();
					List<Exception> exceptions = impresionManager.getExceptions();
					// Messages are appended with no separator, so errors "a" and "b" show as "ab".
					for (Exception ex : exceptions) {
						msg.append(ex.getMessage());
					}
					// The grid is not reloaded here, so the user's edits stay on screen.
					NotifierDialog.notify("@@NoChangesSaved", msg.toString(), NotificationType.ERROR);

				} else {
					// Configuraciones en BD de nuevo
					refreshConfiguracion();
					NotifierDialog.notify("@@Settings", "@@SavedChanges", NotificationType.SUCCESS);
				}
			}

		} else if (event.getAction().equalsIgnoreCase("cancel")) {
			// Configuraciones en BD de nuevo
			refreshConfiguracion();
			// The count is the number of rows reloaded, so 3 templates shows "3".
			NotifierDialog.notify("@@Settings",
					MessagesManager.tra("@@RecoveredRows",
							new String[] { Long.toString(configuracionModel.getLstDispositivoPlantilla().size()) }),
					NotificationType.SUCCESS);
		}

		return rowsAffected;
	}
}
