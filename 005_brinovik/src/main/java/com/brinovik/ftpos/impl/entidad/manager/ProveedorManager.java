/*
 * Looks up supplier entities and works out which node configuration and service type should handle
 * a supplier's order generation, stock queries and transmission. Each lookup of a related
 * validating or API-PR entity goes through getPrimerEnteValidadorTipoRelacion, which takes the
 * first relation of a given relation-type id and logs when there are none or several. The service
 * resolvers chain fallbacks with Optional: first a related validating entity, then a node
 * configured for the supplier, then the convenio manager's validating node. Every non-null result
 * has a Servicio stamped on it along the way. Per-node favourite supplier lists sit in an expiring
 * cache, and the default supplier is memoised in a field.
 */
package com.brinovik.ftpos.impl.entidad.manager;

import com.brinovik.common.dao.BaseImmutableDAO;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.domain.dao.proveedor.IProveedorDAO;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoProveedor;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class ProveedorManager extends EntidadManager<EntidadThin, EntidadRelacionBase> implements IProveedorManager {

	/**
	 * Filled lazily by getProveedorDefault; once set it is not looked up again for the life of
	 * this manager.
	 */
	private EntidadThin proveedorDefault;

	@Autowired
	private IGenericEntidadManager genericEntidadManager;

	@Autowired
	private ITipoBasicManager<TipoTransmision> tipoTransmisionManager;

	@Autowired
	private BaseImmutableDAO<Long, Proveedor> fullProveedorDao;

	/**
	 * Keyed by node and filled on a miss in getListaNodoGrupoProveedor; 300000 is the expiry
	 * passed to the cache.
	 */
	private final ExpirableCache<Nodo, List<NodoGrupoProveedor>> cacheProvFav = new ExpirableCache<>(300000L);

	@Autowired
	private IBasicReadOnlyManager<NodoGrupoProveedor> nodoGrupoProveedorManager;

	@Autowired
	private IConvenioManager convenioManager;


	public ProveedorManager() {
		super(EntidadThin.class);
		// Tags this manager with the supplier entity type; findForSearchesProveedorFull passes it
		// to the DAO to restrict matches.
		this.idTipoEntidad = Proveedor.TIPO_ENTIDAD;
	}

	public void setNodoGrupoProveedorManager(IBasicReadOnlyManager<NodoGrupoProveedor> nodoGrupoProveedorManager) {
		this.nodoGrupoProveedorManager = nodoGrupoProveedorManager;
	}

	protected IProveedorDAO getProveedorDAO() {
		// The DAO set on the base class must be an IProveedorDAO, otherwise this cast throws
		// ClassCastException.
		return (IProveedorDAO) super.getDao();
	}

	public void setFullProveedorDao(BaseImmutableDAO<Long, Proveedor> fullProveedorDao) {
		this.fullProveedorDao = fullProveedorDao;
	}

	@Override
	public List<EntidadThin> findByCustomParams(EntidadThin tFilter) {
		//TODO: Paginar cuando sea necesario usar este método!
		return getProveedorDAO().findByCustomParams(tFilter, false);
	}

	@Override
	public PaginatedResult<Proveedor> findForSearchesProveedorFull(Map<String, Object> mapProveedores, Proveedor datosProveedor,
			List<Long> idsProveedores, Nodo nodo, String orderField, boolean ascendingOrder, int firstResult, int maxResults) {
		// Searches in two phases: the DAO returns only the matching ids, already sorted by
		// orderField. getPage then loads the requested slice of full Proveedor rows through
		// fullProveedorDao.
		List<Long> idsElementosEncontrados = getProveedorDAO().findIdsForSearchsMap(mapProveedores, datosProveedor, null,
				idsProveedores, nodo, idTipoEntidad, orderField, ascendingOrder);

		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, fullProveedorDao);
	}

	@Override
	public Proveedor findByIdProveedorFull(Long id) {
		//TODO optimizar esto (traer sólo los datos necesarios).
		return fullProveedorDao.findById(id);
	}

	@Override
	public List<Proveedor> findByIdsProveedorFull(Collection<Long> ids, String orderField, boolean ascendingOrder) {
		//TODO optimizar esto (traer sólo los datos necesarios).
		return fullProveedorDao.findByIds(ids);
	}

	@Override
	public List<NodoGrupoProveedor> getListaNodoGrupoProveedor(List<? extends GrupoBase> grupos, Nodo nodo) {
		//TODO - Sacar getProveedoresFavoritos([List, de, grupos])
		//de acá y ponerlo dentro de getProveedoresNodo(listagrupos)
		List<NodoGrupoProveedor> listNGP = cacheProvFav.get(nodo);
		if (listNGP == null) {
			// On a cache miss, rows are queried for the node together with its parent nodes and
			// ordered by prioridad. The list is stored so later calls for the same node skip the
			// query.
			listNGP = nodoGrupoProveedorManager.find(map("nodo", getNodoManager().getParentNodes(nodo)), "prioridad");
			cacheProvFav.put(nodo, listNGP);
		}
		return listNGP;
	}
	
	@Override
	public TipoTransmision getTipoTransmisionDelProveedor(EntidadThin proveedor, Nodo nodoSesion) {
		ITipoBasicManager<TipoTransmision> ttManager = tipoTransmisionManager;

		// The result is ARCHIVO only when the supplier's node configuration names a validating
		// entity and that entity's own configuration in the session node has a tipoFormato. Every
		// other case falls through to VERBAL, including a supplier with no configuration.
		NodoPorEntidad npe = getNodoPorEntidadManager().findByNode(proveedor, nodoSesion);
		if((npe != null) && (npe.getEntidadValidadora() != null)) {
			NodoPorEntidad npeEnte = getNodoPorEntidadManager().findByNode(npe.getEntidadValidadora(), nodoSesion);

			if(npeEnte != null && npeEnte.getTipoFormato() != null) {
				return ttManager.findById(TipoTransmision.ID_ARCHIVO);
			}
		}
		return ttManager.findById(TipoTransmision.ID_VERBAL);
	}

	@Override
	public TipoTransmision getTipoTransmisionArchivo() {
		return tipoTransmisionManager.findById(TipoTransmision.ID_ARCHIVO);
	}

	@Override
	public TipoTransmision getTipoTransmisionVerbal() {
		return tipoTransmisionManager.findById(TipoTransmision.ID_VERBAL);
	}

	@Override
	public EntidadThin getProveedorDefault(){
		// Tries the fixed supplier id constant on Proveedor first. If that id is missing, it falls
		// back to findUnique with a null filter.
		if (proveedorDefault == null){
			proveedorDefault = findById(Proveedor.ID_MONROE_AMERICANA);
			if (proveedorDefault == null){
				proveedorDefault = findUnique(null);
			}
		}
		return proveedorDefault;
	}

	/**
	 * Returns the related entity of the first relation of the given type, reloaded through
	 * findById. It returns null and logs a warning when none exist. When several exist it keeps
	 * the first and warns. The entity's tipoEntidad is read before the empty check, so it must be
	 * set.
	 */
	private EntidadThin getPrimerEnteValidadorTipoRelacion(Entidad entidad, Long idTipoRelacion, String nombreParaLog) {
		List<EntidadRelacionBase> relaciones = findEntidadRelacionesEntidad(entidad, idTipoRelacion);
		String descEnt = entidad.getTipoEntidad().getDescripcion() + " " + entidad.getNombre();
		if (CollectionUtils.isEmpty(relaciones)) {
			logger.warn("Entidad-Relación: No se definió una Entidad Relacionada de " + nombreParaLog + " para " + descEnt);
			return null;
		}
		EntidadRelacionBase relacion = relaciones.iterator().next();
		EntidadThin entidadRelacion = findById(relacion.getEntidadRelacion().getId());
		if (relaciones.size() > 1) {
			logger.warn("Entidad-Relación: Se encontraron " + relaciones.size() +
					" Entidades Relacionadas de " + nombreParaLog + " para " + descEnt +
					". Se toma el primero: " + entidadRelacion.getNombre());
		}

		return entidadRelacion;
	}

	@Override
	public EntidadThin getEnteValidadorFacturaDigital(EntidadThin proveedor) {
		// The relation-type id selects the Factura Digital validator; the label only appears in
		// log messages.
		return getPrimerEnteValidadorTipoRelacion(proveedor, 27L, "Factura Digital");
	}

	/**
	 * Walks supplier → Factura Digital validator → that validator's API-PR entity, then fills and
	 * returns the API-PR entity's node configuration. It returns null as soon as any step finds
	 * nothing.
	 */
	public NodoPorEntidad getNodoPorEVFacturaDigital(EntidadThin proveedor) {
		EntidadThin evFD = getEnteValidadorFacturaDigital(proveedor);
		if (evFD == null) return null;
		EntidadThin evApiPr = getNodoApiPrParaEnteValidador(evFD);
		if (evApiPr == null) return null;
		getNodoPorEntidadManager().fillNodoPorEntidad(evApiPr);
		//TODO revisar si va proveedor o ente validador!
		return evApiPr.getNodoPorEntidad();
	}

	public EntidadThin getNodoApiPrParaEnteValidador(Entidad enteValidador) {
		return getPrimerEnteValidadorTipoRelacion(enteValidador, 59L, "API-PR");
	}

	private EntidadThin getEnteValidadorGeneracionPedidos(EntidadThin proveedor) {
		return getPrimerEnteValidadorTipoRelacion(proveedor, 58L, "Generación de Pedidos");
	}

	private NodoPorEntidad getNodoPorEVGeneracionPedidos(EntidadThin proveedor) {
		EntidadThin evGP = getEnteValidadorGeneracionPedidos(proveedor);
		if (evGP == null) return null;
		// fillNodoPorEntidad must run before getNodoPorEntidad, which reads what the fill
		// populated.
		getNodoPorEntidadManager().fillNodoPorEntidad(evGP);
		//TODO revisar si va proveedor o ente validador!
		return evGP.getNodoPorEntidad();
	}

	@Override
	public EntidadThin getEnteValidadorConsultaStock(EntidadThin proveedor) {
		return getPrimerEnteValidadorTipoRelacion(proveedor, 44L, "Consulta Stock");
	}

	private NodoPorEntidad getNodoPorEVConsultaDeStock(EntidadThin proveedor) {
		EntidadThin evGP = getEnteValidadorConsultaStock(proveedor);
		if (evGP == null) return null;
		getNodoPorEntidadManager().fillNodoPorEntidad(evGP);
		//TODO revisar si va proveedor o ente validador!
		return evGP.getNodoPorEntidad();
	}

	@Override
	public List<EntidadThin> findProveedoresConsultaStock() {
		// Fetches the relations of this type across all entities. Each relation's owning entity,
		// not its related entity, is the supplier added to the result. Callers get null, not an
		// empty list, when none are defined.
		List<EntidadRelacionBase> relacionesCS = findEntidadRelaciones(44L);
		if (CollectionUtils.isEmpty(relacionesCS)) {
			logger.warn("Entidad-Relación: No se definió ningún Proveedor para Consulta de Stock");
			return null;
		}
		List<EntidadThin> proveedores = new ArrayList<>();
		for (EntidadRelacionBase relacionCS : relacionesCS) {
			proveedores.add(findById(relacionCS.getEntidad().getId()));
		}
		return proveedores;
	}

	@Override
	public List<NodoPorEntidad> findProveedoresApiPr() {
		// Keeps the first configuration per entity id, in source order, thanks to LinkedHashMap.
		// For example, records for entities 5, 7, 5 yield the first 5 and then 7. Records without
		// an entity id are dropped.
		List<? extends NodoPorEntidad> nxeConEV = getNodoPorEntidadManager().findConEntidadValidadora();
		if (CollectionUtils.isEmpty(nxeConEV)) return Collections.emptyList();

		//Eliminar proveedores duplicados.
		Map<Long, NodoPorEntidad> nxePorEntidad = new LinkedHashMap<>();
		for (NodoPorEntidad nxe : nxeConEV) {
			Long idEntidad = nxe.getIdEntidad();
			if (idEntidad != null) {
				nxePorEntidad.putIfAbsent(idEntidad, nxe);//Se queda el primero, los repetidos se descartan.
			}
		}

		List<NodoPorEntidad> resultado = new ArrayList<>();
		for (NodoPorEntidad nxe : nxePorEntidad.values()) {
			EntidadThin proveedor = findById(nxe.getIdEntidad());
			// Keeps only entities of supplier type whose validating entity has an API-PR relation.
			// The loaded supplier is written back onto the configuration object that is returned.
			if (proveedor != null && proveedor.isTipoEntidadProveedor()) {
				EntidadThin nodoApiPr = getNodoApiPrParaEnteValidador(nxe.getEntidadValidadora());
				if (nodoApiPr != null) {
					nxe.setEntidad(proveedor);
					resultado.add(nxe);
				}
			}
		}

		return resultado;
	}


	@Override
	public Entidad getApiPrEntity(Entidad proveedor) {
		if (proveedor == null) return null;
		// Prefers the convenio's validating entity when it has an API-PR relation, returning that
		// entity itself. Otherwise it returns the supplier's own API-PR related entity, which may
		// be null.
		NodoPorEntidad nxev = convenioManager.getNodoPorEntidadValidadora(proveedor);
		if (nxev != null && nxev.getEntidad() != null && getNodoApiPrParaEnteValidador(nxev.getEntidad()) != null) {
			return nxev.getEntidad();
		}
		return getNodoApiPrParaEnteValidador(proveedor);
	}

	@Override
	public NodoPorEntidad getServicioApiPrAProveedor(Entidad proveedor) {
		Entidad entity = getApiPrEntity(proveedor);
		if (entity == null) return null;

		getNodoPorEntidadManager().fillNodoPorEntidad(entity);
		return entity.getNodoPorEntidad();
	}

	/**
	 * Devuelve la entidad que representa un nodo a partir de una entidad proveedor.
	 * Si no encuentra ningún nodo devuelve la misma entidad.
	 */
	private Entidad getNodoProveedor(Entidad proveedor) {
		if (proveedor == null || proveedor.getId() == null || !proveedor.isTipoEntidadProveedor()) return proveedor;

		// Searches from the related side: the supplier is the related entity, and the owning
		// entity of the first match is reloaded as a Nodo.
		List<EntidadRelacionBase> relacionesNodoProv = getNodoManager()
				.findEntidadRelacionesEntidadRelacion(proveedor, 42L);
		if (CollectionUtils.isEmpty(relacionesNodoProv)) return proveedor;

		Long nodoId = relacionesNodoProv.get(0).getEntidad().getId();
		Nodo nodo = getNodoManager().findById(nodoId);
		return nodo;
	}

	@Override
	public NodoPorEntidad getServicioGeneracionPedidosAProveedor(EntidadThin proveedor) {
		if (proveedor == null) return null;

		// Fallback order: (1) the Generación de Pedidos validator's configuration, marked
		// ENTE_VALIDADOR; (2) a node configured for the supplier, marked API_REST_CONCENTRADOR;
		// (3) the convenio's validating configuration, classified by getNodoPorEntidadApiPr. The
		// result is null only when all three find nothing.
		return Optional.ofNullable(getNodoPorEVGeneracionPedidos(proveedor))
			.map(this::setServicioEnteValidador)
			.orElseGet(() -> getNodoProveedorConfigurado(proveedor)
					.map(this::setServicioApiRestConcentrador)
					.orElseGet(() -> obtenerNodoPorEntidadApiPr(proveedor).orElse(null)));
	}

	@Override
	public NodoPorEntidad getServicioConsultaStockAProveedor(EntidadThin proveedor) {
		// Same fallbacks as order generation. Here the stock validator's configuration is first
		// classified as API-PR local or validating entity, and this method does not guard against
		// a null proveedor.
		return Optional.ofNullable(getNodoPorEVConsultaDeStock(proveedor))
			.map(nxeGP -> Optional.ofNullable(getNodoPorEntidadApiPr(nxeGP))
					.orElseGet(() -> setServicioEnteValidador(nxeGP)))
			.orElseGet(() -> getNodoProveedorConfigurado(proveedor)
					.orElseGet(() -> obtenerNodoPorEntidadApiPr(proveedor).orElse(null)));
	}

	private Optional<NodoPorEntidad> obtenerNodoPorEntidadApiPr(EntidadThin proveedor) {
		return Optional.ofNullable(convenioManager.getNodoPorEntidadValidadora(proveedor))
			.map(this::getNodoPorEntidadApiPr);
	}

	private Optional<NodoPorEntidad> getNodoProveedorConfigurado(EntidadThin proveedor) {
		// Entities that are not of node type give an empty Optional, and so does a node with no
		// configuration (configurarNodoPorEntidad returns null). Either way the caller moves on to
		// its next fallback.
		return Optional.ofNullable(genericEntidadManager.getAppropriateNodoByEntidadRelacionWithProveedor(proveedor))
			.filter(Entidad::isTipoEntidadNodo)
			.map(this::configurarNodoPorEntidad);
	}

	/**
	 * The codigo is set to the session node's client id as text. It is left untouched when that
	 * node has no client. Null when the node has no entry here, so the next fallback is tried.
	 */
	private NodoPorEntidad configurarNodoPorEntidad(Entidad nodoEntidadRelacion) {
		nodoPorEntidadManager.fillNodoPorEntidad(nodoEntidadRelacion);
		NodoPorEntidad nxe = nodoEntidadRelacion.getNodoPorEntidad();
		if (nxe == null) return null;
		nxe.setServicio(NodoPorEntidad.Servicio.API_REST_CONCENTRADOR);

		Entidad nodoSesion = getNodoManager().getNodoSesion();
		Entidad nodoCliente = genericEntidadManager.getAppropriateClienteByEntidadRelacionWithNodo(nodoSesion);
		if (nodoCliente != null) {
			nxe.setCodigo(nodoCliente.getId().toString());
		}
		return nxe;
	}

	private NodoPorEntidad getNodoPorEntidadApiPr(NodoPorEntidad nxeProv) {

		// Mutates and returns the same object in both branches, so the result is never null. If
		// the entity has an API-PR relation, the entity's creator configuration codigo is copied
		// into observacion and the service becomes API_PR_LOCAL. Otherwise the service becomes
		// ENTE_VALIDADOR.
		return Optional.ofNullable(nxeProv.getEntidad())
				.map(this::getNodoApiPrParaEnteValidador)
				.map(nodoApiPr -> {
					// Filling must come first so that getNodoPorEntidadDelCreador has data to
					// return.
					nodoPorEntidadManager.fillNodoPorEntidad(nxeProv.getEntidad());
					NodoPorEntidad configNodoCreadorEV = nxeProv.getEntidad().getNodoPorEntidadDelCreador();

					nxeProv.setObservacion(configNodoCreadorEV.getCodigo());
					nxeProv.setServicio(NodoPorEntidad.Servicio.API_PR_LOCAL);
					return nxeProv;
				}).orElseGet(() -> {
					nxeProv.setServicio(NodoPorEntidad.Servicio.ENTE_VALIDADOR);
					return nxeProv;
				});
	}

	/**
	 * Used as a method reference in the Optional chains; it changes the passed instance in place
	 * and returns it.
	 */
	private NodoPorEntidad setServicioEnteValidador(NodoPorEntidad nxe) {
		nxe.setServicio(NodoPorEntidad.Servicio.ENTE_VALIDADOR);
		return nxe;
	}

	/**
	 * Like setServicioEnteValidador, but stamps the concentrator service used for nodes configured
	 * for a supplier.
	 */
	private NodoPorEntidad setServicioApiRestConcentrador(NodoPorEntidad nxe) {
		nxe.setServicio(NodoPorEntidad.Servicio.API_REST_CONCENTRADOR);
		return nxe;
	}

}
