/*
 * Keeps the fiscal printer list for the session's point of sale current. A timer tick (run) and
 * any installation action both lead to refreshDispositivo. That method clears the manager's stored
 * exceptions, fetches the printers, reports any fetch errors, stores the list in the model and
 * redraws the view on the UI thread. init must run after the view, model, manager and session
 * setters.
 */
package com.brinovik.ftpos.plugin.menufiscal.controllers;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.plugin.menufiscal.PerspectiveECF;
import com.brinovik.ftpos.plugin.menufiscal.listener.InstalacionActionEvent;
import com.brinovik.ftpos.plugin.menufiscal.listener.InstalacionActionListener;
import com.brinovik.ftpos.plugin.menufiscal.models.ImpressoraECFModel;
import com.brinovik.ftpos.plugin.menufiscal.views.ECFRow;
import com.brinovik.ftpos.plugin.menufiscal.views.ECFView;
import com.brinovik.ftpos.spool.manager.IECFManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class ImpresionController extends AbstractController implements Runnable,
		GridCellSelectionEventListener<ECFRow>,
		InstalacionActionListener {
	private ImpressoraECFModel impressoraECFModel;
	private ECFView ecfView;
	private IECFManager ecfManager;
	private ILocalSession localSession;
	private final ECFRow listECFRow = null;

	public ImpresionController() {
		super(PerspectiveECF.class);
	}

	/**
	 * Registers this object for grid selections and as the view's timer listener, which makes run
	 * the timed refresh.
	 */
	public void init() {
		ecfView.addSelectionEventListener(this);
		ecfView.addTimerEventListener(this);
	}

	public void run() {
		refreshDispositivo();
	}

	public void selection(GridCellSelectionEvent<ECFRow> event) {
	}

	/**
	 * Every call path shown here goes through this overload, which passes null so the targeted
	 * device refresh is skipped.
	 */
	private void refreshDispositivo() {
		refreshDispositivo(null);
	}

	private void refreshDispositivo(final ImpressoraECF ecf) {

		if (ecf != null) {
			// Se o ECF vem preencido então podemos procurar o dispositivo incluido
			//para verificar seu estado.
			ecfManager.refresh(ecf);
		}

		List<ImpressoraECF> ecfs = new ArrayList<ImpressoraECF>();
		// Se houver exceções ao buscar os ECFs, o usuario é avisado.
		ecfManager.clearExceptions();
		ecfs = ecfManager.getEcfs(localSession.getPuestoVenta());
		if (ecfManager.hasExceptions()) {
			StringBuilder msg = new StringBuilder();
			List<Exception> exceptions = ecfManager.getExceptions();
			for(Exception e : exceptions){
				// Messages are joined with no separator, so two errors appear as one run-on
				// string.
				msg.append(e.getMessage());
			}
			NotifierDialog.notify("@@NoDevicesFound", msg
					.toString(), NotificationType.ERROR);
		}
		// The model is updated even after errors, with whatever list getEcfs returned.
		impressoraECFModel.setEcfs(ecfs);
		// syncExec runs the redraw on the UI thread and blocks the caller until it finishes, so a
		// timer thread never touches widgets directly.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ecfView.refresh();
			}
		});
	}

	/**
	 * The action type is ignored; save, delete and file generation all trigger the same full
	 * refresh.
	 */
	public void actionExecute(InstalacionActionEvent event) {
		refreshDispositivo();
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public ImpressoraECFModel getImpressoraECFModel() {
		return impressoraECFModel;
	}

	public void setImpressoraECFModel(
			ImpressoraECFModel impressoraECFModel) {
		this.impressoraECFModel = impressoraECFModel;
	}

	public ECFView getEcfView() {
		return ecfView;
	}

	public void setEcfView(ECFView ecfView) {
		this.ecfView = ecfView;
	}

	public IECFManager getEcfManager() {
		return ecfManager;
	}

	public void setEcfManager(IECFManager ecfManager) {
		this.ecfManager = ecfManager;
	}
}
