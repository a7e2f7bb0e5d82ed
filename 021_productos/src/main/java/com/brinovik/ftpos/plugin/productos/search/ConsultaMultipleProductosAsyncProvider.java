/*
 * Supplies grid rows for the multiple product query. search either fills and returns only the
 * filter's initial product, or builds a ProductoFiltroConsultaMultiple from the filter entries,
 * queries the product manager and then checks each returned product again in memory against the
 * range and condition entries, dropping any that fail. Filter keys are grouped by shared prefixes,
 * and prefix tests decide whether an entry is a group id, a range bound or a condition. The busy
 * indicator is set around the query and cleared in a finally block. The session node is read once
 * per search and used for every fill call.
 */
package com.brinovik.ftpos.plugin.productos.search;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.Filter;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoFiltroConsultaMultiple;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Búsqueda de productos para la consulta múltiple, con filtros por texto,
 * grupo, rango y condición.
 * 
 */
public class ConsultaMultipleProductosAsyncProvider extends AsyncProvider<ProductoMultipleSearchGridRow> {

    private final IProductoManager<Producto, Grupo> manager;
    private final INodoManager nodoManager;
    /**
     * Taken from the product manager in the constructor rather than passed in.
     */
    private final INodoPorProductoManager nodoPorProductoManager;
    private final ILocalSession localSession;

    /**
     * Prefix keys: search classifies each entry with startsWith against these three. Every key
     * below that begins with filter.rango counts as a range entry and every key that begins with
     * filter.condition counts as a condition entry.
     */
    public static final String GRUPO_FILTER_KEY = "filter.grupo";
    public static final String RANGO_FILTER_KEY = "filter.rango";
    public static final String CONDICION_FILTER_KEY = "filter.condition";
    /**
     * This key begins with GRUPO_FILTER_KEY, so search casts its value to Long and adds it to the
     * group id list like any other group entry.
     */
    public static final String ETICA_FILTER_KEY = "filter.grupo.etica";
    public static final String STOCK_ACTUAL_MIN_FILTER_KEY = "filter.rango.stock.min";
    public static final String STOCK_ACTUAL_MAX_FILTER_KEY = "filter.rango.stock.max";
    public static final String PRECIO_VENTA_MIN_FILTER_KEY = "filter.rango.precio_venta.min";
    public static final String PRECIO_VENTA_MAX_FILTER_KEY = "filter.rango.precio_venta.max";
    /**
     * The modification-date bounds are checked only in memory and are not passed to the query
     * builder.
     */
    public static final String FECHA_ACT_MIN_FILTER_KEY = "filter.rango.fecha_act.min";
    public static final String FECHA_ACT_MAX_FILTER_KEY = "filter.rango.fecha_act.max";
    public static final String FECHA_PRECIO_MIN_FILTER_KEY = "filter.rango.fecha_precio.min";
    public static final String FECHA_PRECIO_MAX_FILTER_KEY = "filter.rango.fecha_precio.max";
    public static final String MOSTRAR_HABILITADOS_FILTER_KEY = "filter.condition.mostrar_habilitados";
    public static final String NODO_FILTER_KEY = "filter.condition.nodo.id";
    public static final String POLITICA_REPOSICION_FILTER_KEY = "filter.condition.politica_reposicion.id";
    public static final String POLITICA_VENTA_FILTER_KEY = "filter.condition.politica_venta.id";
    public static final String IVA_FILTER_KEY = "filter.condition.alicuota_iva.id";
    /**
     * Begins with filter.condition, so its mere presence makes search run the query; only a false
     * value filters anything.
     */
    public static final String STOCK_ACTUAL_CERO = "filter.condition.stock.zero";
    public static final String PRECIO_CON_VDM = "filter.condition.precio_vdm.zero";
    /**
     * Begins with filter.rango, so its presence alone enables the query; obtHoraDesde reads its
     * value as the time of day for the price-date lower bound.
     */
    public static final String HORA_PRECIO_MIN_FILTER_KEY = "filter.rango.hora_precio.min";
    

    /**
     * The manager must be non-null, since the node-per-product manager is fetched from it here.
     */
    public ConsultaMultipleProductosAsyncProvider(IProductoManager manager,
			INodoManager nodoManager, ILocalSession localSession) {
		this.manager = manager;
		this.nodoManager = nodoManager;
		this.localSession = localSession;
		this.nodoPorProductoManager = manager.getNodoPorProductoManager();
	}

	@Override
    protected boolean isFilterTextUpperCased() {
        return false;
    }

    @Override
    protected IPaginableManager getManager() {
        return manager;
    }

    @Override
    public int getMaxSearches() {
        // Integer.MAX_VALUE means this provider sets no practical cap on the number of searches.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getBatchSize() {
        // Batch size reported to the base class: 100.
        return 100;
    }

    @Override
    public List<ProductoMultipleSearchGridRow> search() {
        List<ProductoMultipleSearchGridRow> result;
        Nodo nodoSesion = nodoManager.getNodoSesion();

        // With an initial object the filter entries are ignored and no query runs.
        if (getFilter().hasInitialObject()) {
            //Con un InitialObject solo se completa y devuelve ese producto
            Producto productoInicial = (Producto) getFilter().getInitialObject();
            // Price and maker are filled before the row is built. Stock is filled after, so it is
            // copied into the row explicitly with setStock.
            manager.fillPrecio(productoInicial, nodoSesion);
            Grupo fabricante = manager.getFabricante(productoInicial, nodoSesion);
            productoInicial.setFabricante(fabricante);
            ProductoMultipleSearchGridRow row = new ProductoMultipleSearchGridRow(productoInicial);
            manager.fillStock(productoInicial, nodoSesion);
            row.setStock(productoInicial.getStockActual());
            result = Collections.singletonList(row);
        } else {

            // First pass over the filter entries only records which kinds of filter are present,
            // to decide whether a query is worth running.
            List<Long> idsGrupos = new ArrayList<Long>();
            boolean hasFiltroPorRango = false;
            boolean hasFiltroPorCondicion = false;

            //Recorro los filtros para poder ver si tengo un grupo, un rango y/o una condición.
            for (Map.Entry<String, Object> entry : getFilter().entrySet()) {
                String key = entry.getKey();

                if (key.startsWith(GRUPO_FILTER_KEY)) {
                    idsGrupos.add((Long) entry.getValue());
                } else if (key.startsWith(RANGO_FILTER_KEY)) {
                    hasFiltroPorRango = true;
                } else if (key.startsWith(CONDICION_FILTER_KEY)) {
                    hasFiltroPorCondicion = true;
                }
            }

            // Everything from here to the end of the query sits in try/finally, so the busy state
            // is cleared even when the manager throws.
            RCPUtils.imBusy(true);
            try {

            result = new ArrayList<ProductoMultipleSearchGridRow>();

            String textFilter = getFilter().getTextFilter();
            // The query runs only with a text of at least 3 characters or at least one group,
            // range or condition entry. For example, the text "ab" with no other entries returns
            // an empty list without calling the manager.
            if (   (textFilter != null && textFilter.length() >= 3)
                || (!idsGrupos.isEmpty())
                || (hasFiltroPorRango)
                || (hasFiltroPorCondicion)) {

            	//Aquí se crea el filtro con los parámetros recibidos. 
            	Integer mostrarHabilitados = (Integer) getFilter().get(MOSTRAR_HABILITADOS_FILTER_KEY);
            	ProductoFiltro.TipoHabilitacion tipoHabilitacion = toTipoHabilitacion(mostrarHabilitados);
                final boolean setRange = true;               
                
            	// Each of these is null when its key is absent; the builder receives the nulls as
            	// they are.
            	BigDecimal stockDesde = (BigDecimal)getFilter().get(STOCK_ACTUAL_MIN_FILTER_KEY);
            	BigDecimal stockHasta = (BigDecimal)getFilter().get(STOCK_ACTUAL_MAX_FILTER_KEY);
            	
            	BigDecimal precioDesde = (BigDecimal)getFilter().get(PRECIO_VENTA_MIN_FILTER_KEY);
            	BigDecimal precioHasta = (BigDecimal)getFilter().get(PRECIO_VENTA_MAX_FILTER_KEY);
            	
            	Calendar fechaPrecioDesde  = (Calendar)getFilter().get(FECHA_PRECIO_MIN_FILTER_KEY);
            	Calendar fechaPrecioHasta  = (Calendar)getFilter().get(FECHA_PRECIO_MAX_FILTER_KEY);
            	
            	Boolean stockNonZero = (Boolean)getFilter().get(STOCK_ACTUAL_CERO);            	
            	Boolean vmdNonZero = (Boolean)getFilter().get(PRECIO_CON_VDM);
            
            	ProductoFiltroConsultaMultiple filtro = ProductoFiltroConsultaMultiple.crear()
        				.conTextoBusqueda(textFilter)
        				.conNodo(nodoSesion)
        				.conIdsGrupos(idsGrupos)
        				.conTipoBusquedaCompra()
        				.conRangoStock(stockDesde, stockHasta)
        				.conStockNonZero(stockNonZero)
        				.conVmdNonZero(vmdNonZero)
        				.conRangoPrecio(precioDesde, precioHasta)
        				.conRangoFechaPrecio(fechaPrecioDesde, fechaPrecioHasta)
        				.conTipoHabilitacion(tipoHabilitacion)
        				.conDeposito(localSession.getDepositoOrDefault1());
            	ProductoResultado resultado = ProductoResultado.crear()
						.conPrecios()
						.conGrupos()
						.conStock();

                // The query already applies the filters built above; the loop below re-checks
                // range and condition entries against each product.
                List<Producto> elementos = manager.findEnabledByNameExpressionConsultaMultipleProducto(
                		filtro,
                        IProductoManager.SimilaritySearch.ASK, resultado, setRange);

                // Records how many products the manager returned before the in-memory checks drop
                // any.
                super.setResultCountBeforeFiltering(elementos.size());

                for (Producto p : elementos) {
                    ProductoMultipleSearchGridRow row = new ProductoMultipleSearchGridRow(p);

              
                    // descartar only ever moves from false to true through the |= operators, so
                    // once one entry rejects a product no later entry can keep it.
                    boolean descartar = false; //descarta producto? false=no ,true=si;
                    
                    // Reads only the filter, so it returns the same value for every product in the
                    // loop.
                    Date horaPrecioMinFILTER = obtHoraDesde(getFilter());// OBTIENE HORA
                    
                    
                    //####################################################
                    //### CARGA LOS FILTROS Y SUS VALORES               ##
                    //####################################################
                    //Recorro los filtros seteados para verificar si hay
                    //uno que omita el producto actual
                    for (Map.Entry<String, Object> entry : getFilter().entrySet()) {
                    	
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        // An entry whose value is null never rejects anything, even when its key
                        // is a known filter.
                        if (value== null){
                        	continue;
                        }
                        
                        if ((key.startsWith(RANGO_FILTER_KEY))) {
                        	//=======================STOCK================================                      			
                            BigDecimal stockProducto = BigDecimalUtils.nullValue(row.getStock());
                            // Each bound applies only on the entry with its own key, so it is
                            // checked once per product. For example, with stock min 5 a product
                            // with stock 3 is dropped.
                            if(key.equals(STOCK_ACTUAL_MIN_FILTER_KEY) && stockDesde != null){
                            	descartar |= BigDecimalUtils.lowerThan(stockProducto, stockDesde);
                            }
                            if(key.equals(STOCK_ACTUAL_MAX_FILTER_KEY)  && stockHasta != null){
                            	descartar |= BigDecimalUtils.biggerThan(stockProducto, stockHasta);
                            }                                                    
                        	//=======================PRECIO VENTA================================                      			
                            BigDecimal precioProducto = BigDecimalUtils.nullValue(row.getPrecioVenta());
                            if(key.equals(PRECIO_VENTA_MIN_FILTER_KEY) && precioDesde != null){
                            	descartar |= BigDecimalUtils.lowerThan(precioProducto, precioDesde);
                            }
                            if(key.equals(PRECIO_VENTA_MAX_FILTER_KEY)  && precioHasta != null){
                            	descartar |= BigDecimalUtils.biggerThan(precioProducto, precioHasta);
                            }                            
                            // Both bounds are widened by one day. A minimum at the start of day D
                            // becomes the start of day D-1, and a maximum at the start of day D
                            // becomes the start of day D+1, so products modified during day D pass
                            // both checks.
                            if(key.equals(FECHA_ACT_MIN_FILTER_KEY) || key.equals(FECHA_ACT_MAX_FILTER_KEY)){
     	                        Calendar fechaAct = Calendar.getInstance();
    	                        fechaAct.setTime(((Calendar)value).getTime());
    	                        if(key.equals(FECHA_ACT_MIN_FILTER_KEY)){
    	                        	fechaAct.add(Calendar.DAY_OF_YEAR, -1);
	       	            			  descartar |= row.getProducto().getFechaModificacion().before(fechaAct);
    	                        }else{
    	                        	fechaAct.add(Calendar.DAY_OF_YEAR, 1);
	       	            			  descartar |= row.getProducto().getFechaModificacion().after(fechaAct);
       	            		  }	       	            		  
                            }	       	            		  
                            if(key.equals(FECHA_PRECIO_MIN_FILTER_KEY) || key.equals(FECHA_PRECIO_MAX_FILTER_KEY)){
                            	// The price record is loaded here because the checks below read
                            	// its update date, and the query result is not relied on for it.
                            	manager.fillPrecio(p, nodoSesion);
       	            		  if(key.equals(FECHA_PRECIO_MIN_FILTER_KEY)){
   	            			  		Calendar fecha = Calendar.getInstance();
   	            			  		// Calendar.getTime gives a new Date, so the setHours calls
   	            			  		// below change only this copy and not the filter's value.
   	            			  		fecha.setTime(((Calendar)value).getTime());
   	            			  		Date fechaAplicacion = fecha.getTime();

       	            			  	// With a time set, the minimum date takes that hour, minute
       	            			  	// and second. A product is dropped when its price update is at
       	            			  	// or before that instant; a product with no price record or no
       	            			  	// update date is kept in this branch.
       	            			  	if (horaPrecioMinFILTER != null){		//Si tengo hora establecida
       	            			  		fechaAplicacion.setHours(horaPrecioMinFILTER.getHours());
       	            			  		fechaAplicacion.setMinutes(horaPrecioMinFILTER.getMinutes());
       	            			  		fechaAplicacion.setSeconds(horaPrecioMinFILTER.getSeconds());       	            			  		
       	            			  		if ((p.getNodoPorProductoPrecio() != null) && (p.getNodoPorProductoPrecio().getFechaActualizacion() != null) ){  
       	            			  			long valorFA = fechaAplicacion.getTime();
       	            			  			long valorPrd = p.getNodoPorProductoPrecio().getFechaActualizacion().getTime().getTime();
       	            			  			descartar |= (valorFA >= valorPrd);
       	            			  		}
       	            			  	}else{
       	            			  	// Without a time, a product is dropped when it has no price
       	            			  	// record, no update date or an update before the minimum date.
       	            			  	// Despite the name, true here means discard.
       	            			  	boolean hayPrecio = (p.getNodoPorProductoPrecio() == null) || (p.getNodoPorProductoPrecio().getFechaActualizacion() == null)
       	            			  							|| (p.getNodoPorProductoPrecio().getFechaActualizacion().getTime() == null)
       	            			  							|| (p.getNodoPorProductoPrecio().getFechaActualizacion().getTime().before(fechaAplicacion));
   	            			  	descartar |= hayPrecio;
       	            			  	} //else-else
   	            			  	
       	            		  }	//if-FECHA_PRECIO_MIN_FILTER_KEY
       	            		  else{
       	            			 // The clone keeps the filter's Calendar unchanged. Adding one day
       	            			 // makes a maximum at the start of day D accept updates through
       	            			 // the start of day D+1; a missing price record or date rejects
       	            			 // the product.
       	            			 Calendar fechaHastaAux = (Calendar)((Calendar)value).clone();
       	            			 fechaHastaAux.add(Calendar.DATE,1);      	            			  												
       	            			 descartar |= (p.getNodoPorProductoPrecio() == null) || (p.getNodoPorProductoPrecio().getFechaActualizacion() == null)
       	            			 							|| (p.getNodoPorProductoPrecio().getFechaActualizacion().after(fechaHastaAux));
             		  			} //	else-FECHA_PRECIO_MIN_FILTER_KEY
       	            		  
                            } // FECHA_PRECIO_MIN_FILTER_KEY o MAX
                        } else if (key.startsWith(CONDICION_FILTER_KEY)) {
                        	//=======================Nodo================================     
                           descartar |= key.equals(NODO_FILTER_KEY) && !(row.getProducto().getNodoCreacion().getId().equals(value));
                        	//=======================IVA================================                             
                           descartar |= key.equals(IVA_FILTER_KEY) && !(row.getProducto().getTipoAlicuotaIva().getId().equals(value));
                        	//=======================Politica de Reposición================================                                                     
                           if(key.equals(POLITICA_REPOSICION_FILTER_KEY)){
                        	   // The replenishment policy is not part of the query result, so it
                        	   // is loaded on demand before the comparison. A missing record,
                        	   // missing type or different type id rejects the product.
                        	   manager.fillPoliticaReposicionYProvForzado(p,nodoSesion); //cargo info de Reposición
                        	   descartar |= p.getNodoPorProdReposMasCercanoPoliticaReposicion() == null || (p.getNodoPorProdReposMasCercanoPoliticaReposicion().getTipoReposicion() == null) 
                        			   							|| !(p.getNodoPorProdReposMasCercanoPoliticaReposicion().getTipoReposicion().getId().equals(value));                        		   
                           }
                        	//=======================Politica de Venta================================                                                     
                           if(key.equals(POLITICA_VENTA_FILTER_KEY)){
                        	   // The price record is loaded before reading its sales policy; a
                        	   // missing record, missing policy or different policy id rejects the
                        	   // product.
                        	   manager.fillPrecio(p,nodoSesion); //cargo info de Precio
                        	   descartar |= p.getNodoPorProductoPrecio() == null || (p.getNodoPorProductoPrecio().getTipoPoliticaVenta() == null) 
                        			   	|| !(p.getNodoPorProductoPrecio().getTipoPoliticaVenta().getId().equals(value));                        		   
                           }
                          // filtro stock al cero                           
                           if(key.startsWith(STOCK_ACTUAL_CERO) && !((Boolean)value)){                     							   
                        	   // Only a false value for this key filters: products with null or
                        	   // zero stock are dropped. A true value keeps everything.
                        	   BigDecimal stockProducto = BigDecimalUtils.nullValue(row.getStock());
                        	   descartar |= BigDecimalUtils.nullOrZero(stockProducto);                        	                              
                           }
                           // filtro vdm al cero                           
                           if(key.startsWith(PRECIO_CON_VDM) && !((Boolean)value)){
                        	   // A false value drops products whose replenishment record shows a
                        	   // nonzero daily average sale; products without such a record are
                        	   // kept.
                        	   manager.fillPoliticaReposicionYProvForzado(p, nodoSesion);//cargo info de Reposición
                        	   if (p.getNodoPorProdRepos() != null){                        	   
                        		   NodoPorProductoReposicion nxpr = p.getNodoPorProdRepos();
                        		   BigDecimal ventaMediaDiaria = (nxpr != null? BigDecimalUtils.nullValue(nxpr.getVmd()): BigDecimal.ZERO);
                        		   descartar |= BigDecimalUtils.nonZero(ventaMediaDiaria);
                        	   }//ventamediadiaria                        	   
                           }//precio_VDM??
                                
                        }//else if-startwith
                        
                        // Stops reading entries once the product is rejected, since later entries
                        // can no longer change the outcome.
                        if (descartar) {
                            break;
                        }
                    } // Entry

                    if (!descartar) {
                        result.add(row);
                    }
                }

            }
            } finally {
                RCPUtils.imBusy(false);
            }
        }

        return result;
    }
    
    	/**
    	 * Maps the stored integer to the enum constant at that position. For example, 0 gives the
    	 * first constant, while null, -1 or values().length give null, so the filter then carries
    	 * no enablement type.
    	 */
    	private ProductoFiltro.TipoHabilitacion toTipoHabilitacion( Integer mostrarHabilitados ) {
			ProductoFiltro.TipoHabilitacion tipoHabilitacion = null;
			if (mostrarHabilitados != null && mostrarHabilitados >= 0 && mostrarHabilitados < ProductoFiltro.TipoHabilitacion.values().length) {
				tipoHabilitacion = ProductoFiltro.TipoHabilitacion.values()[mostrarHabilitados];
			}
			return tipoHabilitacion;
		}
    	
   /**
    * Reads getFilter() rather than its argument; search passes getFilter() anyway, so both refer
    * to the same filter. Returns the Date of a clone of the HORA_PRECIO_MIN_FILTER_KEY value, or
    * null when that entry is absent or null.
    */
   private Date obtHoraDesde(Filter filter){
	   	Date horaDesde = null;	 //hora establecida
	   	
	    for (Map.Entry<String, Object> entry : getFilter().entrySet()) {
	        String key = entry.getKey();
	        Object value = entry.getValue();
	        if (value== null){
	        	continue;
	        }
	        
	        if ((key.startsWith(RANGO_FILTER_KEY))) {
                 if(key.equals(HORA_PRECIO_MIN_FILTER_KEY)){
                	Calendar fechaAux = (Calendar)((Calendar)value).clone();
	                try {
	                	horaDesde = fechaAux.getTime();
					} catch (Exception e) {
						// On failure the message is printed and horaDesde stays null, so the
						// price-date check runs as if no time were set.
						System.out.println(e.getMessage());
					}
	             }
	        }
       }
	    return horaDesde;
    }
}// class
