/*
 * Product search dialog that fills its grid from a ProductoAsyncProvider. It returns the chosen
 * row with the product's prices, stock, image, price-list item and groups filled in. While show()
 * runs, a search listener lets the user accept or refuse an approximate search when the exact one
 * finds nothing, and a notice follows the first results of an accepted one. Group filters come
 * from four fixed group-type boxes bound to F6 to F9 and from four free boxes, each writing a
 * group id into the provider's filter under its own key. Quick-filter buttons in the button bar
 * show, for each fixed type, the group of the selected or first row, refreshed asynchronously on
 * selection changes and new rows.
 */
package com.brinovik.ftpos.commons.search.producto;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.SoundsUtils;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.AdvancedSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeProductosSearchBox;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeProductosSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.event.RowsAddedEvent;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorTipoGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager.SearchListener;
import com.brinovik.ftweb.gestion.producto.IProductoManager.SimilaritySearch;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class ProductoSearchDialog extends AdvancedSearchDialog<ProductoSearchGridRow> implements IProductoSearchDialog {

	private final IProductoManager<Producto, Grupo> manager;
	private final INodoManager nodoManager;
	private final IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> grupoManager;
	/**
	 * Fixed search boxes keyed by group-type id; filterKeys holds each box's filter key under the
	 * same id.
	 */
	private final HashMap<Long, GrupoDeProductosSearchBox> gruposSearchBoxFijos = new HashMap<Long, GrupoDeProductosSearchBox>(4);
	private final HashMap<Long, String> filterKeys = new HashMap<Long, String>(4);
	/**
	 * Same fixed boxes keyed by the SWT function-key code they were registered with.
	 */
	private final HashMap<Integer, GrupoDeProductosSearchBox> key2grupoSearchBoxFijos = new HashMap<Integer, GrupoDeProductosSearchBox>(4);
	/**
	 * Free group boxes in creation order; the box at index n-1 writes the filter key
	 * "filter.grupo" + n.
	 */
	private final List<GrupoDeProductosSearchBox> gruposSearchBoxCustom = new ArrayList<GrupoDeProductosSearchBox>();
	/**
	 * One quick-filter button per entry of gruposFijos and in the same order, so
	 * actualizarFiltrosRapidos can pair them by index.
	 */
	private final List<FTPosButton> filtrarGruposFijos = new ArrayList<FTPosButton>(4);
	private final List<GrupoTecla> gruposFijos = new ArrayList<GrupoTecla>(4);
	/**
	 * Pairs a fixed group type with the label of its function key and the matching SWT key code.
	 */
	class GrupoTecla {
		TipoGrupo tipoGrupo;
		String tecla;
		int key;
		GrupoTecla(TipoGrupo tipoGrupo, String tecla, int key) {
			this.tipoGrupo = tipoGrupo;
			this.tecla = tecla;
			this.key = key;
		}
	}
	void addGrupoTecla(TipoGrupo tipoGrupo, String tecla, int key) {
		gruposFijos.add(new GrupoTecla(tipoGrupo, tecla, key));
	}

	/**
	 * Kept so create() can show the group in a box once the widgets exist.
	 */
	private Grupo grupoInicial;
	/**
	 * When true, the dialog beeps on opening, before any approximate search, and when it closes
	 * with a row.
	 */
	private Boolean desdeLectorBarras = Boolean.FALSE;
	private FTPosButton botonBusqEspecial;

	public ProductoSearchDialog(Shell parentShell, String filter, IProductoManager<Producto, Grupo> manager, INodoManager nodoManager, Entidad convenio, Entidad entidad, Entidad listaPrecio, Boolean desdeLectorBarras) {
		this(parentShell, filter, manager, nodoManager, convenio, entidad, listaPrecio);
		this.desdeLectorBarras = desdeLectorBarras;
	}

	public ProductoSearchDialog(Shell parentShell, String filter, IProductoManager<Producto, Grupo> manager, INodoManager nodoManager) {
		this(parentShell, filter, manager, nodoManager, null, null, null);
	}

	public ProductoSearchDialog(Shell parentShell, String filter, IProductoManager<Producto, Grupo> manager, INodoManager nodoManager, boolean desdeLectorBarras) {
		this(parentShell, filter, manager, nodoManager, null, null, null);
		this.desdeLectorBarras = desdeLectorBarras;
	}

	public ProductoSearchDialog(Shell parentShell, String filter, IProductoManager<Producto, Grupo> manager, INodoManager nodoManager, SimilaritySearch similaritySearch, boolean openWithNoResult, Boolean desdeLectorBarras) {
		this(parentShell, filter, manager, nodoManager, null, null, null, similaritySearch, openWithNoResult);
		this.desdeLectorBarras = desdeLectorBarras;
	}

	public ProductoSearchDialog(Shell parentShell, String filter, IProductoManager<Producto, Grupo> manager, INodoManager nodoManager, Entidad convenio, Entidad entidad, Entidad listaPrecio) {
		this(parentShell, filter, manager, nodoManager, convenio, entidad, listaPrecio, SimilaritySearch.ASK, true);
	}

	/**
	 * The other constructors all end here; those that omit the values default to
	 * SimilaritySearch.ASK and to opening with no results. The labels are built before any field
	 * is set, which is why getLabels is static and takes the group manager from the argument.
	 */
	public ProductoSearchDialog(Shell parentShell, String filter, IProductoManager<Producto, Grupo> manager, INodoManager nodoManager,
			Entidad convenio, Entidad entidad, Entidad listaPrecio, SimilaritySearch similaritySearch, boolean openWithNoResult) {
		super(Producto.class,
				parentShell,
				ProductoSearchGridRow.class,
				getLabels(manager.getGrupoDeProductosManager()),
				new ProductoAsyncProvider(manager, nodoManager, similaritySearch, convenio, entidad, listaPrecio),
				"productos",
				0, filter);
		this.manager = manager;
		this.nodoManager = nodoManager;
		grupoManager = manager.getGrupoDeProductosManager();
		setOpenWhenNoResults(openWithNoResult);
	}

	@Override
	protected boolean isFilterTextUpperCased() {
		return false;
	}

	// Decides whether to fall back to an approximate search when the exact one finds nothing
	private final SearchListener searchListener = new SearchListener() {

		// With ASK the user is asked. A yes sets notifySimilaritySearch so rowsAdded shows a
		// notice once results arrive. A no stops the dialog from opening empty and switches the
		// provider to NEVER, so later searches skip the question. Other modes only beep and then
		// take the listener's default answer.
		public Boolean doSimilaritySearch(SimilaritySearch similaritySearch, String textToSearch) {
			if (SimilaritySearch.ASK.equals(similaritySearch)) {
				if(desdeLectorBarras) {
					SoundsUtils.emitirBeep();
					SoundsUtils.emitirBeep();
				}
				boolean doit = ProductoSearchSimilarityHelper.showMessage(textToSearch);
				if (doit) {
					notifySimilaritySearch = true;
				} else {
					setOpenWhenNoResults(false);
					((ProductoAsyncProvider) getDataAsyncProvider()).setSimilaritySearch(SimilaritySearch.NEVER);
				}
				return doit;
			}else {
				if(desdeLectorBarras) {
					SoundsUtils.emitirBeep();
					SoundsUtils.emitirBeep();
				}

			}
			return super.doSimilaritySearch(similaritySearch, textToSearch);
		}


		// After the manager reports an approximate search, the provider is switched to search by
		// similarity from then on.
		public void similaritySearchEvent() {
			((ProductoAsyncProvider) getDataAsyncProvider()).setSimilaritySearch(SimilaritySearch.ALWAYS);
		}

	};
	/**
	 * Set when the user accepts an approximate search and cleared by rowsAdded once it has shown
	 * the notice.
	 */
	private boolean notifySimilaritySearch = false;


	@Override
	protected void addListeners() {
		super.addListeners();
		// Selection changes update the quick-filter buttons to the selected product's groups.
		addSelectionChangedListener((event) -> actualizarFiltrosRapidos());
	}

	@Override
	protected FocusAdapter createGridFocusListener() {
		return new ProductoSearchDialogGridFocusListener<ProductoSearchGridRow>(this);
	}


	@Override
	public ProductoSearchGridRow show() {
		// The listener stays registered only while super.show() runs and is removed right after it
		// returns.
		manager.addSearchListener(searchListener);
		ProductoSearchGridRow row = super.show();
		manager.removeSearchListener(searchListener);
        if(row != null && row.getProducto() != null) {
        	// A null row, or a row without a product, skips this loading step.
        	ProductoResultado resultado = ProductoResultado.crear().conPrecios().conStock().conImagen().conItemListaPrecio().conGrupos();
        	manager.fillProducto(nodoManager.getNodoSesion(), row.getProducto(), resultado);
        }
    	// One beep marks a barcode-reader search that ended with a row and a closed window.
    	if(desdeLectorBarras && !isWindowOpened() && row != null) {
    		
			SoundsUtils.emitirBeep();
		}
        return row;
	}

	/**
	 * Builds the "fabricante" column header from the description of the NodoPorTipoGrupo of group
	 * type 3, lower-cased and then word-capitalized, so "MARCA PROPIA" becomes "Marca Propia".
	 * With no NodoPorTipoGrupo the map stays empty.
	 */
	private static Map<String, String> getLabels(IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> grupoManager) {
		Map<String, String> label = new HashMap<String, String>(1);
		TipoGrupo tipoGrupo = grupoManager.getTipoGrupo(3L);
		NodoPorTipoGrupo nxtg = tipoGrupo.getNodoPorTipoGrupo();
		if(nxtg != null) {
			label.put("fabricante", WordUtils.capitalize(nxtg.getDescripcion().toLowerCase()));
		}
		return label;
	}




	/**
	 * The id goes under "filter.grupo1" at once, so it is in the filter before the dialog is
	 * created.
	 */
	public void setGrupoInicial(Grupo grupoInicial) {
		this.grupoInicial = grupoInicial;
		getDataAsyncProvider().getFilter().put("filter.grupo1", grupoInicial.getId());
	}

	public void setProductoInicial(Producto producto) {
		getDataAsyncProvider().getFilter().setInitialObject(producto);
	}

	@Override
	protected boolean hasAdvancedFilters() {
		return true;
	}

	@Override
	protected void createAdvancedSearchFilterComponents(Composite parent) {
		// Order matters: the n-th entry gets the n-th quick button and, through its key code, is
		// the box reached as F6 plus n in resolveCustomButtonPressed.
		addGrupoTecla(grupoManager.getTipoGrupo(9L), "F6", SWT.F6);
		addGrupoTecla(grupoManager.getTipoGrupo(8L), "F7", SWT.F7);
		addGrupoTecla(grupoManager.getTipoGrupo(10L), "F8", SWT.F8);
		addGrupoTecla(grupoManager.getTipoGrupo(3L), "F9", SWT.F9);
		for(GrupoTecla gt : gruposFijos) {
			String nombre = WordUtils.capitalize(gt.tipoGrupo.getNombre().toLowerCase());
			// Each fixed box filters under "filter.grupo." plus its key, such as
			// "filter.grupo.F6". A type named COLOR gets the label "Color (F6):".
			crearSearchBoxFijo(parent, new GridData(), gt.tipoGrupo.getId(), "filter.grupo." + gt.tecla, gt.key, nombre + " (" + gt.tecla + "):", 
					MessagesManager.tra("@@SeleccioneMessageText") + " " + nombre + ">", nombre.toLowerCase());
		}
		// The free boxes each list every group type of the session node and filter under
		// "filter.grupo1" to "filter.grupo4". The first of them also takes groups whose type has
		// no fixed box.
		List<TipoGrupo> tiposGrupo = grupoManager.getTiposGrupo(nodoManager.getNodoSesion());
		for(int i=1; i<=4; i++) {
			GrupoDeProductosSearchBox grupoSearchBox = new GrupoDeProductosSearchBox(
					parent, SWT.NONE,
					tiposGrupo,
					grupoManager,
					MessagesManager.tra("@@grupo") + ":",
					MessagesManager.tra("@@SeleccioneUnGrupoMessageText"));
			grupoSearchBox.setLayoutData(new GridData());
			gruposSearchBoxCustom.add(grupoSearchBox);
			// Copied to a final local so each listener reports and filters with its own box's
			// index.
			final int filterIndex = i;
			grupoSearchBox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					GrupoDeProductosSearchGridRow grupoSearchGridRow = grupoSearchBox.getValue();
					logger.trace("Se seleccion\u00f3 el filtro de grupo personalizado #" + filterIndex + ": " + (grupoSearchGridRow != null ? grupoSearchGridRow.getNombre() : "(ninguno)") + ".");
					filtrarPorGrupo("filter.grupo" + filterIndex, grupoSearchGridRow != null ? grupoSearchGridRow.getId() : null);
				}
			});
		}
		((GridLayout) parent.getLayout()).numColumns = 2;
	}

	/**
	 * Registers the box in all three maps under its type id and key code; a second box for the
	 * same type id or key would replace the first.
	 */
	private void crearSearchBoxFijo(Composite parent, GridData layoutData, long idTipoGrupo, String filterKey, int keyCode, String label, String defaultValue, String descripcionElementos) {
		GrupoDeProductosSearchBox searchBox = new GrupoDeProductosSearchBox(
				parent,
				SWT.NONE,
				idTipoGrupo,
				grupoManager,
				label,
				defaultValue,
				descripcionElementos);
		searchBox.setLayoutData(layoutData);
		addGrupoSearchBoxListener(searchBox, filterKey);
		gruposSearchBoxFijos.put(idTipoGrupo, searchBox);
		filterKeys.put(idTipoGrupo, filterKey);
		key2grupoSearchBoxFijos.put(keyCode, searchBox);
	}

	/**
	 * Selecting a group puts its id under the box's filter key; clearing the box puts null there.
	 */
	private void addGrupoSearchBoxListener(final GrupoDeProductosSearchBox grupoSearchBox, final String filterKey) {
		grupoSearchBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				GrupoDeProductosSearchGridRow grupoSearchGridRow = grupoSearchBox.getValue();
				logger.trace("Se seleccion\u00f3 el filtro de grupo [" + filterKey + "]: " + (grupoSearchGridRow != null ? grupoSearchGridRow.getNombre() : "(ninguno)") + ".");
				filtrarPorGrupo(filterKey, grupoSearchGridRow != null ? grupoSearchGridRow.getId() : null);
			}
		});
	}

	@Override
	public void create() {
		// The group from setGrupoInicial can be shown only after super.create() has built the
		// boxes; this call also refilters.
		super.create();
		if(grupoInicial != null) {
			filtrarPorGrupo(grupoInicial);
		}
		actualizarFiltrosRapidos();
    	if(desdeLectorBarras) {
			SoundsUtils.emitirBeep();
			SoundsUtils.emitirBeep();
		}
	}

	private void filtrarPorGrupo(final String filterKey, final Long idGrupo) {
		// With the advanced area hidden, all group boxes and keys are cleared first, so only this
		// group restricts the search. No refilter happens here.
		if(!isAdvancedSearchVisible()) {
			limpiarFiltrosAvanzados();
		}
		getDataAsyncProvider().getFilter().put(filterKey, idGrupo);
	}

	private void filtrarPorGrupo(Grupo grupo) {
		filtrarPorGrupo(grupo, true);
	}

	/**
	 * Applies the group held by each quick button without refiltering; buttons with no group are
	 * skipped by the null check in filtrarPorGrupo.
	 */
	public void filtrarPorGrupos() {
		for(FTPosButton filtrar : filtrarGruposFijos) {
			filtrarPorGrupo((Grupo) filtrar.getData(), false);
		}
	}
	
	/**
	 * A type with a fixed box uses that box and its key; any other type goes to the first free box
	 * under "filter.grupo1". The filter text is emptied so the group alone restricts the result.
	 */
	private void filtrarPorGrupo(Grupo grupo, boolean refilter) {
		if(grupo == null) {
			return;
		}
		if(!isAdvancedSearchVisible()) {
			limpiarFiltrosAvanzados();
		}
		Long idTipoGrupo = grupo.getTipoGrupo().getId();
		final String key;
		if(gruposSearchBoxFijos.containsKey(idTipoGrupo)) {
			GrupoDeProductosSearchBox grupoSearchBox = gruposSearchBoxFijos.get(idTipoGrupo);
			grupoSearchBox.setValue(grupo);
			key = filterKeys.get(idTipoGrupo);
		} else {
			gruposSearchBoxCustom.get(0).setGrupo(grupo);
			key = "filter.grupo1";
		}
		Long idGrupo = grupo.getId();
		getDataAsyncProvider().getFilter().put(key, idGrupo);
		filterText.setText("");
		if(refilter) {
			refilter();
		}
	}

	@Override
	protected void limpiarFiltrosAvanzados() {
		for(GrupoDeProductosSearchBox sb : gruposSearchBoxFijos.values()) {
			sb.clearSelection();
		}
		for(GrupoDeProductosSearchBox sb : gruposSearchBoxCustom) {
			sb.clearSelection();
		}
		// The group keys go too, since a box can end up empty while its key still filters.
		for(String key : filterKeys.values()) {
			getDataAsyncProvider().getFilter().put(key, (Long) null);
		}
		// Free boxes map to keys numbered from 1, so keys 1 to size are reset.
		for(int i = 1; i <= gruposSearchBoxCustom.size(); i++) {
			getDataAsyncProvider().getFilter().put("filter.grupo" + i, (Long) null);
		}
	}

	/**
	 * Empty text just clears the box. Otherwise the typed text moves from the main filter into the
	 * box, and the box's own search dialog opens with a built selection event whose widget is the
	 * box.
	 */
	private void fireOpenSearchDialogBox(String text, GrupoDeProductosSearchBox searchBox) {
		if("".equals(text)) {
			searchBox.clearSelection();
		} else {
			searchBox.setText(text);
			filterText.setText("");
			Event evt = new Event();
			evt.widget = searchBox;
			searchBox.fireOpenDialogBox(new SelectionEvent(evt));
		}
	}

	/**
	 * Uses botonBusqEspecial, so this must run after createCustomButtonsForButtonBar; before that
	 * the field is null.
	 */
	protected void addKeyListener(KeyListener listener) {
		dialogArea.addKeyListener(listener);
		searchGrid.addKeyListener(listener);
		sortButton.addKeyListener(listener);
		botonBusqEspecial.addKeyListener(listener);
		for(GrupoDeProductosSearchBox gsbf : gruposSearchBoxFijos.values()) {
			gsbf.addKeyListener(listener);
		}
		for(GrupoDeProductosSearchBox gsb : gruposSearchBoxCustom) {
			gsb.addKeyListener(listener);
		}
		for(FTPosButton filtrar : filtrarGruposFijos) {
			filtrar.addKeyListener(listener);
		}
	}


	/**
	 * Button i gets id i + 100 and key F(4 + i). For example, i = 2 gives id 102, label "F6" and
	 * SWT.F6, since SWT function-key codes are consecutive. The text stays empty until
	 * actualizarFiltrosRapidos sets it.
	 */
	private FTPosButton crearBotonFiltroRapido(Composite composite, int i) {
		return createFTPosButton(composite, i + 100, "", "F" + (5 + i - 1), 0, SWT.F5 + i - 1, false);
	}

	@Override
	public void rowsAdded(RowsAddedEvent event) {
		actualizarFiltrosRapidos();
		// The notice appears once, on the first non-empty batch after the user accepted an
		// approximate search; its shell is kept in notifierShell.
		if(getRows() != null && !getRows().isEmpty() && notifySimilaritySearch) {
			notifySimilaritySearch = false;
			notifierShell = NotifierDialog.notify(
					"@@BusquedaPorAproximacion",
					"@@ResultadosOrdenadosDeMayorAMenorSimilitud",
					NotificationType.INFO);
		}
	}

	private void actualizarFiltrosRapidos() {
		if(getShell() != null && getShell().getDisplay() != null) {
			// Runs later on the UI thread, after the current event handling returns, and reads the
			// selection and rows then.
			getShell().getDisplay().asyncExec(() -> {
				Nodo nodo = nodoManager.getNodoSesion();
				Producto producto = null;
				ProductoSearchGridRow selection = getSelection();
				if(selection != null) {
					producto = selection.getProducto();
				}
				// With no selection the first row is used; with no rows either, every button shows
				// its default text.
				if(producto == null) {
					List<ProductoSearchGridRow> rows = getRows();
					if(!rows.isEmpty()) {
						producto = rows.get(0).getProducto();
					}
				}
				int i = 0;
				for(GrupoTecla gt : gruposFijos) {
					Long idTipoGrupo = gt.tipoGrupo.getId();
					Grupo grupo = null;
					if(producto != null) {
						// A unique type gives one group per product; for other types the first of
						// the product's groups is shown.
						if(gt.tipoGrupo.getUnico()) {
							grupo = grupoManager.getGrupoUnico(producto, idTipoGrupo, nodo);
						} else {
							List<? extends Grupo> grupos = grupoManager.getGrupoMultiple(producto, idTipoGrupo, nodo);
							if(grupos != null && !grupos.isEmpty()) {
								grupo = grupos.get(0);
							}
						}
					}
					// filtrarGruposFijos is read by the same index as gruposFijos. The default
					// text is the capitalized type name followed by the translated "@@SinDefinir"
					// text.
					mostrarGrupoEnBoton(filtrarGruposFijos.get(i), grupo, gt.tecla, WordUtils.capitalize(gt.tipoGrupo.getNombre().toLowerCase()) + " " + MessagesManager.tra("@@SinDefinir"));
					i++;
				}
				redrawButtonBar();
			});
		}
	}

	private void mostrarGrupoEnBoton(FTPosButton boton, Grupo grupo, String tecla, String textoDefault) {
		// The async refresh can run after the buttons are disposed, and then it stops here.
		if(boton.isDisposed()) {
			return;
		}
		if(grupo != null) {
			boton.setText(grupo.getNombre(), tecla);
			// The button keeps the group as data, and pressing it filters by that group. A button
			// holding null leaves the filter unchanged.
			boton.setData(grupo);
		} else {
			boton.setText(textoDefault, tecla);
			boton.setData(null);
		}
		boton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite buttonBar) {
		createCustomSortButton(buttonBar);
		createCustomShowAdvancedFiltersButton(buttonBar);
		botonBusqEspecial = createFTPosButton(buttonBar,
				ProductoSearchAccion.BUSQUEDA_PLENA.ordinal() + 100,
				"@@BusquedaPlena",
				"F4", 0, SWT.F4);
		createCustomReturnToFilterButton(buttonBar);
		int i = 0;
		for(GrupoTecla gt : gruposFijos) {
			TipoGrupo tg = gt.tipoGrupo;
			FTPosButton boton = crearBotonFiltroRapido(buttonBar, ProductoSearchAccion.values().length + i);
			boton.setToolTipText(MessagesManager.tra("@@FiltraPor") + " " + WordUtils.capitalize(tg.getNombre()));
			filtrarGruposFijos.add(boton);
			i++;
		}
	}

	// Custom button ids start at 100: first the ProductoSearchAccion buttons, then the quick group filters
	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		// Example: with n actions, ids 100 to 99 + n are actions, and quick button k has id 100 +
		// n + k.
		int productoSearchActionLength = ProductoSearchAccion.values().length;
		if(buttonId >= 100 && buttonId - 100 < productoSearchActionLength) {
			ProductoSearchAccion action = ProductoSearchAccion.values()[buttonId - 100];
			// The action can cancel. If it goes on, the selected row becomes the result and the
			// dialog closes; with no selection nothing happens.
			boolean doAction = action.prepareAction(this);
			if(doAction) {
				ProductoSearchGridRow row = getSelection();
				if (row != null){
					this.row = row;
					close();
				}
			}
		} else if (buttonId >= 100 + productoSearchActionLength && buttonId <= 100 + filtrarGruposFijos.size() + productoSearchActionLength) {
			// When confirm is set, the quick button opens the fixed box for F6 plus its offset,
			// using the current filter text. Otherwise it filters by the group shown on the
			// button.
			if (confirm) {
				fireOpenSearchDialogBox(filterText.getText(), key2grupoSearchBoxFijos.get(SWT.F6 + buttonId - 100 - productoSearchActionLength));
			} else {
				filtrarPorGrupo((Grupo) filtrarGruposFijos.get(buttonId - 100 - productoSearchActionLength).getData());
			}
		} else {
			// Ids outside both ranges go to the base dialog.
			super.resolveCustomButtonPressed(buttonId);
		}
	}

}
