/*
 * Search dialog that lets the user mark several grid rows and keeps those marks across refilters.
 * Before each refilter and on OK, the rows checked in the grid are merged by id into
 * rowsAcumuladas, and cancel clears them. Key listeners replace single selection: the mark key
 * toggles a row and moves down, while the confirm and cancel keys record the row in row[0] and
 * close the dialog later on the UI thread. Two checkboxes feed the keySM and keyDesc flags.
 */
package com.brinovik.ftpos.commons.search;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.grid.DataAsyncProvider;
import com.brinovik.ftpos.grid.Filter;
import com.brinovik.ftpos.grid.event.CancelKeyEvent;
import com.brinovik.ftpos.grid.event.CancelKeyEventListener;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.MarkRowSelectedKeyEventListener;
import com.brinovik.ftpos.grid.event.RowsAddedEvent;
import com.brinovik.ftpos.grid.event.RowsAddedEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractMultiselectSearchDialog<ROW extends AbstractBasicSearchGridRow<?>>
		extends AdvancedSearchDialog<ROW> implements RowsAddedEventListener {

	protected Composite multiselectControlsArea = null;
	/**
	 * Holds the rows marked so far, matched by id, so marks made before a refilter are not lost
	 * when the grid shows other rows.
	 */
	public List<ROW> rowsAcumuladas = new ArrayList<ROW>();

	/**
	 * One-element holder that the anonymous listeners can write to. It ends up with the last
	 * confirmed, marked or single-result row, or null after cancel.
	 */
	protected Object[] row = new Object[1];

	public String keySelected;
	public boolean keySM = true;
	public boolean keyDesc = false;

	public Button btnSM;
	public Button btnDesc;

	public AbstractMultiselectSearchDialog(Class<? extends Basic> beanClass, Shell parentShell,
			Class<? extends ROW> gridClass, Map<String, String> gridLabels, DataAsyncProvider<ROW> dataAsyncProvider,
			String descripcionElementos, int minChars, String filter) {
		super(beanClass, parentShell, gridClass, gridLabels, dataAsyncProvider, descripcionElementos, minChars, filter);
	}

	/**
	 * For each grid row, this looks for an accumulated row with the same id. A match that is now
	 * unmarked is removed, and a marked row with no match is added. Example: accumulated ids
	 * {1,2}, with grid rows 2 (unmarked) and 3 (marked), gives {1,3}; row 1 is not in the grid, so
	 * it stays. Each removal is followed at once by break, so the loop never continues over the
	 * changed list.
	 */
	protected void actualizarRowsAcumuladas() {
		boolean operado;
		for (ROW row : searchGrid.getGridRows()) {
			operado = false;
			for (ROW rowA : rowsAcumuladas) {
				if (row.getId().equals(rowA.getId())) {
					operado = true;
					if (!row.isSelected()) {
						rowsAcumuladas.remove(rowA);
					}
					break;
				}
			}
			if (operado == false && row.isSelected()) {
				rowsAcumuladas.add(row);
			}
		}
	}

	@Override
	public void refilter() {
		// Marks are read from the rows shown now, before the base refilter runs.
		actualizarRowsAcumuladas();
		super.refilter();
	}

	/**
	 * Overridden with no body, so this dialog adds no mouse listener of its own.
	 */
	@Override
	protected void addMouseListener() {

	}

	@Override
	protected void addCancelKeyEventListener() {
		searchGrid.addCancelKeyEventListener(new CancelKeyEventListener() {

			@Override
			public void cancel(CancelKeyEvent event) {
				// A null row[0] means nothing was chosen. The close is queued with asyncExec, so
				// it runs after this key event has been handled.
				row[0] = null;
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});

			}

		});
	}

	@Override
	protected void addConfirmRowSelectionKeyEventListener() {
		searchGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ROW>() {
			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<ROW> event) {
				row[0] = event.getRow();
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
			}
		});

	}

	@Override
	protected void addMarkRowSelectedKeyEventListener() {

		searchGrid.addMarkRowSelectedKeyEventListener(new MarkRowSelectedKeyEventListener<ROW>() {
			public void rowSelected(ConfirmRowSelectionKeyEvent<ROW> event) {
				@SuppressWarnings("unchecked")
				final ROW currentRow = event.getRow();
				row[0] = currentRow;
				// syncExec finishes the toggle, the move down and the rowMarked callback before
				// the listener returns. Repeating the key therefore marks consecutive rows.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						currentRow.setSelected(!currentRow.isSelected());

						searchGrid.moveDown();
						AbstractMultiselectSearchDialog.this.rowMarked(event);
					}
				});
			}
		});

	}

	@Override
	protected void addRowsAddedEventListener() {
		searchGrid.addRowsAddedEventListener(new RowsAddedEventListener() {
			@Override
			public void rowsAdded(final RowsAddedEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {

						// With exactly one result, that row becomes row[0]. If the filter carried
						// an initial object, that object is removed and rowsAdded is called;
						// otherwise the dialog closes only when confirm-on-unique is set. Any
						// other count, including zero, shows a count notice if the grid is not
						// disposed. It also shows a warning when the provider reports its search
						// limit was reached.
						int rowCount = searchGrid.rowCount();
						if (rowCount == 1) {
							row[0] = searchGrid.getGridRows().get(0);

							Filter filters = dataAsyncProvider.getFilter();

							if (filters.hasInitialObject()) {
								filters.removeInitialObject();

								AbstractMultiselectSearchDialog.this.rowsAdded(event);
							} else {
								if (isConfirmWhenUniqueResult()) {
									close();
								}
							}
						} else {
							if (!searchGrid.isDisposed()) {
								notifierShell = NotifierDialog
										.notify(notifierShell, "@@Busqueda",
												MessagesManager.tra("@@SeEncontraron") + " " + rowCount + " "
														+ descripcionElementos,
												NotificationType.INFO);
								getValidShell().layout();
								AbstractMultiselectSearchDialog.this.rowsAdded(event);
							}
							if (dataAsyncProvider.isMaxSearchsReached()) {
								notifierShell = NotifierDialog.notify(notifierShell, "@@Busqueda",
										MessagesManager.tra("@@SeAlcanzoLaMaximaCantidadDe") + " "
												+ descripcionElementos + " " + MessagesManager.tra("@@permitida")
												+ " (" + rowCount + "). "
												+ MessagesManager.tra("@@ParaUnaBusquedaMasPrecisaAgregueMasFiltros")
												+ ".",
										NotificationType.WARN);
								getValidShell().layout();
							}
						}
					}
				});


				// This runs at once, before the queued runnable above.
				searchGrid.forceFocus();

			}
		});
	}

	@Override
	protected void buildSearchFilterComponents(Composite searchFiltersArea) {
		super.buildSearchFilterComponents(searchFiltersArea);

		// Null layout data makes the parent GridLayout use default placement; the area gets seven
		// columns and no margins.
		multiselectControlsArea = new Composite(searchFiltersArea, SWT.NONE);
		GridData multiSelectSearchLayoutData = null;
		multiselectControlsArea.setLayoutData(multiSelectSearchLayoutData);
		GridLayout multiselectControlsAreaLayout = new GridLayout(7, false);
		multiselectControlsAreaLayout.verticalSpacing = 3;
		multiselectControlsAreaLayout.marginWidth = 0;
		multiselectControlsAreaLayout.marginHeight = 0;

		multiselectControlsArea.setLayout(multiselectControlsAreaLayout);
		createMultiselectControlsComponents(multiselectControlsArea);
	}

	/**
	 * SM starts checked and keySM is set to match, while Desc starts unchecked, matching keyDesc's
	 * initial false. Each checkbox copies its state into its flag whenever it is toggled. The
	 * ampersand makes 1 and 2 the mnemonic keys.
	 */
	protected void createMultiselectControlsComponents(Composite multiselectControlsArea) {
		btnSM = new Button(multiselectControlsArea, SWT.CHECK);
		btnSM.setText("&1- SM     ");
		btnSM.setSelection(true);
		setKeySM(true);
		btnSM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setKeySM(((Button) e.getSource()).getSelection());
			}
		});
		btnDesc = new Button(multiselectControlsArea, SWT.CHECK);
		btnDesc.setText("&2- Desc     ");
		btnDesc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setKeyDesc(((Button) e.getSource()).getSelection());
			}
		});
	}

	/**
	 * Outside confirm mode, OK first refreshes the accumulated marks and does nothing if there are
	 * none. With marks, it closes with OK only when close-on-confirm is set, and the close is
	 * queued on the UI thread. In confirm mode the base handling runs instead.
	 */
	@Override
	protected void okPressed() {
		if (!isConfirm()) {
			this.actualizarRowsAcumuladas();
			if (rowsAcumuladas == null || rowsAcumuladas.size() == 0)
				return;
			if (this.isCloseOnConfirm()) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						setReturnCode(OK);
						close();
					}
				});
			}
		} else
			super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// The marks are emptied before the base cancel, so anything reading rowsAcumuladas after
		// cancel sees an empty list.
		rowsAcumuladas.clear();
		super.cancelPressed();
	}

	public void setKeySM(boolean valor) {
		this.keySM = valor;
	}

	public void setKeyDesc(boolean valor) {
		keyDesc = valor;
	}

	public void setKeySelected(String keySelected) {
		this.keySelected = keySelected;
	}
}
