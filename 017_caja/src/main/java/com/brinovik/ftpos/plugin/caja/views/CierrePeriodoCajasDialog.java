/*
 * Maximized dialog for closing cash-desk lines by period. While its area is built, it creates a
 * period grid and a line grid, fires a LOAD event to the registered listeners, and then fills both
 * grids from the model. OK requires at least one checked line and a selected period, and then asks
 * for confirmation. After that it sends a CIERRE event with both to the listeners and closes. The
 * dialog only reads the model; changes are left to whatever handles the events.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.caja.linea.LineaRow;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.plugin.caja.events.CajaActionEvent;
import com.brinovik.ftpos.plugin.caja.listeners.CajaActionListener;
import com.brinovik.ftpos.plugin.caja.models.CajaModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CierrePeriodoCajasDialog extends AbstractOkCancelOnlyFTPosDialog {
	
	
	protected Shell parentShell;

	private GridAnnotatedBuilder<PeriodoRow> gridCajasPeriodo;
	
	private GridAnnotatedBuilder<LineaRow> gridLineaPeriodo;
	
	/**
	 * Listeners must be added before the dialog area is built, because the LOAD event fires then;
	 * a listener added later misses it.
	 */
	private final List<CajaActionListener> listeners = new ArrayList<CajaActionListener>();

	private final CajaModel model;
	
	public CierrePeriodoCajasDialog(Shell parentShell, CajaModel model) {
		super(parentShell);
		this.parentShell = parentShell;
		this.model = model;
		this.setForceMaximizedWindow(true);
	}

	protected void createDialogAreaControls(Composite body) {
		try {
			Composite filtersArea = new Composite(body, SWT.NONE);
			filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout filtersLayout = new GridLayout();
			filtersLayout.marginHeight = 0;
			filtersLayout.marginLeft = 0;
			filtersArea.setLayout(filtersLayout);

			Label lblPeriodo = new Label(filtersArea, SWT.NONE);
			lblPeriodo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			lblPeriodo.setText(MessagesManager.tra("@@PeriodoCaja"));

			gridCajasPeriodo = new GridAnnotatedBuilder<PeriodoRow>(filtersArea, PeriodoRow.class);
			gridCajasPeriodo.build();
			gridCajasPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			Label lblLinea = new Label(filtersArea, SWT.NONE);
			lblLinea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			lblLinea.setText(MessagesManager.tra("@@LineasCajaPeriodo"));
			
			gridLineaPeriodo = new GridAnnotatedBuilder<LineaRow>(filtersArea, LineaRow.class);
			gridLineaPeriodo.build();
			gridLineaPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			// LOAD goes out before setRows, so anything a listener changes in the model is visible
			// to the grids filled next.
			actionExecute(new CajaActionEvent(CajaActionEvent.EventName.LOAD));
			
			setRows();


		} catch (Exception e) {
			// A failure while building is only logged, and the dialog still opens with whatever
			// controls were created.
			logger.error(e.getMessage(), e);
		}
	}

	public void show() {
		this.setBlockOnOpen(true);
		create();
		this.getShell().setMaximized(true);
		this.getShell().setText(MessagesManager.tra("@@CierrePorPeriodo"));
		open();
	}

	@Override
	protected void okPressed() {
		// Overriding OK means the dialog closes only through confirmarCierre; a failed check or a
		// declined question leaves it open.
		confirmarCierre();
	}

	public void confirmarCierre() {		
		List<LineaRow> list= new ArrayList<>();		
		// Checked lines are validated before the period, so a missing line selection is reported
		// first and takes the focus.
		for (LineaRow r : gridLineaPeriodo.getGridRows()) {
			if (r.isSelected()) {
				list.add(r);
			}
						
		}
		if (list.size() < 1) {
			NotifierDialog.notify("@@LineasCaja", "@@SeleccioneAlMenosUnaLineaDeCaja", NotificationType.WARN);
			gridLineaPeriodo.forceFocus();
						
		} else if (gridCajasPeriodo.getSelectedRow() == null) {
			NotifierDialog.notify("@@PeriodoCaja", "@@SeleccioneElPeriodoCaja",
					NotificationType.WARN);
			gridCajasPeriodo.forceFocus();			
		} else {
			if (OptionDialog.openQuestion(this.getShell(), MessagesManager.tra("@@Confirmacion"),
					MessagesManager.tra("@@EstaSeguroDeQueDeseaCerrar"))) {
				// The event carries the selected period row and the checked lines; close follows
				// only after the listeners have run.
				actionExecute(new CajaActionEvent( gridCajasPeriodo.getSelectedRow(), list ,CajaActionEvent.EventName.CIERRE));
				close();
			}
		}

	}


	public void addCajaActionListener(CajaActionListener listener) {
		listeners.add(listener);

	}

	public void removeCajaActionListener(CajaActionListener listener) {
		listeners.remove(listener);

	}
	
	private void actionExecute(CajaActionEvent event) {
		// Listeners run in the order they were added, on the calling thread, one at a time.
		for (CajaActionListener l : listeners) {
			l.actionExecute(event);
		}
	}
	private void setRows() {
		List<LineaRow> list= new ArrayList<>();
		// Each Caja from the model becomes one LineaRow, while periods are converted by
		// PeriodoRow.getRows.
		for (Caja caja : model.getLineaPeriodo()) {
			LineaRow lineaRow = new LineaRow(caja);
			list.add(lineaRow);
		}
		gridLineaPeriodo.setGridRows(list);
		gridCajasPeriodo.setGridRows(PeriodoRow.getRows(model.getCajasPeriodo()));
	}



}
