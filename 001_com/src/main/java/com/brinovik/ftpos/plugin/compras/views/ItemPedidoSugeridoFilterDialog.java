/*
 * Builds a deprecated multiselect search dialog that filters suggested purchase-order rows by
 * product group. The constructor indexes every group of the rows' products by group type. Those
 * groups feed four fixed search boxes (each bound to a function key and a quick-filter button) and
 * four free "Grupo" boxes. Picking a group writes its id into the async provider's filter map
 * under a key and calls refilter. The quick-filter buttons show the group of the selected (or
 * first) row and filter by it when pressed. Confirming can mark every listed row as selected or
 * discarded and then closes the dialog.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.search.AbstractMultiselectSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeProductosSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.compras.model.GrupoFeedSearchBox;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasSearchGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoFilterGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.ItemPedidoSugeridoFilterAsyncProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.WordUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("deprecation")
@Deprecated
public class ItemPedidoSugeridoFilterDialog extends AbstractMultiselectSearchDialog<ItemPedidoSugeridoFilterGridRow>  {
	
	/**
	 * Resolves group types by id and reads a product's groups for the quick-filter buttons.
	 */
	private final IGrupoDeProductosManager grupoManager;
	private final IProductoManager<Producto, Grupo> manager;
	private final INodoManager nodoManager;
	
	/**
	 * Fixed search boxes keyed by the group type id as a String; crearSearchBoxFijo fills this,
	 * filterKeys and key2GrupoFeedSearchBoxFijos together, so the three stay in step.
	 */
	private final HashMap<String, GrupoFeedSearchBox> gruposSearchBoxFijos = new HashMap<String, GrupoFeedSearchBox>(4);
	private final HashMap<Long, String> filterKeys = new HashMap<Long, String>(4);
	/**
	 * Maps an SWT function-key code such as SWT.F6 to its fixed box, so a quick-filter button id
	 * can reach the box for that key.
	 */
	private final HashMap<Integer, GrupoFeedSearchBox> key2GrupoFeedSearchBoxFijos = new HashMap<Integer, GrupoFeedSearchBox>(4);
	private final List<GrupoFeedSearchBox> gruposSearchBoxCustom = new ArrayList<GrupoFeedSearchBox>();
	/**
	 * Distinct groups of the data source's products, per group type id; the search boxes offer
	 * choices from it.
	 */
	private HashMap<Long, List<Grupo>> grupos = new HashMap<Long, List<Grupo>>();
	protected final List<FTPosButton> filtrarGruposFijos = new ArrayList<FTPosButton>(4);
	/**
	 * Filled in the order F6 to F9; the quick-filter buttons are built by walking this list, and
	 * button i is matched to entry i by index.
	 */
	protected final List<GrupoTecla> gruposFijos = new ArrayList<GrupoTecla>(4);

	public ItemPedidoSugeridoFilterDialog(Shell parentShell, String filter, IProductoManager manager, INodoManager nodoManager, List<ItemPedidoSugeridoGridRow> dataSource, IGrupoDeProductosManager grupoManager) {
		super(null, parentShell, ItemPedidoSugeridoFilterGridRow.class, null, new ItemPedidoSugeridoFilterAsyncProvider(dataSource, manager, nodoManager), "productos", SWT.NONE, filter);
		this.grupoManager = grupoManager;
		this.manager = manager;
		this.nodoManager = nodoManager;
		// Runs after super, so the manager and nodoManager fields are set before armarGrupos uses
		// them.
		this.grupos = armarGrupos(dataSource);
		setConfirmWhenUniqueResult(false);
		setCloseOnConfirm(false);
	}
	
	@Override
	protected boolean isFilterTextUpperCased() {
		return false;
	}
	
	/**
	 * Asks the manager for each row's product groups in the session node and buckets them by type
	 * id. The contains check keeps each group once per type, so two rows whose products share a
	 * maker add a single entry under type 3.
	 */
	private HashMap<Long, List<Grupo>> armarGrupos(List<ItemPedidoSugeridoGridRow> dataSource) {
		HashMap<Long, List<Grupo>> grupos = new HashMap<Long, List<Grupo>>();
		for (ItemPedidoSugeridoGridRow row : dataSource) {
			Set<Grupo> lista_grupos = manager.getGrupos(row.getProducto(), nodoManager.getNodoSesion());
			for (Grupo grupo : lista_grupos) {
				List<Grupo> lista = grupos.get(grupo.getTipoGrupo().getId());
				if (lista == null) {
					lista = new ArrayList<Grupo>();
					grupos.put(grupo.getTipoGrupo().getId(), lista);
				}
				if (!lista.contains(grupo)) {
					lista.add(grupo);
				}
			}
		}
		return grupos;
	}
	
	public class GrupoTecla {
		public TipoGrupo tipoGrupo;
		public String tecla;
		public String searchKey;
		public int key;
		
		public GrupoTecla(TipoGrupo tipoGrupo, String tecla, String searchKey,
				int key) {
			super();
			this.tipoGrupo = tipoGrupo;
			this.tecla = tecla;
			this.searchKey = searchKey;
			this.key = key;
		}
	}
    
	public void addGrupoTecla(TipoGrupo tipoGrupo, String tecla, String searchKey, int key) {
		gruposFijos.add(new GrupoTecla(tipoGrupo, tecla, searchKey, key));
	}
    
	/**
	 * create must run first, because actualizarFiltrosRapidos writes into quick-filter buttons
	 * that only exist after the button bar is built.
	 */
	public void myShow2() {
       create();
	   actualizarFiltrosRapidos();
	}
	   
	@Override
	protected void createAdvancedSearchFilterComponents(Composite parent) {

		GridData layoutData = new GridData(SWT.NONE, SWT.NONE, false, false);
		
		// Registers the four fixed group types with their key label, filter key and key code; they
		// are added here, so the button bar built from gruposFijos gets buttons only for entries
		// already in the list.
		addGrupoTecla(grupoManager.getTipoGrupo(9L),"F6","filter.grupo.droga", SWT.F6);
		addGrupoTecla(grupoManager.getTipoGrupo(8L),"F7","filter.grupo.drogapres", SWT.F7);
		addGrupoTecla(grupoManager.getTipoGrupo(10L),"F8","filter.grupo.familia", SWT.F8);
		addGrupoTecla(grupoManager.getTipoGrupo(3L),"F9","filter.grupo.fabricante", SWT.F9);

		for (final GrupoTecla gt : gruposFijos) {
			// Title-cases the type name. A type named "DROGA" becomes "Droga", which gives the
			// label "Droga (F6):" and the element description "droga".
			final String nombre = WordUtils.capitalize(gt.tipoGrupo.getNombre().toLowerCase()); 
			crearSearchBoxFijo(parent, layoutData, gt.tipoGrupo.getId(), gt.searchKey, gt.key, nombre+" ("+gt.tecla+"):", MessagesManager.tra("@@SeleccioneMessageText")+" "+nombre+">", nombre.toLowerCase());
		}
		
		List<TipoGrupo> tiposGrupo = grupoManager.getTipoGrupoManager().list("nombre");

		// Four custom boxes; each listener copies i into filterIndex so box n writes under
		// "filter.grupo" + n, giving keys grupo1 to grupo4.
		for(int i=1; i<=4; i++)
		{
			final GrupoFeedSearchBox searchBox = new GrupoFeedSearchBox(parent, SWT.NONE, tiposGrupo, grupos, "Grupo:", "<Seleccione un Grupo>");
			searchBox.setLayoutData(layoutData);
			gruposSearchBoxCustom.add(searchBox);
			final int filterIndex = i;
			searchBox.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se seleccionó grupo de filtro personalizado "+filterIndex+" en ItemPedidoSugeridoFilter");
					GrupoDeProductosSearchGridRow grupoSearchGridRow = searchBox.getValue();
					// A cleared box yields a null row, so a null id goes into the filter map for
					// that key.
					filtrarPorGrupo("filter.grupo"+filterIndex, (grupoSearchGridRow != null) ? grupoSearchGridRow.getId() : null);
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
		//Asigna el layout
		GridLayout gridLayout = (GridLayout) parent.getLayout();
		// Two columns lay the fixed and custom boxes out two per row.
		gridLayout.numColumns = 2;
	}

   private void crearSearchBoxFijo(Composite parent, GridData layoutData,
             Long idTipoGrupo, String filterKey, int keyCode, String label, String defaultValue, String descripcionElementos) {

       GrupoFeedSearchBox searchBox = new GrupoFeedSearchBox(parent, SWT.NONE, new Long(idTipoGrupo), grupos, label, defaultValue, descripcionElementos);
       searchBox.setLayoutData(layoutData);
       addGrupoFeedSearchBoxListener(searchBox, filterKey);
       gruposSearchBoxFijos.put(idTipoGrupo.toString(), searchBox);
       filterKeys.put(idTipoGrupo, filterKey);
       key2GrupoFeedSearchBoxFijos.put(keyCode, searchBox);
   }
   
	private void addGrupoFeedSearchBoxListener(final GrupoFeedSearchBox searchBox, final String filterKey) {
		searchBox.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccionó grupo de filtro fijo '"+filterKey+"' en ItemPedidoSugeridoFilter");
				GrupoDeProductosSearchGridRow grupoSearchGridRow = searchBox.getValue();
				filtrarPorGrupo(filterKey, (grupoSearchGridRow != null) ? grupoSearchGridRow.getId() : null);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	/**
	 * When advanced search is hidden, every box selection is cleared before the new key is
	 * written. Older keys stay in the provider's filter map.
	 */
	private void filtrarPorGrupo(String filterKey, Long idGrupo) {
		if(!isAdvancedSearchVisible())
			limpiarFiltros();
		getDataAsyncProvider().getFilter().put(filterKey, idGrupo);
		refilter();   		
	}

	/**
	 * Used by the quick-filter buttons. The group's type picks the target: a fixed box gets the
	 * value and its own filter key, and any other type goes to the first custom box. The main text
	 * filter is emptied before refiltering.
	 */
	protected void filtrarPorGrupo(Grupo grupo) {
		if (grupo == null) {
			return;
		}
		//Cancelar filtros en caso de que esté oculta la Búsqueda Avanzada
		if(!isAdvancedSearchVisible())
			limpiarFiltrosAvanzados();
		Long idTipoGrupo = grupo.getTipoGrupo().getId();
       String key;
		if (gruposSearchBoxFijos.containsKey(idTipoGrupo.toString())) {
			GrupoFeedSearchBox grupoSearchBox = gruposSearchBoxFijos.get(idTipoGrupo.toString()); 
			grupoSearchBox.setValue(grupo);
			key = filterKeys.get(idTipoGrupo);  
		} else {
			//Los grupos sin filtro fijo van al primer filtro personalizado
			gruposSearchBoxCustom.get(0).setGrupo(grupo);;
			key = "filter.grupo1";
		}
		Long idGrupo = (grupo != null) ? grupo.getId() : null;
       dataAsyncProvider.getFilter().put(key, idGrupo);
   	   filterText.setText("");
		refilter();   
	}
	
	@Override
	protected boolean hasAdvancedFilters() {
		return true;
	}

	/**
	 * Marks every row now shown in the grid, after filtering, as selected, then closes the dialog.
	 */
	private void SMEnLista() {
		List<ItemPedidoSugeridoFilterGridRow> items = searchGrid.getGridRows();
		for (ItemPedidoComprasSearchGridRow item : items) {
			item.getItem().setSelected(true);
		}
		close();
	}
	
	/**
	 * Same walk as SMEnLista, but it marks the rows as discarded.
	 */
	private void DescEnLista() {
		List<ItemPedidoSugeridoFilterGridRow> items = searchGrid.getGridRows();
		for (ItemPedidoComprasSearchGridRow item : items) {
			item.getItem().setDiscarded(true);
		}
		close();
	}
	
	/**
	 * Clears the selection of all eight boxes; it does not change the provider's filter map.
	 */
	private void limpiarFiltros() {
		for (GrupoFeedSearchBox sb : gruposSearchBoxFijos.values()) {
			sb.clearSelection();
		}
		for (GrupoFeedSearchBox sb : gruposSearchBoxCustom) {
			sb.clearSelection();
		}
	}
	
   /**
    * Attaches the listener to every focusable control, including each box and quick button, so a
    * shortcut works wherever focus is.
    */
   protected void addKeyListener(KeyListener listener) {
       filterText.addKeyListener(listener);
       searchGrid.addKeyListener(listener);
       sortButton.addKeyListener(listener);
       for (GrupoFeedSearchBox gsbf : gruposSearchBoxFijos.values()) {
           gsbf.addKeyListener(listener);
       }
       for (GrupoFeedSearchBox gsb : gruposSearchBoxCustom) {
           gsb.addKeyListener(listener);
       }
       for (FTPosButton filtrar : filtrarGruposFijos) {
           filtrar.addKeyListener(listener);
       }
       btnDesc.addKeyListener(listener);
       btnSM.addKeyListener(listener);
   }

   @Override
   protected void resolveCustomButtonPressed(int buttonId) {
       // Los botones de filtro rápido usan los ids 101 en adelante
       if (buttonId > 100 && buttonId <= (100 + filtrarGruposFijos.size())) {
           if (confirm) {
               fireOpenSearchDialogBox(filterText.getText(), 
                       key2GrupoFeedSearchBoxFijos.get(SWT.F5 + buttonId
                               - 100));
           } else {
               // Index buttonId - 101 turns id 101 into list index 0. A button with no data passes
               // null, and filtrarPorGrupo then returns without filtering.
               filtrarPorGrupo((Grupo) filtrarGruposFijos.get(buttonId - 101).getData());
           }
       } else {
           super.resolveCustomButtonPressed(buttonId);
       }
   }

	protected FTPosButton crearBotonFiltroRapido(Composite composite, int i) {
		// For i = 1 this builds id 101, label "F6" and key code SWT.F6, which matches the mapping
		// in resolveCustomButtonPressed.
		return createFTPosButton(composite, i + 100, "", "F" + (i+5), SWT.NONE, SWT.F5 + i, false);
	}

	protected void createCustomButtonsForButtonBar(Composite buttonBar) {
		createCustomSortButton(buttonBar);
		createCustomShowAdvancedFiltersButton(buttonBar);
		createCustomReturnToFilterButton(buttonBar);
		int i=1;
	    // Buttons are numbered from 1 in gruposFijos order, so the buttons and the list entries
	    // stay aligned by index.
	    for (GrupoTecla gt : gruposFijos) {
			TipoGrupo tg = gt.tipoGrupo;
			FTPosButton boton = crearBotonFiltroRapido(buttonBar, i);
			boton.setToolTipText(MessagesManager.tra("@@FiltraPor")+" "+WordUtils.capitalize(tg.getNombre()));
			filtrarGruposFijos.add(boton);
			i++;
	    }
	}
	   
	protected void fireOpenSearchDialogBox(String text, GrupoFeedSearchBox searchBox) {
		// Empty text just clears the box. Otherwise the text moves from the main filter into the
		// box, and the box's own search dialog opens through a synthetic selection event.
		if ("".equals(text)) {
			searchBox.clearSelection();
		} else {
			searchBox.setText(text);
			filterText.setText("");
			Event evt = new Event();
			evt.widget = searchBox;
			searchBox.fireOpenDialogBox(new SelectionEvent(evt));
		}
	}
	
	protected void actualizarFiltrosRapidos() {
		Nodo nodo = nodoManager.getNodoSesion();
		// Falls back to the first row when nothing is selected; with no rows, item stays null and
		// every button shows its default text.
		ItemPedidoSugeridoFilterGridRow item = searchGrid.getSelectedRow();
		if (item == null) {
			List<ItemPedidoSugeridoFilterGridRow> rows = getRows(); 
			if (!rows.isEmpty()) {
				item = rows.get(0);
			}
		}
		
		int i=0;
	    for (GrupoTecla gt : gruposFijos) {
			Long idTipoGrupo = gt.tipoGrupo.getId();
			Grupo grupo = null;
			if (item != null) {
				// A type marked unique gives one group per product; for any other type, the first
				// of the product's groups is shown.
				if (gt.tipoGrupo.getUnico()) {
					// The result is cast through Object so it can be typed as Grupo.
					grupo = (Grupo) (Object) grupoManager.getGrupoUnico(item.getProducto(), idTipoGrupo.longValue(), nodo);
				} else {
					List<? extends Grupo> grupos = grupoManager.getGrupoMultiple(item.getProducto(), idTipoGrupo, nodo);
					if (grupos != null && !grupos.isEmpty()) {
						grupo = grupos.get(0);
					}
				}
			}
			// The default text is the title-cased type name followed by the translated "not
			// defined" message.
			mostrarGrupoEnBoton(filtrarGruposFijos.get(i), grupo, gt.tecla, WordUtils.capitalize(gt.tipoGrupo.getNombre().toLowerCase())+" "+MessagesManager.tra("@@SinDefinir"));
	        i++;
	    }
	    redrawButtonBar();
	}
	
	protected void mostrarGrupoEnBoton(FTPosButton boton, Grupo grupo, String tecla, String textoDefault) {
		// Returns early when the button has already been disposed.
		if (boton.isDisposed()) {
			return;
		}
		if (grupo != null) {
			boton.setText(grupo.getNombre(), tecla);
			// The group is stored as button data, and resolveCustomButtonPressed reads it back
			// when the button is pressed.
			boton.setData(grupo);
		} else {
			boton.setText(textoDefault, tecla);
			boton.setData(null);
		}
		boton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}
	
	@Override
	public void okPressed() {
		// Both inherited flags are checked in turn. Each handler closes the dialog. With neither
		// flag set, confirming leaves the dialog open.
		if (keySM) {
			SMEnLista();
		}
		if (keyDesc) {
			DescEnLista();
		}
		
	}


}
