/*
 * Runs a search through a DataAsyncProvider in a maximized OK/Cancel SWT dialog and lists the
 * results in a grid built from the row class's annotations. show returns one chosen row and myShow
 * returns the checked rows. Before opening, either method may ask the provider for a single
 * matching bean and return it without showing the dialog; otherwise the dialog opens and blocks.
 * create builds the filter field and grid, may run refilter, and then places focus. Grid listeners
 * turn keys, clicks and finished loads into okPressed, cancelPressed, auto-close or notifications.
 * The provider's Filter is shared state: the constructor seeds its text, refilter copies the field
 * into it, and close interrupts the provider and disposes the grid.
 */
package com.brinovik.ftpos.commons.search;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.app.manager.BasicId;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.DataAsyncProvider;
import com.brinovik.ftpos.grid.Filter;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.CancelKeyEvent;
import com.brinovik.ftpos.grid.event.CancelKeyEventListener;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.MarkRowSelectedKeyEventListener;
import com.brinovik.ftpos.grid.event.NoRowsAddedEvent;
import com.brinovik.ftpos.grid.event.NoRowsAddedEventListener;
import com.brinovik.ftpos.grid.event.RowsAddedEvent;
import com.brinovik.ftpos.grid.event.RowsAddedEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements RowsAddedEventListener with an empty rowsAdded hook; the grid's rows-added listener
 * forwards to it so subclasses can react to a finished load.
 */
public abstract class AbstractSearchDialog<ROW extends AbstractGridRow> extends AbstractOkCancelFTPosDialog implements RowsAddedEventListener {

	/**
	 * Null until createSearchGrid runs; the listener and delegate methods below dereference it,
	 * and close disposes it only when it was built.
	 */
	protected AbstractGridBuilder<ROW> searchGrid;
	
	/**
	 * May be null, since the shorter constructors pass null; it goes unchanged to
	 * GridAnnotatedBuilder.
	 */
	public Map<String, String> gridLabels;
	
	protected DataAsyncProvider<ROW> dataAsyncProvider;

	/**
	 * Used as the capitalized window title and inside every search notification text.
	 */
	protected String descripcionElementos;

	protected Shell parentShell;
	
	/**
	 * Holds the shell last returned by NotifierDialog.notify and is passed back to later notify
	 * calls.
	 */
	protected Shell notifierShell;

	protected Composite searchFiltersArea;

	protected FTPosFreeText filterText;
	
	public static final int MIN_CHARS = 3;
	
	/**
	 * Length threshold for the filter text; with 3, "AB" fails and "ABC" passes.
	 */
	private int minChars;
	
	/**
	 * Gates the single-bean lookup in show and myShow and the auto-close when a load yields
	 * exactly one row.
	 */
	private boolean confirmWhenUniqueResult = true;

	// Cuando no hay resultados, se abre con grilla vacía. Otra alternativa
	// es no abrir.
	private boolean openWhenNoResults = true;
	
	/**
	 * When false, okPressed still records the highlighted row but leaves the dialog open.
	 */
	private boolean closeOnConfirm = true;

	private boolean showFilterArea = true;
	
	/**
	 * Gates refilter in create and the pre-open lookups in show; myShow does not read it.
	 */
	private boolean searchOnCreate = true;
	
	private boolean focusOnFilterOnCreate = false;
	
	/**
	 * Row tildado actual.
	 */
	protected ROW row;
	
	/**
	 * Reset at the start of show and set only after the blocking open returns, so it is never true
	 * while the dialog is up.
	 */
	private boolean windowOpened;
	
    public boolean isWindowOpened() {
        return windowOpened;
    }
	
	/**
	 * Every other constructor ends here; the title uses capitalize, which uppercases only the
	 * first character.
	 */
	public AbstractSearchDialog(Class<? extends BasicId> beanClass, Shell parentShell,
			Class<? extends ROW> resultBeanClass, Map<String, String> gridLabels,
			DataAsyncProvider<ROW> dataAsyncProvider,
			String descripcionElementos, int minChars, String filter) {
		
		super(parentShell);
	
		this.beanClass = beanClass;
		this.gridLabels = gridLabels;
		
		this.parentShell = parentShell;
		this.gridClass = resultBeanClass;
		this.dataAsyncProvider = dataAsyncProvider;
		this.descripcionElementos = descripcionElementos;
		this.minChars = minChars;
		
		setWindowTitle(StringUtils.capitalize(descripcionElementos));
		setForceMaximizedWindow(true);
	
		// Null or empty leaves the provider's text filter untouched; otherwise it is seeded now,
		// so isTextLengthValid can measure it before the filter field exists.
		if (StringUtils.isNotEmpty(filter)) {
			dataAsyncProvider.getFilter().setTextFilter(filter);
		}
	}

	public AbstractSearchDialog(Class<? extends BasicId> beanClass, Shell parentShell,
			Class<? extends ROW> resultBeanClass,
			DataAsyncProvider<ROW> dataAsyncProvider,
			String descripcionElementos, int minChars,
			String filter) {
		
		// Passes null grid labels to the main constructor.
		this(beanClass, parentShell, resultBeanClass, null, dataAsyncProvider, descripcionElementos, minChars, filter);
	}

	public AbstractSearchDialog(Class<? extends BasicId> beanClass, Shell parentShell,
			Class<? extends ROW> resultBeanClass,
			DataAsyncProvider<ROW> dataAsyncProvider,
			String descripcionElementos) {
		
		// Chains through the minChars constructor, which then supplies a null filter.
		this(beanClass, parentShell, resultBeanClass, dataAsyncProvider, descripcionElementos, MIN_CHARS);
	}
	
	public AbstractSearchDialog(Class<? extends BasicId> beanClass, Shell parentShell,
			Class<? extends ROW> resultBeanClass,
			DataAsyncProvider<ROW> dataAsyncProvider,
			String descripcionElementos, int minChars) {
		
		this(beanClass, parentShell, resultBeanClass, dataAsyncProvider, descripcionElementos, minChars, null);
	}

	public AbstractSearchDialog(Class<? extends BasicId> beanClass, Shell parentShell,
			Class<? extends ROW> resultBeanClass,
			DataAsyncProvider<ROW> dataAsyncProvider,
			String descripcionElementos,
			String filter) {
		
		this(beanClass, parentShell, resultBeanClass, dataAsyncProvider, descripcionElementos, MIN_CHARS, filter);
	}

	@SuppressWarnings("unchecked")
	public ROW show() {
	    logger.debug("show()");
	    
		ROW bean = null;
		
		windowOpened = false;
		
		if (confirmWhenUniqueResult && beanClass != null && isTextLengthValid() && searchOnCreate) {
			bean = dataAsyncProvider.searchUniqueBean(beanClass);
		}
		// A found bean is returned without opening unless the filter carries an initial object, in
		// which case the dialog opens so that object is shown.
		if (bean != null && !dataAsyncProvider.getFilter().hasInitialObject()) {
			// cerrar sin abrir el diálogo porque el valor viene con el filtro
			logger.trace("Se seleccionó " + bean.getDisplayText());
			return bean;
		}
		else {
			// A null hasResults leads to one more lookup when the text is long enough; the
			// following check then reads hasResults again.
			if (dataAsyncProvider.hasResults() == null && isTextLengthValid() && searchOnCreate) {
				bean = dataAsyncProvider.searchUniqueBean(beanClass);
			}
			// Null or false results return null without opening only when openWhenNoResults is
			// false.
			if (dataAsyncProvider.hasResults() == null || !dataAsyncProvider.hasResults()) {
				if (!openWhenNoResults) {
					return null;
				}
			}
			// abrir
			setBlockOnOpen(true);
		}
		// Blocks because setBlockOnOpen(true) was set. Any code other than CANCEL returns the row
		// field, which may still be null.
		int retCode = open();
		windowOpened = true;
		if (retCode != CANCEL) {
			logger.trace("Se seleccionó " + (row != null ? row.getDisplayText() : "null"));
			return row;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<ROW> myShow() {
		ROW bean = null;
		if (confirmWhenUniqueResult && beanClass != null && isTextLengthValid()) {
			bean = dataAsyncProvider.searchUniqueBean(beanClass);
		}
		if (bean != null && !dataAsyncProvider.getFilter().hasInitialObject()) {
			// me quedo con el único bean encontrado
			// cerrar y devolverlo
			rowsAcumuladas.add(bean);
			return rowsAcumuladas;
		}
		else {
			if (dataAsyncProvider.hasResults() == null && isTextLengthValid()) {
				bean = dataAsyncProvider.searchUniqueBean(beanClass);
			}
			if ((dataAsyncProvider.hasResults() == null || !dataAsyncProvider.hasResults()) && !openWhenNoResults) {
			    return null;
			}
			// abrir
			setBlockOnOpen(true);
		}
		if (open() != CANCEL) {
			actualizarRowsAcumuladas();
			return rowsAcumuladas;
		}
		rowsAcumuladas.clear();
		return rowsAcumuladas;
	}

	@Override
	public void create() {
	    logger.debug("create()");
		// No pending events are run before the dialog exists: a key typed as it opens (F10) is the dialog's, not
		// the screen's behind it.
		super.create();
		// Runs only after super.create, because refilter reads filterText and loads into
		// searchGrid, both built during creation.
		if (searchOnCreate) {
			refilter();
		} 
		// With an initial object in the filter, the first row is checked; the null check covers a
		// grid with no rows.
		if (dataAsyncProvider.getFilter().hasInitialObject() && searchGrid.getRow(0) != null) { // si el filtro tiene un objeto inicial, se marca la primera fila
			((AbstractGridRow) searchGrid.getRow(0)).setSelected(true);
		}
		
		// Focus goes to the filter field when it is shown and either focus-on-filter was requested
		// or the grid has no rows; in every other case the grid gets focus.
		if (isFiltroVisible() && (focusOnFilterOnCreate || (searchGrid.getRows() == null || searchGrid.getRows().isEmpty()))) {
			filterText.setFocus();
		}
		else {
			searchGrid.forceFocus();
		}
	}

	/**
	 * Reconciles accumulated rows with the grid by id. Example: accumulated holds id 7 and grid
	 * row 7 is unchecked, so 7 is removed; grid row 9 is checked and absent, so it is added. Rows
	 * with a null id never match, so a checked one is always added.
	 */
	private void actualizarRowsAcumuladas() {
		for (ROW row : searchGrid.getGridRows()) {
			boolean operado = false;
			for (ROW rowA : rowsAcumuladas) {
				if (row.getId() != null && rowA.getId() != null && row.getId().equals(rowA.getId())) {
					operado = true;
					if (row.isSelected() == false) {
						rowsAcumuladas.remove(rowA);
					}
					// Breaking right after the remove keeps the inner loop from advancing its
					// iterator over the changed list.
					break;
				}
			}
			if (operado == false && row.isSelected()) {
				rowsAcumuladas.add(row);
			}
			if (row.isSelected()) {
				logger.trace("Se seleccionó " + row.getDisplayText());
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ROW> getRowsAcumuladas() {
		return rowsAcumuladas;
	}

	
	/**
	 * Setter de closeOnConfirm.
	 * 
	 * @param closeOnConfirm valor para poner.
	 */
	public final void setCloseOnConfirm(boolean closeOnConfirm) {
		this.closeOnConfirm = closeOnConfirm;
	}

	/**
	 * Getter de closeOnConfirm.
	 * 
	 * @return closeOnConfirm.
	 */
	protected boolean isCloseOnConfirm() {
		return this.closeOnConfirm;
	}

	/**
	 * Agrega los listeners de la grilla.
	 */
	@Override
	protected void addListeners() {
	
		addMarkRowSelectedKeyEventListener();
		
		addConfirmRowSelectionKeyEventListener();
	
		addMouseListener();
	
		addRowsAddedEventListener();
	
		addNoRowsAddedEventListener();

		addCancelKeyEventListener();
		
		addTraverseListeners();
	}
	

	protected void addNoRowsAddedEventListener() {
		searchGrid.addNoRowsAddedEventListener(new NoRowsAddedEventListener() {

			@Override
			public void noRowsAdded(NoRowsAddedEvent event) {
				// Deferred to the UI thread; the disposed check covers a dialog that closed before
				// the runnable ran. Focus moves to the filter only when the filter area exists,
				// since filterText is null otherwise.
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						if (!searchGrid.isDisposed()) {
							notifierShell = NotifierDialog.notify("@@Busqueda", MessagesManager.tra("@@TheresNoWithTheCurrentFilter", new String[]{descripcionElementos}), NotificationType.WARN);
							getValidShell().layout();
							if (showFilterArea) {
								filterText.setFocus();
							}
						}
					}
				});
			}
		});
	}

	protected void addCancelKeyEventListener() {
		searchGrid.addCancelKeyEventListener(new CancelKeyEventListener() {
			
			@Override
			public void cancel(CancelKeyEvent event) {
				// Clears the chosen row before cancelPressed, which is deferred with asyncExec.
				row = null;
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						cancelPressed();
					}
				});
			}
		});
	}

	protected void addMouseListener() {
		// Any mouse release on the grid confirms; okPressed does nothing when no row is
		// highlighted.
		searchGrid.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				okPressed();
			}});
	}

	protected void addConfirmRowSelectionKeyEventListener() {
		searchGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ROW>() {
			public void rowSelected(ConfirmRowSelectionKeyEvent<ROW> event) {
				okPressed();
			}
		});
	}

	protected void addMarkRowSelectedKeyEventListener() {
		searchGrid.addMarkRowSelectedKeyEventListener(new MarkRowSelectedKeyEventListener<ROW>() {
			// Stores the event's row, then on the UI thread toggles its checked state, moves the
			// cursor down and calls the rowMarked hook, so repeated presses check consecutive
			// rows.
			public void rowSelected(final ConfirmRowSelectionKeyEvent<ROW> event) {
				final ROW currentRow = event.getRow();
				row = currentRow;
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						currentRow.setSelected(!currentRow.isSelected());
						searchGrid.moveDown();
						rowMarked(event);						
					}
				});
			}
		});
	}

	protected void addRowsAddedEventListener() {
		searchGrid.addRowsAddedEventListener(new RowsAddedEventListener() {
			@Override
			public void rowsAdded(RowsAddedEvent event) {
			
				// Exactly one row makes it the chosen row. An initial object in the filter is
				// consumed here and the hook runs, so only a later single-row load can auto-close.
				int rowCount = searchGrid.rowCount();
				if (rowCount == 1) {
					row = searchGrid.getGridRows().get(0);
					Filter filters = dataAsyncProvider.getFilter();
					if (filters.hasInitialObject()) {
						filters.removeInitialObject();
						AbstractSearchDialog.this.rowsAdded(event);
					}
					else if (isConfirmWhenUniqueResult()) {
						// Without an initial object and with the unique-result shortcut on, the
						// dialog closes right after a load that yields one row.
						getShell().getDisplay().syncExec( new Runnable() {
							public void run() {
								close();
							}
						});
					}
				}
				else {
					// varias filas: informar cantidad de resultados con un globito
					if (!searchGrid.isDisposed()) {
						notifierShell = NotifierDialog.notify(notifierShell, "@@Busqueda", MessagesManager.tra("@@SeEncontraron") + " " + rowCount + " " + descripcionElementos, NotificationType.INFO);						
						AbstractSearchDialog.this.rowsAdded(event);
					}
					// A second warning follows when the provider hit its maximum, telling the user
					// to add more filters.
					if (dataAsyncProvider.isMaxSearchsReached()) {
						notifierShell = NotifierDialog.notify(notifierShell, "@@Busqueda", MessagesManager.tra("@@SeAlcanzoLaMaximaCantidadDe") + " " + descripcionElementos + " " + MessagesManager.tra("@@permitida") + " (" + rowCount + "). " +MessagesManager.tra("@@ParaUnaBusquedaMasPrecisaAgregueMasFiltros") + ".", NotificationType.WARN);						
					}	
				}
				searchGrid.forceFocus();;
			}
		});
	}

	/**
	 * Agrega un listener que será informado cuando cambie la selección de la grilla.
	 * 
	 * @param listener listener.
	 */
	protected final void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Requires the grid to exist; before createSearchGrid runs, searchGrid is null and this
		// throws NullPointerException.
		searchGrid.getSelectionProvider().addSelectionChangedListener(listener);
	}

	protected final void addPropertyChangeListener(PropertyChangeListener listener) {
		searchGrid.getPropertyChangeSupport().addPropertyChangeListener(listener);;
	}
	
	protected final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		searchGrid.getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);;
	}
	
	/**
	 * Returns the grid's highlighted row, which is distinct from the rows checked with the mark
	 * key.
	 */
	public ROW getSelection() {
		return searchGrid.getSelectedRow();
	}
	
	@Override
	protected void okPressed() {
		// Takes the highlighted row; with none highlighted the confirmation is ignored.
		row = searchGrid.getSelectedRow();
		if (row == null) {
			return;
		}
		if (closeOnConfirm) {
			// The close is deferred with asyncExec, and OK is set first, so show treats it as a
			// confirmation.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					setReturnCode(OK);
					close();
				}
			});	
		}
	}

	/**
	 * Para desactivar el atajo cuando hay un sólo resultado.
	 * @param close si se confirma automáticamente un resultado único.
	 */
	public final void setConfirmWhenUniqueResult(boolean close) {
		this.confirmWhenUniqueResult = close;
	}

	public final boolean isConfirmWhenUniqueResult() {
		return confirmWhenUniqueResult;
	}

	protected final void setShowFilterArea(boolean visible) {
		this.showFilterArea = visible;
	}


	protected final boolean isFiltroVisible() {
		return showFilterArea;
	}
	
	/**
	 * Empty hook called after a row's checked state is toggled.
	 */
	public void rowMarked(ConfirmRowSelectionKeyEvent<ROW> event) {
	}

	@Override
	public void rowsAdded(RowsAddedEvent event) {
	}

	@Override
	protected void createDialogAreaControls(Composite dialogArea) {
		// The filter area spans the width without growing vertically; when it is hidden,
		// searchFiltersArea and filterText stay null unless setFilter is used.
		if (showFilterArea) {
			searchFiltersArea = new Composite(dialogArea, SWT.NONE);
			
			GridLayout searchAreaLayout = new GridLayout();
			searchAreaLayout.verticalSpacing = 3;
			searchAreaLayout.marginWidth = 0;
			searchAreaLayout.marginHeight = 0;
			searchFiltersArea.setLayout(searchAreaLayout);
			searchFiltersArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			
			buildSearchFilterComponents(searchFiltersArea);
			
			searchFiltersArea.layout();
		}
		
		createSearchGrid(dialogArea);
	}

	@SuppressWarnings("unchecked")
	protected void createSearchGrid(Composite dialogArea) throws InvalidGridException {
		// The cast is unchecked; gridClass comes from the constructor's resultBeanClass argument.
		searchGrid = new GridAnnotatedBuilder<ROW>(dialogArea, (Class<ROW>) gridClass, gridLabels);
		searchGrid.build();
		searchGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		searchGrid.setConfirmOnQuickSearch(getConfirmOnQuickSearch());
	}

	/**
	 * Crea los componentes de búsqueda por el filtro.
	 * 
	 * @param searchFiltersArea área que contendrá los componentes.
	 */
	protected void buildSearchFilterComponents(Composite searchFiltersArea) {
		// filtro
		filterText = new FTPosFreeText(searchFiltersArea, "@@Filtro", null);
		// Filter text and its Enter-to-search listener; the field is pre-filled with the
		// provider's text filter, so a constructor filter shows up here.
		filterText.setUpperCase(isFilterTextUpperCased());
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		filterText.addKeyListener(createEnterKeySearchListener());

		String textFilter = dataAsyncProvider.getFilter().getTextFilter();
		if (textFilter != null && !textFilter.isEmpty()) {
			filterText.setText(textFilter);
		}
	}

	/**
	 * Subclasses override to keep the typed case.
	 */
	protected boolean isFilterTextUpperCased() {
		return true;
	}

	protected boolean getConfirmOnQuickSearch() {
		return false;
	}

	/**
	 * Setea el texto del filtro, cuando éste se creó al momento de la búsqueda.
	 * @param text texto de filtro.
	 */
	protected final void setFilterText(String text) {
		// Does nothing while the filter field is absent.
		if (this.filterText != null) {
			this.filterText.setText(text);
		}
	}

	protected KeyListener createEnterKeySearchListener() {
		// cuando presiona Intro refiltro
		return new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Handles only Enter or keypad Enter still marked doit, then consumes the key.
				// Presses within 500 ms of creationTime are ignored: created at 1000, a press at
				// 1400 is dropped and one at 1600 refilters.
				if (e.doit == true && (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)) {
					e.doit = false;
					if (creationTime + 500 < System.currentTimeMillis()) {
						refilter();
					}
				}
			}
		};
	}

	/**
	 * Hook that runs before the base close.
	 */
	protected void beforeClose() {
	}
	
	@Override
	public boolean close() {
		// Order: hook, base close, interrupt the provider's load, then dispose the grid if it was
		// built. The base close result is returned.
		beforeClose();
		boolean closeResult = super.close();
		dataAsyncProvider.interrupt();
		if (searchGrid != null) {
			searchGrid.dispose();
		}
		return closeResult;
	}

	/**
	 * Lock that serialises refilter calls.
	 */
	private final Object syncObject = new Object();
	
	/**
	 * Realiza la búsqueda para recargar la grilla.
	 *
	 */
	public void refilter() {
		
		synchronized (syncObject) {
			
			Filter filter = dataAsyncProvider.getFilter();
			
			// An empty filter, or one holding only text, with short non-numeric text blocks the
			// search: with minChars 3, "AB" warns and stops, while "12" searches. Any other
			// criterion in the filter skips the length rule.
			if (
					// texto no válido y no numérico
					(filter.isEmpty() || isTextOnlyFilter()) && !isTextLengthValid()
						&& !isNumeric(filterText != null ? filterText.getText() : filter.getTextFilter())
					) {
				
				// informar que debe completar por lo menos minChars caracteres
				notifierShell = NotifierDialog.notify(notifierShell, "@@Busqueda", MessagesManager.tra("@@SeDebenIngresarAlMenos", new String[]{Integer.valueOf(minChars).toString()}), NotificationType.WARN);
				return;
			}
			
			// The field is copied only when the filter area exists; otherwise the provider keeps
			// its current text.
			if (showFilterArea) {
				filter.setTextFilter(filterText.getText());
			}
			dataAsyncProvider.startLoadingGrid(beanClass, searchGrid);
			// The job listener removes itself when the job is done.
			dataAsyncProvider.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void done(IJobChangeEvent event) {
					dataAsyncProvider.removeJobChangeListener(this);
				}
			});
			
		}
	}

    /**
     * Valida que el texto ingresado supere el mínimo de caractéres.
     * @return TRUE si valida, sino FALSE
     */
    private boolean isTextLengthValid() {
		// Measures the filter field once it exists, else the provider's text; StringUtils.length
		// counts null as 0, so null fails for any minChars above zero.
		Filter filter = dataAsyncProvider.getFilter();
		if (filterText == null) {
			if (StringUtils.length(filter.getTextFilter()) >= minChars) {
				return true;
			}
		}
		else {
			if (StringUtils.length(filterText.getText()) >= minChars) {
				return true;
			}
		}
		return false;
	}
    
    private boolean isTextOnlyFilter() {
		Filter filters = dataAsyncProvider.getFilter();
		// True only when the text filter is the one and only criterion.
		if (filters.size() == 1 && filters.hasTextFilter()) {
			return true;
		}
		return false;
    }
    
    private static boolean isNumeric(String cadena){
    	try {
    		// Integer.parseInt throws NumberFormatException for null, " 12" and values past int
    		// range, so those give false; "-5" gives true.
    		Integer.parseInt(cadena);
    		return true;
    	} catch (NumberFormatException nfe){
    		return false;
    	}
    }

    /**
     * When null, the single-bean lookup in show and myShow is skipped.
     */
    private Class<? extends BasicId> beanClass;
    
    protected Class<? extends ROW> gridClass;

	
	/**
	 * Proveedor de datos.
	 * @return El proveedor de datos
	 */
	public final DataAsyncProvider<ROW> getDataAsyncProvider() {
		return dataAsyncProvider;
	}

	/**
	 * Getter de rows.
	 * 
	 * @return rows.
	 */
	protected final List<ROW> getRows() {
		return searchGrid.getGridRows();
	}

	public final boolean isSearchOnCreate() {
		return searchOnCreate;
	}

	public final void setSearchOnCreate(boolean searchOnCreate) {
		this.searchOnCreate = searchOnCreate;
	}

	public final boolean isFocoFiltro() {
		return focusOnFilterOnCreate;
	}

	public final void setFocoFiltro(boolean focoFiltro) {
		this.focusOnFilterOnCreate = focoFiltro;
	}

	public final boolean isOpenWhenNoResults() {
		return openWhenNoResults;
	}

	public final void setOpenWhenNoResults(boolean openWhenNoResults) {
		this.openWhenNoResults = openWhenNoResults;
	}

	/**
	 * Shared across myShow calls; only a cancel clears it, so confirmed selections accumulate.
	 */
	protected List<ROW> rowsAcumuladas = new ArrayList<ROW>();

	/**
	 * createSearchGrid assigns this field too, overwriting anything set here beforehand.
	 */
	public final void setSearchGrid(AbstractGridBuilder<ROW> searchGrid) {
		this.searchGrid = searchGrid;
	}

	public final FTPosFreeText getFilter() {
		return filterText;
	}

	/**
	 * Replaces the field that refilter and isTextLengthValid read.
	 */
	public final void setFilter(FTPosFreeText filter) {
		this.filterText = filter;
	}

	public final AbstractGridBuilder<ROW> getSearchGrid() {
		return searchGrid;
	}
	
	protected void addTraverseListeners() {
		searchGrid.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Tab moves focus from the grid to the button bar and Shift+Tab to the filter area
				// when it exists; doit false stops the default traversal.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = false;
					if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
						buttonBar.setFocus();
					}
					else if (searchFiltersArea != null) {
						searchFiltersArea.setFocus();
					}
				}
			}
		});
	}

	public void setFirstPageCache(boolean firstPageCache) {
		// Delegates to the provider.
		dataAsyncProvider.setFirstPageCache(firstPageCache);
	}
}
