/*
 * SWT view that lists ECF printers in an annotated grid above a read-only trace text box. A single
 * background thread runs the registered timer listeners, waits 10 seconds, and repeats. It is shut
 * down when the parent is disposed. refresh merges the rows from ImpressoraECFModel into the grid,
 * and it runs each time the part is activated. Grid selections are passed on to the selection
 * listeners only when the id differs from the last one passed on. The model must be set before
 * refresh runs.
 */
package com.brinovik.ftpos.plugin.menufiscal.views;

import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.menufiscal.models.ImpressoraECFModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.PartEventAction;

public class ECFView extends ControlledView<ECFView> implements GridCellSelectionEventListener<ECFRow>, Runnable {

	public static final String ID = "com.brinovik.ftpos.plugin.menufiscal.views.ecfView";
	
	/**
	 * Seconds between the end of one timer pass and the start of the next, because run schedules
	 * once after its listeners finish.
	 */
	private final Long CHECK_PERIOD = 10L;
	private ImpressoraECFModel impressoraECFModel;
	/**
	 * Copy-on-write lists let listeners be added or removed from any thread while the timer thread
	 * or a selection event iterates them.
	 */
	private final List<GridCellSelectionEventListener<ECFRow>> selectionListeners = new CopyOnWriteArrayList<GridCellSelectionEventListener<ECFRow>>();
	private final List<Runnable> timerListeners = new CopyOnWriteArrayList<Runnable>();
	private GridAnnotatedBuilder<ECFRow> gridECF;
	private Text txtTraceDispositivo;
	/**
	 * Last row passed on to selection listeners. It is compared by id through ECFRow.equals and
	 * cleared by refresh when that row is active.
	 */
	private ECFRow lastECFRowSelected;
	private ScheduledExecutorService timer;
	
	@Override
	public String getId() {
		return ID;
	}

	/**
	 * Ignored: getId always answers the fixed ID.
	 */
	@Override
	public void setId(String id) {
	
	}
	
	public ECFView(){
		lastECFRowSelected = null;
	}
	
	@Override
	public void create(Composite parent) {
		try {
			parent.setLayout(new GridLayout(1,false));
			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout(new GridLayout(1,false));
			body.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
			// Dispositivo 
			Group groupDispositivo = new Group(body,SWT.NONE);
			groupDispositivo.setLayout(new GridLayout(1,false));
			
			GridData gridDataDispositivo = new GridData(GridData.FILL_BOTH);
			groupDispositivo.setLayoutData(gridDataDispositivo);
			groupDispositivo.setText("ECF");
			
			// If building the grid fails, the catch below skips all later steps, so the trace box,
			// timer and part listener are never created.
			gridECF = new GridAnnotatedBuilder<ECFRow>(groupDispositivo, ECFRow.class);
			gridECF.build();
			gridECF.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			gridECF.addGridCellSelectionEventListener(this);
			// The table moves only a selection it has: with none, Down, Up or Return picks the first ECF
			gridECF.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (gridECF.getSelectedRow() == null && (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.CR)) {
						gridECF.selectRow(0);
					}
				}
			});
			
			txtTraceDispositivo = new Text(groupDispositivo, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.MULTI);
			GridData gridDataEstado = new GridData(SWT.FILL,GridData.CENTER,true,false);
			gridDataEstado.heightHint	= 100; 
			txtTraceDispositivo.setLayoutData(gridDataEstado);
			txtTraceDispositivo.setEditable(false);
			txtTraceDispositivo.setText("");
			// The first pass runs at once on the timer thread, so timer listeners run off the UI
			// thread and must post any widget work to the display.
			timer = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("ECFView"));
			timer.execute(this);
			parent.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					timer.shutdownNow();
				}
			});

			// Each activation of the part merges the current model rows into the grid.
			addPartListener(new PartEventAction("") {
				@Override
				public void partActivated(IWorkbenchPart part) {
					refresh();
				}
			});

		} catch (InvalidGridException e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Posts the text to the UI thread, so the timer thread may call this safely; the update
	 * happens later, not before return.
	 */
	public void setState(String text){
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				txtTraceDispositivo.setText(text);
			}
		});
	}
	
	/**
	 * Reschedules itself after each pass; a listener that throws is logged and the cycle goes on.
	 */
	@Override
	public void run() {
		for (Runnable r : timerListeners) {
			try {
				r.run();
			} catch (RuntimeException e) {
				logger.error(e.getMessage(), e);
			}
		}
		// Scheduling only after the listeners finish keeps passes from overlapping; a listener
		// taking 3 s gives 13 s between starts.
		timer.schedule(this, CHECK_PERIOD, TimeUnit.SECONDS);
	}

	/**
	 * Atualiza o grid com os dados que vem da impressoraECFModel.  
	 */
	public void refresh(){
		try {
			// On first load the model's own row list is handed to the grid as is; later calls only
			// merge.
			if (gridECF.getGridRows().size()== 0) {
				gridECF.setGridRows(impressoraECFModel.getRows());
			} else {
				// Pode dar diferença então agregar os novos
				Comparator<ECFRow> comparator = new Comparator<ECFRow>() {

					@Override
					public int compare(ECFRow o1, ECFRow o2) {
						if (o1.getId() == null && o2.getId() == null) {
							return 0;
						} else if (o1.getId() == null) {
							return -1;
						} else if (o2.getId() == null) {
							return 1;
						} else {
							return o1.getId() > o2.getId() ? 1 : (o1.getId() < o2.getId() ? -1 : 0);
						}
					}
				};
				// sorted
				ECFRow[] lstShown = gridECF.getGridRows().size() == 0 ? new ECFRow[0] : gridECF.getGridRows().toArray(new ECFRow[0]);
				Arrays.sort(lstShown, comparator);
				List<ECFRow> lstNuevos = new ArrayList<ECFRow>();
				// Iterates a copy, so setEcfs clearing and refilling the model's list during the
				// loop does not disturb it.
				for (ECFRow saved : new ArrayList<ECFRow>(impressoraECFModel.getRows())) {
					if(saved == null)
						continue;
					// An active row that is selected loses the selection and trace text; it is
					// added or updated as any other.
					if (saved.isEstado() ) {
						if (saved.equals(lastECFRowSelected)){
							lastECFRowSelected = null;
							txtTraceDispositivo.setText("");
						}
					}
					// Example: shown ids 5 and 2 sort to [2, 5]; model row 2 is found at index 0
					// and row 7 gives a negative index.
					int index = Arrays.binarySearch(lstShown, saved, comparator);
					if (index < 0) {
						//faltam na lst atual
						lstNuevos.add(saved);
					} else {
						// Only the status text is copied onto the shown row; rows no longer in the
						// model stay in the grid.
						lstShown[index].setStatus(saved.getStatus());
					}
				}
				
				if(lstNuevos.size() > 0){
					gridECF.addGridRows(lstNuevos);
				}
			}
			// The grid redraw is posted to the UI thread and runs after this method returns.
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					gridECF.refresh();
				}
			});
		}catch(Exception e){
			// Any failure is logged and the grid is left as it was, including when no model was
			// set.
			logger.error(e.getMessage(),e);
		}
	}
	
	@Override
	public void setFocus() {
		gridECF.forceFocus(); 
	}

	public void addTimerEventListener(Runnable listener) {
		timerListeners.add(listener);
	}
	public void removeTimerEvnetListener(Runnable listener) {
		timerListeners.remove(listener);
	}
	public void addSelectionEventListener(GridCellSelectionEventListener<ECFRow> listener){
		selectionListeners.add(listener);
	}
	public void removeSelectionEventListener(GridCellSelectionEventListener<ECFRow> listener) {
		selectionListeners.remove(listener);
	}
	@Override
	public void selection(GridCellSelectionEvent<ECFRow> event) {
		// Re-selecting a row with the same id is swallowed, so listeners hear only of changes.
		if (lastECFRowSelected != null && lastECFRowSelected.equals(event.getRow())){
			return;
		}
		lastECFRowSelected  = event.getRow();
		for (GridCellSelectionEventListener<ECFRow> l : selectionListeners) {
			l.selection(event);
		}
	}
	
	/**
	 * @return the impressoraECFModel
	 */
	public ImpressoraECFModel getImpressoraECFModel() {
		return impressoraECFModel;
	}

	/**
	 * @param impressoraECFModel the impressoraECFModel to set
	 */
	public void setImpressoraECFModel(ImpressoraECFModel impressoraECFModel) {
		this.impressoraECFModel = impressoraECFModel;
	}
}
