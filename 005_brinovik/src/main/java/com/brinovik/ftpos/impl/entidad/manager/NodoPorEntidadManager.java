package com.brinovik.ftpos.impl.entidad.manager;

import com.brinovik.ftpos.domain.dao.entidad.IGenericNodoPorEntidadDAO;
import com.brinovik.ftpos.gestion.entidad.obraSocial.modelo.Mandataria;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.NullFilter;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.NodoPorMandataria;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.NodoPorObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.NodoPorPlanOS;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Resolves which NodoPorEntidad of an entity applies to a nodo, keeping four caches per searched
 * nodo whose entries expire after 10 hours.
 */
public class NodoPorEntidadManager extends SimpleManager<NodoPorEntidad> implements INodoPorEntidadManager {

	@Autowired
	private INodoManager nodoManager;

	/**
	 * Best NodoPorEntidad per entity id, one cache per searched nodo; caches are created on first
	 * use and never removed from the map.
	 */
	private final Map<Nodo, ExpirableCache<Long, NodoPorEntidad>> mapCaches = new HashMap<>(1);

	/**
	 * First NodoPorEntidad with a non-blank codigo rapido per entity id, one cache per searched
	 * nodo.
	 */
	private final Map<Nodo, ExpirableCache<Long, NodoPorEntidad>> mapCachesCR = new HashMap<>(1);

	/**
	 * Query results keyed by the sorted, dash-joined entity ids, one cache per searched nodo.
	 */
	private final Map<Nodo, ExpirableCache<String, List<? extends NodoPorEntidad>>> mapCachesByEntityIds = new HashMap<>(1);

	/**
	 * NodoPorEntidad belonging to the entity's creation nodo per entity id, one cache per searched
	 * nodo.
	 */
	private final Map<Nodo, ExpirableCache<Long, NodoPorEntidad>> mapCachesCreador = new HashMap<>(1);

	public NodoPorEntidadManager() {
		super(NodoPorEntidad.class);
	}

	@Override
	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	/**
	 * The configured DAO must implement IGenericNodoPorEntidadDAO, otherwise this cast throws
	 * ClassCastException.
	 */
	private IGenericNodoPorEntidadDAO getGenericDao() {
		return (IGenericNodoPorEntidadDAO) getDao();
	}

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public NodoPorEntidad findByNode(Collection<? extends NodoPorEntidad> nodosPorEntidad, Nodo nodo) {
		return getFiltroPorNodoManager().getElementoMasCercanoPorNodo(nodosPorEntidad, nodo);
	}

	/**
	 * Obtiene la cache de NodoPorEntidad correspondiente al nodo.
	 * 
	 * @param nodo
	 * @return
	 */
	private synchronized ExpirableCache<Long, NodoPorEntidad> getCache(Nodo nodo) {
		ExpirableCache<Long, NodoPorEntidad> expirableCache = mapCaches.get(nodo);
		// A missing cache is created with a lifetime of 1000 * 60 * 60 * 10 = 36,000,000 ms, that
		// is 10 hours; the product fits in an int.
		if (expirableCache == null) {
			// 10 horas
			expirableCache = new ExpirableCache<>((1000 * 60 * 60 * 10));
			mapCaches.put(nodo, expirableCache);
		}
		return expirableCache;
	}

	private synchronized ExpirableCache<Long, NodoPorEntidad> getCacheCreador(Nodo nodo) {
		ExpirableCache<Long, NodoPorEntidad> expirableCache = mapCachesCreador.get(nodo);
		if (expirableCache == null) {
			// 10 horas
			expirableCache = new ExpirableCache<>((1000 * 60 * 60 * 10));
			mapCachesCreador.put(nodo, expirableCache);
		}
		return expirableCache;
	}

	private synchronized ExpirableCache<Long, NodoPorEntidad> getCacheCodigoRapido(Nodo nodo) {
		ExpirableCache<Long, NodoPorEntidad> expirableCache = mapCachesCR.get(nodo);
		if (expirableCache == null) {
			// 10 horas
			expirableCache = new ExpirableCache<>((1000 * 60 * 60 * 10));
			mapCachesCR.put(nodo, expirableCache);
		}
		return expirableCache;
	}

	private synchronized ExpirableCache<String, List<? extends NodoPorEntidad>> getCacheNxEList(Nodo nodo) {
		ExpirableCache<String, List<? extends NodoPorEntidad>> expirableCache = mapCachesByEntityIds.get(nodo);
		if (expirableCache == null) {
			// 10 horas
			expirableCache = new ExpirableCache<>((1000 * 60 * 60 * 10));
			mapCachesByEntityIds.put(nodo, expirableCache);
		}
		return expirableCache;
	}

	@Override
	public void fillNodoPorEntidad(Entidad entidad) {
		// Single-entity variant that resolves against the session nodo.
		fillNodoPorEntidad(Arrays.asList(entidad), getNodoManager().getNodoSesion());
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public void fillNodoPorEntidad(Collection<? extends Entidad> entidades, Nodo nodo) {
		// Si no hay nada que llenar
		if (entidades == null || entidades.isEmpty()) {
			// A null or empty collection leaves everything untouched and runs no query.
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("fillNodoPorEntidad(").append(entidades).append(",").append(nodo).append(")").toString());
		}
		// El cache se hace a nivel del nodo buscado
		ExpirableCache<Long, NodoPorEntidad> cache = getCache(nodo);
		// El cache se hace a nivel del nodo buscado
		ExpirableCache<Long, NodoPorEntidad> cacheCR = getCacheCodigoRapido(nodo);
		// El cache se hace a nivel del nodo buscado
		ExpirableCache<Long, NodoPorEntidad> cacheCreador = getCacheCreador(nodo);
		// Ids de las entidades a buscar
		Set<Long> idsEntidad = new HashSet<>();
		// Clases de NodoPorEntidad a buscar
		Set<Class<? extends NodoPorEntidad>> clasesNxE = new HashSet<>();
		// Recorremos los entidad
		for (Entidad e : entidades) {
			// Si la entidad es nula
			if (e == null) {
				// Seguimos con el otro
				continue;
			}
			// Inicializamos variable que indica si hay que buscar el dato
			boolean addToFindLists = false;
			// Nodo Entidad
			if (e.getNodoPorEntidad() == null) {
				// Buscamos en la cache
				NodoPorEntidad nodoPorEntidad = cache.get(e.getId());
				// Si se pudo obtener desde la cache
				if (nodoPorEntidad != null) {
					// Seteamos
					e.setNodoPorEntidad(nodoPorEntidad);
				} else {
					// Hay que realizar la busqueda
					addToFindLists = true;
				}
			}
			// Nodo Entidad Codigo rapido
			if (e.getNodoPorEntidadCodigoRapido() == null) {
				// Buscamos en la cache
				NodoPorEntidad nodoPorEntidadCR = cacheCR.get(e.getId());
				// Si se pudo obtener desde la cache
				if (nodoPorEntidadCR != null) {
					// Seteamos
					e.setNodoPorEntidadCodigoRapido(nodoPorEntidadCR);
				} else {
					// Hay que realizar la busqueda
					addToFindLists = true;
				}
			}
			// Nodo Entidad del Creador
			if (e.getNodoPorEntidadDelCreador() == null) {
				// Buscamos en la cache
				NodoPorEntidad nodoPorEntidadCreador = cacheCreador.get(e.getId());
				// Si se pudo obtener desde la cache
				if (nodoPorEntidadCreador != null) {
					// Seteamos
					e.setNodoPorEntidadDelCreador(nodoPorEntidadCreador);
				} else {
					// Hay que realizar la busqueda
					addToFindLists = true;
				}
			}
			// Si la lista de NodoPorEntidad no esta inicializada o es vacia
			if (e.getNodosPorEntidad() == null || !getDao().isInitialized(e.getNodosPorEntidad()) || e.getNodosPorEntidad().isEmpty()) {
				// Hay que realizar la busqueda
				addToFindLists = true;
			}
			// Si es necesario agregar a la lista los ids
			if (addToFindLists) {
				// Agregamos los ids
				idsEntidad.add(e.getId());
				// Obtenemos la clase del NodoPorEntidad
				Class<? extends NodoPorEntidad> clazz = getClassNodoPorEntidad(e);
				// Agregamos la clase a buscar
				clasesNxE.add(clazz);
			}
		}
		// Si no hay nada que buscar
		if (idsEntidad.isEmpty()) {
			// Every entity was resolved from its own fields or from the caches, so no query is
			// needed.
			return;
		}
		// Obtenemos la clase a buscar (si hay un solo tipo de NxE a buscar, es
		// la
		// clase).... (Podrian ser de distintos tipos, por ej: mandatarios y
		// agentes)
		Class<? extends NodoPorEntidad> clazz = (clasesNxE.size() == 1) ? clasesNxE.iterator().next() : NodoPorEntidad.class;
		// Obtenemos los resultados
		List<? extends NodoPorEntidad> nodosPorEntidad = findByConditions(clazz, idsEntidad, nodo, new String[] { "idEntidad", "nodo.codigoJerarquico" },
				new boolean[] { true, false });
		// Lista que contendra ids sin datos
		List<Long> idsLog = new ArrayList<>();
		// Recorremos lo solicitado
		for (Long idEntidad : idsEntidad) {
			// Inicialmente no encontrado
			boolean encontro = false;
			// Recorremos los resultados
			for (NodoPorEntidad nxe : nodosPorEntidad) {
				// Tenemos que sacarlas de la session, si no, se recargan mediante el dao
				evict(nxe);
				// Si coinciden
				if (nxe.getIdEntidad().equals(idEntidad)) {
					// Indicamos que lo encontre
					encontro = true;
					// Salimos
					break;
				}
			}
			// Si no se encontro
			if (!encontro) {
				// Si no esta en el log
				if (!idsLog.contains(idEntidad)) {
					// Agregamos al log
					idsLog.add(idEntidad);
				}
			}
		}
		// Si hay datos inconsistentes
		if (!idsLog.isEmpty()) {
			// Loggeamos
			logger.warn(new StringBuilder("Inconsistencia de datos: No se encontraron registros en NodoPorEntidad. Ids entidad: ").append(idsLog.toString())
					.toString());
		}
		// Map que contendra agrupados los resultados
		Map<Long, List<NodoPorEntidad>> ide2nxe = new HashMap<>();
		// Recorremos los resultados
		for (NodoPorEntidad nxe : nodosPorEntidad) {
			// Obtenemos la lista de NodoPorEntidad de la entidad
			List<NodoPorEntidad> list = ide2nxe.computeIfAbsent(nxe.getIdEntidad(), v -> new ArrayList<>());
			// Agregamos el NodoPorEntidad a la lista
			list.add(nxe);
		}
		// Recorremos los entidades
		for (Entidad e : entidades) {
			// Si la entidad es nula
			if (e == null) {
				// Null entries were skipped when collecting ids and are skipped here too.
				continue;
			}
			// Obtenemos la lista de NodoPorEntidad
			List<NodoPorEntidad> listNxE = ide2nxe.get(e.getId());
			// Si no hay NodoPorEntidad
			if (listNxE == null) {
				// Ids with no rows were already reported in the inconsistency warning; their
				// fields stay unset and nothing goes into the per-entity caches.
				continue;
			}
			// Si la lista no esta seteada o no esta inicializada o este seteada
			// y vacia cuando no deberia estar vacia
			if (e.getNodosPorEntidad() == null || !getDao().isInitialized(e.getNodosPorEntidad())
					|| (e.getNodosPorEntidad().isEmpty() && !listNxE.isEmpty())) {
				// Seteamos los datos
				e.setNodosPorEntidad(new LinkedHashSet<>(listNxE));
			}
			// Si no hay NodoPorEntidad o la lista de NodoPorEntidad no esta
			// inicializada
			if (e.getNodoPorEntidad() == null || e.getNodosPorEntidad() == null || !getDao().isInitialized(e.getNodosPorEntidad())) {
				// Obtenemos el NodoPorEntidad mas apto para el nodo
				NodoPorEntidad nodoPorEntidad = findByNode(listNxE, nodo);
				// Inicializamos la entidad
				nodoPorEntidad.setEntidad(e);
				// Seteamos el mejor NodoPorEntidad
				e.setNodoPorEntidad(nodoPorEntidad);
				// Guardamos en el cache para que no se vuelva a buscar
				cache.put(e.getId(), nodoPorEntidad);
			}
			// Si no hay NodoPorEntidadCodigoRapido
			if (e.getNodoPorEntidadCodigoRapido() == null) {
				// Recorremos la lista de orden ascendente
				for (NodoPorEntidad nxe : listNxE) {
					// Si no tiene codigo rapido
					if (!StringUtils.isNotBlank(nxe.getCodigoRapido())) {
						// Seguimos con el otro
						continue;
					}
					// Inicializamos la entidad
					nxe.setEntidad(e);
					// Seteamos el primero que tiene codigo rapido
					e.setNodoPorEntidadCodigoRapido(nxe);
					// Guardamos en el cache para que no se vuelva a buscar
					cacheCR.put(e.getId(), nxe);
					// Indicamos que ya tenemos el primero
					break;
				}
			}
			// Si no hay NodoPorEntidadCreador
			if (e.getNodoPorEntidadDelCreador() == null) {
				// Recorremos la lista de orden ascendente
				for (NodoPorEntidad nxe : listNxE) {
					// Si no es del nodo del Creador
					if (!nxe.getNodo().getId().equals(e.getNodoCreacion().getId())) {
						// Seguimos con el otro
						continue;
					}
					// Inicializamos la entidad
					nxe.setEntidad(e);
					// Seteamos el primero que es del nodo del Creador
					e.setNodoPorEntidadDelCreador(nxe);
					// Guardamos en el cache para que no se vuelva a buscar
					cacheCreador.put(e.getId(), nxe);
					// Indicamos que ya tenemos el primero
					break;
				}
			}
		}
	}

	/**
	 * Lookup order is the value already on the entity, then the cache of nodo, then a query; the
	 * query loads rows for the session nodo and narrows them to nodo.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public NodoPorEntidad findByNode(Entidad entidad, Nodo nodo) {
		if (entidad == null) {
			return null;
		}
		if (entidad.getNodoPorEntidad() != null) {
			return entidad.getNodoPorEntidad();
		}
		ExpirableCache<Long, NodoPorEntidad> cache = getCache(nodo);
		NodoPorEntidad nodoPorEntidad = cache.get(entidad.getId());
		if (nodoPorEntidad != null) {
			entidad.setNodoPorEntidad(nodoPorEntidad);
			return entidad.getNodoPorEntidad();
		}
		// Obtenemos todos los NxOS
		Collection<? extends NodoPorEntidad> list = findAllNodoPorEntidadByEntidad(entidad, nodoManager.getNodoSesion());
		// Filtramos por el nodo
		nodoPorEntidad = findByNode(list, nodo);
		// The result is stored under the cache of nodo even though the rows were loaded for the
		// session nodo.
		cache.put(entidad.getId(), nodoPorEntidad);
		entidad.setNodoPorEntidad(nodoPorEntidad);
		return nodoPorEntidad;
	}

	/**
	 * Returns null for a null entity; rows are loaded for the session nodo and then filtered by
	 * nodo, without caching the filtered result.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public Collection<? extends NodoPorEntidad> findAllByNode(Entidad entidad, Nodo nodo) {
		if (entidad == null) {
			return null;
		}
		// Obtenemos todos los NxOS
		Collection<? extends NodoPorEntidad> list = findAllNodoPorEntidadByEntidad(entidad, nodoManager.getNodoSesion());
		// Filtramos por el nodo
		list = getFiltroPorNodoManager().filtrarPorNodo(list, nodo);
		return list;
	}

	/**
	 * entidad must not be null, since its id is read; rows come ordered by idEntidad ascending and
	 * nodo.codigoJerarquico descending, possibly from the list cache.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public Collection<? extends NodoPorEntidad> findAllNodoPorEntidadByEntidad(Entidad entidad, Nodo nodo) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("findAllNodoPorEntidadByEntidad(").append(entidad).append(",").append(nodo).append(")").toString());
		}
		// Obtenemos la clase del NxE
		Class<? extends NodoPorEntidad> clazz = getClassNodoPorEntidad(entidad);
		// Buscamos los registros
		List<? extends NodoPorEntidad> list = findByConditions(clazz, new HashSet<>(Arrays.asList(entidad.getId())), nodo,
				new String[] { "idEntidad", "nodo.codigoJerarquico" }, new boolean[] { true, false });
		return list;
	}

	/**
	 * Obtiene la clase del NodoPorEntidad correspondiente al Entidad.
	 * 
	 * @param entidad
	 * @return
	 */
	private Class<? extends NodoPorEntidad> getClassNodoPorEntidad(Entidad entidad) {
		// El default es NodoPorEntidad
		Class<? extends NodoPorEntidad> clazz = NodoPorEntidad.class;
		// Si es una ObraSocial
		if (entidad instanceof ObraSocial) {
			// The checks run in this order, so an entity matching several types gets the first
			// matching class.
			clazz = NodoPorObraSocial.class;

			// Si es un PlanObraSocial
		} else if (entidad instanceof PlanObraSocial) {
			clazz = NodoPorPlanOS.class;

			// Si es una Mandataria
		} else if ((Object) entidad instanceof Mandataria) {
			// The cast to Object lets this check compile whatever the static relation between
			// Entidad and Mandataria is.
			clazz = NodoPorMandataria.class;

		} else if (entidad instanceof Proveedor) {
			clazz = NodoPorProveedor.class;
		}
		// Any other entity type is queried with the base NodoPorEntidad class.
		return clazz;
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public void fillMarcaHabilitado(Entidad entidad, Nodo nodo) {
		// Reads entidad.getNodosPorEntidad() as it stands; the set is not loaded here, so
		// fillNodoPorEntidad must have run first for it to be present.
		entidad.setHabilitado(getFiltroPorNodoManager().isHabilitado(entidad.getNodosPorEntidad(), nodo));
	}

	/**
	 * Rows with a non-null entidadValidadora for the session nodo and its parents; this query does
	 * not use the caches.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public List<? extends NodoPorEntidad> findConEntidadValidadora() {
		// Obtenemos el nodo de la sesion
		Nodo nodoSesion = nodoManager.getNodoSesion();
		// Filtros
		Map<String, Object> map = new HashMap<>();
		// Conditions del Nodo a Buscar
		map.put("nodo", nodoManager.getParentNodes(nodoSesion));
		// Filtros
		map.put("entidadValidadora", new NullFilter(false));
		// Obtenemos los resultsdos
		List<? extends NodoPorEntidad> result = getGenericDao().findByConditions(NodoPorEntidad.class, map,
				new String[] { "idEntidad", "nodo.codigoJerarquico" }, new boolean[] { true, false });
		// Recorremos las entidades
		for (NodoPorEntidad nxe : result) {
			// Detached so later access does not reload them through the session.
			evict(nxe);
		}
		return result;
	}

	/**
	 * Obtiene los NodoPorEntidad de las entidades indicadas para los nodos
	 * padres del nodo, usando una cache por nodo.
	 * 
	 * @param claseEntidad
	 * @param entityIds
	 * @param nodo
	 * @param orderFields
	 * @param ascendingOrders
	 * @return
	 */
	private List<? extends NodoPorEntidad> findByConditions(Class<? extends NodoPorEntidad> claseEntidad, Set<Long> entityIds, Nodo nodo, String[] orderFields,
			boolean[] ascendingOrders) {
		// Obtenemos la cache para el nodo
		ExpirableCache<String, List<? extends NodoPorEntidad>> cache = getCacheNxEList(nodo);
		// Obtenemos la key
		String entityIdsKey = generateEntityIdsKey(entityIds);
		// Buscamos en la cache
		List<? extends NodoPorEntidad> nodoPorEntidadList = cache.get(entityIdsKey);
		// Si existe en la cache
		if (nodoPorEntidadList != null) {
			// Retornamos los datos
			return nodoPorEntidadList;
		}
		// Filtros
		Map<String, Object> map = new HashMap<>();
		// Condicion de ids de entidad
		map.put("idEntidad", entityIds);
		// Conditions del Nodo a Buscar
		map.put("nodo", nodoManager.getParentNodes(nodo));
		// Obtenemos los resultsdos
		nodoPorEntidadList = getGenericDao().findByConditions(claseEntidad, map, new String[] { "idEntidad", "nodo.codigoJerarquico" },
				new boolean[] { true, false });
		// Recorremos las entidades
		for (NodoPorEntidad nxe : nodoPorEntidadList) {
			// Tenemos que sacarlas de la sesion para que no las vuelva a buscar
			evict(nxe);
		}
		// Guardamos en la cache
		cache.put(entityIdsKey, nodoPorEntidadList);
		// The key holds only the ids, so a cache hit returns the list stored by the first query
		// for that id set in this nodo, whatever class is requested now; cached lists and their
		// elements are the same objects handed to every caller, and fillNodoPorEntidad sets
		// entidad on those elements.
		return nodoPorEntidadList;
	}

	/**
	 * Sorting makes the key independent of set iteration order; for example, ids {12, 3, 7} give
	 * "3-7-12".
	 */
	private String generateEntityIdsKey(Set<Long> entityIds) {
		// Convertir el Set a lista
		List<Long> sortedEntityIds = new ArrayList<>(entityIds);
		// Ordenar la lista
		Collections.sort(sortedEntityIds);
		// Convertir cada ID a string
		List<String> sortedEntityIdsAsString = sortedEntityIds.stream().map(id -> id.toString()).collect(Collectors.toList());
		// Unir los IDs con un guion
		return sortedEntityIdsAsString.stream().collect(Collectors.joining("-", "", ""));
	}

}
