/*
 * Supplies product rows to an asynchronous search grid. search either loads one preset product in
 * full, or queries enabled products by name text and selected group ids and returns their rows at
 * once. A background thread then fills prices, stock, groups, agreements, images and replenishment
 * data into the same Producto objects, refreshing the grid after each step. interrupt bumps a
 * generation counter and sets a flag, and the thread checks both before every step, so a cancel or
 * newer search stops stale work; beforeStartLoadingGrid clears only the flag.
 */
package com.brinovik.ftpos.commons.search.producto;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager.SimilaritySearch;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.util.Profiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProductoAsyncProvider extends AsyncProvider<ProductoSearchGridRow>{

	private IProductoManager<Producto, Grupo> manager;
	private INodoManager nodoManager;
	private SimilaritySearch similaritySearch;
	/**
	 * Agreement entities passed to fillConvenios; they stay null when the three-argument
	 * constructor is used.
	 */
	private Entidad convenio;
	private Entidad convenio1;
	private Entidad convenio2;
	
	/**
	 * search reads any filter entry whose key starts with this prefix as a group id; the four keys
	 * below all share the prefix, so each of them is collected.
	 */
	public final static String GRUPO_FILTER_KEY = "filter.grupo";
	public final static String FILTER1_KEY = "filter.grupo.g1";
	public final static String FILTER2_KEY = "filter.grupo.g2";
	public final static String FILTER3_KEY = "filter.grupo.g4";
	public final static String FILTER4_KEY = "filter.grupo.g3";
	
	/**
	 * Set by interrupt and cleared by beforeStartLoadingGrid; volatile so the fill thread sees
	 * changes made on the caller's thread.
	 */
	private volatile boolean interrupted = false;

	/**
	 * Incremented on every interrupt; a fill thread compares it with the value captured when it
	 * was scheduled, so it stays cancelled even after interrupted is cleared again.
	 */
	private volatile int generation = 0;
	
	public ProductoAsyncProvider(IProductoManager<Producto, Grupo> manager, 
			INodoManager nodoManager, SimilaritySearch similaritySearch) {
		init(manager, nodoManager, similaritySearch);
	}
	
	public ProductoAsyncProvider(IProductoManager<Producto, Grupo> manager, 
			INodoManager nodoManager, SimilaritySearch similaritySearch, Entidad convenio, Entidad convenio1, 
			Entidad convenio2) {
		this(manager, nodoManager, similaritySearch);
		this.convenio = convenio;
		this.convenio1 = convenio1;
		this.convenio2 = convenio2;
		// These are static fields, so they apply to every ProductoSearchGridRow, and the last
		// provider built with agreements overwrites earlier values.
		ProductoSearchGridRow.CONVENIO = convenio;
		ProductoSearchGridRow.CONVENIO1 = convenio1;
		ProductoSearchGridRow.CONVENIO2 = convenio2;
	}

	/*
	 * por defecto no se suele hacer upper en la búsqueda por nombre de producto.
	 */
	protected boolean isFilterTextUpperCased() {
		return false;
	}
	
	private void init(IProductoManager<Producto, Grupo> manager, 
			INodoManager nodoManager, SimilaritySearch similaritySearch) {
		this.manager = manager;
		this.nodoManager = nodoManager;
		this.similaritySearch = similaritySearch;
	}

	@Override
	protected IPaginableManager getManager() {
		return this.manager;
	}
	
	/**
	 * Takes effect on the next search, which passes it to findEnabledByNameExpression.
	 */
	void setSimilaritySearch(SimilaritySearch similaritySearch) {
		this.similaritySearch = similaritySearch;
	}
	
	@Override
	public List<ProductoSearchGridRow> search() {
		// With an initial object, text and group filters are ignored: the product is filled
		// synchronously with prices, stock, image and groups and returned as the only row, and no
		// background thread is started.
		if (getFilter().hasInitialObject()) {
			// se debe cargar un producto puntual, no buscar por texto
            Producto productoInicial = (Producto)getFilter().getInitialObject();
            // completo los datos requeridos para mostrar correctamente la información:
            ProductoResultado resultado = ProductoResultado.crear().conPrecios().conStock().conImagen().conGrupos();
            manager.fillProducto(nodoManager.getNodoSesion(), productoInicial, resultado);
            return Collections.singletonList(new ProductoSearchGridRow(productoInicial));
        }
		//este es el búsqueda normal
		
		final List<Long> idsGrupos = new ArrayList<Long>();
		// Each matching value is cast to Long.
		for(Map.Entry<String, Object> entry : getFilter().entrySet()) {
			String key = entry.getKey();
			if (key.startsWith(GRUPO_FILTER_KEY)) {	
				idsGrupos.add((Long)entry.getValue());
			}	
		}
		
		ArrayList<ProductoSearchGridRow> result = new ArrayList<ProductoSearchGridRow>();
		String textFilter = getFilter().getTextFilter();
		// Example: text "ab" with no group returns the empty list without querying, while "abc",
		// or "ab" with one group id, goes on to the query; null text is allowed when groups are
		// present.
		if((textFilter == null || textFilter.length() < 3 ) && idsGrupos.isEmpty()) {
			return result; // Solo buscar con al menos 3 caracteres o con grupos seleccionados
		}
		
		// la busqueda de productos se divide en 2 partes: 
		// 1. buscar la lista de productos con los datos mas inmediatos
		// 2. buscar datos adicionales en un proceso asincrónico para poder obtener respuesta en la búsqueda lo más rápido posible.
		
		// 1
		
		String task = Profiler.start("Búsqueda de productos");
		// Combines text, session node and group ids; the manager returns products with only their
		// immediate data, the rest is left to the background fill.
		ProductoFiltro filtro = ProductoFiltro.crear()
				.conTextoBusqueda(textFilter)
				.conNodo(nodoManager.getNodoSesion())
				.conIdsGrupos(idsGrupos)
				;
		
		List<Producto> elementos = this.manager.findEnabledByNameExpression(filtro, similaritySearch, null, true);
		Profiler.endLog(task);
		// 2
		scheduleFillProductos(elementos);
		// Rows are built from the same Producto instances that the fill thread updates afterwards.
		for(Producto producto : elementos) {
			result.add(new ProductoSearchGridRow(producto));
		}
		
		return result;
	}
	
	private void scheduleFillProductos(List<Producto> productos) {
		// Captured now so steps reached after a later interrupt are skipped.
		final int gen = generation;
		// One new thread per search; any exception is printed and swallowed, so a failed step ends
		// the remaining fills without reaching the caller.
		Thread newThread = new Thread(() -> {
			try {
				// Nothing to fill, so the profiler task is never started.
				if(productos.isEmpty()) {
					return;
				}
				Long idFirst = productos.get(0).getId();
				
				String task = Profiler.start("Datos adicionales de productos. #"+idFirst);
	            Nodo nodoSesion = nodoManager.getNodoSesion();
	            Producto producto = productos.get(0);
	            
	            // Each step is checked separately and followed by refreshGrid, so prices show as
	            // soon as they arrive and a cancel between steps skips the rest; a step already
	            // running is not stopped.
	            if (!isCancelled(gen)) { 
	            	manager.fillPrecio(productos, nodoSesion);
	            	refreshGrid();
	            }
	            if (!isCancelled(gen)) { 
	            	manager.fillStock(productos, nodoSesion);
	            	refreshGrid();
	            }
	            if (!isCancelled(gen)) { 
	            	manager.fillGrupos(productos,nodoSesion);
	            	refreshGrid();
	            }
	            if (!isCancelled(gen)) { 
	            	manager.fillConvenios(productos, convenio, convenio1, convenio2);
	            	refreshGrid();
	            }
	            if (!isCancelled(gen)) { 
	            	manager.fillImagen(productos,nodoSesion);
	            	refreshGrid();
	            }
	            if (!isCancelled(gen)) { 
	            	manager.fillImagenesGrupos(productos,nodoSesion);
	            	refreshGrid();
	            }
	            if (!isCancelled(gen)) { 
	            	manager.fillPoliticaReposicionYProvForzado(productos,nodoSesion);
	            	refreshGrid();
	            }
	        	Profiler.endLog(task);
			}catch(Exception e) {
				e.printStackTrace();
			}
        }, "Fill additional products data.");
		newThread.start();		
	}
	
	/**
	 * Clears only the flag; generation is kept, so threads started before the last interrupt stay
	 * cancelled.
	 */
	public void beforeStartLoadingGrid() {
		interrupted = false;
	}

	private boolean isCancelled(int gen) {
		// Example: a thread captured gen 3, interrupt raises generation to 4,
		// beforeStartLoadingGrid clears the flag; 3 != 4, so the thread still counts as cancelled.
		return interrupted || gen != generation;
	}

	@Override
	public void interrupt() {
		// Bumping the generation first cancels running threads even if the flag is reset right
		// afterwards.
		generation++;
		interrupted = true;
		super.interrupt();
	}

	
}
