/*
 * Implements an Eclipse view with two tabs, Recibidos and Enviados. Each tab holds a grid of
 * MailRow above a read-only text that shows the selected row's body. Toolbar actions, tab changes
 * and timer ticks all go through fireToolbarEvent, which can veto an action based on the current
 * folder and the selected row's state, and otherwise passes a MailActionEvent to the registered
 * listeners. setRows merges a MailModel into the current folder's grid and re-arms the refresh
 * task, so polling keeps going for as long as rows keep being delivered. Timer tasks run on one
 * scheduler thread and are moved to the SWT UI thread through asyncExec.
 */
package com.brinovik.ftpos.plugin.mail.views;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.plugin.mail.controls.IToolbarListener;
import com.brinovik.ftpos.plugin.mail.listeners.MailActionEvent;
import com.brinovik.ftpos.plugin.mail.listeners.MailActionListener;
import com.brinovik.ftpos.plugin.mail.models.MailModel;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class MailView extends ViewPart
implements IToolbarListener, GridCellSelectionEventListener<MailRow> {
	
    public static final String ID="com.brinovik.ftpos.plugin.mail.views.mailView";

    private transient Logger logger = Logger.getLogger(MailView.class);
    
    /**
     * Seconds between refresh checks; it is always used with TimeUnit.SECONDS.
     */
    private final Long CHECK_PERIOD = 30L;
    /**
     * Milliseconds to wait after selecting a received row in ENVIADO state before TAKEN is fired.
     */
    private final Long DELAY_TAKEN = 250L;

    /**
     * Button names are compared case-insensitively in fireToolbarEvent and are passed on as the
     * event name.
     */
    public static final String NEW="new";
    public static final String DELETE="delete";
    public static final String REPLY="reply";
    public static final String LOAD="load";
    public static final String REFRESH="refresh";
    public static final String TAKEN="taken";
    public static final String SEND="send";

    public static final String ENVIADOS="Enviados";
    public static final String RECIBIDOS="Recibidos";
    
    private GridAnnotatedBuilder<MailRow> gridRecibidos;
    private GridAnnotatedBuilder<MailRow> gridEnviados;

    /**
     * Indexed by iRECIBIDOS and iENVIADOS, like lastMailRowSelected.
     */
    private final Text[] txtMail = new Text[2];

    private ScheduledExecutorService timer;
    private TimerTask taskRefresh;
    private TimerTask taskTaken;
    
    /**
     * Holds the last row picked in each folder, so that switching tabs can restore that folder's
     * body text.
     */
    private final MailRow[] lastMailRowSelected = new MailRow[2];
    /**
     * The row that scheduled TAKEN; fireToolbarEvent drops TAKEN if the selection has changed
     * since then.
     */
    private MailRow takenMailRow;
    
    /**
     * Dispatch iterates a snapshot, so a listener can add or remove listeners during
     * actionExecute.
     */
    private final List<MailActionListener<MailRow>> actionListeners = 
	new CopyOnWriteArrayList<MailActionListener<MailRow>>(); 
    
    private TabFolder tabFolder;
    /**
     * Index of the selected tab, 0 at start. It decides which grid, text and selected row every
     * method works on.
     */
    private int iFOLDER = 0;
    public static final int iRECIBIDOS = 0;
    public static final int iENVIADOS = 1;

	
    @SuppressWarnings("unchecked")
    public void createPartControl(Composite parent) {
      try {
	parent.setLayout(new GridLayout(1,false));
	tabFolder  = new TabFolder(parent, SWT.TOP);
	tabFolder.setLayout(new GridLayout(1,true));
	tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	
	SashForm[] composite = new SashForm[]{
	        new SashForm(tabFolder, SWT.VERTICAL),
	        new SashForm(tabFolder, SWT.VERTICAL)
	       };
	composite[iRECIBIDOS].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	composite[iENVIADOS].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	// The TabItems are inserted at iRECIBIDOS and iENVIADOS, so getSelectionIndex maps directly
	// onto the folder arrays.
	TabItem tab = new TabItem (tabFolder, SWT.NONE, iRECIBIDOS);
	tab.setText (RECIBIDOS);
	tab.setControl (composite[iRECIBIDOS]);
	tab = new TabItem (tabFolder, SWT.NONE, iENVIADOS);
	tab.setText (ENVIADOS);
	tab.setControl (composite[iENVIADOS]);
	
	gridRecibidos = new GridAnnotatedBuilder<MailRow>(composite[iRECIBIDOS], MailRow.class);
	gridRecibidos.build();
	gridRecibidos.addGridCellSelectionEventListener(this);
	gridEnviados = new GridAnnotatedBuilder<MailRow>(composite[iENVIADOS], MailRow.class);
	gridEnviados.addGridCellSelectionEventListener(this);
	gridEnviados.build();

	txtMail[iENVIADOS] = new Text(composite[iENVIADOS],SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
	txtMail[iRECIBIDOS] = new Text(composite[iRECIBIDOS],SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
	txtMail[iENVIADOS].setEditable(false);
	txtMail[iENVIADOS].setText("");
	txtMail[iRECIBIDOS].setEditable(false);
	txtMail[iRECIBIDOS].setText("");
	
	// Each task is scheduled once, not periodically, and re-armed by setRows or REFRESH. asyncExec
	// is needed because SWT widgets may only be touched on the UI thread.
	taskTaken = new TimerTask() {
	    @Override
	    public void run() {
		getDisplay().asyncExec(new Runnable() {
		    @Override
		    public void run() {
			fireToolbarEvent(TAKEN);
		    }
		});
	    }};
	taskRefresh = new TimerTask() {
	    @Override
	    public void run() {
		getDisplay().asyncExec(new Runnable() {
		    @Override
		    public void run() {
			fireToolbarEvent(REFRESH);
		    }
		});
	    }};
	    
	timer = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("MailView"));

	// The first load goes through the default dispatch path with a null selected row.
	fireToolbarEvent(LOAD);
	
	tabFolder.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// On a tab change, the view refreshes the new folder and shows its remembered body, or
		// empty text if nothing is selected.
		iFOLDER = tabFolder.getSelectionIndex();
		fireToolbarEvent(MailView.REFRESH);
		txtMail[iFOLDER].setText(lastMailRowSelected[iFOLDER] == null ? "" : lastMailRowSelected[iFOLDER].getBody());
	    }
	});
	
      } catch (Exception e) {
	logger.error(e.getMessage(), e);
      }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setFocus() {
      // Focus moves to the grid only when the current folder has a selected row.
      if (lastMailRowSelected[iFOLDER] == null)
	return;
      switch (iFOLDER) {
	case iRECIBIDOS:
	    gridRecibidos.forceFocus();
	    break;
	case iENVIADOS:
	    gridEnviados.forceFocus();
	    break;
      }
    }

    @Override
    public void selection(GridCellSelectionEvent<MailRow> event) {
      // The row is stored under the current tab's index, which assumes the event comes from the
      // visible grid.
      lastMailRowSelected[iFOLDER] = event.getRow();
      txtMail[iFOLDER].setText(lastMailRowSelected[iFOLDER].getBody());
      // Selecting a received ENVIADO row arms TAKEN. If another row is picked within 250 ms, the
      // pending TAKEN is dropped by the identity check in fireToolbarEvent.
      if (iFOLDER == iRECIBIDOS && lastMailRowSelected[iRECIBIDOS] != null && lastMailRowSelected[iRECIBIDOS].getIdEstado().longValue() == EstadoValor.ENVIADO.longValue()) {
	takenMailRow = lastMailRowSelected[iRECIBIDOS];
	timer.schedule(taskTaken, DELAY_TAKEN, TimeUnit.MILLISECONDS);
      }
    }
    
    /**
     * Empties both grids but leaves the selected rows and body texts as they are.
     */
    public void zap() {
	gridRecibidos.setGridRows(new ArrayList<MailRow>());	
	gridEnviados.setGridRows(new ArrayList<MailRow>());	
    }
    
    @SuppressWarnings("unchecked")
    public void setRows(MailModel model) {
      try {
	    this.setPartName(model.getUsuario());
	    
	    GridAnnotatedBuilder<MailRow> gridMensajes = 
		iFOLDER == iRECIBIDOS 
		 ? gridRecibidos 
		 : gridEnviados;
	    
	    // Orders rows by id with null ids first; for example, ids 5, null, 3 sort to null, 3, 5.
	    // The same comparator is used for sorting and for binarySearch, so the two agree.
	    Comparator<MailRow> comparator = new Comparator<MailRow>() {
		@Override
		public int compare(MailRow o1, MailRow o2) {
		    if (o1.getId() == null && o2.getId() == null) return 0;
		    if (o1.getId() == null) return -1;
		    if (o2.getId() == null) return 1;
		    return o1.getId() > o2.getId() ? 1 : o1.getId() < o2.getId() ? -1 : 0;
		}};
	    
	    // A sorted snapshot of the shown rows lets each saved row be found by id. A negative index
	    // means the row is not shown.
	    MailRow[] lstShown = gridMensajes.getGridRows().size() == 0 ? new MailRow[0] : gridMensajes.getGridRows().toArray(new MailRow[0]);
	    Arrays.sort(lstShown, comparator);
	    
	    
	    List<MailRow> lstSaved = model.buildRows();
	    
	    List<MailRow> lstNuevos = new ArrayList<MailRow>();
	    for (MailRow row : lstSaved) {
		int index = Arrays.binarySearch(lstShown, row, comparator);
		// IGNORADO rows leave the grid, and if one is the current selection, the selection and its
		// body text are cleared.
		if (row.getIdEstado().longValue() == EstadoValor.IGNORADO.longValue()) {
		    if (row.equals(lastMailRowSelected[iFOLDER])) {
			lastMailRowSelected[iFOLDER] = null;
			txtMail[iFOLDER].setText("");
		    }
		    // the grid removes the row it shows (the same instance), the one of this id
		    if (index >= 0) gridMensajes.removeRow(lstShown[index]);
		} else {
		    if (index < 0) {
			lstNuevos.add(row);
		    } else {
			lstShown[index].setEstado(row.getEstado());
			lstShown[index].setIdEstado(row.getIdEstado());
		    }
		}
	    }
	    if (lstNuevos.size() > 0) {
		gridMensajes.addGridRows(lstNuevos);
	    }
	    gridMensajes.refresh();
        } catch (Exception e) {
    	logger.error(e.getMessage(), e);
        } finally {
            // Runs even after an exception, so the 30-second polling loop never stops.
            timer.schedule(taskRefresh, CHECK_PERIOD, TimeUnit.SECONDS);
        }
  }

    @Override
    public void fireToolbarEvent(String buttonName) {
      if (buttonName.equalsIgnoreCase(DELETE)) {
	  // DELETE is vetoed in Enviados or for a received row still in ENVIADO state; otherwise the
	  // user must confirm.
	  if (iFOLDER == iENVIADOS ||
	    (lastMailRowSelected[iRECIBIDOS] != null && lastMailRowSelected[iRECIBIDOS].getIdEstado().longValue() == EstadoValor.ENVIADO.longValue())) {
	      return;
	  } else {
	      if (! OptionDialog.openQuestion("Confirmacion", "\u00bfEst\u00e1 seguro de que desea eliminar el mensaje?"))
		return;
	  }
      } else if (buttonName.equalsIgnoreCase(TAKEN)) {
	  // Compared by identity: TAKEN proceeds only if the row that scheduled it is still selected
	  // in Recibidos.
	  if (takenMailRow != lastMailRowSelected[iRECIBIDOS])
	      return;
      } else if (buttonName.equalsIgnoreCase(REPLY)) {
	  // REPLY is vetoed in Enviados or for a received row not in LEIDO state; with no row
	  // selected, it passes.
	  if (iFOLDER == iENVIADOS || (lastMailRowSelected[iRECIBIDOS] != null && lastMailRowSelected[iRECIBIDOS].getIdEstado().longValue() != EstadoValor.LEIDO.longValue()))
	      return;
      } else if (buttonName.equalsIgnoreCase(REFRESH)) {
	  // While the view is not active, REFRESH only re-arms the timer and notifies nobody.
	  if (! isActive()) {
	      timer.schedule(taskRefresh, CHECK_PERIOD, TimeUnit.SECONDS);
	      return;
	  }
      } else if (buttonName.equalsIgnoreCase(SEND))
	  return;
      
      // TAKEN carries takenMailRow; every other event carries the current folder's selection,
      // which may be null.
      MailActionEvent<MailRow> event = new MailActionEvent<MailRow>(buttonName,
	  buttonName.equalsIgnoreCase(TAKEN) ? takenMailRow : lastMailRowSelected[iFOLDER]);
      for (MailActionListener<MailRow> l : actionListeners)
	l.actionExecute(event);
    }

    public int getFolder() {
      return iFOLDER;
    }

    public void addMailActionEventListener(MailActionListener<MailRow> listener) {
      actionListeners.add(listener);
    }
    
    public void removeMailActionEventListener(MailActionListener<MailRow> listener) {
      actionListeners.remove(listener);
    }

    @Override
    public void dispose() {
      // timer stays null if createPartControl failed before creating it; shutdownNow also cancels
      // any pending REFRESH or TAKEN.
      if (timer != null)
	timer.shutdownNow();
      super.dispose();
    }
    
	private Display getDisplay() {
		return getSite().getShell().getDisplay();
	}

	/**
	 * Any exception from RCPUtils counts as not active, which stops REFRESH from dispatching.
	 */
	private boolean isActive() {
		boolean retval = true;
		try {
			retval = RCPUtils.getActiveView() == this;
		} catch (Exception e) {
			retval = false;
		}
		return retval;
	}

}
