package com.brinovik.ftpos.commons.search.ui;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.swt.GlazedListsSWT;

import com.brinovik.ftpos.commons.search.GlazedSortComparator;
import com.brinovik.ftpos.commons.search.proveedor.BaseBeanAsyncGlazedProvider;
import com.brinovik.ftpos.commons.search.proveedor.GlazedLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Search dialog over a table of beans. The first batch is fetched synchronously, and the provider
 * appends further rows in the background through _eventList.
 */
public class SearchAsyncGlazedBeanDialog<T> extends TitleAreaDialog {

	private transient Logger logger = Logger.getLogger(SearchAsyncGlazedBeanDialog.class);

	private TableViewer _viewer;
	private Table _table;

	private List<T> _rootList;
	private EventList<T> _eventList;
	private SortedList<T> _sortedList;
	private Object _filters;
	private T selBean;
	private BaseBeanAsyncGlazedProvider<T> beanAsyncProvider;
	private GlazedSortComparator<T> beanComparator;
	private GlazedLabelProvider beanLabelProvider;

	private Text filterForm;
	private String[] fields;
	private String title;

	// si llega un solo elemento, se considera que lo selecciono
	// el dialog con doble click y cierra el dialog.
	private List<T> initialBeans;

	protected Label lCount;

	private int[] widths;

	private SearchAsyncGlazedBeanDialog<T>.F2FireSearchListener f2Listener;

	public SearchAsyncGlazedBeanDialog(Shell parentShell, String title, String[] fieldNames, int[] widths,
			Object filters, BaseBeanAsyncGlazedProvider<T> beanAsyncProvider, GlazedSortComparator<T> beanComparator,
			GlazedLabelProvider beanLabelProvider) {
		super(parentShell);
		this._filters = filters;
		this.fields = fieldNames;
		this.widths = widths;
		this.title = title;
		this.beanAsyncProvider = beanAsyncProvider;
		this.beanComparator = beanComparator;
		this.beanLabelProvider = beanLabelProvider;
		// The shell is made resizable on top of the default style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// create title banner
		Control control = ((Composite) contents).getChildren()[0];
		// This assumes the first child of the contents is the title banner and uses FormData.
		// Otherwise the cast fails. The banner is pinned to the top edge with offset 0.
		FormData layoutData = (FormData) control.getLayoutData();
		layoutData.top = new FormAttachment(0, 0);
		this.getShell().setText("Busqueda de " + title);
		return contents;
	}

	/**
	 * Crea el area con los filtros y la tabla de resultados.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = new Composite(parent, SWT.BORDER);
		FillLayout layout = new FillLayout();
		layout.type = SWT.VERTICAL;
		c.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		c.setLayoutData(data);

		ViewForm outer = new ViewForm(c, SWT.NONE);

		// Create controles para los filtros
		Composite filterComp = createFilterControls(outer);
		// Crea botones para los filtros
		createFilterButtons(filterComp);

		outer.setTopLeft(filterComp);

		_viewer = new TableViewer(outer, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION
				| SWT.VIRTUAL);
		_viewer.setLabelProvider(this.beanLabelProvider);
		_viewer.setContentProvider(new GlazedContentProvider());
		_viewer.setUseHashlookup(true); // Performance improvement (only works
										// for simple cases)
		_table = _viewer.getTable();
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);
		outer.setContent(_table);

		createGridColumns();

		// Just some minor customization
		customizeGridColumns();

		// Initialize underlying (unsorted) list
		_rootList = new ArrayList<T>();
		// The proxy delivers list changes on the SWT display thread, so the provider can add beans
		// from its own thread while the listener touches widgets.
		_eventList = GlazedListsSWT.swtThreadProxyList(GlazedLists.eventList(_rootList), getShell().getDisplay());
		this.beanAsyncProvider.setBeans(_eventList);
		// A null comparator keeps insertion order until a column header is clicked.
		_sortedList = new SortedList<T>(_eventList, null);

		_sortedList.addListEventListener(new ListEventListener<T>() {
			public void listChanged(ListEvent<T> listChanges) {
				if (_table.isDisposed()) {
					return;
				}
				try {
					// Redraw is off while a batch of changes is applied. Only inserts are
					// mirrored; the finally block resets the item count and refreshes, so the
					// table always ends up matching the sorted list and redraw comes back on even
					// after an error.
					_table.setRedraw(false);
					EventList sourceList = listChanges.getSourceList();
					while (listChanges.next()) {
						int sourceIndex = listChanges.getIndex();
						int changeType = listChanges.getType();
						switch (changeType) {
						case ListEvent.INSERT: {
							// The index is a position in the sorted list, so the row goes in at
							// the same position in the viewer.
							T obj = (T) sourceList.get(sourceIndex);
							_viewer.insert(obj, sourceIndex);
							// The label may already be disposed if the dialog closed while
							// background inserts were still arriving.
							if (lCount != null && !lCount.isDisposed()) {
								lCount.setText(_table.getItemCount() + " Registros encontrados");
							}
						}
							break;
						default:
							break;
						}
					}

				} catch (Exception err) {
					logger.error(err.getMessage(), err);
				} finally {
					_viewer.setItemCount(_sortedList.size());
					_table.setRedraw(true);
					_viewer.refresh(true);
				}
			}
		});

		// Esto se usa cuando las columnas soportan varias lineas de texto
		// Hay que definir el calculo del alto de la fila
		_table.addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Every row is 50 pixels high, whatever its content.
				event.height = 50;
			}
		});

		// Listener de doble clic sobre la tabla
		_viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// getFirstElement returns null for an empty selection, so selBean may be null
				// after close.
				selBean = (T) ((StructuredSelection) event.getSelection()).getFirstElement();
				logger.trace("Se seleccionó un resultado con doble clic: " + selBean);
				close();
			}
		});

		// Actualizo los registros iniciales
		_sortedList.getReadWriteLock().writeLock().lock();
		// This relies on open() having loaded initialBeans.
		_sortedList.addAll(this.initialBeans);
		_viewer.setItemCount(this.initialBeans.size());
		// With rows present, focus goes to the table. Otherwise the filter text is selected so
		// typing replaces it.
		if (this.initialBeans.size() > 0) {
			_viewer.getTable().setFocus();
		} else {
			this.filterForm.setFocus();
			this.filterForm.selectAll();
		}
		_sortedList.getReadWriteLock().writeLock().unlock();

		return parent;
	}

	protected void customizeGridColumns() {
		// NO borrar ... va asi.
	}

	/**
	 * Crea los encabezados de las columnas
	 */
	protected void createGridColumns() {
		// widths needs at least as many entries as fields.
		for (int i = 0; i < fields.length; i++) {
			TableColumn tvc = new TableColumn(_table, SWT.NONE);
			tvc.setText(fields[i]);
			tvc.setWidth(widths[i]);
			// SWT keeps the creation index after a column is moved, so col still names the same
			// field.
			final int col = i;
			tvc.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// En n columna
					sortColumn(col);
				}
			});

			tvc.setMoveable(true);
			tvc.setResizable(true);
		}
	}

	/**
	 * Crae los labels necesarios para los filtros que se utilizaran en la
	 * búsqueda
	 * 
	 * @param outer
	 * @return
	 */
	protected Composite createFilterControls(ViewForm outer) {
		Composite filterComp = new Composite(outer, SWT.NONE);
		filterComp.setLayout(new GridLayout(2, false)); // Dos columnas codigo /
														// nombre

		CLabel l1 = new CLabel(filterComp, SWT.NONE);
		l1.setText("Nombre");

		// TODO: Completar con filtros que correspondan.
		filterForm = new Text(filterComp, SWT.BORDER | SWT.SEARCH | SWT.LEFT);
		// With null filters the text starts empty.
		filterForm.setText(_filters == null ? "" : _filters.toString()); // Por defecto
		filterForm.setMessage("<Ingrese el nombre a buscar>");

		filterForm.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}

			// Enter in the filter text runs the search.
			public void widgetDefaultSelected(SelectionEvent e) {
				logger.trace("Se confirmó la búsqueda con Enter: " + filterForm.getText());
				updateFilter(); // Realiza el filtro agregando el texto
								// seleccionado
			}
		});
		
		// F2 also runs the search.
		setF2Listener(new F2FireSearchListener()); 
		filterForm.addKeyListener(getF2Listener());

		GridData data = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
		data.widthHint = 400;
		filterForm.setLayoutData(data);
		return filterComp; // Retorno lo creado
	}

	/**
	 * Metodo vacio por las dudas que se necasite crear un filtro
	 */
	protected void createFilterButtons(Composite filterComp) {
	}

	/**
	 * Dado que se agregaron filtros por usuario actualizo el filtro.
	 */
	public void updateFilter() {
		// Paro el proveedor
		beanAsyncProvider.interrupt();
		// The provider is stopped first so it cannot append rows for the old filter after the list
		// is cleared.
		beanAsyncProvider.setFilter(fillFilterParams());
		_sortedList.getReadWriteLock().writeLock().lock();
		_sortedList.clear();
		_sortedList.getReadWriteLock().writeLock().unlock();
		performSearch();
		_table.setRedraw(true);
		_viewer.refresh(true);
		initializeBounds(); // Ajusto si el cierre es muy chico
		_viewer.getTable().setFocus();
	}

	private void performSearch() {
		// A blank or whitespace-only filter does no search and leaves the count at zero.
		if (!isEmptyFilters()) {
			List<T> beans = beanAsyncProvider.searchBeans();
			_sortedList.getReadWriteLock().writeLock().lock();
			_sortedList.addAll(beans);
			// Actualiza contador: no borrar !
			_viewer.setItemCount(beans.size());
			_sortedList.getReadWriteLock().writeLock().unlock();
			// Solo empero si obtuve lo de siempre
			if (beans.size() == this.beanAsyncProvider.getBatchSize()) {
				beanAsyncProvider.start();
			}
		} else {
			_viewer.setItemCount(0);
		}
		lCount.setText(_sortedList.size() + " Registros encontrados");
	}

	/**
	 * Devuelve si hay filtros cargados
	 * 
	 * @return
	 */
	protected boolean isEmptyFilters() {
		return filterForm.getText().trim().equals("");
	}

	@Override
	public boolean close() {
		// Tengo que parar la búsqueda por las dudas.
		this.beanAsyncProvider.interrupt();
		return super.close();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Agrego una columna
		GridLayout gridLayout = (GridLayout) parent.getLayout();
		// Each control in the button bar needs its own grid column. super is not called, so the
		// bar holds only this count label.
		gridLayout.numColumns++;

		lCount = new Label(parent, SWT.NONE);
		GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		lCount.setLayoutData(data);
		// Cantidad total
		lCount.setText("0000 registros encontrados");
	}

	// Obtengo la entidad seleccionada
	public T getSelectedObject() {
		return selBean;
	}

	public void setSelectedObject(T o) {
		this.selBean = o;
	}

	/**
	 * Metodo a ser sobrecargado.
	 * 
	 * @return
	 */
	protected Object fillFilterParams() {
		// The default filter is the raw text; subclasses return other filter objects.
		_filters = filterForm.getText();
		return _filters;
	}

	/**
	 * Limpiar los filtros
	 */
	protected void cleanFilterParams() {
		filterForm.setText("");
		lCount.setText("0 registros encontrados");
		// With null filters, open() skips the initial search.
		_filters = null; // Si vuelvo a buscar tengo que actualizar
	} // cleanFilterParams

	/**
	 * Sort the data based on which column was selected
	 */
	private void sortColumn(int col) {
		// determine new sort column and direction
		int dir = SWT.UP;
		int current = _table.getSortDirection();
		TableColumn tc = _table.getColumn(col);
		// Clicking the current sort column flips the direction. Any other column starts ascending.
		if (_table.getSortColumn() == tc) {
			dir = (current == SWT.UP) ? SWT.DOWN : SWT.UP;
		}

		// update data displayed in table
		_table.setSortColumn(tc);
		_table.setSortDirection(dir);
		beanComparator.setOrder(col, dir);
		// Setting the comparator re-sorts the whole list, which fires change events to the table
		// listener.
		_sortedList.setComparator(beanComparator);
	}

	// ***
	// *** CLASES INTERNAS
	// ***

	private final class F2FireSearchListener implements KeyListener {

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
			if (e.keyCode == SWT.F2) {
				logger.trace("Se presionó F2 para buscar: " + filterForm.getText());
				updateFilter(); // Realiza el filtro
			}
		}
	}

	/**
	 * Proporciona el modelo de contenido
	 * 
	 */
	class GlazedContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			// Returns a copy of the sorted list.
			return _sortedList.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	// Getters & Setters
	public TableViewer getViewer() {
		return _viewer;
	}

	public void setViewer(TableViewer viewer) {
		this._viewer = viewer;
	}

	public Text getFilterText() {
		return this.filterForm;
	}

	public Object getFilters() {
		return _filters;
	}

	public void setFilters(Object filters) {
		this._filters = filters;
	}

	@Override
	public int open() {
		// Si hay filtro voy a la base y creo los represenrtantes del grid
		// Paso el filtro
		this.initialBeans = new ArrayList<T>();
		if (_filters != null) {
			this.beanAsyncProvider.setFilter(_filters);
			this.initialBeans = this.beanAsyncProvider.searchBeans();
			// ¿Solo un registro coincide
			if (this.initialBeans.size() == 1) {
				this.selBean = this.initialBeans.get(0);
				// He seleccionado lo que deseo
				return Window.CANCEL;
			}
			// Solo empero si obtuve lo de siempre
			else if (this.initialBeans.size() == this.beanAsyncProvider.getBatchSize()) {
				this.beanAsyncProvider.start();
				// En caso contrario no hay mas
			}
		}
		// sigo con el comportamiento standard
		return super.open();
	}

	public BaseBeanAsyncGlazedProvider<T> getBeanAsyncProvider() {
		return beanAsyncProvider;
	}

	public void setBeanAsyncProvider(BaseBeanAsyncGlazedProvider<T> beanAsyncProvider) {
		this.beanAsyncProvider = beanAsyncProvider;
	}

	public void setF2Listener(SearchAsyncGlazedBeanDialog<T>.F2FireSearchListener f2Listener) {
		this.f2Listener = f2Listener;
	}

	public SearchAsyncGlazedBeanDialog<T>.F2FireSearchListener getF2Listener() {
		return f2Listener;
	}
}
