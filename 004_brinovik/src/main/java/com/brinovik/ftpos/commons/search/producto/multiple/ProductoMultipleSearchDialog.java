/*
 * Runs the dialog for picking several products, combining a text search with group filters. Four
 * fixed group boxes (drug, drug presentation, family, manufacturer) and four generic group boxes
 * each write one key into the provider's filter map and then refilter; the provider reads those
 * keys back as group ids. Four quick-filter buttons in the button bar show the groups of the
 * selected or first product, and filter by them on click or with F6 to F9. From the text field, F6
 * to F9 open the matching fixed box instead, and F4 repeats the last search.
 */
package com.brinovik.ftpos.commons.search.producto.multiple;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.search.AbstractMultiselectSearchDialog;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeProductosSearchBox;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeProductosSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Droga;
import com.brinovik.ftpos.gestion.grupo.modelo.DrogaPresentacion;
import com.brinovik.ftpos.gestion.grupo.modelo.Familia;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.event.RowsAddedEvent;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class ProductoMultipleSearchDialog <R extends ProductoMultipleSearchGridRow> extends AbstractMultiselectSearchDialog<R> {

	private final IGrupoDeProductosManager grupoManager;

	private final IProductoManager<ProductoBase, Grupo> manager;

	private final INodoManager nodoManager;

	/**
	 * Fixed boxes keyed by group type id. Together with filterKeys, this lets filtrarPorGrupo
	 * route a group to its box and filter key. Both maps are filled by crearSearchBoxFijo.
	 */
	private final HashMap<Long, GrupoDeProductosSearchBox> gruposSearchBoxFijos = new HashMap<Long, GrupoDeProductosSearchBox>(4); // 4 es el numero de filtros
	private final HashMap<Long, String> filterKeys = new HashMap<Long, String>(4); // 4 es el numero de filtros
	/**
	 * Fixed boxes keyed by SWT function key code, used when F6 to F9 are released in the text
	 * field.
	 */
	private final HashMap<Integer, GrupoDeProductosSearchBox> key2grupoSearchBoxFijos = new HashMap<Integer, GrupoDeProductosSearchBox>(4); // 4 es el numero de filtros
	/**
	 * Generic group boxes in creation order. The box at index i writes key filter.grupo followed
	 * by i+1.
	 */
	private final List<GrupoDeProductosSearchBox> gruposSearchBoxCustom = new ArrayList<GrupoDeProductosSearchBox>();

	/**
	 * Quick-filter buttons, created in createCustomButtonsForButtonBar. Each keeps its current
	 * Grupo, or null, as widget data.
	 */
	private FTPosButton filtrarDroga;
	private FTPosButton filtrarDrogaPres;
	private FTPosButton filtrarFamilia;
	private FTPosButton filtrarFabricante;

	/**
	 * Group given before create() and applied there.
	 */
	private Grupo grupoInicial;

	public ProductoMultipleSearchDialog(Shell parentShell, String filter, 
			IProductoManager manager, INodoManager nodoManager, IGrupoDeProductosManager grupoManager,	
			Class<R> rowClass, ProductoMultipleAsyncProvider<R> provider) {
		super(Producto.class, parentShell, rowClass, null, provider, "productos", 0, filter);
		this.nodoManager = nodoManager;
		this.grupoManager = grupoManager;
		this.manager = manager;
		((ProductoMultipleAsyncProvider) dataAsyncProvider).setDialog(this);
	}
	
	@Override
	protected boolean isFilterTextUpperCased() { return false; }
	
	public void setGrupoInicial(Grupo grupoInicial) {
		this.grupoInicial = grupoInicial;
		// The id is stored under filter.grupo1 at once. create() later clears that entry and files
		// the group again under the key of its type.
		getDataAsyncProvider().getFilter().put("filter.grupo1", grupoInicial.getId());
	}

	public void setProductoInicial(Producto producto) {
		getDataAsyncProvider().getFilter().setInitialObject(producto);
	}
	
	@Override
	public void create() {
		super.create();
		
		if(grupoInicial != null) {
			// The slot taken by setGrupoInicial is released; filtrarPorGrupo stores the group under its own key.
			getDataAsyncProvider().getFilter().put(ProductoMultipleAsyncProvider.GRUPO_FILTER_KEY+"1", (Long) null);
			filtrarPorGrupo(grupoInicial);
		}
		
		// Labels the quick buttons from the current selection or first row. With neither, they
		// show their "sin definir" texts.
		actualizarFiltrosRapidos();
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		// addKeyListener uses the grid, all group boxes and the four quick buttons, so this must
		// run after all of them are created.
		addKeyListener(getListenerFiltrosRapidos()); // para poder utilizar los filtros rápidos estando en la grilla
		KeyListener listenerRepetirBusqueda = getListenerRepetirBusqueda();
		// The text field gets two more listeners. F4 on key press repeats the last search. F6 to
		// F9 on key release open the matching fixed group box instead of applying a quick filter.
		getFilter().addKeyListener(listenerRepetirBusqueda);
		getFilter().addKeyListener(getListenerFiltrosPorGrupo());
		// Each change of grid selection relabels the quick buttons with the groups of the newly
		// selected product.
		addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				actualizarFiltrosRapidos();
			}
		});
	}

	@Override
	protected boolean hasAdvancedFilters() { return true; }

	@Override
	protected void createAdvancedSearchFilterComponents(Composite parent) {
		// The type id passed to each call is also the key under which filtrarPorGrupo finds the
		// box. The SWT key code opens the box from the text field.
		crearSearchBoxFijo(parent, new GridData(0, 0, false, false), Droga.TIPO_GRUPO, ProductoMultipleAsyncProvider.DROGA_FILTER_KEY, SWT.F6, "Droga (F6):", "<Seleccione una Droga>", "drogas");
		crearSearchBoxFijo(parent, new GridData(0, 0, false, false), DrogaPresentacion.TIPO_GRUPO, ProductoMultipleAsyncProvider.DROGA_PRES_FILTER_KEY, SWT.F7, "Droga Presentación (F7):", "<Seleccione una Droga Presentación>", "drogas presentación");
		crearSearchBoxFijo(parent, new GridData(0, 0, false, false), Familia.TIPO_GRUPO, ProductoMultipleAsyncProvider.FAMILIA_FILTER_KEY, SWT.F8, "Familia (F8):", "<Seleccione una Familia>", "familias");
		// A group whose type id equals the literal passed here is routed to the manufacturer box.
		crearSearchBoxFijo(parent, new GridData(0, 0, false, false), 3L, ProductoMultipleAsyncProvider.FABRICANTE_FILTER_KEY, SWT.F9, "Fabricante (F9):", "<Seleccione un Fabricante>", "fabricantes");

		// The group types listed by name are offered to each generic box.
		List<TipoGrupo> tiposGrupo = grupoManager.getTipoGrupoManager().list("nombre");
		for(int i = 1; i <= 4; i++) {
			final GrupoDeProductosSearchBox grupoSearchBox = new GrupoDeProductosSearchBox(parent, SWT.NONE, tiposGrupo, grupoManager, "Grupo:","<Seleccione un Grupo>");
			grupoSearchBox.setLayoutData(new GridData(0, 0, false, false));
			gruposSearchBoxCustom.add(grupoSearchBox);
			// Copied into a final local for the listener. Box i writes key filter.grupo followed
			// by i, so the first box uses filter.grupo1, the same key that filtrarPorGrupo(Grupo)
			// falls back to.
			final int filterIndex = i;
			grupoSearchBox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					GrupoDeProductosSearchGridRow grupoSearchGridRow = grupoSearchBox.getValue();
					logger.trace("Se seleccionó el filtro de grupo personalizado #"+filterIndex+": "+(grupoSearchGridRow!=null ? grupoSearchGridRow.getNombre():"(ninguno)")+".");
					// Clearing the box sends a null id, which overwrites that box's key in the
					// filter map.
					filtrarPorGrupo(ProductoMultipleAsyncProvider.GRUPO_FILTER_KEY+filterIndex, grupoSearchGridRow != null ? grupoSearchGridRow.getId() : null);
				}
			});
		}

		((GridLayout)parent.getLayout()).numColumns = 2;
	}

	/**
	 * Builds one fixed box and registers it in all three maps. A second call with the same type id
	 * or key code would replace the earlier map entry.
	 */
	private void crearSearchBoxFijo(Composite parent, GridData layoutData, long idTipoGrupo, final String filterKey, int keyCode, String label, String defaultValue, String descripcionElementos) {
		GrupoDeProductosSearchBox searchBox = 
				new GrupoDeProductosSearchBox(parent, SWT.NONE, idTipoGrupo, grupoManager, label, defaultValue, descripcionElementos);
		searchBox.setLayoutData(layoutData);
		addGrupoSearchBoxListener(searchBox, filterKey);
		gruposSearchBoxFijos.put(idTipoGrupo, searchBox);
		filterKeys.put(idTipoGrupo, filterKey);
		key2grupoSearchBoxFijos.put(keyCode, searchBox);
	}

	private void addGrupoSearchBoxListener(final GrupoDeProductosSearchBox grupoSearchBox, final String filterKey) {
		grupoSearchBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoDeProductosSearchGridRow grupoSearchGridRow = grupoSearchBox.getValue();
				logger.trace("Se seleccionó el filtro de grupo ["+filterKey+"]: "+(grupoSearchGridRow!=null ? grupoSearchGridRow.getNombre():"(ninguno)")+".");
				filtrarPorGrupo(filterKey, grupoSearchGridRow != null ? grupoSearchGridRow.getId() : null);
			}
		});
	}

	private void filtrarPorGrupo(String filterKey, Long idGrupo) {
		// While the advanced panel is hidden, every group box selection is cleared before the new
		// key is stored. The group keys of the filter map are cleared too.
		if(!isAdvancedSearchVisible()) limpiarFiltrosAvanzados();

		// When the panel is visible, other group keys stay in the map and are all passed to the
		// search together with this one.
		getDataAsyncProvider().getFilter().put(filterKey, idGrupo);
		refilter();
	}

	/**
	 * Applies a whole Grupo. The fixed box matching its type shows it; if the type has no fixed
	 * box, the first generic box shows it. A null group, as from a quick button with no data, does
	 * nothing.
	 */
	private void filtrarPorGrupo(Grupo grupo) {
		if (grupo == null) return;

		if(!isAdvancedSearchVisible()) limpiarFiltrosAvanzados();

		String key;
		// Example: a family group has type Familia.TIPO_GRUPO, which is found in
		// gruposSearchBoxFijos. It is shown in the Familia box and stored under
		// filter.grupo.familia.
		Long idTipoGrupo = grupo.getTipoGrupo().getId().longValue();
		if(gruposSearchBoxFijos.containsKey(idTipoGrupo)) {
			GrupoDeProductosSearchBox grupoSearchBox = gruposSearchBoxFijos.get(idTipoGrupo);
			grupoSearchBox.setValue(grupo);
			key = filterKeys.get(idTipoGrupo);
		} else {
			gruposSearchBoxCustom.get(0).setGrupo(grupo);
			key = ProductoMultipleAsyncProvider.GRUPO_FILTER_KEY+"1";
		}
		Long idGrupo = grupo.getId();
		getDataAsyncProvider().getFilter().put(key, idGrupo);

		// Emptying the text lets the group id alone drive the search, since a group key is enough
		// for the provider to run.
		getFilter().setText("");

		refilter();
	}

	private KeyListener getListenerRepetirBusqueda() {
		return new KeyAdapter() { // Tecla F4 para repetir última búsqueda
			@Override public void keyPressed(KeyEvent e) {
				switch(e.keyCode) {
				case SWT.F4:
					logger.trace("Se presionó F4 para repetir la última búsqueda: \""+lastSearchFilter+"\".");
					// lastSearchFilter is inherited from the base dialog. It is put back into the
					// field and searched again.
					setFilterText(lastSearchFilter);
					refilter();
					break;
				}
			}
		};
	}

	private KeyListener getListenerFiltrosPorGrupo() {
		return new KeyAdapter() { // F6, F7, F8 y F9 abren el filtro de grupo correspondiente
			@Override public void keyReleased(final KeyEvent e) {
				// Only the four codes registered by crearSearchBoxFijo match; other keys are
				// ignored.
				if(key2grupoSearchBoxFijos.containsKey(e.keyCode)) {
					logger.trace("Se abrió el filtro de grupo con tecla "+e.keyCode+".");
					// The text typed so far is carried into the group box's own search.
					fireOpenSearchDialogBox(getFilter().getText(), key2grupoSearchBoxFijos.get(e.keyCode));
				}
			}
		};
	}

	private KeyListener getListenerFiltrosRapidos() {
		return new KeyAdapter() { // F6, F7, F8 y F9 filtran por el grupo del botón de filtro rápido
			@Override public void keyReleased(KeyEvent e) {
				// Each case reads the group stored on its button. An empty button holds null, and
				// filtrarPorGrupo then returns without filtering.
				switch(e.keyCode) {
				case SWT.F6:
					filtrarPorGrupo((Grupo) filtrarDroga.getData());
					break;
				case SWT.F7:
					filtrarPorGrupo((Grupo) filtrarDrogaPres.getData());
					break;
				case SWT.F8:
					filtrarPorGrupo((Grupo) filtrarFamilia.getData());
					break;
				case SWT.F9:
					filtrarPorGrupo((Grupo) filtrarFabricante.getData());
					break;
				}
			}
		};
	}

	/**
	 * Moves the text into the box, empties the dialog's field, and fires the box's open action
	 * with an event whose widget is the box.
	 */
	private void fireOpenSearchDialogBox(String text, SearchBox<?> searchBox) {
		searchBox.setText(text);
		getFilter().setText("");
		Event evt = new Event();
		evt.widget = searchBox;
		searchBox.fireOpenDialogBox(new SelectionEvent(evt));
	}

	// agrega el listener a todos los controles del diálogo
	protected void addKeyListener(KeyListener listener) {
		// Also registers on each fixed and generic box and on the four quick buttons, so all of
		// them must exist before this is called.
		dialogArea.addKeyListener(listener);
		searchGrid.addKeyListener(listener);
		for (GrupoDeProductosSearchBox gsbf : gruposSearchBoxFijos.values()) {
			gsbf.addKeyListener(listener);
		}
		for (GrupoDeProductosSearchBox gsb : gruposSearchBoxCustom) {
			gsb.addKeyListener(listener);
		}
		filtrarDroga.addKeyListener(listener);
		filtrarDrogaPres.addKeyListener(listener);
		filtrarFamilia.addKeyListener(listener);
		filtrarFabricante.addKeyListener(listener);
	}

	/**
	 * Each button filters by whatever group is in its data at click time, not at creation.
	 */
	private FTPosButton crearBotonFiltroRapido(Composite composite) {
		FTPosButton botonFiltroRapido = new FTPosButton(composite, true);
		botonFiltroRapido.addSelectionListener(createSelectionListener(botonFiltroRapido));
		return botonFiltroRapido;
	}

	@Override
	public void rowsAdded(RowsAddedEvent event) {
		// New rows may change which product comes first, so the buttons are relabelled.
		actualizarFiltrosRapidos();
	}

	private void actualizarFiltrosRapidos() {
		Producto producto = null;
		// The product comes from the selected row, falling back to the first row. With neither,
		// each button shows its "sin definir" text.
		ProductoMultipleSearchGridRow selection = getSelection();
		if (selection != null) {
			producto = selection.getProducto();
		}

		// TODO revisar y evaluar quitar que obtenga el producto de la primera row

		if(producto == null) {
			List<R> rows = getRows();
			if (!rows.isEmpty()) 
				producto = rows.get(0).getProducto();
		}

		if(producto != null) {
			Nodo nodo = nodoManager.getNodoSesion();

			Grupo droga = manager.getDroga(producto, nodo);
			Grupo drogaPresentacion = manager.getDrogaPresentacion(producto, nodo);

			// Only the first family in the list is offered on the button.
			List<Grupo> familias = manager.getFamilias(producto, nodo);
			Grupo primeraFamilia = null;
			if(familias != null && !familias.isEmpty()) primeraFamilia = familias.get(0);

			Grupo fabricante = manager.getFabricante(producto, nodo);

			mostrarGrupoEnBoton(filtrarDroga, droga, "F6", "Droga sin definir");
			mostrarGrupoEnBoton(filtrarDrogaPres, drogaPresentacion, "F7", "Droga Presentación sin definir");
			mostrarGrupoEnBoton(filtrarFamilia, primeraFamilia, "F8", "Familia sin definir");
			mostrarGrupoEnBoton(filtrarFabricante, fabricante, "F9", "Fabricante sin definir");

		} else {
			mostrarGrupoEnBoton(filtrarDroga, null, "F6", "Droga sin definir");
			mostrarGrupoEnBoton(filtrarDrogaPres, null, "F7", "Droga Presentación sin definir");
			mostrarGrupoEnBoton(filtrarFamilia, null, "F8", "Familia sin definir");
			mostrarGrupoEnBoton(filtrarFabricante, null, "F9", "Fabricante sin definir");
		}

		// The bar and its parent are laid out again because the button texts change width. This is
		// skipped once the bar is disposed.
		if (buttonBar != null && !buttonBar.isDisposed()) {
			buttonBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			((Composite)buttonBar).layout();
			buttonBar.getParent().layout();
		}
	}

	private void mostrarGrupoEnBoton(FTPosButton boton, Grupo grupo, String tecla, String textoDefault) {
		// A disposed button is left alone.
		if (boton.isDisposed()) return;

		if(grupo != null) {
			boton.setText(grupo.getNombre(), tecla);
			// The Grupo stored as data is what F6 to F9 and a click read back.
			boton.setData(grupo);
		}
		else {
			boton.setText(textoDefault, tecla);
			boton.setData(null);
		}

		boton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	private SelectionListener createSelectionListener(final FTPosButton button) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Grupo grupo = (Grupo) button.getData();
				logger.trace("Se presionó el filtro rápido de grupo: "+(grupo!=null ? grupo.getNombre():button.getKeyName())+".");
				filtrarPorGrupo(grupo);
			}
		};
	}

	@Override protected void createCustomButtonsForButtonBar(Composite buttonBar) {
		super.createCustomButtonsForButtonBar(buttonBar);

		filtrarDroga = crearBotonFiltroRapido(buttonBar);
		filtrarDrogaPres = crearBotonFiltroRapido(buttonBar);
		filtrarFamilia = crearBotonFiltroRapido(buttonBar);
		filtrarFabricante = crearBotonFiltroRapido(buttonBar);
		
		filtrarDroga.setToolTipText("Filtra por Droga");
		filtrarDrogaPres.setToolTipText("Filtra por Droga Presentación");
		filtrarFamilia.setToolTipText("Filtra por Familia");
		filtrarFabricante.setToolTipText("Filtra por Fabricante");
	}
	
	@Override
	protected void limpiarFiltrosAvanzados() {
		for (GrupoDeProductosSearchBox sb : gruposSearchBoxFijos.values()) sb.clearSelection();
		// Clears the box selections and their group keys in the filter map.
		for (GrupoDeProductosSearchBox sb : gruposSearchBoxCustom) sb.clearSelection();
		for (String key : filterKeys.values()) getDataAsyncProvider().getFilter().put(key, (Long) null);
		// Custom keys run from filter.grupo1 to filter.grupo4, matching the four generic boxes.
		// The filter.grupo1 entry written by setGrupoInicial is cleared here too.
		for (int i = 1; i <= gruposSearchBoxCustom.size(); i++) getDataAsyncProvider().getFilter().put(ProductoMultipleAsyncProvider.GRUPO_FILTER_KEY+i, (Long) null);
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
	}
}
