/*
 * Shows print jobs from an ImpresionModel in an annotated grid and turns button presses, key
 * bindings, part activation, a periodic timer and codificacion edits into ImpresionActionEvents
 * for registered listeners. create builds the grid and five buttons and then starts the timer.
 * refresh reloads the grid from the model, hides some states and sorts the rows by id. selection
 * stores the chosen row and decides which of the retry, delete and rollback buttons are enabled.
 * fireToolbarEvent is the single way out: it asks for confirmation where the action needs it, then
 * hands the event and the last selected row to every action listener, while setStartText lets
 * listeners update the start and purge buttons from any thread.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.PreferencesManager;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.spool.controls.IToolbarListener;
import com.brinovik.ftpos.plugin.spool.listener.ImpresionActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.ImpresionActionListener;
import com.brinovik.ftpos.plugin.spool.models.ImpresionModel;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.PartEventAction;

/**
 * Vista que permite mostrar y manipular las impresiones
 *
 */
public class ImpresionView extends ControlledView<ImpresionView>
		implements IToolbarListener, Runnable, GridCellSelectionEventListener<ImpresionRow> {

	/**
	 * getId returns this value and setId ignores its argument, so this is always the view's id.
	 */
	public static final String ID = "com.brinovik.ftpos.plugin.spool.views.impresionview";

	/**
	 * Seconds between refreshes. run reschedules itself in its finally block, so the wait is
	 * counted from the end of the previous refresh.
	 */
	private final Long CHECK_PERIOD = 10L;

	/**
	 * These are the action names carried by ImpresionActionEvent, and fireToolbarEvent compares
	 * them ignoring case.
	 */
	public static final String PURGE = "purge";
	public static final String START = "start";
	public static final String STOP = "stop";
	public static final String REFRESH = "refresh";
	public static final String RETRY = "retry";
	public static final String ASSIGN = "assign";
	public static final String DELETE = "delete";
	public static final String ROLLBACK = "rollback";

	private ImpresionModel impresionModel;

	/**
	 * Copy-on-write lists let a listener be added or removed while fireToolbarEvent is iterating,
	 * on the UI thread or the timer thread, without a ConcurrentModificationException.
	 */
	private final List<GridCellSelectionEventListener<ImpresionRow>> selectionListeners = new CopyOnWriteArrayList<GridCellSelectionEventListener<ImpresionRow>>();
	private final List<ImpresionActionListener<ImpresionRow>> actionListeners = new CopyOnWriteArrayList<ImpresionActionListener<ImpresionRow>>();
	private GridAnnotatedBuilder<ImpresionRow> gridImpresion;
	/**
	 * Null until the first grid selection and again after clear. It is sent as the row of every
	 * action event, whatever the action.
	 */
	private ImpresionRow lastImpresionRowSelected = null;
	/**
	 * Null while no refresh thread is active. timerActivate and timerDeactivate use this null
	 * check to avoid creating a second executor or shutting one down twice.
	 */
	private ScheduledExecutorService timer;
	/**
	 * All five buttons start disabled. setStartText enables start and purge, and selection enables
	 * retry, delete and rollback.
	 */
	public FTPosButton btnStart;
	public FTPosButton btnReintentar;
	public FTPosButton btnPurge;
	public FTPosButton btnEliminar;
	public FTPosButton btnRollBack;

	public void create(Composite parent) {
		try {
			// Five columns, so the five buttons sit side by side in one row under the body, which
			// spans all five.
			parent.setLayout(new GridLayout(5, false));

			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout(new GridLayout(1, false));
			body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));

			Group groupImpresion = new Group(body, SWT.NONE);
			groupImpresion.setLayout(new GridLayout(1, false));
			groupImpresion.setLayoutData(new GridData(GridData.FILL_BOTH));
			groupImpresion.setText("Impresiones");

			/* Grilla de impresiones */
			gridImpresion = new GridAnnotatedBuilder<ImpresionRow>(groupImpresion, ImpresionRow.class);
			gridImpresion.build();
			gridImpresion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// The view is its own selection listener, so each grid click goes through selection
			// and updates the button states.
			gridImpresion.addGridCellSelectionEventListener(this);

			btnStart = new FTPosButton(parent);
			btnStart.setText("@@Online", "cD");
			btnStart.setEnabled(false);
			btnStart.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se presionó el botón Online/Offline del motor de impresión");
					fireToolbarEvent(ImpresionView.START);
				}
			});
			btnPurge = new FTPosButton(parent);
			btnPurge.setText("@@Purge", "cP");
			btnPurge.setEnabled(false);
			btnPurge.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se presionó el botón Purge del motor de impresión");
					fireToolbarEvent(ImpresionView.PURGE);
				}
			});

			btnReintentar = new FTPosButton(parent);
			btnReintentar.setText("@@Retry", "cR");
			btnReintentar.setEnabled(false);
			btnReintentar.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se presionó el botón Reintentar impresión");
					fireToolbarEvent(ImpresionView.RETRY);
				}
			});

			btnEliminar = new FTPosButton(parent);
			btnEliminar.setText("@@Delete", "sSupr");
			btnEliminar.setEnabled(false);
			btnEliminar.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se presionó el botón Eliminar impresión");
					fireToolbarEvent(ImpresionView.DELETE);
				}
			});

			btnRollBack = new FTPosButton(parent);
			btnRollBack.setText("@@Rollback", "Supr");
			btnRollBack.setEnabled(false);
			btnRollBack.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se presionó el botón Rollback de impresión");
					fireToolbarEvent(ImpresionView.ROLLBACK);
				}
			});
			// Starts refreshing as soon as the widgets exist. The first REFRESH runs at once on
			// the timer thread.
			timerActivate();

			// Each time the part is activated, the grid is refreshed right away instead of waiting
			// for the next timer tick.
			addPartListener(new PartEventAction("") {
				@Override
				public void partActivated(IWorkbenchPart part) {
					fireToolbarEvent(ImpresionView.REFRESH);
				}
			});

			// Listener para cuando se asigna el n° de comprobante
			gridImpresion.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// An edit of the codificacion property becomes an ASSIGN action, which
					// fireToolbarEvent confirms with the user before notifying listeners.
					if (evt.getPropertyName().equals("codificacion")) {
						fireToolbarEvent(ImpresionView.ASSIGN);
					}
				}
			});
		} catch (InvalidGridException e) {
			// The exception is only logged. Every step after the failing call is skipped,
			// including the buttons, the timer and the part and property listeners.
			logger.error(e.getMessage(), e);
		}
	}

	public void timerActivate() {
		// Does nothing when a timer already exists or the view is disposed, so repeated calls
		// never start a second refresh thread.
		if (timer == null && !isDisposed()) {
			timer = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("ImpresionView"));
			logger.info("Thread de refresco de impresiones ACTIVADO");
			// execute runs run once immediately, and run then reschedules itself. There is no
			// fixed-rate schedule, so a slow refresh delays the next one.
			timer.execute(this);
		}
	}

	public void timerDeactivate() {
		if (timer == null) {
			return;
		}

		// Clearing the field lets a later timerActivate create a fresh executor. Calling this
		// while no timer exists is a no-op.
		timer.shutdown();
		timer = null;
		logger.info("Thread de refresco de impresiones DESACTIVADO");
	}

	@Override
	public void run() {
		try {
			// REFRESH needs no confirmation, so listeners receive it directly on this timer
			// thread, not on the UI thread.
			fireToolbarEvent(REFRESH);
		} finally {
			// This is in finally so that a failing refresh still schedules the next one. When the
			// DISABLE_REFRESH_PRINTERS key exists in the properties, the chain stops after this
			// run.
			if (!PreferencesManager.PreferenceKey.DISABLE_REFRESH_PRINTERS.existsInProperties())
				timer.schedule(this, CHECK_PERIOD, TimeUnit.SECONDS);
		}
	}

	/**
	 * Drops the selection, so later actions carry a null row, and empties the grid only if create
	 * has built it.
	 */
	public void clear() {
		lastImpresionRowSelected = null;
		if (gridImpresion != null)
			gridImpresion.setGridRows(new ArrayList<ImpresionRow>());
	}

	public void refresh() {
		try {
			// Orders by id ascending with null ids first. For ids 7, null and 3 the result is
			// null, 3, 7.
			Comparator<ImpresionRow> comparator = new Comparator<ImpresionRow>() {
				@Override
				public int compare(ImpresionRow o1, ImpresionRow o2) {
					if (o1.getId() == null && o2.getId() == null) {
						return 0;
					}
					if (o1.getId() == null) {
						return -1;
					}
					if (o2.getId() == null) {
						return 1;
					}

					return (o1.getId() > o2.getId()) ? +1 : (o1.getId() < o2.getId()) ? -1 : 0;
				}
			};

			// Rows are re-read from the model on every refresh, so the grid keeps no row the model
			// has dropped. A null model or a null idEstado throws here, and the catch only logs
			// it.
			gridImpresion.removeAllRows();
			for (ImpresionRow saved : impresionModel.getRows()) {
				// Rows whose idEstado is 4, 5 or 8 are left out of the grid.
				if (!saved.getIdEstado().equals((short) 5)
						&& !saved.getIdEstado().equals((short) 4)
						&& !saved.getIdEstado().equals((short) 8))

					gridImpresion.addRow(saved);
			}
			// The filtered rows were added in model order. They are copied out, sorted, and added
			// back so the grid shows them by id.
			ImpresionRow[] lstShown = (gridImpresion.getGridRows().size() == 0) ? new ImpresionRow[0]
					: gridImpresion.getGridRows().toArray(new ImpresionRow[0]);
			Arrays.sort(lstShown, comparator);
			gridImpresion.removeAllRows();

			for (ImpresionRow lst : lstShown) {
				gridImpresion.addRow(lst);
			}
			gridImpresion.refresh();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void setFocus() {
		gridImpresion.forceFocus();
	}

	/**
	 * Supr, the perspective's delete key, is the Rollback button's key here.
	 */
	@Override
	public void onDelete() {
		fireToolbarEvent(ROLLBACK);
	}

	public void addSelectionEventListener(GridCellSelectionEventListener<ImpresionRow> listener) {
		this.selectionListeners.add(listener);
	}

	public void removeSelectionEventListener(GridCellSelectionEventListener<ImpresionRow> listener) {
		this.selectionListeners.remove(listener);
	}

	public void addActionEventListener(ImpresionActionListener<ImpresionRow> listener) {
		this.actionListeners.add(listener);
	}

	public void removeActionEventListener(ImpresionActionListener<ImpresionRow> listener) {
		this.actionListeners.remove(listener);
	}

	@Override
	public void selection(GridCellSelectionEvent<ImpresionRow> event) {
		// Stored before any check below, so even if a later check throws, fireToolbarEvent already
		// sends this row.
		lastImpresionRowSelected = event.getRow();
		logger.trace(new StringBuilder("Se seleccionó impresión en la grilla: id=").append(lastImpresionRowSelected.getId()).append(" - ")
				.append(lastImpresionRowSelected.getDescripcion()).toString());

		// Retry is enabled only for idEstado 3 or 7.
		btnReintentar.setEnabled(lastImpresionRowSelected.getIdEstado().equals((short) 3)
				|| lastImpresionRowSelected.getIdEstado().equals((short) 7));

		// A job with no operacionValor can always be deleted and never rolled back. The rest of
		// the method needs the valor, so it returns here.
		if (lastImpresionRowSelected.getSource().getOperacionValor() == null) {
			btnEliminar.setEnabled(true);
			btnRollBack.setEnabled(false);
			return;
		}
		Valor valor = (Valor) lastImpresionRowSelected.getSource().getOperacionValor().getValor();
		// Delete is enabled for the Receta value type, for descriptions starting with "informe" in
		// any case, for tipoImpresion "cierre fiscal", or for "programacion" in idEstado 2.
		btnEliminar.setEnabled(
				valor.getTipoValor().getId().equals(Receta.TIPO_VALOR_RECETA.longValue())
						|| lastImpresionRowSelected.getDescripcion().regionMatches(true, 0, "informe", 0, 7)
						|| lastImpresionRowSelected.getTipoImpresion().compareToIgnoreCase("cierre fiscal") == 0
						|| (lastImpresionRowSelected.getDescripcion().compareToIgnoreCase("programacion") == 0
								&& lastImpresionRowSelected.getIdEstado().equals((short) 2)));
		// Also enables delete for Presupuesto or ID_COMP_REIMPRESION_DE_COMPROBANTES value types
		// in idEstado 3 or 7. This step can only turn delete on, never off.
		boolean botonEliminar = (lastImpresionRowSelected.getIdEstado().equals((short) 3)
				|| lastImpresionRowSelected.getIdEstado().equals((short) 7));
		botonEliminar = botonEliminar
				&& (valor.getTipoValor().getId().equals(Presupuesto.TIPO_VALOR.longValue())
						|| valor.getTipoValor().getId().equals(TipoValorBase.ID_COMP_REIMPRESION_DE_COMPROBANTES.longValue()));

		if (botonEliminar) {
			btnEliminar.setEnabled(true);
		}

		// Rollback starts as possible for idEstado 3, 7 or 6, and each check below can only clear
		// it. Example: idEstado 6, description "Factura", a non-Receta type, default codificacion,
		// not annulled and esFiscal not "E" leaves rollback enabled while retry stays disabled.
		boolean estadoBoton = (lastImpresionRowSelected.getIdEstado().equals((short) 3)
				|| lastImpresionRowSelected.getIdEstado().equals((short) 7)
				|| lastImpresionRowSelected.getIdEstado().equals((short) 6));

		estadoBoton = estadoBoton && !valor.getTipoValor().getId().equals(Receta.TIPO_VALOR_RECETA.longValue());
		if (lastImpresionRowSelected.getDescripcion().regionMatches(true, 0, "informe", 0, 7)) {
			estadoBoton = false;
		}
		if (lastImpresionRowSelected.getTipoImpresion().compareToIgnoreCase("cierre fiscal") == 0) {
			estadoBoton = false;
		}

		// Si se está imprimiendo un reporte no se puede realizar el rollback desde la impresión
		estadoBoton = estadoBoton && lastImpresionRowSelected.getDescripcion().compareToIgnoreCase("programacion") != 0;
		if (lastImpresionRowSelected.getDescripcion().compareToIgnoreCase("recibo a cliente") == 0) {
			estadoBoton = estadoBoton && false;
		}
		if (lastImpresionRowSelected.getDescripcion().contains("REPORTE")
				|| lastImpresionRowSelected.getDescripcion().contains("reporte")) {
			estadoBoton = estadoBoton && false;
		}

		// A job whose codificacion is not the default voucher number, as judged by
		// ValorBase.isNroCpbteDefault, cannot be rolled back.
		if (!ValorBase.isNroCpbteDefault(lastImpresionRowSelected.getCodificacion()))
			estadoBoton = estadoBoton && false;

		if (valor.isAnulado()) {
			estadoBoton = estadoBoton && false;
		}

		// When esFiscal is "E", rollback also needs the valor not to be validated online and needs
		// an electronic invoice event that is rejected or marked as not to be reported. A null
		// event disables rollback.
		if ("E".equals(valor.getEsFiscal())) {
			estadoBoton = estadoBoton && !valor.isValidadoOnline();
			FacturaElectronica eventoFE = lastImpresionRowSelected.getEventoFE();
			estadoBoton = estadoBoton && eventoFE != null && (eventoFE.isEstadoRechazado()
					|| eventoFE.isEstadoNoInformar());
		}
		btnRollBack.setEnabled(estadoBoton);
	}

	/**
	 * Dispara un evento a los suscriptores a partir de la activación del botón
	 * indicado.
	 *
	 * @param buttonName Nombre del botón
	 */
	@Override
	public void fireToolbarEvent(String buttonName) {
		/* Consultar si se va a relmente realizar la acción */
		String accion = null;
		// Only the names listed here get a question. REFRESH, or any other name, skips the dialog
		// and goes straight to the listeners.
		if (buttonName.equalsIgnoreCase(ImpresionView.PURGE)) {
			accion = new StringBuilder("eliminar todos los trabajos del motor").toString();
		} else if (buttonName.equalsIgnoreCase(ImpresionView.START)) {
			accion = new StringBuilder("permutar el estado del motor").toString();
		} else if (buttonName.equalsIgnoreCase(ImpresionView.STOP)) {
			accion = new StringBuilder("permutar el estado del motor").toString();
		} else if (buttonName.equalsIgnoreCase(ImpresionView.RETRY)) {
			// Drops RETRY, DELETE and ROLLBACK when their button is disabled, for example when
			// triggered from its key binding.
			if (!btnReintentar.getEnabled())
				return;

			accion = new StringBuilder("reintentar la impresión del comprobante").toString();
		} else if (buttonName.equalsIgnoreCase(ImpresionView.ASSIGN)) {
			accion = new StringBuilder("asignar el número al comprobante").toString();
		} else if (buttonName.equalsIgnoreCase(ImpresionView.DELETE)) {
			if (!btnEliminar.getEnabled())
				return;
			accion = new StringBuilder("eliminar la impresión del comprobante").toString();
		} else if (buttonName.equalsIgnoreCase(ImpresionView.ROLLBACK)) {
			if (!btnRollBack.getEnabled())
				return;
			accion = new StringBuilder("realizar un Rollback del comprobante").toString();
		}

		// Answering no cancels the action, and no listener is notified.
		if ((accion != null) && !OptionDialog.openQuestion("Confirmación",
				new StringBuilder("¿Está seguro de que desea ").append(accion).append("?").toString()))
			return;

		// The row is null before any selection and after clear, so listeners must handle a null
		// row for actions such as REFRESH or PURGE.
		ImpresionActionEvent<ImpresionRow> event = new ImpresionActionEvent<ImpresionRow>(buttonName, lastImpresionRowSelected);
		for (ImpresionActionListener<ImpresionRow> l : actionListeners) {
			l.actionExecute(event);
		}
	}

	public void setStartText(final String text, final String key, final Boolean state) {
		// Posted with asyncExec, so callers on the timer thread or any other thread can update the
		// buttons. The change happens later, on the display thread.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				btnStart.setText(text, key);
				// A null state changes only the label and key, and leaves both start and purge
				// enabled or disabled as they were.
				if (state != null) {
					btnStart.setEnabled(state);
					btnPurge.setEnabled(state);
				}
			}
		});
	}

	public void setImpresionModel(ImpresionModel impresionModel) {
		this.impresionModel = impresionModel;
	}

	public ImpresionModel getImpresionModel() {
		return impresionModel;
	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {
	}
}
