/*
 * Builds the workbench window's status line and keeps it current. fillStatusLine inserts items for
 * caps lock, an optional deposit, user, sales post, rendición, node, an optional clock and mail,
 * in a chain where each insertAfter names the id of the item placed just before it. It then fills
 * them from the local session and starts the periodic updaters. Each updater runs on its own
 * single-thread scheduler kept in schedulers, and dispose shuts them all down. makeActions
 * registers only the save-perspective action.
 */
package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.PreferencesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;
import com.brinovik.ftpos.domain.SpringServiceProvider;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of the actions added to a workbench window.
 * Each window will be populated with new actions.
 */
public class FTPosActionBarAdvisor extends ActionBarAdvisor {

	private StatusLineContributionItem stUsuario;
	private StatusLineContributionItem stPuesto;
	private StatusLineContributionItem stNodo;
	private StatusLineContributionItem stTime;
	private StatusLineContributionItem stRendicion;
	private IContributionItem stCapsLock;
	private IContributionItem stMail;
	/**
	 * Read once, when the advisor is constructed. It decides whether the scheduler for uncreated
	 * operations is started.
	 */
	private final boolean puestoActualPuestoMotorOperacionesIntersucursal = Parametro.getManagerInstance()
			.isPuestoActualPuestoMotorOperacionesIntersucursal();
	private StatusLineContributionItem stDeposito;
	private final List<ScheduledExecutorService> schedulers = new ArrayList<>();

    private static transient Logger logger;
    /**
     * True unless DISABLE_CLOCK is present in the properties. Both creating stTime and starting
     * the clock updater depend on it, so the clock task only runs when stTime exists.
     */
    private final boolean clockEnabled = !PreferencesManager.PreferenceKey.DISABLE_CLOCK.existsInProperties();

    private static Logger getLogger(){
    	if (logger == null){
    		logger = Logger.getLogger(FTPosActionBarAdvisor.class);
    	}
    	return logger;
    }

	public FTPosActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(final IWorkbenchWindow window) {
		register(ActionFactory.SAVE_PERSPECTIVE.create(window));
	}

	@Override
	protected void fillStatusLine(IStatusLineManager statusLineMgr) {
		stCapsLock = new ContributionItemCapsLock("statusCapsLock", 2);
		statusLineMgr.insertBefore("BEGIN_GROUP", stCapsLock);

		// Depósitos:
		stUsuario = new StatusLineContributionItem("statusUsuario", 15);
		// The deposit item appears only when multiple deposits are in use and the session has one.
		// In every branch "statusUsuario" is inserted, so it exists as the anchor for the
		// sales-post item below.
		if (Parametro.getManagerInstance().getUsaMultiplesDepositos()){
			if (getLocalSession().getDepositoOrDefault1() != null){
				stDeposito = new StatusLineContributionItem("statusDeposito", 10);
				statusLineMgr.insertAfter("statusCapsLock", stDeposito);
				final String deposito = getLocalSession().getDepositoOrDefault1().toString();
				stDeposito.setText("Dep: "+deposito);

				statusLineMgr.insertAfter("statusDeposito", stUsuario);
			}else{
				statusLineMgr.insertAfter("statusCapsLock", stUsuario);
			}
		}else{
			 statusLineMgr.insertAfter("statusCapsLock", stUsuario);
		}


		stPuesto = new StatusLineContributionItem("statusPuesto", 40);
		statusLineMgr.insertAfter("statusUsuario", stPuesto);

		stRendicion = new StatusLineContributionItem("statusRendicion", 25);
		statusLineMgr.insertAfter("statusPuesto", stRendicion);

		stNodo = new StatusLineContributionItem("statusNodo", 15);
		statusLineMgr.insertAfter("statusRendicion", stNodo);

		if (clockEnabled) {
			stTime = new StatusLineContributionItem("statusHora", 23);
			statusLineMgr.insertAfter("statusNodo", stTime);
		}

		stMail = new ContributionItemMail("statusMail");
		// The mail item must follow an id that was actually inserted, so its anchor depends on
		// whether the clock item exists.
		if (clockEnabled) {
			statusLineMgr.insertAfter("statusHora", stMail);
		} else {
			statusLineMgr.insertAfter("statusNodo", stMail);
		}

		stNodo.setText(getLocalSession().getNodoSesion().getNombreNodo());
		stUsuario.setText(getLocalSession().getUsuarioSesion().getAlias());
		final PuestoVentaThin puestoVenta = getLocalSession().getPuestoVenta();
		// Example: post "Caja 1" with cash box "C1" and mode M gives "Caja 1 (C1) Modo: M". With
		// no post the text is empty.
		stPuesto.setText(puestoVenta == null ? "" : puestoVenta.getNombre() + (puestoVenta.getCajaThin() != null ? " (" + puestoVenta.getCajaThin().getNombre() + ")" : "") + " Modo: " + ApplicationConfigurations.getModo());

		final EntidadThin cajaRendicion = getLocalSession().getRendicion() != null ? getLocalSession().getRendicion().getEntidadThin() : null;
		// Example: a rendición coded "R12" whose entity is named "Central" shows "Ren: R12
		// (Central)".
		stRendicion.setText(getLocalSession().getRendicion() == null ? "" : "Ren: " + getLocalSession().getRendicion().getCodificacion() + " (" + cajaRendicion.getNombre() + ")");

		// Updaters start only after every item above has been created and given its first text.
		statusBarTimeUpdater();
	}

	private void statusBarTimeUpdater() {

		if (clockEnabled) {
			// Clock Updater
			ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("FTPosActionBarAdvisor.clock"));
			schedulers.add(scheduler);
			final Runnable clockUpdaterRunnable = new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread through asyncExec and formats with the default
					// locale's date and time style.
					stTime.setText(DateFormat.getDateTimeInstance().format(GregorianCalendar.getInstance().getTime()));
				}
			};
			// The first tick comes after one second, then one every second. The scheduler thread
			// only posts the work to the display thread.
			scheduler.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					if (stTime == null)
						return;
					Display.getDefault().asyncExec(clockUpdaterRunnable);
				}
			}, 1000, 1000, TimeUnit.MILLISECONDS);
		}

		// Mail Updater
		if (!PreferencesManager.PreferenceKey.DISABLE_MAIL_UPDATE.existsInProperties()) {
			ScheduledExecutorService scheduler2 = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("FTPosActionBarAdvisor.mail"));
			schedulers.add(scheduler2);
			// First check after 2.5 s, then every 30 s. Unlike the clock and caps-lock updaters,
			// update() is called directly on the scheduler thread.
			scheduler2.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					if (stMail == null)
						return;
					stMail.update();
				}
			}, 2500, 30000, TimeUnit.MILLISECONDS);
		}

		// CapsLock Updater
		ScheduledExecutorService scheduler3 = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("FTPosActionBarAdvisor.capsLock"));
		// The caps-lock updater always starts, regardless of properties.
		schedulers.add(scheduler3);

		final Runnable capsLockUpdaterRunnable = new Runnable() {
			@Override
			public void run() {
				try{
					// A failure to read the key state is logged at debug level, so the task keeps
					// running.
					stCapsLock.update();
				}catch(Exception e){
					getLogger().debug("No se pudo leer el estado de la tecla Bloq/Mayús");
				}
			}
		};
		scheduler3.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (stCapsLock == null)
					return;
				Display.getDefault().asyncExec(capsLockUpdaterRunnable);
			}
		}, 1000, 1000, TimeUnit.MILLISECONDS);

		// operaciones no creadas
		if (puestoActualPuestoMotorOperacionesIntersucursal) {
			ScheduledExecutorService scheduler4 = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("FTPosActionBarAdvisor.operacionesNoCreadas"));
			schedulers.add(scheduler4);

			// First run after 15 s, then every 30 s. A single thread means runs never overlap.
			scheduler4.scheduleAtFixedRate(new Runnable() {
				// This map belongs to the Runnable, so it lasts across runs and is passed to every
				// call. The not-found map is rebuilt on each run.
				final Map<Long, ValorBase> valuesInProcess = new HashMap<>();

				@Override
				public void run() {
					final Map<Long, String> valuesNotFoundMap = new HashMap<>();
					// Catching here keeps the fixed-rate task alive, because an exception escaping
					// run() would suppress all later runs. The values not found are notified after
					// every run, whether it failed or not.
					try {
						SpringServiceProvider.getInstance().getOperacionManager().buscarYCrearOperacionesNoCreadas(valuesInProcess, valuesNotFoundMap);
					} catch (final Exception e) {
						getLogger().error("Error al buscar y crear las operaciones no creadas", e);
					}
					for (final Map.Entry<Long, String> entry : valuesNotFoundMap.entrySet()) {
						// Shows one error notification per entry, using the entry's text.
						NotifierDialog.notify("@@ErrorLoadingNonCreatedValues", entry.getValue(), NotificationType.ERROR);
					}
				}
			}, 15000, 30000, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void dispose() {
		for (final ScheduledExecutorService s : schedulers) {
			// shutdownNow cancels the pending runs and interrupts any that are running. Clearing
			// the list keeps a repeated dispose from touching them again.
			s.shutdownNow();
		}
		schedulers.clear();
		super.dispose();
	}

	private ILocalSession getLocalSession() {
		// The session is fetched from the provider on every call, not cached.
		return SpringServiceProvider.getInstance().getLocalSession();
	}

}
