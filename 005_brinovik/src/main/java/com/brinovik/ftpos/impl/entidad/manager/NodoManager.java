package com.brinovik.ftpos.impl.entidad.manager;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.domain.dao.nodo.INodoDAO;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.imagen.manager.INodoPorImagenManager;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoEntidadComercial;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @see EntidadManager
 * @see INodoManager
 *
 * Nodo Manager
 */
public class NodoManager extends EntidadManager<Nodo, EntidadRelacionBase> implements INodoManager {

	@Autowired
	private IEntidadManager<NodoEntidadComercial, EntidadRelacion> nodoEntidadComercialManager;

	/**
	 * Caches
	 */
	private final ExpirableCache<Long, List<Nodo>> cacheParentNodes = new ExpirableCache<>(36000000L); // 10 h
	private final ExpirableCache<Long, List<Nodo>> cacheChildrenNodes = new ExpirableCache<>(36000000L); // 10 h

	private static final String DEFAULT_FILTER_TEXT = "%";

	@Autowired
	private INodoPorImagenManager nodoPorImagenManager;
	@Autowired
	private ILocalSession localSession;

	public INodoPorImagenManager getNodoPorImagenManager() {
		return nodoPorImagenManager;
	}

	public void setNodoPorImagenManager(final INodoPorImagenManager nodoPorImagenManager) {
		this.nodoPorImagenManager = nodoPorImagenManager;
	}

	public NodoManager() {
		super(Nodo.class);
	}

	public INodoDAO getNodoDao() {
		return (INodoDAO) super.getDao();
	}

	@Override
	public Nodo getNodoSesion() {
		return localSession.getNodoSesion();
	}

	@Override
	public Vector<String> getVectorNodosPadres(final String codigoJerarquico) {
		// Builds every ancestor prefix of the hierarchical code. For example, "1.2.3" gives ["1",
		// "1.2", "1.2.3"]. StringTokenizer skips empty tokens, so "1..2" gives ["1", "1.2"], and
		// an empty code gives an empty vector.
		final StringTokenizer sCodigos = new StringTokenizer(codigoJerarquico, ".");
		final Vector<String> v = new Vector<>();
		String aux = "";
		while (sCodigos.hasMoreElements()) {
			final String sIn = sCodigos.nextToken();
			aux += sIn;
			v.add(aux);
			aux += ".";
		}
		return v;
	}

	/**
	 * Completa la información de entidad comercial del nodo avisado;
	 * efectivamente, los nodos solo contienen una foto de parte de los
	 * datos de las entidades comerciales (la versión full se encuentra
	 * como una entidad comercial separada, pues los nodos y las entidades
	 * comerciales están en una relación 1 a 1
	 *
	 * @param nodo a completar inplace
	 * @param direcciones Indica si será poblada con las direcciones del nodo
	 * @param telefonos Indica si será poblada con los teléfonos del nodo
	 * @param situacionIVA Indica si será poblada con la situación IVA del nodo
	 * @see NodoEntidadComercial
	 */
	@Override
	public void fillNodoEntidadComercial(final Nodo nodo, final boolean direcciones, final boolean telefonos, final boolean situacionIVA) {
		// The single node goes through the collection version, so both follow the same rules.
		fillNodoEntidadComercial(Arrays.asList(nodo), direcciones, telefonos, situacionIVA);
	}

	/**
	 * Completa la información de entidad comercial de una colección de nodos;
	 * efectivamente, los nodos solo contienen una foto de parte de los
	 * datos de las entidades comerciales (la versión full se encuentra
	 * como una entidad comercial separada, pues los nodos y las entidades
	 * comerciales están en una relación 1 a 1
	 *
	 * @param nodos a completar inplace
	 * @param direcciones Indica si será poblada con las direcciones del nodo
	 * @param telefonos Indica si será poblada con los teléfonos del nodo
	 * @param situacionIVA Indica si será poblada con la situación IVA del nodo
	 * @see NodoEntidadComercial
	 */
	public void fillNodoEntidadComercial(final Collection<Nodo> nodos, final boolean direcciones, final boolean telefonos, final boolean situacionIVA) {
		final List<NodoEntidadComercial> nodosEC = nodoEntidadComercialManager.findByIds(getIds(nodos));
		// When nothing is found, every node is returned as it came in.
		if (nodosEC == null || nodosEC.isEmpty()) {
			return;
		}
		// Collectors.toMap throws IllegalStateException if two entities share an id. Nodes with no
		// matching entry are left untouched by the loop below.
		final Map<Long, NodoEntidadComercial> mapNodosEC = nodosEC.stream().collect(Collectors.toMap(BasicId::getId, nodo -> nodo));
		for (final Nodo nodo : nodos) {
			final NodoEntidadComercial nodoEC = mapNodosEC.get(nodo.getId());
			if (nodoEC == null) {
				continue;
			}
			if (direcciones) {
				initialize(nodoEC, nodoEC.getDirecciones());
			}
			if (telefonos) {
				initialize(nodoEC, nodoEC.getTelefonos());
			}
			if (situacionIVA) {
				initialize(nodoEC, nodoEC.getObjSituacionIVA());
			}
			// Copies the commercial-entity data onto the node in place, after the requested
			// associations have been initialized.
			nodoEC.copyTo(nodo);
		}
	}

	/**
	 * Setea el NodoEntidadComercialManager
	 *
	 * @param nodoEntidadComercialManager Manager de NodoEntidadComercial
	 */
	public void setNodoEntidadComercialManager(final IEntidadManager<NodoEntidadComercial, EntidadRelacion> nodoEntidadComercialManager) {
		this.nodoEntidadComercialManager = nodoEntidadComercialManager;
	}

	/**
	 * Obtiene el NodoEntidadComercialManager
	 *
	 * @return el Manager NodoEntidadComercial
	 */
	public IEntidadManager<NodoEntidadComercial, EntidadRelacion> getNodoEntidadComercialManager() {
		return nodoEntidadComercialManager;
	}

	@Override
	public List<Nodo> getParentNodes(final Nodo nodo) {
		// Entries are keyed by node id alone and live 36,000,000 ms (10 h). Hierarchy changes made
		// in that time are not seen until the entry expires.
		List<Nodo> list = cacheParentNodes.get(nodo.getId());
		if (list == null) {
			list = getNodoDao().getParentNodes(nodo);
			// Only the IVA situation is loaded before caching, so cached lists carry it but not
			// addresses or phones.
			fillNodoEntidadComercial(list, false, false, true);
			cacheParentNodes.put(nodo.getId(), list);
		}

		return list;
	}

	@Override
	public List<Nodo> getParentNodes() {
		return getParentNodes(getNodoSesion());
	}

	@Override
	public List<Nodo> getParentAndChildrenNodes() {
		return getParentAndChildrenNodes(getNodoSesion());
	}

	@Override
	public List<Nodo> getChildrenNodes(final Nodo nodo) {
		List<Nodo> list = cacheChildrenNodes.get(nodo.getId());
		if (list == null) {
			list = getNodoDao().getChildrenNodes(nodo);
			fillNodoEntidadComercial(list, false, false, true);
			cacheChildrenNodes.put(nodo.getId(), list);
		}

		return list;
	}

	public List<Nodo> getChildrenNodes() {
		return getChildrenNodes(getNodoSesion());
	}

	@Override
	public List<Nodo> getParentAndChildrenNodes(final Nodo nodo) {
		// Duplicates are removed through Nodo equals/hashCode, so a node that is both a parent and
		// a child appears once. The set does not keep order, so the returned list has no defined
		// order.
		final Set<Nodo> setNodos = new HashSet<>();
		List<Nodo> list;
		list = getParentNodes(nodo);
		if (list != null) {
			setNodos.addAll(list);
		}
		list = getChildrenNodes(nodo);
		if (list != null) {
			setNodos.addAll(list);
		}
		list = new LinkedList<>(setNodos);
		return list;
	}

	public List<Nodo> getInvolvedNodes(final Nodo nodo, final boolean includeParents, final boolean includeChildren) {
		final Set<Nodo> involvedNodes = new HashSet<>();
		if (includeParents && includeChildren) {
			involvedNodes.addAll(getParentAndChildrenNodes(nodo));
		} else if (includeParents) {
			involvedNodes.addAll(getParentNodes(nodo));
		} else if (includeChildren) {
			involvedNodes.addAll(getChildrenNodes(nodo));
		} else {
			// With neither flag set, only the node itself is returned.
			involvedNodes.add(nodo);
		}
		return new LinkedList<>(involvedNodes);
	}

	public List<Nodo> getNodosPorNombreSucursal(final List<String> nodosStr, final List<Nodo> sucursales) {

		final List<Nodo> nodos = new ArrayList<>();
		final List<String> nodosAgregados = new ArrayList<>();
		if (nodosStr == null || nodosStr.isEmpty()) {
			return nodos;
		}

		//Recorro cada uno de los nombres de nodo recibidos
		for (final String nodo : nodosStr) {
			// Each name is matched at most once, without regard to case, against the first
			// sucursal with that name. Names with no match are skipped, and the result follows the
			// order of nodosStr.
			if (!nodosAgregados.contains(nodo)) {
				//Recorro todas las sucursales encontradas para buscar la coincidencia por nombre.
				for (final Nodo sucursal : sucursales) {
					if (nodo.equalsIgnoreCase(sucursal.getNombre())) {
						nodos.add(sucursal);
						nodosAgregados.add(nodo);
						break;
					}
				}
			}
		}
		return nodos;
	}

	/**
	 * Devuelve todos los nodos hoja de la rama del nodo especificado
	 *
	 * @param nodo Nodo a partir del cual se buscarán los nodos hoja
	 */
	public List<Nodo> getNodosHojaDeLaRama(final Nodo nodo) {

		List<Nodo> nodosHoja;
		// Obtengo toda la rama asociada al nodo
		final List<Nodo> listaRamaCompleta = getParentAndChildrenNodes(nodo);
		//Obtengo los nodos del último nivel de la lista de sucursales
		if (listaRamaCompleta != null) {
			nodosHoja = getNodosUltimoNivel(listaRamaCompleta);
		} else {
			nodosHoja = new ArrayList<>();
		}
		return nodosHoja;
	}
	/**
	 * Recibe una lista de sucursales y devuelve los nodos del último nivel de jerarquía (son nodos hojas)
	 */
	public List<Nodo> getNodosUltimoNivel(final List<Nodo> sucursales) {
		final List<Nodo> nodos = new ArrayList<>();
		final List<Long> idsNodosProcesados = new ArrayList<>();

		//Recorro cada una de las sucursales para determinar cual es la hoja de cada rama
		for (final Nodo sucursal : sucursales) {
			// Only leaves are recorded, so this skip applies only when the same id appears again
			// after being taken as a leaf.
			if (idsNodosProcesados.contains(sucursal.getId())) {
				continue; //Si ya procesé este nodo lo salteo
			}
			//Determino si este nodo es nodo hoja o no (si en el vector de sucursales tengo a alguna suc
			//cuyo código jerárquico comience con el de la sucursal en la posición actual, significa que el actual no es un nodo hoja)
			boolean esHoja = true;
			// Compares every sucursal against every other one, so the cost is quadratic in the
			// list size.
			for (final Nodo sucAux : sucursales) {
				final String codJerarquicoSucAux = sucAux.getCodigoJerarquico();
				final String codJerarquicoSuc = sucursal.getCodigoJerarquico();
				//Uso startsWith pues solo me interesa que sea hijo del actual, tiene que haber por lo menos 1 nodo hijo.
				if (codJerarquicoSucAux.startsWith(codJerarquicoSuc + ".") && sucursal.getId() != sucAux.getId()) {
					esHoja = false;
					break;
				}
			}
			//Si no es nodo hoja, busco la siguiente sucursal.
			if (esHoja) {
				nodos.add(sucursal);
				idsNodosProcesados.add(sucursal.getId());
			}
		}
		return nodos;
	}

	/**
	 * Devuelve los nodos sucursal del nodo
	 *
	 * @param nodo Nodo del cual se buscarán las sucursales
	 */
	public List<Nodo> getNodosSucursal(final Nodo nodo) {
		return getNodoDao().getNodosSucursales(nodo);
	}

	/**
	 * Busca la lista de nodos con nombre igual al especificado
	 *
	 * @param nombre Nombre del nodo a buscar.
	 * @return Lista de resultados
	 */
	public List<Nodo> findByName(final String nombre) {
		// Limits the search to nodes created by the session node.
		final Nodo nodoFilter = new Nodo();
		nodoFilter.setNodoCreacion(getNodoSesion());
		nodoFilter.setNombre(nombre);
		return this.getNodoDao().findByCustomParams(nodoFilter, true);
	}

	public PaginatedResult<Nodo> findByExpressionPaginated(final PaginationConstraints paginationConstraints, final Map<String, Object> searchMap,
														   final String filterText, final List<Long> branchNodeIds) {
		// Unchecked casts: a value of another type under "codigoExterno" or "id" throws
		// ClassCastException.
		final String externalCode = (String) searchMap.get("codigoExterno");
		final List<Long> nodeIds = (List<Long>) searchMap.get("id");
		String currentFilterText = filterText;

		// A null filter text matches everything, and this also writes the node entity type into
		// the caller's searchMap.
		if (currentFilterText == null) {
			currentFilterText = DEFAULT_FILTER_TEXT;
			searchMap.put("tipoEntidad.id", TipoEntidad.ID_NODOS);
		}
		// Without an external code or ids, the search runs on name and short name within
		// branchNodeIds. Otherwise it always orders by "nombreCorto" and does not use
		// branchNodeIds or the order field from paginationConstraints.
		if (externalCode == null && nodeIds == null) {
			return findByOnlyFilterText(paginationConstraints, currentFilterText, branchNodeIds);
		}
		return findByNameExpressionPaginatedWithNombreCorto(currentFilterText, searchMap, "nombreCorto",
				paginationConstraints.getAscendingOrder(), paginationConstraints.getFirstResult(),
				paginationConstraints.getMaxResults());
	}

	private PaginatedResult<Nodo> findByOnlyFilterText(final PaginationConstraints paginationConstraints,
													   final String filterText, final List<Long> branchNodeIds) {
		// Probe node: the same text goes into both name and short name so either field can match.
		final Nodo node = new Nodo();
		node.setNombre(filterText);
		node.setNombreCorto(filterText);
		final List<Long> foundNodeIds = getNodoDao().findIdsByCustomizedParams(node, true, branchNodeIds);
		return getPage(foundNodeIds, paginationConstraints.getOrderField(), paginationConstraints.getAscendingOrder(),
				paginationConstraints.getFirstResult(), paginationConstraints.getMaxResults(), getNodoDao());
	}

	public void fillNodoImagen(final Nodo nodo) {
		// Solo se consulta la imagen si el nodo aún no la tiene cargada
		if (nodo.getNodoPorImagen() == null) {
			nodo.setNodoPorImagen(nodoPorImagenManager.findByNodo(nodo));
		}
	}

	/**
	 * Obtiene los hijos de un nodo en los grupos indicados
	 *
	 * @param codJerarquicoPadre código jerárquico donde se realizará la búsqueda
	 * @param grupos grupos donde se realizará la búsqueda
	 * @param nodo nodo al cual se obtendrá los hijos.
	 */
	public List<Nodo> getNodosHijosEnGrupos(final String codJerarquicoPadre,
											final Collection<GrupoDeEntidades> grupos,
											final Nodo nodo) {
		final List<Long> idNodosPadres = getIds(getParentNodes(nodo));
		final Map<TipoGrupoDeEntidades, Set<Long>> idGruposPorTipo = obtenerIdsGruposAgrupadosPorTipo(grupos);
		return getNodoDao().getNodosHijosEnGrupos(idNodosPadres, codJerarquicoPadre, idGruposPorTipo);
	}

	/**
	 * Obtiene los ids de cada grupo indicado agrupado por tipo de grupo
	 * @param grupos los grupos a agrupar
	 */
	private Map<TipoGrupoDeEntidades, Set<Long>> obtenerIdsGruposAgrupadosPorTipo(final Collection<GrupoDeEntidades> grupos) {
		final Map<TipoGrupoDeEntidades, Set<Long>> idsGruposPorTipo = new HashMap<>();
		for (final GrupoDeEntidades grupo : grupos) {
			final TipoGrupoDeEntidades tipoGrupo = grupo.getTipoGrupo();
			if (!idsGruposPorTipo.containsKey(tipoGrupo)) {
				idsGruposPorTipo.put(tipoGrupo, new HashSet<>());
			}
			// An empty collection gives an empty map. All groups of the same type share one id
			// set.
			idsGruposPorTipo.get(tipoGrupo).add(grupo.getId());
		}
		return idsGruposPorTipo;
	}

	@Override
	public void fillImagenLogo(final Nodo nodo) {
		/*
		 * Recorre la lista de nodos padre y asigna al nodo el objeto de tipo NodoPorImagen
		 * de cada uno, hasta encontrar aquel que sí tiene una imagen. Para esto se usa la
		 * cache de getParentNodes().
		 */
		final Iterator<Nodo> theFatherTheSonAndTheHolyGhostRider = getParentNodes(nodo).iterator();
		Nodo family;
		// The nodo must have at least one parent: next() runs before any hasNext() check, so an
		// empty parent list throws NoSuchElementException. The loop stops at the first parent
		// whose image is set, or at the last parent. Each visited parent's NodoPorImagen
		// overwrites the previous one, so nodo keeps the last one seen even when no parent has an
		// image.
		do {
			family = theFatherTheSonAndTheHolyGhostRider.next();
			fillNodoImagen(family);
			nodo.setNodoPorImagen(family.getNodoPorImagen());
		} while (theFatherTheSonAndTheHolyGhostRider.hasNext() && family.getImagen() == null);
	}

	public Entidad getEnteValidadorIRSA(final Nodo nodo) {
		final Nodo nodoSesion = getNodoSesion();
		final List<EntidadRelacionBase> entidadesRelacionadas = findEntidadRelacionesEntidad(nodo, 46L);
		if (entidadesRelacionadas == null || entidadesRelacionadas.isEmpty()) {
			logger.error("Entidad-Relación: No se definió un Ente Validador IRSA para el nodo " + nodoSesion.getNombre());
			return null;
		}
		// Only the first relation is used when several exist.
		final EntidadRelacionBase entidadRelacion = entidadesRelacionadas.iterator().next();
		// The related entity is mapped as an Entidad (EntidadRelacion.hbm.xml).
		return (Entidad) entidadRelacion.getEntidadRelacion();
	}


	public Entidad getEnteValidadorPorTipoRelacion(final Nodo nodo, final Long tipoRelacion) {
		final Nodo nodoSesion = getNodoSesion();
		final List<EntidadRelacionBase> entidadesRelacionadas = findEntidadRelacionesEntidad(nodo, tipoRelacion);
		if (entidadesRelacionadas == null || entidadesRelacionadas.isEmpty()) {
			// The message names the session node, not the nodo argument.
			logger.error("Entidad-Relación: No se definió un Ente Validador " + tipoRelacion.toString() + " para el nodo " + nodoSesion.getNombre());
			return null;
		}
		final EntidadRelacionBase entidadRelacion = entidadesRelacionadas.iterator().next();
		// the related entity is mapped as an Entidad (EntidadRelacion.hbm.xml)
		return (Entidad) entidadRelacion.getEntidadRelacion();
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public PaginatedResult<Nodo> findByNameExpressionPaginated(final String nombre, final Map<String, Object> map, final String orderField, final boolean ascendingOrder, final int firstResult, final int maxResults) {
		// Only ordering by "nombreCorto" goes through the NodoEntidadComercial search; any other
		// field uses the inherited search.
		if (orderField != null && orderField.equals("nombreCorto")) {
			return findByNameExpressionPaginatedWithNombreCorto(nombre, map, orderField, ascendingOrder, firstResult, maxResults);
		}
		return super.findByNameExpressionPaginated(nombre, map, orderField, ascendingOrder, firstResult, maxResults);
	}

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public PaginatedResult<Nodo> findByNameExpressionPaginatedWithNombreCorto(final String nombre, final Map<String, Object> map, final String orderField, final boolean ascendingOrder, final int firstResult, final int maxResults) {
		final List<Nodo> nodos = new ArrayList<>(0);
		final PaginatedResult<NodoEntidadComercial> elementosTipoNEC = nodoEntidadComercialManager.findByNameIlikePaginated(nombre, map, orderField, ascendingOrder, firstResult, maxResults);
		final Collection<NodoEntidadComercial> necs = elementosTipoNEC.getResults();
		if (necs != null && !necs.isEmpty()) {
			// The page keeps the order of the NodoEntidadComercial results. Entities with no
			// matching Nodo are dropped while the total count stays unchanged, so a page can hold
			// fewer items than the count suggests.
			final List<Nodo> elementosTipoNodo = findByIds(necs.stream().map(BasicId::getId).collect(Collectors.toList()));
			if (elementosTipoNodo != null && !elementosTipoNodo.isEmpty()) {
				final Map<Long, Nodo> idANodo = elementosTipoNodo.stream().collect(Collectors.toMap(Nodo::getId, Function.identity()));
				for (final NodoEntidadComercial nec : necs) {
					final Nodo nodo = idANodo.get(nec.getId());
					if (nodo != null) {
						nec.copyTo(nodo);
						nodos.add(nodo);
					}
				}
			}
		}
		return new PaginatedResult<>(elementosTipoNEC.getTotalCount(), nodos);
	}

	public List<Long> getInvalidNodeIds(final Nodo nodeRequest, final List<Long> idsNodos) {
		final List<Nodo> parentAndChildrenNodes = getParentAndChildrenNodes(nodeRequest);
		final List<Long> validNodeIds = parentAndChildrenNodes.stream().map(BasicId::getId).collect(Collectors.toList());
		// Keeps the order and duplicates of idsNodos. The contains() check on a list makes the
		// cost proportional to both sizes.
		final List<Long> invalidNodeIds = idsNodos.stream()
				.filter(idToValidate -> !validNodeIds.contains(idToValidate)).collect(Collectors.toList());
		return invalidNodeIds;
	}

}
