/*
 * Lets the user narrow a fixed list of suggested order items by product groups and returns the
 * rows left in the grid. The search boxes write lists of group ids into the provider's filter map
 * under a filter key and then call refilter. There are four fixed group types bound to F6–F9 and
 * four generic group boxes. Quick-filter buttons in the button bar show, for each fixed type, the
 * group of the selected row (or of the first row). Pressing one either filters by that group or
 * opens the matching search box. myShow runs create, the first quick-filter refresh, listener
 * setup and open in that order, then collects the grid rows.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.search.AbstractMultiselectSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchBox;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoFilterGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.ItemPedidoSugeridoFilterAsyncProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class ItemPedidoSugeridoFiltroSeleccionDialog extends AbstractMultiselectSearchDialog<ItemPedidoSugeridoFilterGridRow> {

	private final Logger logger = Logger.getLogger(this.getClass());

	private final IGrupoDeProductosManager grupoManager;
	private final IProductoManager<Producto, Grupo> manager;
	private final INodoManager nodoManager;

	/**
	 * Group type id to filter key, filled by crearSearchBoxFijo and read by filtrarPorGrupo(Grupo)
	 * to reuse the key of the fixed box for that type.
	 */
	private final HashMap<Long, String> filterKeys = new HashMap<Long, String>(4);
	/**
	 * SWT key code to fixed box, so a quick button can find its box as SWT.F5 + offset: button 101
	 * maps to SWT.F6, the first fixed type.
	 */
	private final HashMap<Integer, GrupoDeProductosMultipleSearchBox> key2GrupoFeedSearchBoxFijos = new HashMap<Integer, GrupoDeProductosMultipleSearchBox>(4);
	
	/**
	 * Generic boxes in creation order, whose filter keys are "filter.grupo1" to "filter.grupo4".
	 * Entry 0 also receives groups whose type has no fixed box.
	 */
	private final List<GrupoDeProductosMultipleSearchBox> gruposSearchBoxCustom = new ArrayList<GrupoDeProductosMultipleSearchBox>();
	/**
	 * Groups of every product in the data source, keyed by group type id, computed once in the
	 * constructor.
	 */
	private HashMap<Long, List<Grupo>> grupos = new HashMap<Long, List<Grupo>>();


	//Grupos para filtrado
	protected final List<FTPosButton> filtrarGruposFijos = new ArrayList<FTPosButton>(4);
	/**
	 * Insertion order decides each fixed type's quick-button index, its button id (100 + position
	 * from 1) and its F-key label.
	 */
	protected final List<GrupoTecla> gruposFijos = new ArrayList<GrupoTecla>(4);
	
	/**
	 * Keyed by the group type id as a string, so lookups must use idTipoGrupo.toString(), not the
	 * Long.
	 */
	protected final HashMap<String, GrupoDeProductosMultipleSearchBox> gruposSearchBoxFijos = new HashMap<String, GrupoDeProductosMultipleSearchBox>();
	
	private Button btnFiltro;
	private Button btnSeleccion;
	/**
	 * Mirrors the Filtro/Selección radio pair and starts true, matching the Filtro radio selected
	 * in createMultiselectControlsComponents.
	 */
	private boolean isFiltro = true;
	
	protected boolean isFilterTextUpperCased() {
		return false;
	}

	public ItemPedidoSugeridoFiltroSeleccionDialog(Shell parentShell, String tipoFeedSimpleSearch, IProductoManager manager, INodoManager nodoManager, List<ItemPedidoSugeridoGridRow> dataSource, IGrupoDeProductosManager grupoManager) {
		// The provider filters the given rows, so every search narrows this list rather than
		// querying all products.
		super(null, parentShell, ItemPedidoSugeridoFilterGridRow.class, null, new ItemPedidoSugeridoFilterAsyncProvider(dataSource, manager, nodoManager), "productos", 0, tipoFeedSimpleSearch);
		this.grupoManager = grupoManager;
		this.manager = manager;
		this.nodoManager = nodoManager;
		this.grupos  = armarGrupos(dataSource);
		this.setConfirmWhenUniqueResult(false);
	}
	
	/**
	 * For each row, asks the product manager for the product's groups in the session node and
	 * buckets them by group type id, skipping groups already in the bucket (by equals). Two
	 * products both in group G of type 3 give {3: [G]}. Returns an empty map for an empty data
	 * source.
	 */
	private HashMap<Long, List<Grupo>> armarGrupos(List<ItemPedidoSugeridoGridRow> dataSource) {
		HashMap<Long, List<Grupo>> grupos = new HashMap<Long, List<Grupo>>();
		for(ItemPedidoSugeridoGridRow row:dataSource) {
			Set<Grupo> listaGrupos = manager.getGrupos(row.getProducto(), nodoManager.getNodoSesion());
			for(Grupo grupo:listaGrupos) {
				List<Grupo> lista = grupos.get(grupo.getTipoGrupo().getId());
				if(lista==null) {
					lista = new ArrayList<Grupo>();
					lista.add(grupo);
					grupos.put(grupo.getTipoGrupo().getId(), lista);
				} else if(!lista.contains(grupo)) lista.add(grupo);
			}
		}
		return grupos;
	} 
 
	/**
	 * Binds one fixed group type to its key label, its filter key and its SWT key code.
	 */
	public class GrupoTecla {
		
		public TipoGrupo tipoGrupo;
		public String tecla;
		public String searchKey;
		public int key;

		public GrupoTecla(TipoGrupo tipoGrupo, String tecla, String searchKey, int key) {
			this.tipoGrupo = tipoGrupo;
			this.tecla = tecla;
			this.searchKey = searchKey;
			this.key = key;
		}
	}
	
	public void addGrupoTecla(TipoGrupo tipoGrupo, String tecla, String searchKey, int key) {
		this.gruposFijos.add(new GrupoTecla(tipoGrupo, tecla, searchKey, key));
	}

	/**
	 * The quick-filter refresh must follow create because it writes into buttons built there. The
	 * result is every row still in the grid after the dialog closes, not only the selected ones.
	 */
	public List<ItemPedidoSugeridoFilterGridRow> myShow() {
		this.create();
		this.actualizarFiltrosRapidos();
		
		this.addListeners();		
		
		this.open();

		this.actualizarRowsAcumuladas();
		return rowsAcumuladas;
	}	
	
	@Override
	protected void addListeners() {
		super.addListeners();		
		// Keeps the quick buttons showing the groups of whatever row is currently selected.
		this.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				actualizarFiltrosRapidos();
			}
		});		
	}

	protected void actualizarRowsAcumuladas() {
		// Rebuilt from scratch on each call so rows from an earlier showing do not pile up.
		this.rowsAcumuladas.clear();
		for(ItemPedidoSugeridoFilterGridRow item:this.searchGrid.getGridRows()) {
			this.rowsAcumuladas.add(item);
		}		
	}
	
	protected void createAdvancedSearchFilterComponents(Composite parent) {
		GridData layoutData = new GridData(0, 0, false, false);
		
		// Each call adds one entry to gruposFijos, so the quick buttons and
		// actualizarFiltrosRapidos see these four types in this order (F6 to F9).
		addGrupoTecla(grupoManager.getTipoGrupo(9l), "F6", "filter.grupo.droga", SWT.F6);
		addGrupoTecla(grupoManager.getTipoGrupo(8l), "F7", "filter.grupo.drogapres", SWT.F7);
		addGrupoTecla(grupoManager.getTipoGrupo(10l), "F8", "filter.grupo.familia", SWT.F8);
		addGrupoTecla(grupoManager.getTipoGrupo(3l), "F9", "filter.grupo.fabricante", SWT.F9);
		
		//Grupos definidos
		for (GrupoTecla gt: gruposFijos) {
			// A name such as "FAMILIA" becomes "Familia", shown as "Familia (F8):" in the box
			// label.
			String nombre = WordUtils.capitalize(gt.tipoGrupo.getNombre().toLowerCase());
			
			crearSearchBoxFijo(parent, layoutData, gt.tipoGrupo.getId(), gt.searchKey, gt.key, nombre + " (" + gt.tecla + "):", MessagesManager.tra("@@SeleccioneMessageText") + " " + nombre + ">", nombre.toLowerCase());
		}



		//Cargo el resto de los grupos genericos
		List<TipoGrupo> tiposGrupo =  grupoManager.getTipoGrupoManager().list("nombre");
		// The loop index becomes the filter key suffix, so the four generic boxes use
		// "filter.grupo1" to "filter.grupo4".
		for(int i = 1; i<=4; i++) {
			final GrupoDeProductosMultipleSearchBox grupoMultipleSearchBox = new GrupoDeProductosMultipleSearchBox(parent, SWT.NONE, tiposGrupo, grupoManager, "Grupo:", "<Seleccione un Grupo>");
			grupoMultipleSearchBox.setLayoutData(layoutData);
			gruposSearchBoxCustom.add(grupoMultipleSearchBox);
			final int filterIndex = i;
			
			grupoMultipleSearchBox.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				
				public void widgetSelected(SelectionEvent e) {
					List<GrupoDeProductosMultipleSearchGridRow> grupoSearchGridRow = grupoMultipleSearchBox.getValues();
					filtrarPorGrupo("filter.grupo" + filterIndex, (grupoSearchGridRow != null)? grupoSearchGridRow : null);
				}
		    	
		    });
		}
		
		((GridLayout)parent.getLayout()).numColumns = 2;
	}
	
	/**
	 * Registers the box under its type id (for filtrarPorGrupo(Grupo)), its filter key, and its
	 * SWT key code (for the quick buttons).
	 */
	private void crearSearchBoxFijo(Composite parent, GridData layoutData, Long idTipoGrupo, String filterKey, int keyCode, String label, String defaultValue, String descripcionElementos) {
		GrupoDeProductosMultipleSearchBox searchBox = new GrupoDeProductosMultipleSearchBox(parent, SWT.NONE, new Long(idTipoGrupo), grupoManager, label, defaultValue, descripcionElementos);
		searchBox.setLayoutData(layoutData);
		
		addGrupoMultipleSearchBoxListener(searchBox, filterKey);

		gruposSearchBoxFijos.put(idTipoGrupo.toString(), searchBox);
		filterKeys.put(idTipoGrupo, filterKey);
		
		key2GrupoFeedSearchBoxFijos.put(keyCode, searchBox);
	}	
		
	
	private void addGrupoMultipleSearchBoxListener(final GrupoDeProductosMultipleSearchBox grupoMultipleSearchBox, final String filterKey) {
		grupoMultipleSearchBox.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public void widgetSelected(SelectionEvent e) {
				for(GrupoDeProductosMultipleSearchBox gsbf:gruposSearchBoxFijos.values()) {
					gsbf.getValues();
				}
				List<GrupoDeProductosMultipleSearchGridRow> grupoSearchGridRow = grupoMultipleSearchBox.getValues();
				filtrarPorGrupo(filterKey, (grupoSearchGridRow != null)? grupoSearchGridRow : null);
			}
	    	
	    });
	}

	/**
	 * With the advanced panel hidden, every box is cleared first so only this filter is visible. A
	 * null or empty selection stores null under the key and removes that filter. Otherwise the key
	 * gets the ids of the selected groups, for example [12, 40] for two chosen groups. It always
	 * refilters, even when nothing changed.
	 */
	private void filtrarPorGrupo(String filterKey, List<GrupoDeProductosMultipleSearchGridRow> listGrupoMultipleSearchGridRow) {
    	//Si no voy a colocar el filtro en avanzados primero lo limpio
    	if(!this.isAdvancedSearchVisible()) {
    		// Only resets the boxes' selection here; the provider's filter map entry is replaced
    		// just below, and only for this key.
    		limpiarFiltros();
    	}

    	List<Long> idsGrupo = new ArrayList<Long>();
    	if (listGrupoMultipleSearchGridRow != null){
    		if(!(listGrupoMultipleSearchGridRow.size() >0)){
    			getDataAsyncProvider().getFilter().put(filterKey, null);
    		}else{
    			for(GrupoDeProductosMultipleSearchGridRow rowValue: listGrupoMultipleSearchGridRow){
    				 	idsGrupo.add(rowValue.getGrupo().getId());
    			}
    			getDataAsyncProvider().getFilter().put(filterKey, idsGrupo);
    		}
    	}else
    		getDataAsyncProvider().getFilter().put(filterKey, null);
		//Puede tener algo que filtrar
		refilter();
    }	
	
	/**
	 * Applies one group, typically from a quick button, whose data may be null when a type is
	 * undefined for the row; null then does nothing. If the group's type has a fixed box, that box
	 * shows the group and its key is used. Otherwise the group goes into the first generic box
	 * under "filter.grupo1". The filter text is cleared so only the group filter narrows the list.
	 */
	protected void filtrarPorGrupo(Grupo grupo) {
		if(grupo == null) {
			return;
		}
    	//Si no voy a colocar el filtro en avanzados primero lo limpio
    	if(!this.isAdvancedSearchVisible()) {
			limpiarFiltrosAvanzados();
    	}
    	
		Long idTipoGrupo = grupo.getTipoGrupo().getId();
	    String key;
		
		if(this.gruposSearchBoxFijos.containsKey(idTipoGrupo.toString())) {
			GrupoDeProductosMultipleSearchBox grupoSearchBox = this.gruposSearchBoxFijos.get(idTipoGrupo.toString());
			grupoSearchBox.setValue(Arrays.asList(new Grupo[]{grupo}));
			
			key = filterKeys.get(idTipoGrupo);
		} else {
			gruposSearchBoxCustom.get(0).setGrupo(grupo);
			key = "filter.grupo1";
		}
		Long idGrupo = (grupo != null)? grupo.getId() : null;
		dataAsyncProvider.getFilter().put(key, Arrays.asList(new Long[]{idGrupo}));
		this.filterText.setText("");
		
		refilter();
    }
	
	protected boolean hasAdvancedFilters() {
		return true;
	}
	
	private void limpiarFiltros() {
		for(GrupoDeProductosMultipleSearchBox sb : this.gruposSearchBoxFijos.values()) {
			sb.clearSelection();
		}
		for(GrupoDeProductosMultipleSearchBox sb : this.gruposSearchBoxCustom) {
			sb.clearSelection();
		}
	}
	
	protected void addKeyListener(KeyListener listener) {
		// Spreads the listener over every focusable control so the shortcut keys work wherever the
		// focus is.
		filterText.addKeyListener(listener);
		
		searchGrid.addKeyListener(listener);
		sortButton.addKeyListener(listener);		
		searchGrid.addKeyListener(listener);
		
		for(GrupoDeProductosMultipleSearchBox gsbf:gruposSearchBoxFijos.values()) {
			gsbf.addKeyListener(listener);
		}
		for(GrupoDeProductosMultipleSearchBox gsb:this.gruposSearchBoxCustom) {
			gsb.addKeyListener(listener);
		}
		for(FTPosButton filtrar:this.filtrarGruposFijos) {
			filtrar.addKeyListener(listener);
		}
		
		btnDesc.addKeyListener(listener);
		btnSM.addKeyListener(listener);

	}
	
	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		// Ids from 100 up to 100 plus the number of quick buttons are treated as quick buttons;
		// everything else goes to the superclass.
		if( ( buttonId >= 100 ) && 
			( buttonId <= (100 + filtrarGruposFijos.size()) )
		  ) {
			// When the inherited confirm flag is set, the current filter text is sent to the
			// matching box's search dialog. Otherwise the group stored on the button is applied:
			// id 102 uses button index 1 and, via SWT.F5 + 2, the F7 box.
			if(confirm) {
				fireOpenSearchDialogBox(filterText.getText(), key2GrupoFeedSearchBoxFijos.get(SWT.F5 + (buttonId - 100)));					
			} else {
				filtrarPorGrupo((Grupo) filtrarGruposFijos.get(buttonId - 100 - 1).getData());
			}
		} else {
			super.resolveCustomButtonPressed(buttonId);
		}
	}		
	
	protected FTPosButton crearBotonFiltroRapido(Composite composite, int i) {
		// For i = 1 this gives id 101, label "F6" and key SWT.F6, the same numbering that
		// resolveCustomButtonPressed and key2GrupoFeedSearchBoxFijos use.
		FTPosButton botonFiltroRapido = createFTPosButton(composite, 100 + i, "", "F" + (i + 5),SWT.NONE, SWT.F5 + i, false);
		
		return botonFiltroRapido;
		
	}	

	protected void createCustomButtonsForButtonBar(Composite buttonBar) {
		
		createCustomSortButton(buttonBar);
		createCustomShowAdvancedFiltersButton(buttonBar);
		createCustomReturnToFilterButton(buttonBar);
		// Numbering starts at 1 so the first button is id 101 / F6. Only as many buttons are made
		// as gruposFijos holds when the button bar is built.
		int i = 1;
		
		//Ingreso uno por cada grupo fijo
		for (GrupoTecla gt : gruposFijos) {			
			TipoGrupo tg = gt.tipoGrupo;
			FTPosButton boton = crearBotonFiltroRapido(buttonBar, i);
			boton.setToolTipText( MessagesManager.tra("@@FiltraPor") + " " + WordUtils.capitalize(tg.getNombre()));
			
			//Lo agrego a la lista para trabajar con el luego
			filtrarGruposFijos.add(boton);
			i++;
		}
		
	}
	
	/**
	 * Empty text just clears the box. Otherwise the text is moved into the box, the dialog's own
	 * filter text is emptied, and the box's selection dialog is opened with a synthetic event
	 * whose widget is the box.
	 */
	protected void fireOpenSearchDialogBox(final String text, final GrupoDeProductosMultipleSearchBox searchBox) {

		if("".equals(text)) {
			searchBox.clearSelection();
		} else {
	    	searchBox.setText(text);
	    	this.filterText.setText("");
			Event evt = new Event();
			evt.widget = searchBox;
			searchBox.fireOpenDialogBox(new SelectionEvent(evt)); 	    	
		}		
	}	
	
	protected void actualizarFiltrosRapidos() {

		// Reads the group of the selected row, or of the first row when nothing is selected. With
		// no rows, every button shows its "not defined" text.
		Nodo nodo = nodoManager.getNodoSesion();
		
		//Obtengo el item seleccionado, o el primero, para obtener los filtros rapidos
		ItemPedidoSugeridoFilterGridRow item = this.searchGrid.getSelectedRow();
		if(item == null) {
			List<ItemPedidoSugeridoFilterGridRow> rows = getRows();
			if(!rows.isEmpty()) {
				item = rows.get(0);
			}
		}
		
		int i = 0;
		
		/* GRUPOS FIJOS */
		for (GrupoTecla gt : this.gruposFijos) {
			Long idTipoGrupo = gt.tipoGrupo.getId();
		
			Grupo grupo = null;
			if (item!=null) {
				// Single-group types come from getGrupoUnico; for other types only the first group
				// returned is shown.
				if(gt.tipoGrupo.getUnico()) {
					grupo = (Grupo) (Object) grupoManager.getGrupoUnico(item.getProducto(), idTipoGrupo.longValue(), nodo);
				} else {
					List<? extends Grupo> grupos = grupoManager.getGrupoMultiple(item.getProducto(), idTipoGrupo, nodo);
					if((grupos != null) && (!grupos.isEmpty())) {
						grupo = grupos.get(0);
					}				
				}
			}
			
			// Indexes filtrarGruposFijos in step with gruposFijos, so there must be one quick
			// button per fixed type.
			this.mostrarGrupoEnBoton(filtrarGruposFijos.get(i), 
					grupo, 
					gt.tecla, 
					WordUtils.capitalize(gt.tipoGrupo.getNombre().toLowerCase()) + " " + MessagesManager.tra("@@SinDefinir")
					);

			
			i++;
		}
		redrawButtonBar();
	}
	
	protected void mostrarGrupoEnBoton(FTPosButton boton, Grupo grupo, String tecla, String textoDefault) {
		
		// Skips disposed buttons, since a selection change may arrive after the widgets are gone.
		if(boton.isDisposed())
			return;
		
		if(grupo != null) {
			boton.setText(grupo.getNombre(), tecla);
			// The stored group is what resolveCustomButtonPressed applies; null data leads to a
			// no-op filter.
			boton.setData(grupo);
		} else {
			boton.setText(textoDefault, tecla);
			boton.setData(null);
		}
		boton.computeSize(SWT.DEFAULT, SWT.DEFAULT);		
	}
	
    public void createMultiselectControlsComponents(Composite multiselectControlsArea){
    	btnSM = new Button(multiselectControlsArea, SWT.CHECK);
    	btnSM.setText("&1- SM     ");
    	// setSelection sends no SWT selection event, so setKeySM is called directly to match the
    	// initial checked state.
    	btnSM.setSelection(true);
    	this.setKeySM(true);
    	btnSM.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Checkbox 'SM' seleccionado: " + ((Button)e.getSource()).getSelection());
				setKeySM(((Button)e.getSource()).getSelection());
				
			}
		});
    	
    	btnDesc = new Button(multiselectControlsArea, SWT.CHECK);
    	btnDesc.setText("&2- Desc     ");
    	btnDesc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Checkbox 'Desc' seleccionado: " + ((Button)e.getSource()).getSelection());
				setKeyDesc(((Button)e.getSource()).getSelection());
			}
		});
    	
    	btnFiltro = new Button(multiselectControlsArea, SWT.RADIO);
    	btnFiltro.setText("&3 - Filtro");
    	// SWT also sends a selection event to the radio being deselected, so each radio listener
    	// runs on both changes. The Selección listener negates its state to keep isFiltro
    	// consistent either way.
    	btnFiltro.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Radio 'Filtro' seleccionado");
	    		setFiltro(((Button)e.getSource()).getSelection());
			}
		});
    	
    	btnSeleccion = new Button(multiselectControlsArea, SWT.RADIO);
    	btnSeleccion.setText("&4 - Selección");
    	btnSeleccion.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Radio 'Selección' seleccionado");
	    		setFiltro(!((Button)e.getSource()).getSelection());
			}
		});
     	
    	
    	// Set last, without an event, matching the true default of isFiltro.
    	btnFiltro.setSelection(true);
    }	
    
    public boolean isFiltro() {
		return isFiltro;
	}

	public void setFiltro(boolean isFiltro) {
		this.isFiltro = isFiltro;
	}
}
