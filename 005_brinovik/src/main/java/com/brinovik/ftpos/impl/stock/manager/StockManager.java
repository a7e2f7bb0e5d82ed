/*
 * Records and checks stock movements for the products in an operation's documents, and builds
 * inventory operations. ajustarStock keeps only the documents whose type the operation type
 * allows, using a per-type cache. For each item it computes a signed quantity and then takes one
 * of two paths. On the first, it writes the movement through the stock DAO and updates the
 * product's NodoPorProducto straight away. On the second, it queues StockPostproceso rows, which
 * procesarMovimientosPostproceso later turns into movements in its own transaction. validarStock
 * projects stock without saving and adds rotation documents under a replenish-from-parent policy,
 * while saveInventario assembles, updates and saves inventory operations, adjusting traceable
 * units along the way.
 */
package com.brinovik.ftpos.impl.stock.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.stock.dao.IStockDAO;
import com.brinovik.ftpos.stock.enums.StockChangeType;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.stock.manager.IStockModifications;
import com.brinovik.ftpos.stock.manager.IStockPostprocesoManager;
import com.brinovik.ftpos.stock.manager.IStockTrazabilidadManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaCompra;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.IReferenciaAProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;
import com.brinovik.ftweb.stock.modelo.StockPostproceso;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * Manager for MovimientoStock entities; its inherited DAO is cast to IStockDAO for every stock
 * query and write, and its collaborators are field-injected, with setters also present for some of
 * them.
 */
public class StockManager extends SimpleManager<MovimientoStock> implements IStockManager {

	@Autowired
	private INodoPorProductoManager nodoPorProductoManager;
	@Autowired
	private ITipoOperacionManager tipoOperacionManager;
	@Autowired
	private ILocalSession localSession;
	@Autowired
	private IValorManager valorManager;
	@Autowired
	private IOperacionManager operacionManager;
	@Autowired 
	private IGenericEntidadManager genericEntidadManager;
	@Autowired
	private IStockPostprocesoManager stockPostprocesoManager;
	@Autowired
	private IDepositoManager depositoManager;
	@Autowired
	private IStockTrazabilidadManager stockTrazabilidadManager;

	
	/**
	 * Cache of allowed document types per operation type: outer key is the TipoOperacion id, inner
	 * key is the TipoValor id; this class only adds entries, so a type's map is built once and
	 * then reused by every later call.
	 */
	private final Map<Long, Map<Long, TipoOperaValor>> proxyTipoOperaValor = new ConcurrentHashMap<Long, Map<Long, TipoOperaValor>>();

	/**
	 * Builds the parent/child rotation chains that reponerPorStockPadre turns into adjustment
	 * documents.
	 */
	@Autowired
    private StockRotatorHelper stockHelper;

	public StockManager()

	{
		super(MovimientoStock.class);
	}

	/**
	 * Reached through valorManager's item manager, so valorManager must be wired before any fill
	 * or validation call.
	 */
	private IProductoManager<Producto, Grupo> getProductoManager()
	{
		return valorManager.getItemValorManager().getProductoManager();
	}

	@Override
	public IStockPostprocesoManager getPostprocesoManager()
	{
		return stockPostprocesoManager;
	}

	/**
	 * Builds an unsaved NodoPorProducto for the node; it only makes sure the product's set exists
	 * and does not add the new object to it, so persisting it is left to the caller, as
	 * ajustarStock does with nodoPorProductoManager.save.
	 */
	@Override
	public NodoPorProducto crearNodoPorProducto(Nodo nodo, Producto producto, boolean requiereSeguimientoStock)
	{		
		NodoPorProducto nxp = new NodoPorProducto(producto, nodo);
		nxp.setRequiereSeguimientoStock(requiereSeguimientoStock);
		if (producto.getNodosPorProducto() == null)
			producto.setNodosPorProducto(new HashSet<NodoPorProducto>());
		return nxp;
	}


	
	/**
	 * For each document whose type is allowed and that must move stock, loads current stock for
	 * its creation node, computes a signed quantity per item, and either records the movement now
	 * or queues it for later processing; queued rows are saved in one batch after all documents
	 * are processed.
	 */
	@Override
	public void ajustarStock(Operacion operacion, Nodo nodo) throws Exception
	{		
		TipoOperacion tipoOperacion = operacion.getTipoOperacion();
		
		// A document whose type id is missing from this map is skipped entirely, so types not
		// allowed for the operation type never touch stock.
		Map<Long, TipoOperaValor> tvPermitidos = getTipoValorPermitido(tipoOperacion);

		List<StockPostproceso> stockPParaGrabar = new ArrayList<>();
		long tiempoGrabar = 0;
		// Read once per call, so every document in the operation uses the same setting.
		boolean isCalculoStockPostproceso = Parametro.getManagerInstance().isCalculoStockPostproceso();
		
		// Visible deposits are taken for the node argument, not for each document's creation node,
		// and are reused for every stock total computed below.
		List<Short> depositosVisibles = depositoManager.findCodigosDepositosVisibles(nodo);
		
		for (OperacionValor ov : operacion.getOperacionesValor())
		{
			Valor valor = ov.getValor();
			TipoOperaValor tov = tvPermitidos.get(valor.getTipoValor().getId());

			if (null != tov && tov.debeModificarStock(tov, valor))
			{
			    // The deferred path needs both the global parameter and the postproceso manager's
			    // support for this operation type; otherwise the movement is written immediately.
			    boolean postProceso = isCalculoStockPostproceso && soportaPostProceso(tipoOperacion, tov);
			    
				
				Nodo nodoCreacion = valor.getNodoCreacion();
								
				// Only the two "increase" markers give +1; any other marker makes the item
				// quantities subtract.
				boolean aumenta = aumenta(tov.getModificaStock());			

				List<Producto> productos = getProductos(valor.getItemsValor());

				// Clears and reloads stock for these products at the document's creation node, so
				// getNodoPorProductoStock and the current-movement lookups below see fresh data
				// rather than values from an earlier fill.
				fillStockProductos(productos, nodoCreacion, true);


				
				logger.info("Midiendo tiempos: obtener nxps ");
				long tiempoCargar = System.currentTimeMillis();

				
                for (ItemValor itemValor : valor.getItemsValor())
				{
					BigDecimal cantidad =  null;
                    Producto producto = itemValor.getProducto();
					// A product with no stock node yet gets a new one bound to the node argument;
					// it becomes persistent only when saved on the immediate path.
					NodoPorProducto nxp = producto.getNodoPorProductoStock();
					if (null == nxp)
					{
						nxp = crearNodoPorProducto(nodo, producto, true);
					}

			        /**
                     * Si el producto requiere seguimiento de stock, calculamos la
			         * cantidad, si no la dejamos en cero.
			         */
					
			        if (producto.getRequiereSeguimientoStock())
                    {
			            BigDecimal itemCantidad = itemValor.getCantidad();
						
			            // Worked example: a stock-to-zero operation with item quantity -5 gives 5;
			            // any other case multiplies by the direction, so 5 on a decreasing type
			            // gives -5 and 5 on an increasing type stays 5.
			            if (BigDecimalUtils.negative(itemCantidad) 
			                    && TipoOperacion.ID_CONFIRMAR_STOCK_A_CERO.equals(tipoOperacion.getId())) 
			            {
			                /*******************************************************************************
			                 *	Si la cantidad es negativa y es una operacion de ajuste a cero, no se debe
			                 *	multiplicar por -1, pues sino la cantidad pasaría a ser positiva y no tendría sentido
			                 *	pues la operacion se transformaría en SUMAR STOCK en lugar de AJUSTAR A CERO.
			                 */
			                cantidad = itemCantidad.negate();
			            }
			            else 
			            {
			                cantidad = itemCantidad.multiply(new BigDecimal(aumenta ? 1 : -1));
			            }
                    }
                    else
                    {
                    	// Untracked products still produce a movement, but with a zero quantity,
                    	// so their stock does not change.
                    	cantidad = BigDecimal.ZERO;
                    }
                    
                    
					logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoCargar) + " en obtener nxps ");

                    // The deposit depends on the product and the document; it is also the key
                    // under which the product's current movement is replaced below.
                    Short depositoParaAfectarStock = producto.getDepositoParaAfectarStock(valor);
					
					if (postProceso)
					{
					    // Deferred path: builds an unsaved movement chained to the product's
					    // current movement for that deposit, so its running stock continues from
					    // there, and turns it into a StockPostproceso for the batch save.
					    MovimientoStock movimientoStockDummy = crearMovimientoStockOld(operacion, valor.getTipoValor(), 
					            itemValor, cantidad, 
					            producto.getMovimientoStockActual(depositoParaAfectarStock), producto);
					    StockPostproceso spp = stockPostprocesoManager.create(movimientoStockDummy);
						stockPParaGrabar.add(spp);
					}
					else
					{
						
						logger.info("Midiendo tiempos: guardar movimiento stock " + producto.getNombre());
						tiempoGrabar = System.currentTimeMillis();
						
						// Immediate path: the DAO writes the movement and the persisted row is
						// reloaded by id.
						MovimientoStock movimientoStock = crearMovimientoStock(operacion, valor.getTipoValor(), itemValor, cantidad, producto);
						
						logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGrabar) + " en guardar movimiento stock " + producto.getNombre());

						// por si tenemos cargado el objeto persistente en la sesion
						if (nxp.getId() != null)
						{
							// written first: an earlier item of the same product may have just saved it as a new row
							nodoPorProductoManager.flush();
							// Reloads the persisted stock node so its stock total is recomputed
							// from database state; a newly created node has no id and no row, so
							// it skips both steps.
							nodoPorProductoManager.refresh(nxp);
						}

						CommonDataProvider.getInstance().setCommonData(nxp);
						
                        // The node's visible total is recomputed from the new movement's stock,
                        // limited to the deposits visible from the node argument.
                        nxp.setStock1(nxp.calcularStockTotalVisibleNodoActualizado(
                            movimientoStock.getStock(), producto, depositosVisibles));
						nxp.setMovimientoStock(movimientoStock);
						
						// Later items of the same product and deposit in this operation see this
						// movement as current.
						producto.putMovimientoStockActual(
						    depositoParaAfectarStock, movimientoStock);
						
						logger.info("Midiendo tiempos: guardar nxp ");
						tiempoGrabar = System.currentTimeMillis();
						// Each item's node is saved right away, which is why the flush before
						// refresh matters when the same product appears twice.
						nodoPorProductoManager.save(nxp);
						logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGrabar) + " en guardar nxp");

					}
				}
			}
		}
		
		// The batch is saved only when the parameter is on and at least one row was queued.
		if (isCalculoStockPostproceso && stockPParaGrabar != null && !stockPParaGrabar.isEmpty())
		{
			logger.info("Midiendo tiempos: guardar StockPostproceso");
			tiempoGrabar = System.currentTimeMillis();
			stockPostprocesoManager.save(stockPParaGrabar);
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGrabar) + " en guardar guardar StockPostproceso");
		}
	}

	/**
	 * The decision rests on the operation type alone, through the postproceso manager's
	 * supported-mode check.
	 */
	private boolean soportaPostProceso(TipoOperacion tipoOperacion, TipoOperaValor tov)
    {
	    return stockPostprocesoManager.modoSoportado(tipoOperacion);
    }

    /**
     * Turns items into their products and fills stock for a single node.
     */
    @Override
	public void fillStockItems(Set<? extends ItemValor> itemsValor, Nodo nodo, final boolean cleanStock)
	{
        fillStockProductos(getProductos(itemsValor), nodo, cleanStock);
	}

    @Override
    public void fillStockProductos(List<Producto> productos, Nodo nodo, boolean cleanStock)
    {
        // Wraps the single node in a one-element list for the multi-node overload.
        fillStockProductos(productos, Arrays.asList(nodo), cleanStock);
    }

    @Override
    public void fillStockProductos(List<Producto> productos, List<Nodo> nodos, boolean cleanStock)
    {
        // A null or empty product list is a no-op, and no stock is cleaned.
        if (productos == null || productos.isEmpty()) return;

        // Cleaning first keeps the per-node totals from adding onto stock left by an earlier fill
        // of the same products.
        if (cleanStock)
            getProductoManager().cleanStock(productos);
        
        long time = System.currentTimeMillis();
        
        /**
		 * Recorremos todos los nodos del nodo.
		 * (recorremos todos los padres y el nodo actual)
		 * 
		 * El método getProductoManager().fillStock() calcula
		 * el stock de todos los productos de la lista para CADA nodo
		 * y se lo agrega al producto correspondiente. 
		 */
		for (Nodo n : nodos)
        {
            getProductoManager().fillStock(productos, n);
        }

    }
    
    /**
     * Like the overload above, but it fills through fillStockAPI, limited to the session's deposit
     * (or its default), and passes the units-in-use flag through.
     */
    @Override
    public void fillStockProductos(List<Producto> productos, List<Nodo> nodos, boolean cleanStock, boolean incluirCalculoDeUnidadesActivas)
    {
    	
        if (productos == null || productos.isEmpty()) return;

        if (cleanStock)
            getProductoManager().cleanStock(productos);
        
        /**
		 * Recorremos todos los nodos del nodo.
		 * (recorremos todos los padres y el nodo actual)
		 * 
		 * El método getProductoManager().fillStockAPI() calcula
		 * el stock de todos los productos de la lista para CADA nodo
		 * y se lo agrega al producto correspondiente.
		 */
        
		
		Collection<Short> depositos = Arrays.asList(localSession.getDepositoOrDefault1());

        for (Nodo n : nodos)
        {

            getProductoManager().fillStockAPI(productos, n, depositos, true, incluirCalculoDeUnidadesActivas);

        }             
    }


    /**
     * Runs in a new transaction so one batch's failure rolls back only that batch; the listed
     * optimistic-locking exception names are added to the rollback rules. Each pending row gets a
     * processing time and a movement, its stock node is recomputed, and the nodes and rows are
     * saved together at the end.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackForClassName = {
            "org.hibernate.StaleObjectStateException", 
            "org.springframework.dao.ConcurrencyFailureException",
            "org.springframework.orm.hibernate3.HibernateOptimisticLockingFailureException",
            "org.springframework.orm.hibernate4.HibernateOptimisticLockingFailureException",
            "org.springframework.orm.hibernate5.HibernateOptimisticLockingFailureException"})	
	public void procesarMovimientosPostproceso(List<StockPostproceso> stockPPpendientes, Nodo nodo, ProgressMonitor monitor) throws Exception
	{
	    try
    	{
	        // el List p parametro viene de otra sesion, traemos los objetos aca
	        stockPPpendientes = getPostprocesoManager().findByIds(getIds(stockPPpendientes));
	        
			List<Producto> productos = getProductos(stockPPpendientes);
			
	        // Fresh stock for these products at the node must be loaded before the current stock
	        // nodes and movements are read below.
	        fillStockProductos(productos, nodo, true);
			
			List<NodoPorProducto> nxpParaGrabar = new ArrayList<>();
			
	        Short depositoParaAfectarStock;
	        
	        List<Short> depositosVisibles = depositoManager.findCodigosDepositosVisibles(nodo);
	        for (StockPostproceso stockPP : stockPPpendientes)
            {
				// The processing time is set before any work; the catch block resets it so the row
				// counts as pending again.
				stockPP.setFechaProcesamiento(Calendar.getInstance());
				
				CommonDataProvider.getInstance().setCommonData(stockPP);
				
				Producto producto = (Producto) stockPP.getProducto();
                Operacion operacion = (Operacion) stockPP.getOperacion();
				ItemValor itemValor = (ItemValor) stockPP.getItemValor();
				
				NodoPorProducto nxp = producto.getNodoPorProductoStock();
				if (null == nxp)
				{
					nxp = crearNodoPorProducto(nodo, producto, true);
				}
				
				// A failure to initialize the item is ignored and processing goes on with the item
				// as it is.
				try
                {
                    valorManager.initialize(itemValor, stockPP.getItemValor());
                }
                catch (Exception e)
                {
                    // se ignora el error al inicializar el ítem
                }
				Valor valor = itemValor.getValor();
				
                depositoParaAfectarStock = producto.getDepositoParaAfectarStock(valor);

                // Uses the cost, sale price and quantity stored in the row when it was queued, not
                // values recomputed from the item.
                MovimientoStock movimientoStock = crearMovimientoStock(operacion, stockPP.getCosto(), stockPP.getPrecioVenta(),
                    itemValor, stockPP.getMovimientoStock(), producto);
				
				// The fallback builds an unsaved movement with no origin, so its running stock
				// equals the stored quantity (for example 4 gives 0 + 4 = 4); save below then
				// persists it.
				if (movimientoStock == null) {
                    // Un movimiento de StockPostproceso puede no generar stock
				    movimientoStock = crearMovimientoStockOld(operacion, valor.getTipoValor(), itemValor, 
				            stockPP.getMovimientoStock(), null, producto);
				}
                
                nxp.setStock1(nxp.calcularStockTotalVisibleNodoActualizado(
                    movimientoStock.getStock(), producto, depositosVisibles));
				
				nxp.setMovimientoStock(movimientoStock);
				
                producto.putMovimientoStockActual(depositoParaAfectarStock, movimientoStock);
				
				// se graba cada movimiento; los nxp se graban todos juntos al final
				save(movimientoStock);

				nxpParaGrabar.add(nxp);
            }
			
			// Stock nodes and the processed rows are saved only after every row succeeded, so a
			// failure leaves neither half saved.
			nodoPorProductoManager.save(nxpParaGrabar);
			stockPostprocesoManager.save(stockPPpendientes);
			
			// The progress monitor is optional; it advances by the number of rows in the batch.
			if (monitor != null)
			{
				monitor.worked(stockPPpendientes.size());
			}			
    	}
    	catch (Exception e)
        {
    	    // forzamos el rollback para intentar procesar otra vez mas tarde ese "tandem" de postproceso-itemValor-producto/us-nodo
    	    for (StockPostproceso stockPP : stockPPpendientes)
            {
        	    // If findByIds itself failed, this loop resets the caller's original objects,
        	    // because the variable was not yet reassigned.
        	    stockPP.setFechaProcesamiento(null);
            }

    	    // Rollback is marked for any exception, not only the configured names, then clear()
    	    // runs and the exception is rethrown; the finally flush runs on both paths.
    	    TransactionInterceptor.currentTransactionStatus().setRollbackOnly();	    	
    	    
    	    clear();
    	    
    	    throw e;
        }
    	finally
        {
    	    stockPostprocesoManager.flush();            
        }
	}

    /**
     * Projects each tracked item's stock without saving movements; when a replenish-from-parent
     * policy with a parent product applies and the projection falls below the minimum, it builds
     * rotation documents and attaches them to the operation at the end.
     */
    @Override
    public void validarStock(Operacion operacion) throws Exception
	{
	    List<Valor> valoresRotacion = new ArrayList<>();
	    
		Map<Long, TipoOperaValor> tvPermitidos = getTipoValorPermitido(operacion.getTipoOperacion());

		for (OperacionValor ov : operacion.getOperacionesValor())
		{
			Valor valor = ov.getValor();
			TipoOperaValor tov = tvPermitidos.get(valor.getTipoValor().getId());

			if (null != tov && tov.debeModificarStock(tov, valor))
			{
				boolean aumenta = aumenta(tov.getModificaStock());

				Nodo nodoCreacion = valor.getNodoCreacion();
		
				// Items must be initialized before their products are collected and filled.
				initialize(valor, valor.getItemsValor());
				
			    /**
                 * Consideramos todos los productos porque si uno de ellos falla, la validación
                 * falla.
                 */
                List<Producto> productos = getProductos(valor.getItemsValor());
                
				// All products of the document are filled, because one failing item fails the
				// whole validation.
				fillStockProductos(productos, nodoCreacion, true);
				
				/**	Completamos el producto con la poliltica de reposición y el proveedor forzado.	*/
				getProductoManager().fillPoliticaReposicionYProvForzado(productos, nodoCreacion);
				
				for (ItemValor itemValor : valor.getItemsValor())
				{
                    BigDecimal itemCantidad = itemValor.getCantidad();

                    BigDecimal cantidad;
				    
                    // Same sign rule as ajustarStock, but the stock-to-zero check reads the type
                    // from the link's own operation: with type stock-to-zero, -5 gives 5;
                    // otherwise 5 on a decreasing type gives -5.
                    if (itemCantidad.compareTo(BigDecimal.ZERO) < 0 && 
                        ov.getOperacion().getTipoOperacion().getId().equals(TipoOperacion.ID_CONFIRMAR_STOCK_A_CERO)) 
                    {
                        cantidad = itemCantidad.negate();
                    }
                    else
                    {
                        cantidad = itemCantidad.multiply(new BigDecimal(aumenta ? 1 : -1));   
                    }
                    
					Producto producto = itemValor.getProducto();
					
					// A missing product ends validation with an exception rather than being
					// skipped.
					if (producto == null)
					    // No debería pasar.
					    throw new IllegalArgumentException("¡Un ítem de " + valor.getTipoValor() + " no tiene producto!");
					    
					// Untracked products get no projection and no minimum check.
					if (!producto.getRequiereSeguimientoStock()) continue;
					
					/**	Nuevo stock actualizado según la operación.	*/
					BigDecimal actualizado = producto.getStockActual(valor).add(cantidad);
					
					/**	Chequeo si tengo política 'REPONE POR STOCK PADRE'	*/
					NodoPorProductoReposicion nxprReponePorPadre = producto.getNodoPorProdReposMasCercanoReponePorPadre();

                    /**	Política de reposición más cercana	*/
					NodoPorProductoReposicion nxprPoliticaReposicion = producto.getNodoPorProdReposMasCercanoPoliticaReposicion();
					
                    // Worked example: current 10 and a decrease of 12 give -2; with a minimum of 5
                    // (zero when no policy or no minimum), 5 > -2 triggers replenishment, while a
                    // projection equal to the minimum does not.
                    if (nxprReponePorPadre != null && nxprReponePorPadre.getProductoPadre() != null)
                    {
                        /**	Chequeo si tengo stock mínimo	*/
                        BigDecimal stockMinimo = (nxprPoliticaReposicion != null && nxprPoliticaReposicion.getStockMinimo() != null ? nxprPoliticaReposicion.getStockMinimo():BigDecimal.ZERO);

                        /**	Si al actualizar el stock quedo por debajo del mínimo...	*/
                        if (stockMinimo.compareTo(actualizado) > 0)
                        {
                            // Passes the raw, unsigned item quantity to the chain builder and adds
                            // the first link's replenishment to the projection.
                            actualizado = actualizado.add(reponerPorStockPadre(producto, nodoCreacion, operacion, 
                                itemValor.getCantidad(), actualizado,
                                valor, valoresRotacion));
                        }                    
                    }
				}
			}
		}
		
		// Rotation documents are attached only after all loops end, so the operation's document
		// links are not extended while they are being iterated.
		for(Valor valorRotacion : valoresRotacion)
		{
            operacionManager.addOperacionValor(operacion, valorRotacion);
		}	
	}
	
	/**
	 * Delegates to the product manager; items and pending postproceso rows both qualify because
	 * both are product references.
	 */
	protected List<Producto> getProductos(Collection<? extends IReferenciaAProducto> lista)
	{
		return getProductoManager().getProductos(lista);
	}

	/**
	 * Turns a rotation chain into adjustment documents: entry 0 is the product being replenished
	 * and each next entry is the parent of the one before it. A chain of three entries gives two
	 * pairs and four documents; a single entry gives none, yet its replenishment is still
	 * returned, and an empty chain returns zero.
	 */
	private BigDecimal reponerPorStockPadre(Producto producto, Nodo nodoCreacion, Operacion operacionOriginal, BigDecimal cantidadRestada, BigDecimal stockActualizado, Valor valorOriginal, List<Valor> valoresRotacion) throws ValidationException
	{
	    List<IStockModifications> stockRotations = null;
	    
	    stockRotations = generateStockRotationChain(producto, cantidadRestada, nodoCreacion);
	    
	    Nodo nodoCreacionDelValor = valorOriginal.getNodoCreacion();

	    for (int i = 0; i < stockRotations.size() - 1; i++)
	    {
	        IStockModifications padre = stockRotations.get(i + 1), hijo = stockRotations.get(i);
	        
            // The parent's withdrawal becomes a subtracting adjustment and the child's
            // replenishment an adding one marked as replenished; both use absolute values, so the
            // document type alone sets the direction.
            valoresRotacion.add(generarRotacion(padre.getProducto(), nodoCreacionDelValor, padre.get("retiro").abs(), TipoValor.ID_AJUSTE_DE_STOCK_RESTA, false));
            valoresRotacion.add(generarRotacion(hijo.getProducto(), nodoCreacionDelValor, hijo.get("reposicion").abs(), TipoValor.ID_AJUSTE_DE_STOCK_SUMA, true));
	    }
	    
		return stockRotations != null && stockRotations.size() != 0 ? stockRotations.get(0).get("reposicion") : BigDecimal.ZERO;
	}

	/**
	 * Builds an unsaved one-item adjustment document for the node; it is persisted only when the
	 * operation it is attached to is saved.
	 */
	private Valor generarRotacion(ProductoBase productoBase, Nodo nodoCreacion, BigDecimal cantidad, Long tipoValorId, boolean repuesto)
	{
		Valor rotacion = valorManager.crearValor(tipoValorId);
		valorManager.inicializar(rotacion);
		genericEntidadManager.setEntidadValor(rotacion, nodoCreacion);
		ItemValor itemValorRotacionPositiva = valorManager.addItemValor(rotacion);
        itemValorRotacionPositiva.setProducto(productoBase);
		itemValorRotacionPositiva.setCantidad(cantidad);
		rotacion.setRepuesto(repuesto);
		rotacion.setAplicacionTalonario(true, true);
		return rotacion;
	
	
	}
	
	/**
	 * Derives prices from the document type. A purchase uses the unit price as cost and the
	 * estimated sale price only for purchase-invoice items. A sale uses PPP as cost only for
	 * sale-invoice items, with the unit price as sale price. Any other type leaves both null.
	 */
	private MovimientoStock crearMovimientoStock(Operacion operacion, TipoValor tipoValor, ItemValor itemValor, BigDecimal cantidad, Producto producto) throws ValidationException
	{
		BigDecimal costo = null, precioVenta = null;
		
		if (tipoOperacionManager.isCompra(tipoValor))
		{
			costo = itemValor.getPrecioUnitario();
			
			if (itemValor instanceof ItemFacturaCompra) 
		    {
			    precioVenta = ((ItemFacturaCompra) itemValor).getPrecioEstimadoVenta();
		    }
		}
		else if (tipoOperacionManager.isVenta(tipoValor))
		{
			if (itemValor instanceof ItemFacturaVenta) 
		    {
			    // Si es una venta es lógico utilizar el PPP
                costo = ((ItemFacturaVenta) itemValor).getPPP();
		    }
			
			precioVenta = itemValor.getPrecioUnitario();
		}

		return crearMovimientoStock(operacion, costo, precioVenta, itemValor, cantidad, producto);
	}
	
	/**
	 * The deposit comes from the product and the item's document, while the node and user come
	 * from the local session, not from the operation. A null id from the DAO means no movement was
	 * created and is passed back as null.
	 */
	private MovimientoStock crearMovimientoStock(Operacion operacion, BigDecimal costo, 
	    BigDecimal precioVenta, ItemValor itemValor, BigDecimal cantidad, Producto producto) 
	    throws ValidationException
	{
		
		Short deposito = producto.getDepositoParaAfectarStock(itemValor.getValor());
		Nodo nodo = localSession.getNodoSesion();
		SegUsuario usuario = localSession.getUsuarioCreacion();
		
		Long idMovStock = getStockDao().ajustarStock(nodo, producto, deposito, cantidad, usuario, operacion, itemValor, costo, precioVenta);
		
		if (idMovStock == null) return null;
		
		if (operacion.isAjustaStockTrazable()) {
			// The change type is derived from the signed quantity, so traceable units follow the
			// same direction as the stock movement.
			StockChangeType tipoMovimientoStock = StockChangeType.from(cantidad);
			try {
				stockTrazabilidadManager.adjustStock(itemValor, tipoMovimientoStock);
			} catch (ValidationException e) {
				logger.error("Error ajustando stock trazable: {}",e);		
				// The validation error is logged and rethrown, so the caller sees the traceability
				// failure even though the DAO call has already run.
				throw e;
			}
		}

		// Reloads by id so the caller gets the persisted movement, including its stock fields.
		return findById(idMovStock);
	}     
	
    /**
     * Same price rules as crearMovimientoStock, but the result is an unsaved object placed on the
     * operation's creation node.
     */
    private MovimientoStock crearMovimientoStockOld(Operacion operacionCreacion, TipoValor tipoValor, ItemValor itemValor, BigDecimal cantidad, 
            MovimientoStock stockOrigen, Producto producto)
    {
		BigDecimal costo = null, precioVenta = null;

		if (tipoOperacionManager.isCompra(tipoValor))
		{
			costo = itemValor.getPrecioUnitario();

			if (itemValor instanceof ItemFacturaCompra) 
		    {
			    precioVenta = ((ItemFacturaCompra) itemValor).getPrecioEstimadoVenta();
		    }
		}
		else if (tipoOperacionManager.isVenta(tipoValor))
		{
			if (itemValor instanceof ItemFacturaVenta) 
		    {
			    costo = ((ItemFacturaVenta) itemValor).getPPP();
		    }

			precioVenta = itemValor.getPrecioUnitario();
		}
		
		return crearMovimientoStockOld(operacionCreacion.getNodoCreacion(), operacionCreacion, costo, precioVenta, itemValor, cantidad, stockOrigen, producto);
	}
	
    /**
     * Builds a movement in memory without any DAO call; the running stock continues from the
     * origin movement.
     */
    private MovimientoStock crearMovimientoStockOld(Nodo nodo, Operacion operacion, BigDecimal costo, BigDecimal precioVenta, ItemValor itemValor, 
            BigDecimal cantidad, MovimientoStock stockOrigen, Producto producto) 
    {
		MovimientoStock movimientoStock = new MovimientoStock();

		movimientoStock.setFecha(Calendar.getInstance());
		movimientoStock.setProducto(producto);
		movimientoStock.setDeposito(producto.getDepositoParaAfectarStock(itemValor.getValor()));
		movimientoStock.setItemValor(itemValor);
		movimientoStock.setCostoActual(BigDecimal.ZERO);
		movimientoStock.setStock(cantidad);

		// Worked example: origin stock 10 and quantity -3 give 7; with no origin the running stock
		// is just the quantity.
		BigDecimal stockInicial = ( stockOrigen != null ? stockOrigen.getStockActual() : BigDecimal.ZERO);
		
        movimientoStock.setStockOrigen(stockOrigen);
        movimientoStock.setStockActual(stockInicial.add(cantidad));

		movimientoStock.setNodo(nodo);
		movimientoStock.setOperacion(operacion);
		
		CommonDataProvider.getInstance().setCommonData(movimientoStock);

		movimientoStock.setCosto(costo);
		movimientoStock.setPrecioVenta(precioVenta);

		// Missing cost or sale price is stored as zero, after the common data has been applied.
		if (movimientoStock.getCosto() == null)
			movimientoStock.setCosto(BigDecimal.ZERO);
		if (movimientoStock.getPrecioVenta() == null)
			movimientoStock.setPrecioVenta(BigDecimal.ZERO);

		return movimientoStock;
	}        

	/**
	 * A null type or id gets a new, uncached empty map. Concurrent misses may each build and put a
	 * map, and the later put replaces the earlier one. Callers receive the cached map itself, not
	 * a copy.
	 */
	@Override
	public Map<Long, TipoOperaValor> getTipoValorPermitido(TipoOperacion tipoOperacion)
	{
		if(tipoOperacion== null || tipoOperacion.getId()== null)
			return new HashMap<Long, TipoOperaValor>();
		
		Map<Long, TipoOperaValor> tvPermitidosMap = proxyTipoOperaValor.get(tipoOperacion.getId());

		if (tvPermitidosMap == null)       
		{
			tvPermitidosMap = new HashMap<Long, TipoOperaValor>();
			
			Collection<TipoOperaValor> tvPermitidos = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOperacion);
			
			for (TipoOperaValor tov : tvPermitidos)
			{
				// If two allowed entries share a document type id, the later one overwrites the
				// earlier.
				tvPermitidosMap.put(tov.getTipoValor().getId(), tov);
			}
			
			proxyTipoOperaValor.put(tipoOperacion.getId(), tvPermitidosMap);
		}

		return tvPermitidosMap;
	}

	/**
	 * True only for the two increase markers; any other marker means stock goes down.
	 */
	private boolean aumenta(String modificaStock)
	{
		if (modificaStock.equals(TipoOperacion.AUMENTA) || modificaStock.equals(TipoOperacion.AUMENTA_NEW))
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Returns the first node matching the product and node, or null when none matches.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	private NodoPorProducto getNodoPorProducto(Nodo nodo, Producto producto)
	{
		NodoPorProducto nxp = null;
		List<NodoPorProducto> list = nodoPorProductoManager.find(map("producto", producto, "nodo", nodo));
		
		if (!list.isEmpty())
		{
			nxp = list.get(0);
		}
		
		return nxp;
	}

	/**
	 * The inherited DAO must implement IStockDAO, or this cast throws ClassCastException.
	 */
	private IStockDAO getStockDao()
    {
	    return (IStockDAO) super.getDao();
    }

	public void setNodoPorProductoManager(INodoPorProductoManager nodoPorProductoManager)
	{
		this.nodoPorProductoManager = nodoPorProductoManager;
	}

	public void setTipoOperacionManager(ITipoOperacionManager tipoOperacionManager)
	{
		this.tipoOperacionManager = tipoOperacionManager;
	}

	public void setLocalSession(ILocalSession localSession)
	{
		this.localSession = localSession;
	}

	public void setValorManager(IValorManager valorManager)
	{
		this.valorManager = valorManager;
	}

	public void setOperacionManager(IOperacionManager operacionManager)
	{
		this.operacionManager = operacionManager;
	}
	
	public void setGenericEntidadManager(IGenericEntidadManager genericEntidadManager)
	{
		this.genericEntidadManager = genericEntidadManager;
	}
	
	@Override
    public long countProductosConStock(Nodo nodo)
    {
	    return getStockDao().countProductosConStock(nodo);
    }
	
	/**
	 * The DAO result goes through intValue(), so the returned count stays within the int range.
	 */
	@Override
	public long stockCeroMasivo(Nodo nodo, SegUsuario usuario) 
	{
		return getStockDao().stockCeroMasivo(nodo, usuario).intValue();
	}

	@Override
	public List<IStockModifications> generateStockRotationChain(Producto producto, BigDecimal cantidadRestada, Nodo nodo)
    {
	    return stockHelper.generateStockRotationChain(producto, cantidadRestada, nodo);
    }

	/**
	 * Matches reponerPorStockPadre: a chain with a single entry produces no rotation documents, so
	 * only two or more entries count as a rotation.
	 */
	@Override
	public boolean huboRotacion(List<IStockModifications> rotaciones)
    {
	    if (rotaciones != null && rotaciones.size() > 1) return true;
	    return false;
    }

	/**
	 * Returns an empty list, without querying, when no deposits are given or the product has no
	 * id; a null or empty DAO result also becomes an empty list.
	 */
	@Override
	@Deprecated
	public List<MovimientoStock> getMovimientoStockActual(Nodo nodo, ProductoBase producto, List<Short> depositos)
	{
		if (depositos == null || depositos.isEmpty() || producto.getId() == null)
			return Collections.emptyList();
		
		List<MovimientoStock> l = getStockDao().getUltimoMovimientoActual(nodo, producto, depositos);
		
		return (l == null || l.isEmpty() ? Collections.emptyList() : l);
		
	}

	/**
	 * Passes an empty deposit list to the DAO, whereas the overload above treats an empty list as
	 * nothing to query.
	 */
	@Override
	@Deprecated
	public List<MovimientoStock> getMovimientoStockActualTodosLosDepositos(Nodo nodo, ProductoBase producto)
	{
		List<MovimientoStock> l = getStockDao().getUltimoMovimientoActual(nodo, producto, Collections.emptyList());
		
		return (l == null || l.isEmpty() ? Collections.emptyList() : l);
		
	}

	/**
	 * No deposits means an empty map without querying; there is no product check here, unlike the
	 * single-product version.
	 */
	@Override
    public Map<Long, List<MovimientoStock>> getMovimientoStockActual(Nodo nodo, List<ProductoBase> productos, List<Short> depositos)
    {			
		if (depositos == null || depositos.isEmpty())
			return Collections.emptyMap();

		Map<Long, List<MovimientoStock>> map = getStockDao().getUltimoMovimientoActual(nodo,productos,depositos);
		
		return (map == null || map.isEmpty() ? Collections.emptyMap() : map);    		    	 
    }
	
	@Override
	public Map<Long, List<MovimientoStock>> getMovimientoStockActualTodosLosDepositos(Nodo nodo,
			List<ProductoBase> productos)
	{
		Map<Long, List<MovimientoStock>> map = getStockDao().getUltimoMovimientoActual(nodo,productos,Collections.emptyList());
		
		return (map == null || map.isEmpty() ? Collections.emptyMap() : map);    		    	 
	}
	
	/**
	 * Creates an unsaved inventory-load document dated now. With multiple deposits it is bound to
	 * the given deposit, or to none when that is null; otherwise it is bound to the session node.
	 */
	@Override
	public Valor nuevoInventario(Deposito deposito) {
		Valor valor = valorManager.crearValor(TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO);
		if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
			if (deposito != null) {
				genericEntidadManager.setEntidadValor(valor, deposito);
			}
		} else genericEntidadManager.setEntidadValor(valor, localSession.getNodoSesion());
		valor.setFechaEmision(Calendar.getInstance());
		CommonDataProvider.getInstance().setCommonData(valor);
		return valor;
	}
	
	
	/**
	 * Only an empty code is replaced, with the creation time formatted as day-month-year, then
	 * hours, minutes and seconds without separators; a fresh formatter is used per call, and the
	 * creation date must be set.
	 */
	@Override
	public void setCodificacionInventario(Valor valor) {
		if (StringUtils.isEmpty(valor.getCodificacion())) {
			SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy HHmmss");
			String fecha = formato.format(valor.getFechaCreacion().getTime());
			valor.setCodificacion(fecha);
		}
	}
	
	/**
	 * Same as the full overload with no progress monitor.
	 */
	@Override
	public void saveInventario(long idTipoOperacion, Valor valor,
			IOperacionManager operacionManager, List<Valor> valoresI) throws Exception, ValidationException
	{
		
		saveInventario(idTipoOperacion, valor, operacionManager, valoresI, null);
			
	}
	
	/**
	 * Loads the operation type and wraps the document in an operation, attaching the extra
	 * documents with their states. It then sets traceability states, applies the type-specific
	 * unit-stock changes and saves everything, traceability included.
	 */
	@Override
    public void saveInventario(long idTipoOperacion, Valor valor, IOperacionManager operacionManager,
            List<Valor> valoresI, ProgressMonitor monitor) throws Exception, ValidationException
	{
		logger.debug("fin calculo de cantidades getValoresByRowItems");
		TipoOperacion tipoOperacion = operacionManager.getTipoOperacionManager().findById(idTipoOperacion);
		
		// For template building, a non-template document is replaced by a new template copy, and
		// the original is left as it was.
		if (idTipoOperacion == TipoOperacion.ID_ARMAR_PLANTILLA_DE_STOCK && valor.getTipoValor().getId() != TipoValor.ID_PLANTILLA_DE_STOCK) {
			valor = armarPlantillaStock(valor);
		}
		
		Operacion opInventario = operacionManager.obtenerOperacion(tipoOperacion, valor, true);
		
		// A null list of extra documents is treated as empty.
		if (valoresI == null) 
		{
			valoresI = new ArrayList<>();
		}
		
		for (Valor vx : valoresI) 
		{
			OperacionValor ovFcv = operacionManager.addOperacionValor(opInventario, vx);
		 
			setEstadoOperacionValor(idTipoOperacion, ovFcv);
		}


		// Runs before the type-specific routines below, which may set the state of the same events
		// again.
		setEstadoTrazabilidad(opInventario);
		 
		// Each routine runs only for its own operation type id; other types leave unit stock
		// unchanged here.
		if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_SUMA_DE_STOCK)
			confirmarSumaStock(opInventario);
		if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_REEMPLAZO_DE_INVENTARIO)
			confirmarReemplazoInventario(opInventario);
		if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_STOCK_A_CERO)
			confirmarStockACero(opInventario);
 
        logger.debug("Guardando operacion " + opInventario.getTipoOperacion().getNombre() + " " + 
            opInventario.getTipoOperacion().getDescripcion());
 
        boolean grabarItemsValor = true;
		boolean grabarPrototipos = true;
	 
		boolean validarConceptoPrincipal = false;
		boolean guardarTrazabilidad = true;
		// Items and prototypes are saved and traceability is stored, while main-concept validation
		// is turned off for inventory operations.
		operacionManager.save(opInventario, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal,
		        guardarTrazabilidad, monitor);

		logger.debug("Fin guardando operacion " + opInventario.getTipoOperacion().getNombre() + " " + 
		    opInventario.getTipoOperacion().getDescripcion());
        
	}

    /**
     * Returns null when the node is null or has a blank hierarchical code, because the map is
     * empty then; otherwise a missing product comes back as zero.
     */
    @Override
    public BigDecimal computeReservedStock(Long productId, Nodo node, boolean includeBudget)
    {
        Map<Long, BigDecimal> reservedStockByProduct = computeReservedStock(Arrays.asList(productId), node, includeBudget);
        
        BigDecimal reservedStock = reservedStockByProduct.get(productId);
        
        return reservedStock;
    }
	
	@Override
    public Map<Long, BigDecimal> computeReservedStock(Collection<Long> productIds, Nodo node, boolean includeBudget)
    {
	    // Null or empty ids, a null node or a blank hierarchical code return an empty map without
	    // querying.
	    if (productIds == null || productIds.isEmpty() || node == null || StringUtils.isBlank(node.getCodigoJerarquico())) return Collections.emptyMap();
	    
	    List<IStockDAO.ProductStockResult> productStockList = getStockDao().computeReservedStock(productIds, node, includeBudget);
	    
	    return toMap(productIds, productStockList);

    }
	
	@Override
	public Map<Long, BigDecimal> computeStockActive(Collection<Long> productIds, Nodo node)
	{
	    if (productIds == null || productIds.isEmpty() || node == null || StringUtils.isBlank(node.getCodigoJerarquico())) return Collections.emptyMap();
	    
	    List<IStockDAO.ProductStockResult> productStockList = getStockDao().computeStockActive(productIds, node);
	    
	    return toMap(productIds, productStockList);
	    
	}
	
	@Override
	public Map<Long, BigDecimal> computeStockPending(Collection<Long> productIds, Nodo node)
	{
	    if (productIds == null || productIds.isEmpty() || node == null || StringUtils.isBlank(node.getCodigoJerarquico())) return Collections.emptyMap();
	    
	    List<IStockDAO.ProductStockResult> productStockList = getStockDao().computeStockPending(productIds, node);
	    
	    return toMap(productIds, productStockList);
	    
	}

    /**
     * DAO totals are put first, then requested ids that have no total are padded. Example: ids
     * {1,2,3} and results (1,5),(3,2) give {1:5, 2:0, 3:2}. A result whose total is null also
     * becomes zero, since putIfAbsent replaces null values. Rows for ids that were not requested
     * stay in the map.
     */
    private Map<Long, BigDecimal> toMap(Collection<Long> productIds, List<IStockDAO.ProductStockResult> productStockList)
    {
	    Map<Long, BigDecimal> StockByProduct = new HashMap<>(productIds.size());
	    
	    productStockList.stream().forEach(pair->
	    {
	        StockByProduct.put(pair.getProductId(), pair.getTotalStock());
	    });
	    
	    productIds.stream().forEach(pId->
	    {
	        // Ponemos cero para tener el mismo conjunto de claves que la lista de entrada de ids
	        StockByProduct.putIfAbsent(pId, BigDecimal.ZERO);
	    });
	    
	    return StockByProduct;
    }
	
	/**
	 * Sets every traceable unit in the operation to zero. Events whose unit has a code that is
	 * neither empty nor "-" get state "N"; the events collection is initialized before it is
	 * iterated.
	 */
	private void confirmarStockACero(Operacion opInventario)
	{
		for (OperacionValor operacionValor : opInventario.getOperacionesValor())
		{
			for (ItemValor itemValor : operacionValor.getValor().getItemsValor())
			{
				valorManager.getItemValorManager().initialize(itemValor,itemValor.getEventosTrazabilidad());
				for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad())
			    {
					BigDecimal stockAntes = et.getUnidadTrazable().getStock();
					BigDecimal stockDespues = BigDecimal.ZERO;		
					et.getUnidadTrazable().setStock(stockDespues);
					String gtin = et.getUnidadTrazable().getGtin();
					if (!gtin.isEmpty() && !gtin.equals("-"))
					{
						et.setEstado("N");
					}
					logger.debug("Se modifica la Unidad Trazable " + et.getUnidadTrazable().getLote() + " - antes : " + stockAntes + " - después : " + stockDespues);
			    }
			}
		}
	}

	/**
	 * Sets each traceable unit's stock to its event's quantity, for example 7 before and 3 in the
	 * event gives 3, with the same state rule as the stock-to-zero routine.
	 */
	private void confirmarReemplazoInventario(Operacion opInventario)
	{
		for (OperacionValor operacionValor : opInventario.getOperacionesValor())
		{
			for (ItemValor itemValor : operacionValor.getValor().getItemsValor())
			{
				valorManager.getItemValorManager().initialize(itemValor,itemValor.getEventosTrazabilidad());
				for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad())
			    {
					BigDecimal stockAntes = et.getUnidadTrazable().getStock();
					BigDecimal stockDespues = et.getCantidad();		
					et.getUnidadTrazable().setStock(stockDespues);
					String gtin = et.getUnidadTrazable().getGtin();
					if (!gtin.isEmpty() && !gtin.equals("-"))
					{
						et.setEstado("N");
					}
					logger.debug("Se reemplaza la Unidad Trazable " + et.getUnidadTrazable().getLote() + " - antes : " + stockAntes + " - después : " + stockDespues);
			    }
			}
		}
	}
	
	/**
	 * Adds each event's quantity to its unit. Example: an existing unit with 7 and an event of 3
	 * gives 10, while a new unit with no id starts at 3.
	 */
	private void confirmarSumaStock(Operacion opInventario)
	{
		for (OperacionValor operacionValor : opInventario.getOperacionesValor())
		{
			for (ItemValor itemValor : operacionValor.getValor().getItemsValor())
			{
				valorManager.getItemValorManager().initialize(itemValor,itemValor.getEventosTrazabilidad());
				for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad())
			    {
					boolean nuevaUnidadTrazable = false;
					// If reading the unit id throws, the exception is swallowed and the unit is
					// treated as existing, so the quantity is added to its current stock.
					try
					{
						if (et.getUnidadTrazable().getId() == null)
						{
							nuevaUnidadTrazable = true;
							System.out.println("NUEVA UT");
						}
					} catch (Exception e) {}
				
					et.getUnidadTrazable().getProducto();
					BigDecimal stockAntes = et.getUnidadTrazable().getStock();
					BigDecimal stockDespues = null;	
					if (nuevaUnidadTrazable) {
						stockDespues = et.getCantidad();
					}
					else
					{
						stockDespues = stockAntes.add(et.getCantidad());
					}
					et.getUnidadTrazable().setStock(stockDespues);
					
					String gtin = et.getUnidadTrazable().getGtin();
					if (!gtin.isEmpty() && !gtin.equals("-"))
					{
						et.setEstado("N");
					}

					logger.debug("Se modifica la Unidad Trazable " + et.getUnidadTrazable().getLote() + " - antes : " + stockAntes + " - después : " + stockDespues);
					
				}
			}
		}
	}

	/**
	 * Works on the operation's main document only, and only on events that trace everything; each
	 * such unit is marked dispensed unless the operation is an annulment.
	 */
	private void setEstadoTrazabilidad(Operacion opInventario)
	{
		String estado = "N";
		for (ItemValor itemValor : opInventario.getComprobante().getItemsValor())
		{
			valorManager.getItemValorManager().initialize(itemValor,itemValor.getEventosTrazabilidad());
			for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad())
			{
				if (et.isTrazaTodo())
				{
					if (et.getUnidadTrazable().getId() == null)
						et.setEstado("N");
					 else
						et.setEstado(estado);
					et.getUnidadTrazable().setDispensada(!opInventario.isAnulacion());
				}
			}
		}
	}


	/**
	 * A null link is ignored. Inventory and template building make the link ACTIVO, control of
	 * differences clears its state, and every other type makes it CONFIRMADO.
	 */
	private void setEstadoOperacionValor(long idTipoOperacion, OperacionValor ovFcv)
	{
		if (ovFcv != null)
		{
			if (idTipoOperacion == TipoOperacion.ID_INVENTARIO ||
			    idTipoOperacion == TipoOperacion.ID_ARMAR_PLANTILLA_DE_STOCK)
			  ovFcv.setEstado(operacionManager.getEstadoValorManager().findById(EstadoValor.ACTIVO));
			else if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_CONTROL_DE_DIFERENCIAS)
			{
				ovFcv.setEstado(null);
			}
			else
				ovFcv.setEstado(operacionManager.getEstadoValorManager().findById(EstadoValor.CONFIRMADO));
		}		
	}
	
	
	/**
	 * Builds an unsaved template document on the session node, dated now and created by the
	 * session user, with the source's code. Each source item is copied into a new item, iterating
	 * over a snapshot of the source items.
	 */
	private Valor armarPlantillaStock(Valor valor)
	{
		Valor vAux;
		vAux = valorManager.crearValor(TipoValor.ID_PLANTILLA_DE_STOCK);
		
		genericEntidadManager.setEntidadValor(vAux, localSession.getNodoSesion());
		
		vAux.setFechaEmision(Calendar.getInstance());
		vAux.setObjUsuarioCreacion(localSession.getUsuarioSesion());
		vAux.setCodificacion(valor.getCodificacion());
		
		
		List<ItemValor> items =  new ArrayList<>();
		items.addAll(valor.getItemsValor());
		for (ItemValor iv : items)
		{
			ItemValor ivAux = valorManager.addItemValor(vAux);
			ivAux.copyPropertiesFrom(iv);
		}
		valor = vAux;
		
		return valor;
	}

}
