/*
 * Supplies pages of replacement products for one origin product to a search grid, then loads their
 * heavier data in the background. Construction asks the replacement manager for a prioritized
 * replacement list and resets a row cursor. Each call to search() returns the origin row on the
 * first page plus the next batch of replacements from that list. It then starts a thread that
 * fills prices, stock, groups, agreements, images and replenishment policies stage by stage,
 * refreshing the grid after each stage. interrupt() bumps a generation counter and raises a flag
 * so that running threads skip their remaining stages.
 */
package com.brinovik.ftpos.commons.search.productoreemplazo;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.promocion.manager.IProductoReemplazoManager;
import com.brinovik.ftpos.promocion.manager.validacion.ContextoReemplazo;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.util.Profiler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductoReemplazoAsyncProvider extends AsyncProvider<ProductoReemplazoSearchGridRow> {

	/**
	 * This is public and mutable, and getMaxSearches() returns whatever value it holds at call
	 * time.
	 */
	public static int MAX_SEARCHES_PRODUCTOS_REEMPLAZO = 100;

	/** El manager de la búsqueda */
	private IProductoManager<Producto, Grupo> manager;
	private IProductoReemplazoManager productoReemplazoManager;
	private INodoManager nodoManager;
	private Producto productoOrigen;

	// Variables que permiten hacer la paginación.
	private int firstRow;
	/**
	 * Holds the prioritized replacement items and a parallel list of promotion priorities; both
	 * are read by the same index.
	 */
	private ContextoReemplazo contextoReemplazo;
	private Entidad convenio;
	private Entidad convenio1;
	private Entidad convenio2;
	
	/**
	 * Set by interrupt() and cleared by beforeStartLoadingGrid(); any background stage checks it
	 * before starting.
	 */
	private volatile boolean interrupted = false;

	/**
	 * Incremented on every interrupt(). Each background thread captures the value at launch, so a
	 * thread from an older generation stays cancelled even after the flag is cleared.
	 */
	private volatile int generation = 0;

	protected boolean isFilterTextUpperCased() {
		return false;
	}

	private void init(IProductoManager<Producto, Grupo> manager,
			IProductoReemplazoManager productoReemplazoManager, INodoManager nodoManager) {
		this.manager = manager;
		this.productoReemplazoManager = productoReemplazoManager;
		this.nodoManager = nodoManager;
	}

	public ProductoReemplazoAsyncProvider(Producto productoOrigen, Operacion operacion,
			IProductoManager<Producto, Grupo> manager,
			IProductoReemplazoManager productoReemplazoManager,
			INodoManager nodoManager, Entidad convenio, Entidad convenio1, Entidad convenio2,
			final Short tipoUso) {

		// The delegated constructor already runs the replacement lookup, before the agreements
		// below are assigned. The agreements are used only later, by the background fill.
		this(productoOrigen, operacion, manager, productoReemplazoManager, nodoManager, tipoUso);

		this.convenio = convenio;
		this.convenio1 = convenio1;
		this.convenio2 = convenio2;

		// Seteamos los datos del convenio
		ProductoReemplazoSearchGridRow.CONVENIO = this.convenio;
		// These are static fields, so every replacement row in the application shares these
		// agreements, and a provider built later overwrites them.
		ProductoReemplazoSearchGridRow.CONVENIO1 = this.convenio1;
		ProductoReemplazoSearchGridRow.CONVENIO2 = this.convenio2;

	}

	public ProductoReemplazoAsyncProvider(Producto productoOrigen, Operacion operacion,
			IProductoManager<Producto, Grupo> manager,
			IProductoReemplazoManager productoReemplazoManager,
			INodoManager nodoManager, final Short tipoUso) {

		// This must run before the recalculation, because that step uses productoReemplazoManager
		// and nodoManager.
		init(manager, productoReemplazoManager, nodoManager);

		recalcularProductosReemplazoPriorizados(productoOrigen, operacion, tipoUso);
	}

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	/**
	 * Recalcula los productos de reemplazo priorizados del producto origen
	 * y reinicia la paginación.
	 */
	public void recalcularProductosReemplazoPriorizados(Producto productoOrigen, Operacion operacion, Short tipoUso) {
		this.productoOrigen = productoOrigen;
		// Resetting the cursor to 0 makes the next search() start again with the origin row.
		this.firstRow = 0;

		// With a null origin, no lookup is made and contextoReemplazo keeps its previous value.
		if (productoOrigen != null) {
			String task = Profiler.start("Búsqueda de Productos de Reemplazo");

			// Obtenemos nuevamente los productos.
			contextoReemplazo = productoReemplazoManager.findProductosReemplazoPriorizados(productoOrigen, operacion,
					nodoManager.getNodoSesion(), tipoUso);
			Profiler.endLog(task);
		}
	}
	
	public int getMaxSearches() {
		return MAX_SEARCHES_PRODUCTOS_REEMPLAZO; 
	}

	@Override
	protected <T> List<ProductoReemplazoSearchGridRow> searchBeans(Class<T> clazz, int pageNumber, int pageSize) {
		// Paging is driven by the provider's own firstRow cursor; pageNumber is not used here.
		getManager().setFirstRow(firstRow);
		getManager().setMaxRows(pageSize);

		return search(clazz);
	}

	@Override
	protected List<ProductoReemplazoSearchGridRow> search() {
		// Hacer llamado asincrónico a los precios y los stocks del nodo.
		List<ProductoReemplazoSearchGridRow> result = new ArrayList<ProductoReemplazoSearchGridRow>();
		List<Producto> productos = new ArrayList<Producto>();
		
		Nodo nodoSesion = nodoManager.getNodoSesion();
	
		// Creamos el objeto que especifica que operación se realiza sobre los productos.
		ProductoResultado resultado = ProductoResultado.crear().conGrupos();
		// Only the first page gets the origin row, flagged as original, with quantity one and no
		// promotion.
		if (firstRow == 0) {
			productos.add(productoOrigen);
			
			manager.fillProducto(nodoSesion, productoOrigen, resultado);
			result.add(new ProductoReemplazoSearchGridRow(productoOrigen, true, BigDecimal.ONE, null));
		}

		if (contextoReemplazo != null) {
			if (contextoReemplazo.getProductosReemplazoPriorizados() != null) {
				// The window is [firstRow, firstRow + batch size), clipped to the list size. With
				// a batch of 20 and 45 items, the pages cover 0–19, 20–39 and 40–44; after that
				// firstRow is 60 and the page is empty.
				for (int i=firstRow; i < firstRow + this.getBatchSize() && i < contextoReemplazo.getProductosReemplazoPriorizados().size(); i++) {
					ItemValor item = contextoReemplazo.getProductosReemplazoPriorizados().get(i);
					// The priority list must be at least as long as the item list, since it is
					// indexed with the same i.
					PromocionPrioridad promoUso = contextoReemplazo.getProductosReemplazoPrioridadPriorizados().get(i);

					Producto producto = item.getProducto();
					productos.add(producto);
					manager.fillProducto(nodoSesion, producto, resultado);

					ProductoReemplazoSearchGridRow r = new ProductoReemplazoSearchGridRow(producto, false, item.getCantidad(), promoUso);
					result.add(r);
				}
				// The cursor moves forward by a full batch even when fewer items were left.
				firstRow = firstRow + this.getBatchSize();
			}
		}
		// On the first page this list also holds the origin product, so it receives the same
		// background data.
		scheduleFillProductos(productos);

		return result;
	}

	private void scheduleFillProductos(final List<Producto> productos) {
		// The generation is captured on the calling thread so that a later interrupt() can be
		// detected from inside the worker.
		final int gen = generation;
		Thread newThread = new Thread(() -> {
			try{
				if (productos.isEmpty()) return;

				Long idFirst = productos.get(0).getId();
				String task = Profiler.start(new StringBuilder() //
						.append("Datos adicionales de Productos de Reemplazo. #") //
						.append(idFirst).toString());

				Nodo nodoSesion = nodoManager.getNodoSesion();
				// Cancellation is checked between stages only, so a stage that has already started
				// runs to completion.
				if (!isCancelled(gen)) {
					// Cargamos los precios.
					manager.fillPrecio(productos, nodoSesion);
					refreshGrid();
				}

				if (!isCancelled(gen)) {
					// Cargamos los stocks.
					manager.fillStock(productos, nodoSesion);
					refreshGrid();
				}

				if (!isCancelled(gen)) {
					// Cargamos los grupos.
					manager.fillGrupos(productos, nodoSesion);
					refreshGrid();
				}

				if (!isCancelled(gen)) {
					// Cargamos los convenios.
					manager.fillConvenios(productos, convenio, convenio1, convenio2);
					refreshGrid();
				}

				if (!isCancelled(gen)) {
					// Cargamos las imagenes.
					manager.fillImagen(productos, nodoSesion);
					refreshGrid();
				}

				if (!isCancelled(gen)) {
					// Cargamos las imagenes de los grupos.
					manager.fillImagenesGrupos(productos, nodoSesion);
					refreshGrid();
				}

				if (!isCancelled(gen)) {
					// Cargamos las politicas de reposición.
					manager.fillPoliticaReposicionYProvForzado(productos, nodoSesion);
					refreshGrid();
				}

				Profiler.endLog(task);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}, "Fill additional replacing products data."); 
		newThread.start();
	}

	/**
	 * Only the flag is cleared here; generation is left alone, so threads started before an
	 * interrupt stay cancelled.
	 */
	public void beforeStartLoadingGrid() {
		interrupted = false;
	}
	
	private boolean isCancelled(int gen) {
		return interrupted || gen != generation;
	}

	@Override
	public void interrupt() {
		// The generation is bumped before the flag is set; either change alone is enough to make
		// isCancelled() return true.
		generation++;
		interrupted = true;
		super.interrupt();
	}



}
