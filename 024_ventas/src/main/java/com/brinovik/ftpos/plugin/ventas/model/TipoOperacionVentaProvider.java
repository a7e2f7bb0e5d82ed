package com.brinovik.ftpos.plugin.ventas.model;

import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provee los tipos de operacion para un carrito de compras.
 */
public class TipoOperacionVentaProvider extends TipoOperacionProvider {

    public static final String ORDER_BY_FECHA_CREACION = "fechaCreacion";
    private List<Long> operacionesModoConsulta;
    private IOperacionManager operacionManager;
    /**
     * Most of these maps go from a definitive operation id to the id of one of its variants. They
     * are dereferenced directly, so every map must be set before use.
     */
    private Map<Long, Long> mapTemporales;
    private Map<Long, Long> mapPendientes;
    private Map<Long, Long> mapConEnvioDomicilio;
    private Map<Long, Long> mapAnulacion;
    private Map<Long, Long> mapClonarTempPend;
	private List<Long> operacionesInvisibles;
	private Map<Long, List<Long>> operacionesPosibles;
	private Map<Long, Long> mapEditarFormaPago;

    public TipoOperacion.TipoEmision getTipoEmisionDefault() {
        return TipoOperacion.TipoEmision.NORMAL;
    }

    /**
     * Supplies the ordering field to TipoOperacionProvider.
     */
    @Override
    protected String getOrderBy() {
        return ORDER_BY_FECHA_CREACION;
    }

    /**
     * Establece las operaciones disponibles para modo consulta.
     * @param operacionesModoConsulta
     */
    public void setOperacionesModoConsulta(List<Long> operacionesModoConsulta) {
        this.operacionesModoConsulta = operacionesModoConsulta;
    }

    public void setMapTemporales(Map<Long, Long> mapTemporales) {
        this.mapTemporales = mapTemporales;
    }

    public void setMapPendientes(Map<Long, Long> mapPendientes) {
        this.mapPendientes = mapPendientes;
    }

    public void setMapConEnvioDomicilio(Map<Long, Long> mapConEnvioDomicilio) {
        this.mapConEnvioDomicilio = mapConEnvioDomicilio;
    }

    public void setMapAnulacion(Map<Long, Long> mapAnulacion) {
        this.mapAnulacion = mapAnulacion;
    }

	public void setOperacionesInvisibles(List<Long> operacionesInvisibles) {
		this.operacionesInvisibles = operacionesInvisibles;
	}

    /**
     * @return the mapClonarTempPend
     */
    public Map<Long, Long> getMapClonarTempPend() {
        return mapClonarTempPend;
    }

    /**
     * @param mapClonarTempPend the mapClonarTempPend to set
     */
    public void setMapClonarTempPend(Map<Long, Long> mapClonarTempPend) {
        this.mapClonarTempPend = mapClonarTempPend;
    }

    /**
     * Obtiene todos las posibles operaciones que se pueden realizar en el módulo.
     * Tanto las operaciones definitivas y sus temporales, como las operaciones para modo consulta,
     * pedidos, etc.
     * @return lista de operaciones
     */
    public List<TipoOperacion> getTiposOperacionesTodas() {
        // Ids can repeat when an id is both a base operation and a variant, or appears in several
        // maps. They are passed on as they are.
        List<Long> ids = new ArrayList<Long>(getOperaciones());
        ids.addAll(mapTemporales.values());
        ids.addAll(mapPendientes.values());
        ids.addAll(mapConEnvioDomicilio.values());
        ids.addAll(mapAnulacion.values());
        ids.addAll(mapClonarTempPend.values());
        ids.addAll(mapEditarFormaPago.values());
        return getTiposOperaciones(ids);
    }
    
    /**
     * @return las operaciones visibles en la lista de operaciones para la seleccion del usuario
     */
    public List<TipoOperacion> getTipoOperacionesVisibles()
    {
    	// Filtering relies on TipoOperacion equality in removeAll. operacionesInvisibles must be
    	// set, or contains throws.
    	List<TipoOperacion> tiposOperaciones = super.getTiposOperaciones();
    	List<TipoOperacion> invisibles = new ArrayList<TipoOperacion>(tiposOperaciones.size());
    	for (TipoOperacion to : tiposOperaciones) 
    	{
			if (operacionesInvisibles.contains(to.getId()))
			{
				invisibles.add(to);
			}
		}
    	List<TipoOperacion> visibles = new ArrayList<TipoOperacion>(tiposOperaciones);
		visibles.removeAll(invisibles);
    	return visibles;
    }
    
    /**
     * Obtiene la listas de posibles operaciones para el módulo del valor pasado.
     * La lista ofrecida es el resultado de la intersección entre las operaciones activas disponibles y las posibles
     * operaciones del valor.
     * @param valor
     * @return
     */
    public List<TipoOperacion> getOperacionesPosibles(Valor valor) {
    	 List<TipoOperacion> visibles = getTipoOperacionesVisibles(); 
    	 List<TipoOperacion> invisibles = getTiposOperaciones(operacionesInvisibles);
    	 
    	 List<TipoOperacion> posiblesVisibles = new ArrayList<TipoOperacion>();
    	 List<TipoOperacion> posiblesInvisibles = new ArrayList<TipoOperacion>();
		// Any failure is printed and rethrown, so a partial result is never returned.
		try {
			Set<TipoOperacion> posibles = operacionManager.getOperacionesPosibles(valor);
			for (TipoOperacion to : posibles){
				
				if (visibles.contains(to))
					posiblesVisibles.add(to);
				
				if (invisibles.contains(to))
					posiblesInvisibles.add(to);
				
				 // Side effect: every possible type gets its user emission type loaded from the
				 // cache, including types that are in neither list.
				 operacionManager.getTipoOperacionManager().setTipoEmisionUsuarioDesdeCache(to);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// Si hay operaciones posibles visibles me devuelvo esas
		if (!posiblesVisibles.isEmpty())
			return posiblesVisibles;
		else
			// Sino devuelvo las invisibles
			return posiblesInvisibles;
    }

    /**
     * Obtiene las operaciones temporal para la operación pasada.
     * @param idTipoOperacionDefinitiva Operación definitiva.
     * @return La operación temporal.
     */
    public TipoOperacion getTipoOperacionTemporal(Long idTipoOperacionDefinitiva) {
        // A definitive id with no temporary variant passes null to getTipoOperacion.
        return getTipoOperacion(mapTemporales.get(idTipoOperacionDefinitiva));
    }

    /**
     * Obtiene la operación definitiva para la operación temporal o pendiente pasada.
     * @param idTipoOperacionTemporal Operación temporal o pendiente.
     * @return La operación definitiva, o null si no hay.
     */
    public TipoOperacion getTipoOperacionDefinitiva(Long idTipoOperacionTemporal) {
        // Temporary variants are checked before pending ones, and the first matching entry wins.
        // Map values must be non-null because equals is called on them.
        for (Map.Entry<Long, Long> def2temp : mapTemporales.entrySet()) {
            if (def2temp.getValue().equals(idTipoOperacionTemporal)) {
                return getTipoOperacion(def2temp.getKey());
            }
        }
        for (Map.Entry<Long, Long> def2temp : mapPendientes.entrySet()) {
            if (def2temp.getValue().equals(idTipoOperacionTemporal)) {
                return getTipoOperacion(def2temp.getKey());
            }
        }
        // Returns null when the id is neither a temporary nor a pending variant.
        return null;
    }

    /**
     * Obtiene la operación pendiente para la operación pasada.
     * @param idTipoOperacionDefinitiva Operación definitiva.
     * @return La operación pendiente.
     */
    public TipoOperacion getTipoOperacionPendiente(Long idTipoOperacionDefinitiva) {
        return getTipoOperacion(mapPendientes.get(idTipoOperacionDefinitiva));
    }

    /**
     * Obtiene la operación con envio a domicilio para idTipoOperacionDefinitiva.
     * @param idTipoOperacionDefinitiva Operación definitiva.
     * @return la operación con envio a domicilio.
     */
    public TipoOperacion getTipoOperacionConEnvioDomicilio(Long idTipoOperacionDefinitiva) {
        return getTipoOperacion(mapConEnvioDomicilio.get(idTipoOperacionDefinitiva));
    }

    /**
     * Obtiene la operación de anulación para idTipoOperacionDefinitiva.
     * @param idTipoOperacionDefinitiva Operación definitiva.
     * @return la operación de anulación.
     */
    public TipoOperacion getTipoOperacionAnulacion(Long idTipoOperacionDefinitiva) {
        return getTipoOperacion(mapAnulacion.get(idTipoOperacionDefinitiva));
    }

    public TipoOperacion getTipoOperacionClonarTempPend(Long idTipoOperacionDefinitiva) {
        return getTipoOperacion(mapClonarTempPend.get(idTipoOperacionDefinitiva));
    }

    /**
     * Operación temporal.
     * @param idTipoOperacion
     * @return boolean
     */
    public boolean isTemporal(Long idTipoOperacion) {
        // Matches values, not keys: this is true for a temporary id and false for its definitive
        // id. It scans the whole map.
        return mapTemporales.containsValue(idTipoOperacion);
    }

    public boolean isPendiente(Long idTipoOperacion) {
        return mapPendientes.containsValue(idTipoOperacion);
    }

    /**
     * Verifica que la operación esta disponible para modo consulta.
     * @param idTipoOperacion
     * @return
     */
    public boolean isPermitidaModoConsulta(Long idTipoOperacion) {
        // Fails with NullPointerException if operacionesModoConsulta was never set.
        return operacionesModoConsulta.contains(idTipoOperacion);
    }
    
    public void setOperacionesPosibles(Map<Long, List<Long>> operacionesPosibles)
    {
    	this.operacionesPosibles = operacionesPosibles;
    }
    
    public Map<Long, List<Long>> getOperacionesPosibles()
    {
    	return operacionesPosibles;
    }

    public void setOperacionManager(IOperacionManager operacionManager) {
        this.operacionManager = operacionManager;
    }

    public IOperacionManager getOperacionManager() {
        return operacionManager;
    }

    /**
     * Inicializa el tipo de emision de las operaciones.
     */
    public void init()
    {
        // Seteamos el default para todas ...
        for (TipoOperacion tipoOp : getTiposOperacionesTodas()) {
            // Order matters. Every type first gets the default, then base operations may become
            // ELECTRONICA and payment-edit ones MANUAL. The specific settings run last so the
            // default pass does not overwrite them.
            setTipoEmisionDefault(tipoOp);
        }

        // Seteamos las que queremos más explicitamente, las que queremos electrónicas....
        for (TipoOperacion tipoOp : getTiposOperaciones()) {
            getTipoOperacionManager().setTipoEmisionSiCorrespondeGuardandoEnCache(tipoOp, TipoOperacion.TipoEmision.ELECTRONICA);
        }
        
        // Only the values are used, so a payment-edit operation is set to MANUAL whichever key it
        // is stored under.
        for (Long idOp : mapEditarFormaPago.values()) {
            TipoOperacion tipoOp = getTipoOperacion(idOp);
            getTipoOperacionManager().setTipoEmisionSiCorrespondeGuardandoEnCache(tipoOp, TipoOperacion.TipoEmision.MANUAL);
        }
    }

    public void setMapEditarFormaPago(Map<Long, Long> mapEditarFormaPago) {
        this.mapEditarFormaPago = mapEditarFormaPago;
    }

    public TipoOperacion getTipoOperacionEditarFormaPago(Long idTipoOperacionEditarFormaPago) {
        return getTipoOperacion(mapEditarFormaPago.get(idTipoOperacionEditarFormaPago));
    }
    
    public List<TipoOperacion> getTiposOperacionesEdicion() {
    	// Works on a copy of the map values, with duplicates kept.
    	return getTiposOperaciones(new ArrayList(mapEditarFormaPago.values()));
    }
}
