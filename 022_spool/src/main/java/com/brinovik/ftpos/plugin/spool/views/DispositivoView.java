/*
 * Shows the devices of a DispositivoModel in an annotated grid inside a "Motores" group, with a
 * read-only trace text box below it. create builds the widgets and starts a single-thread
 * scheduled timer. Each timer round runs the registered timer listeners, then schedules the next
 * round CHECK_PERIOD seconds later unless the DISABLE_REFRESH_PRINTERS preference exists. refresh,
 * triggered on part activation, merges the model rows into the grid and posts a redraw to the UI
 * thread; it reads the model, so setDispositivoModel must be called first. Grid selections are
 * passed on to registered listeners only when the selected row changes.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.PreferencesManager;
import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.spool.models.DispositivoModel;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.PartEventAction;

public class DispositivoView extends ControlledView<DispositivoView> implements GridCellSelectionEventListener<DispositivoRow>, Runnable {
	public static final String ID = "com.brinovik.ftpos.plugin.spool.views.dispositivoview";
	/**
	 * Delay in seconds between timer rounds.
	 */
	private final Long CHECK_PERIOD = 10L;

	private DispositivoModel dispositivoModel;
	
	/**
	 * Copy-on-write lists, so listeners can be added or removed while the timer or a selection
	 * event is iterating them.
	 */
	private final List<GridCellSelectionEventListener<DispositivoRow>> selectionListeners = new CopyOnWriteArrayList<GridCellSelectionEventListener<DispositivoRow>>();
	private final List<Runnable> timerListeners = new CopyOnWriteArrayList<Runnable>();
	
	private GridAnnotatedBuilder<DispositivoRow> gridDispositivo;
	private Text txtTraceDispositivo;
	
	/**
	 * Last row forwarded by selection, compared by id; refresh clears it when that row is dropped
	 * as ignored.
	 */
	private DispositivoRow lastDispositivoRowSelected = null;
	
	private ScheduledExecutorService timer;

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	
	public void create(Composite parent) {
		try {
			parent.setLayout(new GridLayout(1, false));
			
			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout(new GridLayout(1, false));
			body.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			Group groupDispositivo = new Group(body, SWT.NONE);
			groupDispositivo.setLayout(new GridLayout(1, false));
			GridData gridDataDispositivo = new GridData(GridData.FILL_BOTH);
			
			groupDispositivo.setLayoutData(gridDataDispositivo);
			groupDispositivo.setText("Motores");
			
			gridDispositivo = new GridAnnotatedBuilder<DispositivoRow>(groupDispositivo, DispositivoRow.class);
			gridDispositivo.build();
			gridDispositivo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			gridDispositivo.addGridCellSelectionEventListener(this);
			
			txtTraceDispositivo = new Text(groupDispositivo, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
			GridData gridDataEstado = new GridData(GridData.FILL, GridData.CENTER, true, false);
			gridDataEstado.heightHint = 100;
			txtTraceDispositivo.setLayoutData(gridDataEstado);
			txtTraceDispositivo.setEditable(false);
			txtTraceDispositivo.setText("");
			
			// The first round runs at once, and each round schedules the next one itself, so at
			// most one round is pending at a time.
			timer = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("DispositivoView"));
			timer.execute(this);
			
	    	// Re-syncs the grid with the model each time the part is activated.
	    	addPartListener(new PartEventAction("") {
				public void partActivated(IWorkbenchPart part) {
					refresh();
				}
	    	});
			
		} catch (InvalidGridException e) {
			// The error is only logged; the steps after the throwing call, such as starting the
			// timer, are skipped.
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Can be called from any thread: the text is set later on the UI thread, and skipped if the
	 * box is already disposed.
	 */
	public void setState(final String text) {
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!txtTraceDispositivo.isDisposed())
					txtTraceDispositivo.setText(text);
			}
		});
	}

	@Override
	public void run() {
		// Listeners run on the timer thread. If one throws, it is logged and the round goes on to
		// the reschedule below.
		for (Runnable r : timerListeners ) {
			try {
				r.run();
			} catch (RuntimeException e) {
				logger.error(e.getMessage(), e);
			}
		}
		
		// The preference is checked every round; once it exists, no further round is scheduled and
		// the loop ends.
		if (!PreferencesManager.PreferenceKey.DISABLE_REFRESH_PRINTERS.existsInProperties())
			timer.schedule(this, CHECK_PERIOD, TimeUnit.SECONDS);
	}
	
	/**
	 * An empty grid is loaded with all model rows at once. Otherwise each model row is matched by
	 * id against the rows already shown.
	 */
	public void refresh() {
		try {
			if (gridDispositivo.getGridRows().size() != 0) {
				
				DispositivoRow[] lstShown = gridDispositivo.getGridRows().size() == 0 ? new DispositivoRow[] {} : gridDispositivo.getGridRows()
						.toArray(new DispositivoRow[] {});
				// Sorted with DispositivoRow.compareTo, the same order binarySearch needs to
				// locate model rows by id.
				Arrays.sort(lstShown);
			
				List<DispositivoRow> lstNuevos = new ArrayList<DispositivoRow>();
				for (DispositivoRow saved : new ArrayList<>(dispositivoModel.getRows())) {
					if ( saved == null ) continue;
					
					// Rows in the IGNORADO state are removed from the grid; if that row was the
					// last selection, the selection and the trace text are cleared.
					if ( saved.getIdEstado() != null && saved.getIdEstado().longValue() == EstadoValor.IGNORADO ) {
						if ( saved.equals(lastDispositivoRowSelected)) {
							lastDispositivoRowSelected = null;
							txtTraceDispositivo.setText("");
						}
						gridDispositivo.removeRow(saved);
						continue;
					}
					
					// A negative index means no shown row has this id, so the model row is queued
					// as new. A match only gets its state id and text updated, and those setters
					// mark the shown row changed.
					int index = Arrays.binarySearch(lstShown, saved);
					if (index < 0) 
						lstNuevos.add(saved);
					else {
						// The state id is read from the model row's source entity, not from
						// saved.getIdEstado().
						lstShown[index].setIdEstado(saved.getSource().getEstadoDispositivo().longValue());
						lstShown[index].setEstado(saved.getEstado());
					}
				}
				if (lstNuevos.size() > 0)
					gridDispositivo.addGridRows(lstNuevos);
			}
			else 
				gridDispositivo.setGridRows(dispositivoModel.getRows());
				
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					gridDispositivo.refresh();
				}
			});
		} catch (Exception e) {
			// Any failure during the merge is logged, and the redraw below it is not posted.
			logger.error(e.getMessage(), e);
		}
	}

	public void setFocus() {
		gridDispositivo.forceFocus();
	}

	@Override
	public void dispose() {
		// shutdownNow also cancels the pending scheduled round, which ends the refresh loop.
		if (timer != null)
			timer.shutdownNow();
		super.dispose();
	}

	public void addTimerEventListener(Runnable listener) {
		timerListeners.add(listener);
	}
	
	public void removeTimerEvnetListener(Runnable listener) {
		timerListeners.remove(listener);
	}
	
	public void addSelectionEventListener(GridCellSelectionEventListener<DispositivoRow> listener) {
		selectionListeners.add(listener);
	}
	
	public void removeSelectionEventListener(GridCellSelectionEventListener<DispositivoRow> listener) {
		selectionListeners.remove(listener);
	}

	@Override
	public void selection(GridCellSelectionEvent<DispositivoRow> event) {
		// Selecting the row with the same id again does not notify the listeners.
		if (lastDispositivoRowSelected != null && lastDispositivoRowSelected.equals(event.getRow()))
			return;
		
		lastDispositivoRowSelected = event.getRow();
		
		for (GridCellSelectionEventListener<DispositivoRow> l : selectionListeners)
			l.selection(event);
	}
	
	public void setDispositivoModel(DispositivoModel dispositivoModel) {
		this.dispositivoModel = dispositivoModel;
	}

	public DispositivoModel getDispositivoModel() {
		return dispositivoModel;
	}

	public String getId() {
		return ID;
	}

	/**
	 * The argument is ignored; getId keeps returning ID.
	 */
	public void setId(String id) {
	}
}
