/*
 * A maximized dialog where the user ticks product groups, possibly across several filterings, and
 * gets back every ticked row. myShow creates the shell, attaches its own listeners and opens it.
 * After open returns, it merges the grid's ticks into rowsAcumuladas. The same merge runs before
 * each refilter, so rows ticked under an earlier filter survive when the grid reloads.
 */
package com.brinovik.ftpos.commons.search.grupo.multiple;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.grid.event.CancelKeyEvent;
import com.brinovik.ftpos.grid.event.CancelKeyEventListener;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.NoRowsAddedEvent;
import com.brinovik.ftpos.grid.event.NoRowsAddedEventListener;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class GrupoDeProductosMultipleSearchDialog
		extends
		SimpleSearchDialog<GrupoDeProductosMultipleSearchGridRow> {

	/**
	 * The running list of ticked rows across filters; myShow returns this list.
	 */
	public List<GrupoDeProductosMultipleSearchGridRow> rowsAcumuladas;

	/**
	 * Field initializers run after the super constructor, so this reads the provider the
	 * superclass stored, cast to its concrete type, and the setDialog call below depends on that.
	 */
	GrupoDeProductosMultipleAsyncProvider dataAsyncProvider = (GrupoDeProductosMultipleAsyncProvider) super.dataAsyncProvider;
	
	public GrupoDeProductosMultipleSearchDialog(Shell parentShell, IGrupoDeProductosManager manager, String elemDescription, String filter) {
		super(Grupo.class,
				parentShell,
				GrupoDeProductosMultipleSearchGridRow.class,
				new GrupoDeProductosMultipleAsyncProvider(manager),
				elemDescription,
				filter);
		this.rowsAcumuladas = new ArrayList<>();
		// Gives the provider a reference back to this dialog.
		this.dataAsyncProvider.setDialog(this);
		super.setFocoFiltro(false);
		super.setConfirmWhenUniqueResult(false);
	}

	public GrupoDeProductosMultipleSearchDialog(Shell parentShell, IGrupoDeProductosManager manager, String elemDescription, int minChars, String filter) {
		super(Grupo.class,
				parentShell,
				GrupoDeProductosMultipleSearchGridRow.class,
				new GrupoDeProductosMultipleAsyncProvider(manager),
				elemDescription,
				minChars,
				filter);
		this.rowsAcumuladas = new ArrayList<>();
		this.dataAsyncProvider.setDialog(this);
		super.setFocoFiltro(false);
		super.setConfirmWhenUniqueResult(false);
	}

	@Override
	protected boolean isFilterTextUpperCased() {
	    return false;
	}

	/**
	 * These empty overrides make the two hooks register nothing; addMyListeners installs its own
	 * confirm handler instead.
	 */
	protected void addMouseListener() {};
	
	protected void addConfirmRowSelectionKeyEventListener() {};
	
	public List<GrupoDeProductosMultipleSearchGridRow> myShow() {
		// create builds the shell, which the getShell calls below need.
		create();
		addMyListeners();
		getShell().setMaximized(true);
		getShell().forceActive();
		open();
		// The last filter's ticks are merged after the dialog closes. The accumulated rows are
		// returned even after a cancel, which only clears row.
		actualizarRowsAcumuladas();
		return rowsAcumuladas;
	}

	private void addMyListeners() {
		this.searchGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<GrupoDeProductosMultipleSearchGridRow>() {
			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<GrupoDeProductosMultipleSearchGridRow> event) {
				row = event.getRow();
				// Closing is deferred with asyncExec so the dialog is not closed while the grid is
				// still dispatching the key event.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
			}
		});

		this.searchGrid.addCancelKeyEventListener(new CancelKeyEventListener() {
			public void cancel(CancelKeyEvent event) {
				row = null;
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
			}
		});

		this.searchGrid.addNoRowsAddedEventListener(new NoRowsAddedEventListener() {
			
			@Override
			public void noRowsAdded(NoRowsAddedEvent event) {
				Display.getDefault().asyncExec(new Runnable() {					
					@Override
					public void run() {
						// The runnable runs later, so the grid may already be disposed by then.
						if (!searchGrid.isDisposed()) {
							notifierShell = NotifierDialog.notify("@@Search", MessagesManager.tra("TheresNoWithTheCurrentFilter", new String[]{descripcionElementos}), NotificationType.WARN);
							parentShell.layout();
							// Focus goes back to the filter so the user can retype.
							getFilter().forceFocus();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Merges the grid into the accumulated list: a matching row that is unticked is removed, and
	 * an unmatched row that is ticked is added. Rows not in the grid are left alone. For example,
	 * accumulated {1,2} with a grid showing 2 unticked and 3 ticked gives {1,3}. Ids must not be
	 * null.
	 */
	private void actualizarRowsAcumuladas() {
		for (GrupoDeProductosMultipleSearchGridRow item : this.searchGrid.getGridRows()) {
			boolean operado = false;
			for (GrupoDeProductosMultipleSearchGridRow row : this.rowsAcumuladas) {
				if (item.getId().equals(row.getId())) {
					operado = true;
					if (!item.isSelected()) {
						// Removing inside the for-each is followed straight away by break, so the
						// iterator is never advanced after the change.
						this.rowsAcumuladas.remove(row);
					}
					break;
				}	
			}
			if (!operado && item.isSelected()) {
				this.rowsAcumuladas.add(item);
			}
		}
	}
	
	@Override
	public void refilter() {
		// The merge runs before the superclass refilters, while the grid still holds the rows
		// ticked under the old filter.
		actualizarRowsAcumuladas();
		super.refilter();
	}
}
