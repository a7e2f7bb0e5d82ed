/*
 * Links the assignment view to the print manager. init registers this controller as the view's
 * listener. actionExecute then handles the refresh, save and cancel commands, matching them
 * without regard to case. Refresh loads the device-position assignments for the session's node
 * into the model and pushes them to the view. Save gathers only the rows marked dirty and sends
 * them in a single setAsignacion call. After that it either shows the manager's exception messages
 * or reloads the rows. Cancel discards edits by reloading and reports the row count.
 */
package com.brinovik.ftpos.plugin.spool.controllers;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.plugin.spool.listener.AsignacionActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.AsignacionActionListener;
import com.brinovik.ftpos.plugin.spool.models.AsignacionModel;
import com.brinovik.ftpos.plugin.spool.views.AsignacionRow;
import com.brinovik.ftpos.plugin.spool.views.AsignacionView;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoPuesto;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class AsignacionController implements AsignacionActionListener<AsignacionRow> {

	@Autowired
	private AsignacionModel asignacionModel;

	@Autowired
	private AsignacionView asignacionView;

	@Autowired
	private IImpresionManager impresionManager;

	@Autowired
	private ILocalSession localSession;

	/**
	 * Must run once after injection, or events from the view never reach actionExecute.
	 */
	public void init() {
		asignacionView.addAsignacionActionListener(this);
	}

	private void refreshAsignacion() {
		asignacionModel.setListDispositivoPuesto(impresionManager.getAsignacion(localSession.getNodoSesion()));
		asignacionView.setRows(asignacionModel);
	}

	@Override
	public int actionExecute(AsignacionActionEvent<AsignacionRow> event) {
		int rowsAffected = 0;
		// An action string that matches none of the three branches falls through and returns 0.
		if (event.getAction().equalsIgnoreCase("refresh")) {
			refreshAsignacion();
		} else if (event.getAction().equalsIgnoreCase("save")) {
			List<DispositivoPuesto> dpsDirty = new ArrayList<DispositivoPuesto>();
			for (AsignacionRow row : asignacionModel.getRows()) {
				if (row.isDirty()) {
					dpsDirty.add(row.getDispositivoPuesto());
				}
			}
			// When no row is dirty, an info notice is shown and the manager is never called.
			if (dpsDirty.isEmpty()) {
				NotifierDialog.notify("@@Assignments", "@@NoChanges", NotificationType.INFO);
				return 0;
			}
			impresionManager.setAsignacion(dpsDirty);

			// Errors are read from the manager after the call, and their messages are appended in
			// order to form one notice.
			if (impresionManager.hasExceptions()) {
				StringBuilder msg = new StringBuilder();
				List<Exception> exceptions = impresionManager.getExceptions();
				for (Exception e : exceptions) {
					msg.append(e.getMessage());
				}
				NotifierDialog.notify("@@NoChangesSaved", msg.toString(), NotificationType.ERROR);
			} else {
				// The rows are reloaded only on success, so after a failure the view still shows
				// the user's unsaved edits.
				refreshAsignacion();
				NotifierDialog.notify("@@Assignments", "@@SavedChanges", NotificationType.SUCCESS);
			}
		} else if (event.getAction().equalsIgnoreCase("cancel")) {
			refreshAsignacion();
			// The count is taken after the reload, so 5 assignments loaded from the manager give
			// the argument "5".
			NotifierDialog.notify("@@Assignments", MessagesManager.tra("@@RecoveredRows",
					new String[] { Long.toString(asignacionModel.getListDispositivoPuesto().size()) }),
					NotificationType.SUCCESS);

		}
		return rowsAffected;

	}

}
