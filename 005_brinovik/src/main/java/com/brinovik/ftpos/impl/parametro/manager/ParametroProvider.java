package com.brinovik.ftpos.impl.parametro.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.app.manager.Parametro;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.manager.TipoParametro;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.TipoCentroEmision;
import com.brinovik.parametro.manager.AbstractParametroProvider;
import com.brinovik.parametro.manager.IParametroProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementación concreta del Provider de Parametros para FTPos.
 * Implementa tanto con uso de caché o sin uso de caché. La caché
 * solo se consulta cuando el nodo buscado es el nodo de sesión actual.
 * 
 * Si no se usa caché, se obtienen los parámetros del nodo indicado
 * y de sus nodos padre.
 *
 */
public class ParametroProvider extends AbstractParametroProvider {
    
    /**
     * This is a global shared through getInstance(). The first ParametroProvider built registers
     * itself here, and the three setters below overwrite it without any check.
     */
    private static IParametroProvider instance;
    private boolean useCache = false;
    
    public ParametroProvider(){
        // Later instances do not replace the first one, so a second bean only becomes global
        // through registerInstance or setInstance.
        if(instance == null){
            instance = this;
        }
    }
    
    public static IParametroProvider getInstance() {
        return instance;
    }
    
    public static void registerInstance(IParametroProvider impl) {
        instance = impl;
    }
    
    public static void setInstanceForTest(IParametroProvider instance){
        ParametroProvider.instance = instance;
    }
    
    public void setInstance(IParametroProvider instance) {
        ParametroProvider.instance = instance;
    }

    /**
     * @param useCache the useCache to set
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * The cache is keyed by tipoParametro clave, and null means not loaded. It is volatile so that
     * the null written by invalidateCache is seen by other threads.
     */
    private volatile Map<String, List<Parametro>> parametros;

    @Autowired
    private INodoManager nodoManager;
    
    @Autowired
    protected ILocalSession localSession;
    
    @Autowired
    protected IGenericEntidadManager genericEntidadManager;

    @Autowired
    private IBasicReadOnlyManager<TipoParametro> tipoParametroManager;

    @Autowired
    private IBasicManager<Parametro> parametroManager;

    /**
     * @param nodoManager the nodoManager to set
     */
    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }

    /**
     * @param localSession the localSession to set
     */
    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    /**
     * @param genericEntidadManager the genericEntidadManager to set
     */
    public void setGenericEntidadManager(IGenericEntidadManager genericEntidadManager) {
        this.genericEntidadManager = genericEntidadManager;
    }

    protected ILocalSession getLocalSession() {
        return localSession;
    }

    public IGenericEntidadManager getGenericEntidadManager() {
       return genericEntidadManager;
    }

    protected Nodo getNodoSesion() {
        return nodoManager.getNodoSesion();
    }
    
    protected Nodo getNodoByCodigoJerarquico(String codigoJerarquico){
    	return nodoManager.findUnique(nodoManager.map("codigoJerarquico", codigoJerarquico));
    }

    @SuppressWarnings("unchecked")
    public List<Parametro> findByClave(String clave, Nodo nodo) {
    	// The cache holds only the session node hierarchy, so any other node is always read from
    	// the database even when caching is on.
    	if(useCache && isSessionNode(nodo)){
    		return findByClaveWithCache(clave, nodo);
    	} else {
    		return findByClaveWithoutCache(clave, nodo);
    	}
    }
    
    /**
     * Retorna si el nodo pasado es el nodo seteado en la session local.
     * 
     * @param node {@link Nodo}
     * @return true or false
     */
    private boolean isSessionNode(final Nodo node){
    	final Nodo sessionNode = this.getNodoSesion();
    	// A null node, a null session node or a null id counts as not the session node, so those
    	// lookups skip the cache.
    	if(node != null && sessionNode != null && 
    			node.getId() != null && node.getId().equals(sessionNode.getId())){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Obtiene los parametros usando la caché como mecanismo para 
     * almacenar todos los mismos.
     * 
     * @param clave a buscar
     * @param nodo a buscar parametro (opcional)
     * @return {@link List<Parametro>} obtenida
     */
    private List<Parametro> findByClaveWithCache(final String clave, final Nodo nodo){
    	Map<String, List<Parametro>> cache = parametros;
    	if (cache == null) {
            cache = new HashMap<String, List<Parametro>>();
            // One query loads every parameter of the session node and its ancestors. It is sorted
            // by clave ascending and codigoJerarquico descending, and each per-key list keeps that
            // order.
            List<Nodo> nodos = nodoManager.getParentNodes(getNodoSesion());
            Map<String, Object> busqueda = parametroManager.map("nodo", nodos);
            List<Parametro> list = parametroManager.find(busqueda,
                    new String[] { "tipoParametro.clave", "nodo.codigoJerarquico" }, 
                    new boolean[] {true, false});
            for (Parametro p : list) {
                List<Parametro> lista = cache.get(p.getTipoParametro()
                        .getClave());
                if (lista == null) {
                    lista = new ArrayList<Parametro>();
                    cache.put(p.getTipoParametro().getClave(), lista);
                }
                lista.add(p);
            }
            parametros = cache;
        }
        
        // A key with no parameters gives null, not an empty list.
        return cache.get(clave != null ? clave.toUpperCase() : null);
    }
    
    /**
     * Obtiene los parametros usando la consulta por base de datos a traves
     * del ORM.
     * 
     * @param clave a buscar
     * @param nodo a buscar parametro (opcional)
     * @return {@link List<Parametro>} obtenida
     */
	private List<Parametro> findByClaveWithoutCache(final String clave, final Nodo nodo){
    	final List<Nodo> nodos = this.nodoManager.getParentNodes(nodo);
    	final Map<String, Object> busqueda = new HashMap<String, Object>();
    	busqueda.put("nodo", nodos); 
        // With a null clave, every parameter of the node hierarchy is returned.
        if(clave != null){
        	// Keys are uppercased before they are queried.
        	busqueda.put("tipoParametro.clave", clave.toUpperCase());
        }
        return this.parametroManager.find(busqueda, 
                new String[] { "tipoParametro.clave", "nodo.codigoJerarquico" }, 
                new boolean[] {true, false});
    }

    protected TipoParametro getTipoParametro(Parametros parametro) {
        return tipoParametroManager.findUnique(tipoParametroManager.map("clave", parametro.toString()));
    }

    /**
     * Actualiza la referencia actual del parametro en la cache
     */
    private void actualizarListaParametros(Parametro parametro){
        if(this.parametros != null){
            // The whole list for the key is replaced by a fixed-size list holding only the saved
            // parameter. Entries from other nodes for that key are dropped until invalidateCache.
            this.parametros.put(parametro.getTipoParametro().getClave(), 
                    Arrays.asList(parametro));
        } else {
            logger.debug("actualizarListaParametros: caché no inicializada, se omite actualización en memoria");
        }
    }
    
    /**
     * Invalida la cache global actual en memoria del manager
     * dejándola en null.
     */
    public void invalidateCache(){
    	// The next cached lookup reloads everything from the database. centroElectronicoNoPregunta
    	// is not reset.
    	this.parametros = null;
    }

    /**
     * Guarda el parámetro y actualiza su referencia en la caché.
     */
    protected void save(Parametro parametro) throws ValidationException {
        // The cache is updated only after save returns, so a ValidationException leaves it
        // unchanged.
        this.parametroManager.save(parametro);
        this.actualizarListaParametros(parametro);
    }

    @Override
    public boolean isFEFacturadorSIEMPRE() {
        //Si el PDV conseguido de la sesión local (PV) cuenta con 
        // un Centro Emisión Electrónico se tiene en cuenta el parametro
        //FACTURACIÓN ELECTRÓNICA PREGUNTA; además se considera
        //lo configurado por el parametro "genérico" FACTURACIÓN ELECTRÓNICA.
        
        if(this.centroElectronicoNoPregunta == null){
	        // The result is computed once per provider and then reused. With no centro de emision
	        // on the puesto it is false, and only super's setting decides.
	        EntidadThin centroEmisionThin = getLocalSession().getPuestoVenta().getCentroEmisionThin();
	        if(centroEmisionThin != null){
	            Entidad findHeavyById = this.getGenericEntidadManager().findHeavyById(centroEmisionThin.getId(), centroEmisionThin.getTipoEntidad());
	            TipoCentroEmision tce =((CentroEmision)findHeavyById).getTipoCentroEmision();
	            this.centroElectronicoNoPregunta = tce != null && TipoCentroEmision.TIPO_CENTRO_EMISION_ELECTRONICA.equals(tce.getNombre()) && isFEFacturadorPREGUNTA();
	        } else {
	            this.centroElectronicoNoPregunta = false;
	        }
        }
        
        // Either the electronic centre with PREGUNTA or the generic SIEMPRE setting makes this
        // true.
        if( this.centroElectronicoNoPregunta || super.isFEFacturadorSIEMPRE() ) {
            return true;
        }
        return false;
    }

    protected boolean isPuestoActual(String codigoPuesto) {
    	if(codigoPuesto == null) {
    		return false;
    	}
    	PuestoVentaThin puestoVenta = getLocalSession().getPuestoVenta();
		if(puestoVenta!=null && puestoVenta.getCodigo()!=null){
			// Both codes are trimmed before they are compared. A missing puesto or code gives
			// false.
			final String codigoPuestoActual = puestoVenta.getCodigo().trim();
			if(codigoPuesto.trim().equals(codigoPuestoActual)){
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
    }
	
	public boolean isControlaRotacion() {
		// A missing parameter counts as not controlling rotation.
		final Parametro parametro = this.getParametro(Parametros.VENTA_STOCK_CONTROLAR_ROTACION, localSession.getNodoSesion());
		if(parametro!=null && parametro.isTrue()) {
			return true;
		} else {
			return false;
		}
	}

	private Boolean centroElectronicoNoPregunta = null;

    /* (non-Javadoc)
     * @see com.brinovik.parametro.manager.IParametroProvider#findByClaveAndNodoCodJer(java.lang.String, java.lang.String)
     */
    @Override
    public Parametro findByClaveAndNodoCodJer(String clave, String codJer) {
        return null;
    }
	
}
