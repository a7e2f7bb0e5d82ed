/*
 * Manages product groups and the links between products and groups (GrupoProducto) across a
 * hierarchy of nodes. To read a product's groups, its links are loaded for the parent chain of the
 * session node. They are then narrowed to links whose node code is a prefix of a target node's
 * code and whose group and group type are active, ordered from the most specific node to the most
 * generic. Tree methods fetch active groups by type and code, swap in cached group types and pick
 * each group's closest image row. Write methods sort the requested groups by type and by whether
 * the type is unique, compare them with the links already at the session node, and delete or save
 * GrupoProducto rows. Two in-memory caches live on the instance and are shared by every call:
 * parent chains by child id, and group types by id.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.domain.dao.grupo.IGrupoDAO;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.grupo.modelo.Familia;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.AbstractGrupoManager;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractTipoGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDireccion;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupoImagen;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorTipoGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoPuesto;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IGrupoProductoManager;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Bound to Grupo through the inherited base. nodoManager, logger, getDao, getPage, map and
 * getFiltroPorNodoManager are used below but not declared here, so they come from that base.
 */
public class GrupoDeProductosManager extends AbstractGrupoManager<Grupo>
		implements IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, PuestoVentaThin> {

	/**
	 * Supplies the session user that setCommonsData stamps on every link it writes or deletes.
	 */
	@Autowired
	private ILocalSession localSession;
	/**
	 * Resolves group types by id for filters, for the unique check in getGrupoUnico and for
	 * filling the mapTiposGrupo cache.
	 */
	@Autowired
	private ITipoBasicManager<TipoGrupo> tipoGrupoManager;
	/**
	 * Read only by getTipoGrupoPuestoVenta, which gets the group-type configuration rows of a
	 * point of sale ordered by "orden".
	 */
	@Autowired
	private IBasicManager<TipoGrupoPuesto> tipoGrupoPuestoManager;
	/**
	 * Queried by group type to choose, per node, the closest NodoPorTipoGrupo row for a type.
	 */
	@Autowired
	private IBasicManager<NodoPorTipoGrupo> nodoPorTipoGrupoManager;
	/**
	 * Queried once per fillGrupos call for the image rows of many groups over a node's parent
	 * chain.
	 */
	@Autowired
	private IBasicManager<NodoPorGrupoImagen> nodoPorGrupoImagenManager;
	/**
	 * Reads links in fillGrupoProducto and receives every delete and save made by the write
	 * methods.
	 */
	@Autowired
	private IGrupoProductoManager<GrupoProducto> grupoProductoManager;

	/**
	 * Turns the Estado.ACTIVO id into an entity so it can be put on Grupo filters.
	 */
	@Autowired
	private ITipoBasicManager<Estado> estadoManager;


	@Autowired
	private IBasicReadOnlyManager<GrupoDireccion> grupoDireccionManager;

	/**
	 * Keyed by child group id and holding the list returned by findAllParents. The same list
	 * objects are linked to their children just after being stored, so later cache hits return
	 * groups whose hijos are already set.
	 */
	private final ExpirableCache<Long, List<Grupo>> cacheGruposPadresArbol = new ExpirableCache<>(3600000L);

	/**
	 * One filter object kept for the whole instance. setIdTipoGrupo sets its type, and findByName
	 * overwrites only nodo and nombre, so a findByName call filters on whatever type the last
	 * setIdTipoGrupo left there.
	 */
	private final Grupo grupoFilter = new Grupo();

	public GrupoDeProductosManager() {
		super(Grupo.class);
	}

	/**
	 * Does nothing; both caches fill lazily on first use.
	 */
	public void init() {
	}

	/**
	 * Casts the base DAO to the group DAO to reach findByCustomParams, findByCustomParamsIds and
	 * findAllParents. If the injected DAO does not implement IGrupoDAO, this throws
	 * ClassCastException.
	 */
	public IGrupoDAO<Grupo> getGrupoDao() {
		return (IGrupoDAO<Grupo>) super.getDao();
	}

	@Override
	public ITipoBasicManager<TipoGrupo> getTipoGrupoManager() {
		return tipoGrupoManager;
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}


	public void setTipoGrupoPuestoManager(IBasicManager<TipoGrupoPuesto> tipoGrupoPuestoManager) {
		this.tipoGrupoPuestoManager = tipoGrupoPuestoManager;
	}

	public void setNodoPorTipoGrupoManager(IBasicManager<NodoPorTipoGrupo> nodoPorTipoGrupoManager) {
		this.nodoPorTipoGrupoManager = nodoPorTipoGrupoManager;
	}

	public void setEstadoManager(ITipoBasicManager<Estado> estadoManager) {
		this.estadoManager = estadoManager;
	}

	public void setGrupoProductoManager(IGrupoProductoManager<GrupoProducto> grupoProductoManager) {
		this.grupoProductoManager = grupoProductoManager;
	}

	public IGrupoProductoManager<GrupoProducto> getGrupoProductoManager() {
		return grupoProductoManager;
	}

	/**
	 * The DAO returns the discriminator as a string. Parsing it throws NumberFormatException when
	 * it is not a decimal integer.
	 */
	public int getGrupoIdPorClase(Class<? extends Grupo> clase) {
		return Integer.parseInt(getDao().getCurrentDiscriminatorValue(clase));
	}

	/**
	 * Instancia un grupo segun el id de tipoGrupo especificado. Si no se encuentra el grupo
	 * especificado retorna una instancia de Grupo.
	 * 
	 * @param tipoGrupo
	 *            Un tipo de grupo.
	 * @return Una instancia de Grupo segun el tipo de grupo especificado.
	 */
	public Grupo instanciarGrupoSegunTipo(TipoGrupo tipoGrupo) {
		Grupo grupo = null;
		// getId is called inside the try, so a null tipoGrupo, an unknown discriminator or any DAO
		// failure is only logged by message. The caller then gets a plain Grupo whose type is the
		// argument, null included.
		try {
			grupo = getDao().getClassNewInstanceFromDiscriminator(tipoGrupo.getId());
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		if (grupo == null) {
			grupo = new Grupo();
		}
		grupo.setTipoGrupo(tipoGrupo);

		return grupo;
	}

	/**
	 * Recupera los grupos que coincidan su parte con el nombre especificado.
	 * 
	 * @param nombre
	 *            Nombre de grupo.
	 * @return Lista de {@link Grupo}.
	 */
	public List<Grupo> findByName(String nombre) {
		// Writes into the shared grupoFilter, so the type set there earlier by setIdTipoGrupo also
		// narrows this search.
		grupoFilter.setNodoCreacion(nodoManager.getNodoSesion());
		grupoFilter.setNombre(nombre);

		return getGrupoDao().findByCustomParams(grupoFilter, true);
	}

	/**
	 * Fills a fresh filter only from non-null arguments and asks the DAO for matching ids in the
	 * requested order. getPage then loads only the firstResult/maxResults window of those ids.
	 */
	public PaginatedResult<Grupo> findByCustomParamsPaginated(Nodo nodo, List<Long> idsNodos,
			Long idGrupo, Long idTipoGrupo, String nombre, Long idEstado, String codigo,
			Boolean soloHabilitadosPorPadres, Boolean soloHabilitadosPorRama,
			Boolean soloHabilitadosGruposHoja, Integer nivelJerarquico, String orderField,
			Boolean ascendingOrder, int firstResult, int maxResults) {

		Grupo filtroGrupo = new Grupo();
		if (idGrupo != null) {
			filtroGrupo.setId(idGrupo);
		}
		if (idTipoGrupo != null) {
			filtroGrupo.setTipoGrupo(tipoGrupoManager.findById(idTipoGrupo));
		}
		if (nombre != null) {
			filtroGrupo.setNombre(nombre);
		}
		if (idEstado != null) {
			filtroGrupo.setEstado(estadoManager.findById(idEstado));
		}
		if (codigo != null) {
			filtroGrupo.setCodigo(codigo);
		}
		// When both flags read as true, usarFiltro is true but soloPorPadres is false, so the
		// branch filter wins over the parents-only filter. When only soloHabilitadosPorPadres is
		// true, both derived flags are true.
		boolean usarFiltroGruposHabilitados = Util.isTrue(soloHabilitadosPorPadres)
				|| Util.isTrue(soloHabilitadosPorRama);
		boolean soloGruposHabilitadosPorPadres = Util.isTrue(soloHabilitadosPorPadres)
				&& !Util.isTrue(soloHabilitadosPorRama);
		boolean soloGruposHabilitadosHoja = Util.isTrue(soloHabilitadosGruposHoja);
		List<String> codJerNodosPadres = null;
		List<String> codJerNodosRama = null;

		// Node codes are fetched only when an enabled filter is used. Even so, nodo must not be
		// null, because the DAO call below always reads its codigo jerarquico.
		if (usarFiltroGruposHabilitados) {
			codJerNodosPadres = nodoManager.getVectorNodosPadres(nodo.getCodigoJerarquico());
			// The parent vector is reversed in place before it reaches the DAO, so the DAO
			// receives it in the opposite order to what getVectorNodosPadres returned.
			Collections.reverse(codJerNodosPadres);

			codJerNodosRama = new ArrayList<>();
			// The branch list holds the codes of every node returned as parent or child of nodo,
			// in that call's order.
			for (Nodo n : nodoManager.getParentAndChildrenNodes(nodo)) {
				codJerNodosRama.add(n.getCodigoJerarquico());
			}
		}

		List<Long> idsGruposEncontrados = getGrupoDao().findByCustomParamsIds(filtroGrupo, idsNodos,
				usarFiltroGruposHabilitados, soloGruposHabilitadosPorPadres,
				soloGruposHabilitadosHoja, nodo.getCodigoJerarquico(), codJerNodosPadres,
				codJerNodosRama, nivelJerarquico, orderField, ascendingOrder);
		return getPage(idsGruposEncontrados, orderField, ascendingOrder, firstResult, maxResults,
				getDao());
	}

	/**
	 * Mutates the shared grupoFilter used by findByName: it sets the session creation node and
	 * either the resolved type or, for a null id, no type at all.
	 */
	public void setIdTipoGrupo(Long id) {
		grupoFilter.setNodoCreacion(nodoManager.getNodoSesion());
		if (id != null) {
			TipoGrupo tipoGrupo = tipoGrupoManager.findById(id);
			grupoFilter.setTipoGrupo(tipoGrupo);
		} else {
			grupoFilter.setTipoGrupo(null);
		}
	}

	/**
	 * Returns null for a null set, whereas the callers below return an empty list for null or
	 * empty input. nodo must not be null, and each link needs a node, a group, an estado and a
	 * type estado.
	 */
	@Override
	public List<Grupo> filterByNode(Set<GrupoProducto> gruposProducto, Nodo nodo) {

		if (gruposProducto == null)
			return null;

		List<GrupoProducto> gpOrden = new ArrayList<>();
		// A link is kept when its node code is a prefix of the target code. For target "001.002",
		// links at "001" and "001.002" are kept and a link at "001.003" is dropped.
		for (GrupoProducto gp : gruposProducto)
			if (nodo.getCodigoJerarquico().startsWith(gp.getNodo().getCodigoJerarquico()))
				if (activo(gp.getGrupo())) {
					gpOrden.add(gp);
				}

		// Ordeno y obtengo del mas especifico al mas generico.
		Collections.sort(gpOrden, new Comparator<GrupoProducto>() {
			@Override
			public int compare(GrupoProducto o1, GrupoProducto o2) {
				// Descending code order puts longer, more specific codes first. The example above
				// yields the "001.002" link before the "001" link, and callers that take index 0
				// get the most specific group.
				return o2.getNodo().getCodigoJerarquico().compareTo(o1.getNodo().getCodigoJerarquico());
			}
		});

		List<Grupo> grupos = new ArrayList<>();
		for (GrupoProducto gp : gpOrden)
			grupos.add(gp.getGrupo());
		return grupos;
	}

	/**
	 * Needs both the group's estado and its type's estado to be loaded, otherwise it throws
	 * NullPointerException. It is true only when both ids equal Estado.ACTIVO.
	 */
	private boolean activo(Grupo grupo) {
		// El grupo y su tipo de grupo deben estar activos.
		if (Estado.ACTIVO.equals(grupo.getEstado().getId())
				&& Estado.ACTIVO.equals(grupo.getTipoGrupo().getEstado().getId()))
			return true;
		return false;
	}

	/**
	 * Links are loaded for the parent chain of the session node, not for nodo. nodo is applied
	 * only afterwards, when filtering those links.
	 */
	@Override
	public List<? extends Grupo> getGrupoMultiple(Producto producto, long idTipoGrupo, Nodo nodo) {
		initialize(producto, producto.getGruposProducto());
		return getGrupoMultiple(idTipoGrupo, producto.getGruposProducto(), nodo);
	}

	@Override
	public Grupo getGrupoUnico(Producto producto, long idTipoGrupo, Nodo nodo) {
		// Same loading rule as getGrupoMultiple: the session node's chain is loaded, then nodo
		// filters it.
		initialize(producto, producto.getGruposProducto());
		return getGrupoUnico(idTipoGrupo, producto.getGruposProducto(), nodo);
	}

	/**
	 * The collection argument is not used; loading is delegated to fillGrupoProducto with the
	 * session node.
	 */
	private void initialize(Producto producto, Collection<GrupoProducto> gruposProducto) {
		fillGrupoProducto(producto, nodoManager.getNodoSesion());
	}

	@Override
	public void fillGrupoProducto(Producto producto, Nodo nodo) {
		fillGrupoProducto(Arrays.asList(producto), nodo);
	}

	/**
	 * Loads links in one query for every product that has an id and no links yet, over the parent
	 * chain of nodo. If no product qualifies, it returns before any query and leaves all sets
	 * untouched.
	 */
	@Override
	public void fillGrupoProducto(Collection<Producto> productos, Nodo nodo) {
		Set<Producto> productsToFill = new HashSet<>();

		for (Producto p : productos) {
			// CollectionUtils.isEmpty treats null and empty alike, so products with an empty set
			// are also queried.
			if (CollectionUtils.isEmpty(p.getGruposProducto()) && p.getId() != null) {
				productsToFill.add(p);
			}
		}

		if (productsToFill.isEmpty()) {
			return;
		}


		List<Nodo> parentNodes = nodoManager.getParentNodes(nodo);
		List<GrupoProducto> list = grupoProductoManager.find(
				map(new Object[] { "nodo", parentNodes, "producto", productsToFill }));

		// Links are grouped by product id. LinkedHashSet keeps the order in which the manager
		// returned them.
		Map<Long, Set<GrupoProducto>> map = new HashMap<>();

		for (GrupoProducto gp : list) {
			Set<GrupoProducto> items = map.get(gp.getProducto().getId());
			if (items == null) {
				items = new LinkedHashSet<>();
				map.put(gp.getProducto().getId(), items);
			}

			items.add(gp);

		}

		for (Producto p : productos) {
			// Only a null set is replaced. A product with an empty non-null set is part of the
			// query but keeps its empty set, and a product with no rows gets a new empty set.
			if (p.getGruposProducto() == null) {
				p.setGruposProducto(map.getOrDefault(p.getId(), new LinkedHashSet<>()));
			}

			
		}

	}

	/**
	 * Keeps the specific-to-generic order of filterByNode and then drops groups of other types.
	 * For example, links at "001.002" (type 5) and "001" (type 5) give both groups, the "001.002"
	 * one first.
	 */
	public List<? extends Grupo> getGrupoMultiple(long idTipoGrupo, Set<GrupoProducto> gruposProducto,
			Nodo nodo) {
		List<Grupo> grupos = new ArrayList<>();
		if (gruposProducto == null || gruposProducto.isEmpty())
			return grupos;

		List<Grupo> misGrupos = filterByNode(gruposProducto, nodo);

		if (misGrupos == null || misGrupos.isEmpty()) {
			return grupos;
		}
		for (Grupo g : misGrupos)
			if (g.getTipoGrupo().getId().equals(idTipoGrupo))
				grupos.add(g);
		return grupos;
	}

	/**
	 * An unknown type id makes getUnico throw NullPointerException. A type with unico null or
	 * false is rejected with IllegalArgumentException before any link is read.
	 */
	@Override
	public Grupo getGrupoUnico(long idTipoGrupo, Set<GrupoProducto> gruposProducto, Nodo nodo) {
		// validate
		TipoGrupo tipoGrupo = tipoGrupoManager.findById(idTipoGrupo);
		if (tipoGrupo.getUnico() == null || !tipoGrupo.getUnico())
			throw new IllegalArgumentException("Error al solicitar grupo único: El tipo de grupo "
					+ tipoGrupo.getDescripcion() + " está configurado como múltiple.");

		List<? extends Grupo> misGrupos = getGrupoMultiple(idTipoGrupo, gruposProducto, nodo);

		// The first element comes from the most specific node in the chain, so a unique-type link
		// at the session node hides one set at a parent node.
		if (misGrupos == null || misGrupos.isEmpty())
			return null;
		return misGrupos.get(0);
	}

	/**
	 * For every distinct type among the active links on nodo's branch, it adds the single most
	 * specific group for unique types or all groups for multiple types. The result is then sorted
	 * by type orden and group name.
	 */
	@Override
	public List<Grupo> getGrupos(Set<GrupoProducto> gruposProducto, Nodo nodo) {
		List<Grupo> grupos = new ArrayList<>();
		if (gruposProducto == null || gruposProducto.isEmpty())
			return grupos;

		List<Grupo> gruposRama = filterByNode(gruposProducto, nodo);

		Set<TipoGrupo> tipos = new HashSet<>();

		for (Grupo g : gruposRama) {
			TipoGrupo tipoGrupo = g.getTipoGrupo();
			if (tipoGrupo == null || tipoGrupo.getId() == null) {
				logger.warn("El Grupo " + g.getNombre()
				+ " no tiene configurado o inicializado el id de Tipo de Grupo id.");
				continue;
			}
			TipoGrupo tipoGrupoCacheado = getTipoGrupo(tipoGrupo.getId(), nodo);
			// The cached type is written back onto the group object shared with the link, so the
			// getGrupoUnico and getGrupoMultiple calls below see the cached instance too.
			g.setTipoGrupo(tipoGrupoCacheado);
			// Seeing a type again skips it, because the first visit already added every group of
			// that type.
			if (tipos.contains(tipoGrupoCacheado))
				continue;
			tipos.add(tipoGrupoCacheado);
			long idTipoGrupo = tipoGrupoCacheado.getId();

			if (tipoGrupoCacheado.getUnico())
				grupos.add(getGrupoUnico(idTipoGrupo, gruposProducto, nodo));
			else
				grupos.addAll(getGrupoMultiple(idTipoGrupo, gruposProducto, nodo));

		}

		// Every type needs a non-null orden and every group a non-null name, otherwise the
		// comparator throws NullPointerException.
		Collections.sort(grupos, new Comparator<Grupo>() {
			@Override
			public int compare(Grupo g1, Grupo g2) {
				Long orden1 = g1.getTipoGrupo().getOrden();
				Long orden2 = g2.getTipoGrupo().getOrden();
				if (!orden1.equals(orden2))
					return orden1.compareTo(orden2);
				return g1.getNombre().compareTo(g2.getNombre());
			}
		});
		return grupos;
	}

	/**
	 * Keeps rows with no perspective or with one equal to perspectiva. A null perspectiva with a
	 * row that has a perspective throws NullPointerException.
	 */
	private List<TipoGrupoPuesto> getTipoGrupoPuestoVenta(PuestoVentaThin puestoVenta, String perspectiva) {
		@SuppressWarnings("unchecked")
		List<TipoGrupoPuesto> tmpList = tipoGrupoPuestoManager.find("puestoVenta", puestoVenta, "orden",
				true);// TODO revisar Ordenamiento
		
		if(tmpList!= null && !tmpList.isEmpty()){
			List<TipoGrupoPuesto> retList = new ArrayList<>(tmpList.size());
			for (TipoGrupoPuesto tgp : tmpList) {
				if (tgp.getPerspectiva() != null && !perspectiva.equals(tgp.getPerspectiva())) {
					continue;
				}
				retList.add(tgp);
			}
			
			if (!retList.isEmpty()) {
				return retList;
			}
		}
		

		// When there are no rows, or none pass the filter, a single unsaved row is returned. It
		// has the Familia.TIPO_GRUPO type and no fixed group, so the caller builds that type's top
		// level.
		TipoGrupoPuesto tgpv = new TipoGrupoPuesto();
		tgpv.setPuestoVenta(puestoVenta);
		tgpv.setTipoGrupo(tipoGrupoManager.findById(Familia.TIPO_GRUPO));
		return Arrays.asList(tgpv);
	}

	/**
	 * A configured fixed group is used as is, after its type is replaced by the cached one.
	 * Otherwise the top level of the type's tree is loaded. Images are then filled for all of
	 * them, and for their parent chains, against the session node.
	 */
	@Override
	public List<Grupo> getGruposArbol(PuestoVentaThin puestoVenta, String perspectiva) {
		List<TipoGrupoPuesto> listTGP = getTipoGrupoPuestoVenta(puestoVenta, perspectiva);

		List<Grupo> list = new ArrayList<>();

		for (TipoGrupoPuesto tgpv : listTGP) {
			TipoGrupo tipoGrupo = tgpv.getTipoGrupo();
			GrupoBase grupoUnico = tgpv.getGrupo();

			if (grupoUnico != null) {
				grupoUnico.setTipoGrupo(
						getTipoGrupo(grupoUnico.getTipoGrupo().getId(), puestoVenta.getNodoCreacion()));
				// The cast requires the configured GrupoBase to be a Grupo instance, otherwise
				// ClassCastException.
				list.add((Grupo) grupoUnico);
			} else {
				List<Grupo> grupos = getGruposArbol(tipoGrupo, "___", puestoVenta);
				list.addAll(grupos);
			}
		}

		fillGrupos(list, nodoManager.getNodoSesion());
		return list;
	}

	/**
	 * A null hijos list marks children as not yet loaded. The first call loads them with the
	 * parent's code followed by "." and the same "___" pattern the top level uses, and every later
	 * call returns the stored list, even an empty one.
	 */
	@Override
	public List<Grupo> getGruposHijosArbol(PuestoVentaThin puestoVenta, Grupo grupoPadre) {
		if (grupoPadre.getHijos() == null) {
			List<Grupo> gruposHijos = getGruposArbol(grupoPadre.getTipoGrupo(),
					grupoPadre.getCodigo() + "." + "___", puestoVenta);

			grupoPadre.initHijos();
			for (Grupo grupo : gruposHijos) {
				grupoPadre.addHijo(grupo);
			}
			fillGrupos(gruposHijos, nodoManager.getNodoSesion());
		}
		return grupoPadre.getHijos();
	}

	/**
	 * The local filter hides the instance grupoFilter, so this search does not read or change the
	 * shared one. It asks for active groups of the type whose codigo matches the given pattern,
	 * then keeps those allowed for the session node.
	 */
	public List<Grupo> getGruposArbol(TipoGrupo tipoGrupo, String codigo, PuestoVentaThin puestoVenta) {
		// TODO: Revisar codigo. y puestoVenta
		Grupo grupoFilter = new Grupo();
		grupoFilter.setTipoGrupo(tipoGrupo);
		grupoFilter.setEstado(estadoManager.findById(Estado.ACTIVO));
		grupoFilter.setCodigo(codigo);
		List<Grupo> grupos = getGrupoDao().findByCustomParams(grupoFilter, false);
		grupos = getFiltroPorNodoManager().filtrarPorNodoCreacion(grupos, nodoManager.getNodoSesion());

		for (Grupo grupo : grupos) {
			// Types are replaced by cached ones using the point of sale's creation node. A type
			// already in the cache keeps the NodoPorTipoGrupo chosen on its first load.
			grupo.setTipoGrupo(getTipoGrupo(grupo.getTipoGrupo().getId(), puestoVenta.getNodoCreacion()));
		}
		ordenarGrupos(grupos);
		return grupos;
	}

	/**
	 * Returns null for a blank code, for a code without "." and for a group whose padre is already
	 * set. Only groups that carry no padre take part in parent loading and caching.
	 */
	public List<Grupo> getGruposPadresArbol(Grupo grupoHijo) {
		if (StringUtils.isBlank(grupoHijo.getCodigo()) || !grupoHijo.getCodigo().contains(".")
				|| grupoHijo.getPadre() != null)
			return null;

		List<Grupo> list = cacheGruposPadresArbol.get(grupoHijo.getId());
		if (list != null) {
			return list;
		}

		logger.debug("getGruposPadresArbol(" + grupoHijo + ")");

		Grupo grupoFilter = new Grupo();
		grupoFilter.setNodoCreacion(grupoHijo.getNodoCreacion());
		grupoFilter.setTipoGrupo(grupoHijo.getTipoGrupo());
		// Que el estado sea habilitado.
		grupoFilter.setEstado(estadoManager.findById(Estado.ACTIVO));
		grupoFilter.setCodigo(grupoHijo.getCodigo());

		List<Grupo> gruposPadres = getGrupoDao().findAllParents(grupoFilter, false);

		// The list is stored before linking. Linking then changes those same objects, so the
		// cached entry holds the linked tree.
		cacheGruposPadresArbol.put(grupoHijo.getId(), gruposPadres);

		// Cada nivel del codigo agrega 4 caracteres: se enlaza cada grupo con sus hijos directos.
		for (Grupo grupoPadre : gruposPadres)
			for (Grupo gh : gruposPadres) {
				// The entry with the child's code is swapped for the passed object, so the
				// caller's instance, not the DAO's copy, is the one added to its parent.
				if (grupoHijo.getCodigo().equals(gh.getCodigo()))
					gh = grupoHijo;

				// The link test compares lengths only: a parent of length 4 adopts every listed
				// group of length 8. Which groups are linked therefore depends only on what
				// findAllParents returned.
				if (gh.getCodigo().length() == grupoPadre.getCodigo().length() + 4)
					grupoPadre.addHijo(gh);
			}

		return gruposPadres;
	}

	/**
	 * Rellena la información de imagen del grupo, tomando la más cercana para el nodo de sesión
	 * dentro de la jerarquía superior del mismo.
	 * 
	 * @param grupo
	 */
	@Override
	public void fillGrupo(Grupo grupo) {
		fillGrupos(Arrays.asList(grupo), nodoManager.getNodoSesion());
	}

	@Override
	public void fillGrupo(Grupo grupo, Nodo nodo) {
		fillGrupos(Arrays.asList(grupo), nodo);
	}

	/**
	 * Parent chains of the given groups are added first, so parents also receive an image. Only
	 * groups with no image rows are queried, in a single batch over nodo's parent chain.
	 */
	@Override
	public void fillGrupos(Collection<Grupo> grupos, Nodo nodo) {
		List<Grupo> todosLosGrupos = new ArrayList<>(grupos);
		for (Grupo g : grupos) {
			List<Grupo> padres = getGruposPadresArbol(g);
			if (padres != null) {
				todosLosGrupos.addAll(padres);
			}
		}

		grupos = todosLosGrupos;

		Set<Grupo> gruposParaBusqueda = new HashSet<>();

		for (Grupo g : grupos) {
			if (g.getNodosPorGrupoImagen() != null && !g.getNodosPorGrupoImagen().isEmpty())
				continue;
			gruposParaBusqueda.add(g);
		}

		// When every group already has image rows, nothing is queried and only the closest row for
		// nodo is chosen again.
		if (gruposParaBusqueda.isEmpty()) {
			for (Grupo g : grupos) {
				NodoPorGrupoImagen nxgImagen = getFiltroPorNodoManager()
						.getElementoMasCercanoPorNodo(g.getNodosPorGrupoImagen(), nodo);
				g.setNodoPorGrupoImagen(nxgImagen);
			}
			return;
		}

		List<Nodo> nodos = nodoManager.getParentNodes(nodo);
		List<NodoPorGrupoImagen> list = nodoPorGrupoImagenManager
				.find(map(new Object[] { "nodo", nodos, "grupo", gruposParaBusqueda }));

		Map<Long, Set<NodoPorGrupoImagen>> map = new HashMap<>();

		// Image rows are grouped by group id, keeping the query order.
		for (NodoPorGrupoImagen nxgI : list) {
			Set<NodoPorGrupoImagen> items = map.get(nxgI.getGrupo().getId());
			if (items == null) {
				items = new LinkedHashSet<>();
				map.put(nxgI.getGrupo().getId(), items);
			}

			items.add(nxgI);

		}

		for (Grupo g : grupos) {
			// The row set is replaced only while no image has been chosen for the group. A group
			// with no rows in the result gets a null set before the closest row is chosen.
			if (g.getNodoPorGrupoImagen() == null) {
				g.setNodosPorGrupoImagen(map.get(g.getId()));
			}

			NodoPorGrupoImagen nxgImagen = getFiltroPorNodoManager()
					.getElementoMasCercanoPorNodo(g.getNodosPorGrupoImagen(), nodo);
			g.setNodoPorGrupoImagen(nxgImagen);
		}

	}

	/**
	 * Sorts by codigo, then orden, then nombre. At each level a non-null value comes before a null
	 * one, and only when both are null does the next level decide.
	 */
	private void ordenarGrupos(List<Grupo> grupos) {
		Collections.sort(grupos, new Comparator<Grupo>() {

			@Override
			public int compare(Grupo g1, Grupo g2) {
				Integer compareCodigos = compareCodigos(g1, g2);
				// A tie between two non-null codes returns 0 and does not fall through to orden.
				// For example, equal codes "A" and "A" with orden 1 and 2 compare as equal.
				if (compareCodigos != null)
					return compareCodigos;

				Integer compareOrden = compareOrden(g1, g2);
				if (compareOrden != null)
					return compareOrden;

				Integer compareNombre = compareNombre(g1, g2);
				if (compareNombre != null)
					return compareNombre;

				return 0;
			}

			public Integer compareCodigos(Grupo g1, Grupo g2) {
				if (g1.getCodigo() != null && g2.getCodigo() != null)
					return g1.getCodigo().compareTo(g2.getCodigo());

				if (g1.getCodigo() != null)
					return -1;

				if (g2.getCodigo() != null)
					return 1;

				return null;
			}

			public Integer compareOrden(Grupo g1, Grupo g2) {
				if (g1.getOrden() != null && g2.getOrden() != null)
					return g1.getOrden().compareTo(g2.getOrden());

				if (g1.getOrden() != null)
					return -1;

				if (g2.getOrden() != null)
					return 1;

				return null;
			}

			public Integer compareNombre(Grupo g1, Grupo g2) {
				if (g1.getNombre() != null && g2.getNombre() != null)
					return g1.getNombre().compareTo(g2.getNombre());

				if (g1.getNombre() != null)
					return -1;

				if (g2.getNombre() != null)
					return 1;

				return null;
			}
		});
	}

	/**
	 * Cache of types by id, filled by getTipoGrupo and getTiposGrupo and never cleared here. Each
	 * cached type keeps the NodoPorTipoGrupo chosen for the node used when it was first loaded.
	 */
	private final Map<Long, TipoGrupo> mapTiposGrupo = new HashMap<>();
	/**
	 * Loaded once, while null or empty. The node given on that first call decides which types and
	 * which NodoPorTipoGrupo are kept for every later node.
	 */
	private List<TipoGrupo> listTiposGrupo;

	/**
	 * Obtiene el tipo de grupo (cacheado) con su NodoPorTipoGrupo más cercano al nodo.
	 * 
	 * @param id
	 *            Id del tipo de grupo.
	 * @param nodo
	 *            Nodo de referencia.
	 */
	@Override
	public TipoGrupo getTipoGrupo(long id, Nodo nodo) {
		TipoGrupo tipoGrupo = mapTiposGrupo.get(id);
		if (tipoGrupo == null) {
			tipoGrupo = tipoGrupoManager.findById(id);
			// A type that is not found is not cached, so the manager is asked again on each call
			// and null is returned.
			if (tipoGrupo != null) {
				tipoGrupo.setNodoPorTipoGrupo(findNodoPorTipoGrupo(id, nodo));
				mapTiposGrupo.put(id, tipoGrupo);
			}
		}
		return tipoGrupo;
	}

	public TipoGrupo getTipoGrupo(long id) {
		return getTipoGrupo(id, nodoManager.getNodoSesion());
	}

	@Override
	public void setTipoGrupo(Grupo grupo) {
		grupo.setTipoGrupo(getTipoGrupo(grupo.getTipoGrupo().getId()));
	}

	/**
	 * Returns a sorted copy, so the cached list keeps the name order the manager gave it. Loading
	 * also puts every type into mapTiposGrupo, replacing any entry with the same id.
	 */
	public List<TipoGrupo> getTiposGrupo(Nodo nodo) {
		if (CollectionUtils.isEmpty(listTiposGrupo)) {
			List<Nodo> parentNodes = nodoManager.getParentNodes(nodo);
			Estado activo = estadoManager.findById(Estado.ACTIVO);
			listTiposGrupo = tipoGrupoManager.find(map("nodoCreacion", parentNodes, "estado", activo),
					"nombre", true);
			fillNodosPorTipoGrupoMasCercano(listTiposGrupo, nodo);

			for (TipoGrupo tipoGrupo : listTiposGrupo) {
				mapTiposGrupo.put(tipoGrupo.getId(), tipoGrupo);
			}
		}

		List<TipoGrupo> retList = new ArrayList<>(listTiposGrupo);
		//aca ordeno por el orden dado por el NXTG
		// En el caso de que alguno sea null uso el orden del TipoGrupo, 
		// en el caso de que ninguno apunte a nodoPorTipoGrupo voy al nombre
		Collections.sort(retList, new Comparator<TipoGrupo>() {
			@Override
			public int compare(TipoGrupo tg1, TipoGrupo tg2) {

				// The order comes from the NodoPorTipoGrupo when there is one, otherwise from the
				// type. For example, tg1 with row orden 2 and tg2 with no row and orden 5 compare
				// 2 against 5, but if tg2 had no orden either, the names decide.
				Long orden1 = null;
				if (tg1.getNodoPorTipoGrupo() != null) {
					orden1 = tg1.getNodoPorTipoGrupo().getOrden().longValue();
				} else if (tg1.getOrden() != null) {
					orden1 = tg1.getOrden();
				}

				Long orden2 = null;
				if (tg2.getNodoPorTipoGrupo() != null) {
					orden2 = tg2.getNodoPorTipoGrupo().getOrden().longValue();
				} else if (tg2.getOrden() != null) {
					orden2 = tg2.getOrden();
				}

				if (orden1 != null && orden2 != null) {
					return orden1.compareTo(orden2);
				}

				return tg1.getNombre().compareTo(tg2.getNombre());
			}
		});
		return retList;
	}

	/**
	 * Reads every row of the type and picks the one closest to nodo. Without rows it returns null.
	 */
	private NodoPorTipoGrupo findNodoPorTipoGrupo(long idTipoGrupo, Nodo nodo) {
		List<NodoPorTipoGrupo> list = nodoPorTipoGrupoManager.find("tipoGrupo.id", idTipoGrupo);
		if (list != null) {
			return getFiltroPorNodoManager().getElementoMasCercanoPorNodo(list, nodo);
		}
		return null;
	}

	/**
	 * One query covers all types. Rows are grouped by type id, and a type with no rows keeps
	 * whatever NodoPorTipoGrupo it already had.
	 */
	private void fillNodosPorTipoGrupoMasCercano(List<TipoGrupo> listTipoGrupo, Nodo nodo) {
		List<NodoPorTipoGrupo> list = nodoPorTipoGrupoManager.find("tipoGrupo", listTipoGrupo);

		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		Map<Long, List<NodoPorTipoGrupo>> listByIdTG = new HashMap<>();
		for (NodoPorTipoGrupo nxtg : list) {
			Long idTG = nxtg.getTipoGrupo().getId();
			List<NodoPorTipoGrupo> listNXTG = listByIdTG.get(idTG);
			if (listNXTG == null) {
				listNXTG = new ArrayList<>();
				listByIdTG.put(idTG, listNXTG);
			}

			listNXTG.add(nxtg);
		}

		for (TipoGrupo tg : listTipoGrupo) {
			List<NodoPorTipoGrupo> listNXTG = listByIdTG.get(tg.getId());
			if (CollectionUtils.isEmpty(listNXTG)) {
				continue;
			}

			NodoPorTipoGrupo nxtg = getFiltroPorNodoManager().getElementoMasCercanoPorNodo(listNXTG,
					nodo);
			tg.setNodoPorTipoGrupo(nxtg);
		}
	}

	/**
	 * Throws NullPointerException when the type id is not found.
	 */
	public NodoPorTipoGrupo getNodoPorTipoGrupo(long idTipoGrupo, Nodo nodo) {
		return getTipoGrupo(idTipoGrupo, nodo).getNodoPorTipoGrupo();
	}

	public NodoPorTipoGrupo getNodoPorTipoGrupo(long idTipoGrupo) {
		return getTipoGrupo(idTipoGrupo, nodoManager.getNodoSesion()).getNodoPorTipoGrupo();
	}

	@Override
	public NodoPorGrupoImagen findNodoPorGrupoImagen(Grupo grupo, Nodo nodoSession) {
		// Runs the full fillGrupos path, parent groups included, and then reads the image chosen
		// for nodoSession.
		fillGrupo(grupo, nodoSession);
		return grupo.getNodoPorGrupoImagen();
	}

	public IBasicManager<NodoPorGrupoImagen> getNodoPorGrupoImagenManager() {
		return nodoPorGrupoImagenManager;
	}

	public void setNodoPorGrupoImagenManager(
			IBasicManager<NodoPorGrupoImagen> nodoPorGrupoImagenManager) {
		this.nodoPorGrupoImagenManager = nodoPorGrupoImagenManager;
	}

	public IBasicReadOnlyManager<GrupoDireccion> getGrupoDireccionManager() {
		return grupoDireccionManager;
	}

	/**
	 * Setea grupos a los productos recibidos.
	 *
	 * @param groupsToSet
	 *            Grupos a setear.
	 * @param products
	 *            Productos a los cuales setearle los grupos.
	 * @return Retorna la lista de GrupoProducto creada.
	 */
	@Transactional
	public List<GrupoProducto> setearGruposAProductos(Collection<Producto> products, Set<Grupo> groupsToSet)
			throws ValidationException {
		// Each product is handled on its own through addGruposAProducto. The returned list joins
		// the links saved for every product.
		List<GrupoProducto> productGroups = new ArrayList<>();

		for(Producto p: products) {
			productGroups.addAll(addGruposAProducto(p, groupsToSet));
		}
		return productGroups;
	}

	/**
	 * Remueve grupos a los productos recibidos.
	 *
	 * @param products
	 *            Productos a los cuales removerle los grupos.
	 * @param groupsToSet
	 *            Grupos a remover.
	 * @return Retorna la lista de GrupoProducto eliminada.
	 */
	@Transactional
	public List<GrupoProducto> removerGruposAProductos(Collection<Producto> products, Set<Grupo> groupsToSet)
			throws ValidationException {
		// Each product is handled on its own through removeGruposAProducto. The returned list
		// joins the links deleted for every product.
		List<GrupoProducto> productGroups = new ArrayList<>();

		for(Producto p: products) {
			productGroups.addAll(removeGruposAProducto(p, groupsToSet));
		}
		return productGroups;
	}

	@Override
	@Transactional
	@Deprecated
	public void setearGruposAProducto(Producto product, Set<Grupo> groupsToSet) throws ValidationException {
		// Sets the product's groups at the session node for every active type visible from the
		// parent nodes, adding, replacing or removing links per type. Links to delete are sent to
		// the manager before links to save.
		Nodo sessionNode = nodoManager.getNodoSesion();
		List<Nodo> parentNodes = nodoManager.getParentNodes();

		// Collectors.toMap throws IllegalStateException when two requested groups share a unique
		// type. Every requested group needs a type with a non-null unico flag.
		Map<TipoGrupo, Grupo> mapUniqueGroupByTypeToAdd = groupsToSet.stream()
				.filter(group -> group.getTipoGrupo().getUnico())
				.collect(Collectors.toMap(GrupoBase::getTipoGrupo, v -> v));

		Map<TipoGrupo, List<Grupo>> mapMultipleGroupsByType = groupsToSet.stream()
				.filter(group -> !group.getTipoGrupo().getUnico()).collect(Collectors.groupingBy(GrupoBase::getTipoGrupo));

		List<TipoGrupo> groupsTypeExisting = tipoGrupoManager.find(tipoGrupoManager.map("nodoCreacion", parentNodes, "estado.id", Estado.ACTIVO));

		fillGrupoProducto(product, sessionNode);

		// Sorting by descending node code before groupingBy leaves each type's list with its most
		// specific link first. The unique-type logic relies on that by reading index 0.
		Map<TipoGrupo, List<GrupoProducto>> mapGroupsByType = (product.getGruposProducto() == null ? Collections.<GrupoProducto>emptySet() : product.getGruposProducto()).stream()
				.sorted((gp1, gp2) -> gp2.getNodo().getCodigoJerarquico().compareTo(gp1.getNodo().getCodigoJerarquico()))
				.collect(Collectors.groupingBy(productGroup -> productGroup.getGrupo().getTipoGrupo()));

		Set<GrupoProducto> productGroupsToSave = new HashSet<>();
		Set<GrupoProducto> productGroupsToDelete = new HashSet<>();


		Map<Boolean, List<TipoGrupo>> groupsTypeByUnique = groupsTypeExisting.stream()
				.collect(Collectors.groupingBy(AbstractTipoGrupo::getUnico));

		List<TipoGrupo> unicos = groupsTypeByUnique.getOrDefault(true, new ArrayList<>(0));

		procesarUnicos(product, sessionNode, mapUniqueGroupByTypeToAdd, mapGroupsByType,
				productGroupsToSave, productGroupsToDelete, unicos);

		List<TipoGrupo> multiples = groupsTypeByUnique.getOrDefault(false, new ArrayList<>(0));

		procesarMultiples(product, sessionNode, mapMultipleGroupsByType, mapGroupsByType, productGroupsToSave,
				productGroupsToDelete, multiples);

		grupoProductoManager.delete(productGroupsToDelete);

		grupoProductoManager.save(productGroupsToSave);
	}

	@Transactional
	private List<GrupoProducto> addGruposAProducto(Producto product, Set<Grupo> groupsToSet) throws ValidationException {
		Nodo sessionNode = nodoManager.getNodoSesion();
		List<Nodo> parentNodes = nodoManager.getParentNodes();
		List<GrupoProducto> productGroups = new ArrayList<>();
		Map<TipoGrupo, Grupo> mapUniqueGroupByTypeToAdd = groupsToSet.stream()
				.filter(group -> group.getTipoGrupo().getUnico())
				.collect(Collectors.toMap(GrupoBase::getTipoGrupo, v -> v));

		Map<TipoGrupo, List<Grupo>> mapMultipleGroupsByType = groupsToSet.stream()
				.filter(group -> !group.getTipoGrupo().getUnico())
				.collect(Collectors.groupingBy(GrupoBase::getTipoGrupo));

		List<TipoGrupo> groupsTypeExisting = tipoGrupoManager.find(tipoGrupoManager.map("nodoCreacion", parentNodes, "estado.id", Estado.ACTIVO));

		fillGrupoProducto(product, sessionNode);

		Set<GrupoProducto> productsGroups = product.getGruposProducto() == null ? Collections.emptySet() : product.getGruposProducto();

		Map<TipoGrupo, List<GrupoProducto>> mapGroupsByType = productsGroups.stream()
				.sorted((gp1, gp2) -> gp2.getNodo().getCodigoJerarquico().compareTo(gp1.getNodo().getCodigoJerarquico()))
				.collect(Collectors.groupingBy(productGroup -> productGroup.getGrupo().getTipoGrupo()));

		Map<Boolean, List<TipoGrupo>> groupsTypeByUnique = groupsTypeExisting.stream()
				.collect(Collectors.groupingBy(AbstractTipoGrupo::getUnico));

		List<TipoGrupo> multiples = groupsTypeByUnique.getOrDefault(false, new ArrayList<>(0));

		Set<GrupoProducto> productGroupsToSave = procesarMultiplesAdd(product, sessionNode, mapMultipleGroupsByType, mapGroupsByType,
				multiples);

		List<TipoGrupo> unicos = groupsTypeByUnique.getOrDefault(true, new ArrayList<>(0));

		Map<String, Set<GrupoProducto>> mapGroupsToActions = procesarUnicosAdd(product, sessionNode, mapUniqueGroupByTypeToAdd,
				mapGroupsByType, unicos);

		// Unico changes, when any, are written first; the múltiple rows are always written.
		if (!mapGroupsToActions.isEmpty()) {
			// A "delete" key always comes with an "add" key, because procesarUnicosAdd puts both
			// in the same branch, so the "add" set is present whenever the map is not empty.
			if (mapGroupsToActions.containsKey("delete")) {
				Set<GrupoProducto> mapGroupsToActionDeleted = mapGroupsToActions.get("delete");
				setCommonsData(mapGroupsToActionDeleted);
				grupoProductoManager.delete(mapGroupsToActionDeleted);
			}
			Set<GrupoProducto> mapGroupsToActionSaved = mapGroupsToActions.get("add");
			setCommonsData(mapGroupsToActionSaved);
			grupoProductoManager.save(mapGroupsToActionSaved);
			productGroups.addAll(mapGroupsToActionSaved);
		}
		setCommonsData(productGroupsToSave);
		grupoProductoManager.save(productGroupsToSave);
		productGroups.addAll(productGroupsToSave);

		return productGroups;
	}

	@Transactional
	private List<GrupoProducto> removeGruposAProducto(Producto product, Set<Grupo> groupsToSet) throws ValidationException {
		Nodo sessionNode = nodoManager.getNodoSesion();
		List<Nodo> parentNodes = nodoManager.getParentNodes();

		List<GrupoProducto> productGroups = new ArrayList<>();

		Map<TipoGrupo, Grupo> mapUniqueGroupByTypeToRemove = groupsToSet.stream()
				.filter(group -> group.getTipoGrupo().getUnico())
				.collect(Collectors.toMap(GrupoBase::getTipoGrupo, v -> v));

		Map<TipoGrupo, List<Grupo>> mapMultipleGroupsByTypeToRemove = groupsToSet.stream()
				.filter(group -> !group.getTipoGrupo().getUnico())
				.collect(Collectors.groupingBy(GrupoBase::getTipoGrupo));

		List<TipoGrupo> groupsTypeExisting = tipoGrupoManager.find(tipoGrupoManager.map("nodoCreacion", parentNodes, "estado.id", Estado.ACTIVO));

		fillGrupoProducto(product, sessionNode);

		Set<GrupoProducto> productsGroups = product.getGruposProducto() == null ? Collections.emptySet() : product.getGruposProducto();
		Map<TipoGrupo, List<GrupoProducto>> mapGroupsByType = productsGroups.stream()
				.sorted((gp1, gp2) -> gp2.getNodo().getCodigoJerarquico().compareTo(gp1.getNodo().getCodigoJerarquico()))
				.collect(Collectors.groupingBy(productGroup -> productGroup.getGrupo().getTipoGrupo()));

		Map<Boolean, List<TipoGrupo>> groupsTypeByUnique = groupsTypeExisting.stream()
				.collect(Collectors.groupingBy(AbstractTipoGrupo::getUnico));

		List<TipoGrupo> multiples = groupsTypeByUnique.getOrDefault(false, new ArrayList<>(0));

		Set<GrupoProducto> productGroupsToDelete = procesarMultiplesDelete(sessionNode, mapMultipleGroupsByTypeToRemove, mapGroupsByType,
				multiples);

		List<TipoGrupo> unicos = groupsTypeByUnique.getOrDefault(true, new ArrayList<>(0));

		// Unique types are checked only when unique groups were requested. Multiple types are
		// always scanned, but only requested groups are removed.
		if (!mapUniqueGroupByTypeToRemove.isEmpty()) {
			productGroupsToDelete.addAll(
					procesarUnicosDelete(sessionNode, mapUniqueGroupByTypeToRemove, mapGroupsByType,
							unicos)
			);
		}

		setCommonsData(productGroupsToDelete);
		grupoProductoManager.delete(productGroupsToDelete);
		productGroups.addAll(productGroupsToDelete);

		return productGroups;
	}

	/**
	 * Stamps the current time and sets both creation and modification user to the session user on
	 * every link, those about to be deleted included.
	 */
	private void setCommonsData(Set<GrupoProducto> productGroups) {
		SegUsuario sessionUser = localSession.getUsuarioSesion();
		productGroups.forEach(productGroup -> {
			productGroup.setFechaModificacion(Calendar.getInstance());
			productGroup.setObjUsuarioCreacion(sessionUser);
			productGroup.setObjUsuarioModificacion(sessionUser);
		});
	}

	/**
	 * For each active multiple type it throws when the type is obligatory and has neither links
	 * nor a request. A request that differs from the set at the session node replaces that whole
	 * set, and one with no links at the node creates them. Without a request, the session-node
	 * links are removed only for optional types or when other nodes also hold links.
	 */
	@Deprecated
	private void procesarMultiples(Producto product, Nodo sessionNode,
								   Map<TipoGrupo, List<Grupo>> mapMultipleGroupsByType,
								   Map<TipoGrupo, List<GrupoProducto>> mapGroupsByType,
								   Set<GrupoProducto> productGroupsToSave,
								   Set<GrupoProducto> productGroupsToDelete,
								   List<TipoGrupo> multiples) throws ValidationException {
		for (TipoGrupo tipoMultiple : multiples) {
			List<GrupoProducto> groupsByType = mapGroupsByType.get(tipoMultiple);
			boolean existsConfig = groupsByType != null;


			List<Grupo> configNueva = mapMultipleGroupsByType.get(tipoMultiple);

			// getObligatorio is unboxed, so a type with a null flag throws NullPointerException
			// here.
			if (!existsConfig && configNueva == null && tipoMultiple.getObligatorio()) {
				throw new ValidationException("Falta grupo de tipo obligatorio " + tipoMultiple.getDescripcion());
			}

			Map<Nodo, List<GrupoProducto>> groupsByNode = existsConfig ? groupsByType.stream().collect(Collectors.groupingBy(BasicNodo::getNodo)) : new HashMap<>();
			List<GrupoProducto> configActual = groupsByNode.get(sessionNode);
			boolean existsConfigAtNode = configActual != null;
			if (configNueva != null) {
				boolean create = !existsConfigAtNode;
				boolean replace = false;
				if (existsConfigAtNode) {
					// Set comparison ignores order and duplicates. For example, current {A,B}
					// against requested {B,A} changes nothing, while {A} against {A,B} deletes A
					// and saves new links for A and B.
					Set<Grupo> configNuevaSet = new HashSet<>(configNueva);
					Set<Grupo> configActualSet = configActual.stream().map(GrupoProducto::getGrupo).collect(Collectors.toSet());
					if (!configNuevaSet.equals(configActualSet)) {
						productGroupsToDelete.addAll(configActual);
						replace = true;

					}
				}
				if (create || replace) {
					configNueva.forEach(grupo -> {
						GrupoProducto nuevoGrupoProducto = new GrupoProducto(grupo, product);
						nuevoGrupoProducto.setNodo(sessionNode);
						productGroupsToSave.add(nuevoGrupoProducto);
					});
				}
			} else if (existsConfigAtNode && (!tipoMultiple.getObligatorio() || groupsByNode.keySet().size() > 1)) {
				productGroupsToDelete.addAll(configActual);
			}
		}
	}

	/**
	 * Creates links at the session node for each requested group of an active multiple type,
	 * unless findExisting matches. If any requested group is already linked there, none of that
	 * type's requested groups are added: requesting {A,B} with A already linked creates nothing.
	 */
	private Set<GrupoProducto> procesarMultiplesAdd(Producto product, Nodo sessionNode,
													Map<TipoGrupo, List<Grupo>> mapMultipleGroupsByTypeToAdd,
													Map<TipoGrupo, List<GrupoProducto>> mapGroupsByTypeExisting,
													List<TipoGrupo> multiples) throws ValidationException {
		Set<GrupoProducto> productGroupsToSave = new HashSet<>();

		for (TipoGrupo tipoMultiple : multiples) {
			List<GrupoProducto> groupsByType = mapGroupsByTypeExisting.get(tipoMultiple);
			List<Grupo> configNueva = mapMultipleGroupsByTypeToAdd.get(tipoMultiple);
			if (configNueva != null) {
				boolean isExisting = findExisting(configNueva, groupsByType, product, sessionNode);

				if (!isExisting) {
					configNueva.forEach(grupo -> {
						GrupoProducto nuevoGrupoProducto = new GrupoProducto(grupo, product);
						nuevoGrupoProducto.setNodo(sessionNode);
						productGroupsToSave.add(nuevoGrupoProducto);

					});
				}
			}
		}
		return productGroupsToSave;
	}

	/**
	 * Returns true as soon as one existing link has the id of a requested group, this product's id
	 * and the session node's id. A null list or no match gives false.
	 */
	private static boolean findExisting(List<Grupo> configNueva, List<GrupoProducto> groupsByType, Producto product, Nodo sessionNode) {
		boolean flag = false;
		if (groupsByType != null) {
			//Si encuentra hasta una de las condiciones se detiene y retorna true, si no estas se revisaran todas
			//y se retornara false, al salir del for
			for (GrupoProducto gp : groupsByType) {
				Grupo groupBy = gp.getGrupo();
				Producto productGroupBy = gp.getProducto();
				Nodo nodeGroupBy = gp.getNodo();
				flag = configNueva.stream().anyMatch((item) ->
						Objects.equals(item.getId(), groupBy.getId()) &&
								Objects.equals(productGroupBy.getId(), product.getId()) &&
								Objects.equals(nodeGroupBy.getId(), sessionNode.getId())
				);
				if (flag) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * For each active multiple type that has links, it gathers the session-node links whose group
	 * was requested. A link at another node counts as a parent setting that still covers an
	 * obligatory type.
	 */
	private Set<GrupoProducto> procesarMultiplesDelete(Nodo sessionNode,
													   Map<TipoGrupo, List<Grupo>> mapMultipleGroupsByTypeToDelete,
													   Map<TipoGrupo, List<GrupoProducto>> mapGroupsByTypeExisting,
													   List<TipoGrupo> multiples) throws ValidationException {

		Set<GrupoProducto> productGroupsToDelete = new HashSet<>();

		for (TipoGrupo tipoMultiple : multiples) {

			List<GrupoProducto> groupsByType = mapGroupsByTypeExisting.get(tipoMultiple);
			boolean existsConfig = groupsByType != null;

			if (existsConfig) {
				List<Grupo> configNewRemove = mapMultipleGroupsByTypeToDelete.get(tipoMultiple);
				Map<Nodo, List<GrupoProducto>> groupsByNode = existsConfig ? groupsByType.stream().collect(Collectors.groupingBy(BasicNodo::getNodo)) : new HashMap<>();
				Optional<GrupoProducto> optCPadre = groupsByType.stream().filter(gbt -> !gbt.getNodo().getId().equals(sessionNode.getId())).findFirst();
				GrupoProducto configPadre = optCPadre.isPresent() ? optCPadre.get() : null;
				List<GrupoProducto> configActual = groupsByNode.get(sessionNode);

				boolean isObligatory = tipoMultiple.getObligatorio();
				boolean ifExistsConfigPadre = configPadre != null ? true : false;
				// configActual comes from a map keyed by Nodo equality. Its node id is compared
				// again here, so both checks must agree for the session node to count.
				boolean ifSameIdNode = configActual != null ? configActual.get(0).getNodo().getId().equals(sessionNode.getId()) : false;
				boolean ifSizeExist = groupsByNode.keySet().size() > 0;

				boolean flag = isObligatory && ifSameIdNode && ifSizeExist && ifExistsConfigPadre;

				// Throws only when removal is requested for an obligatory type whose single link
				// is at the session node and no other node holds one. The get is reached only
				// after ifSameIdNode holds, so it is not null.
				if (configNewRemove != null && isObligatory && ifSameIdNode && groupsByNode.get(sessionNode).size() == 1 && !ifExistsConfigPadre) {
					throw new ValidationException("No se puede borrar grupo de tipo obligatorio " + tipoMultiple.getDescripcion());
				}

				if (configNewRemove != null) {

					List<GrupoProducto> configRemove = new ArrayList<>(0);

					// With an obligatory type holding {A,B} at the session node and no parent
					// link, asking to remove A passes, because the node has more than one link,
					// and A's link is deleted.
					if (flag || (!isObligatory || (configActual != null && configActual.size() > 1))) {
						if (configActual != null) {

							configRemove = configActual.stream().
									filter(config -> config.getNodo().getId().equals(sessionNode.getId()) && configNewRemove.stream().anyMatch(grupo -> config.getGrupo().getId().equals(grupo.getId())))
									.collect(Collectors.toList());

							productGroupsToDelete.addAll(configRemove);
						}

					}
				}
			}

		}
		return productGroupsToDelete;
	}

	/**
	 * For each active unique type, the most specific link is the current one. A request reuses it
	 * when it is at the session node, or else makes a new link there, and sets the requested
	 * group. Without a request, the session-node link is deleted when the type is optional or
	 * other links of the type exist.
	 */
	@Deprecated
	private void procesarUnicos(Producto product, Nodo sessionNode,
								Map<TipoGrupo, Grupo> mapUniqueGroupByTypeToAdd,
								Map<TipoGrupo, List<GrupoProducto>> mapGroupsByType,
								Set<GrupoProducto> productGroupsToSave, Set<GrupoProducto> productGroupsToDelete, List<TipoGrupo> unicos) throws ValidationException {
		for (TipoGrupo tipoUnico : unicos) {
			List<GrupoProducto> groupsByType = mapGroupsByType.get(tipoUnico);
			boolean existsConfig = groupsByType != null;
			GrupoProducto configActual = existsConfig ? groupsByType.get(0) : null;
			Grupo configNueva = mapUniqueGroupByTypeToAdd.get(tipoUnico);
			if (!existsConfig && configNueva == null && tipoUnico.getObligatorio()) {
				throw new ValidationException("Falta grupo de tipo obligatorio " + tipoUnico.getDescripcion());
			}
			if (configNueva != null) {
				if (!existsConfig || !configActual.getNodo().equals(sessionNode)) {
					configActual = new GrupoProducto();
					configActual.setProducto(product);
					configActual.setNodo(sessionNode);
				}
				configActual.setGrupo(configNueva);
				productGroupsToSave.add(configActual);
			} else if (existsConfig && configActual.getNodo().equals(sessionNode) && (!tipoUnico.getObligatorio() || groupsByType.size() > 1)) {
				productGroupsToDelete.add(configActual);
			}
		}
	}

	//Para verificar que lo que se esta agregando no existe en la DB
	private Map<String, Set<GrupoProducto>> procesarUnicosAdd(Producto product, Nodo sessionNode,
															  Map<TipoGrupo, Grupo> mapUniqueGroupByTypeToAdd, Map<TipoGrupo,
			List<GrupoProducto>> mapGroupsByTypeExisting, List<TipoGrupo> unicos) throws ValidationException {

		// Returns sets under the keys "delete" and "add". Each requested unique type not yet
		// linked at the session node gets a new link, and a current most specific link held at the
		// session node is marked for deletion.
		Map<String, Set<GrupoProducto>> productGroupsToSave = new HashMap<>();

		Set<GrupoProducto> setDeleteGroup = new HashSet<>();

		Set<GrupoProducto> setAddGroup = new HashSet<>();

		for (TipoGrupo tipoUnico : unicos) {

			List<GrupoProducto> groupsByType = mapGroupsByTypeExisting.get(tipoUnico);

			boolean existsConfig = groupsByType != null;

			GrupoProducto configActual = existsConfig ? groupsByType.get(0) : null;

			Grupo configNueva = mapUniqueGroupByTypeToAdd.get(tipoUnico);

			List<Grupo> listConfigNueva = new ArrayList<>(0);
			listConfigNueva.add(configNueva);

			if (configNueva != null) {

				boolean isExisting = findExisting(listConfigNueva, groupsByType, product, sessionNode);

				if (!isExisting) {
					if (existsConfig || configActual != null) {
						// existsConfig and a non-null configActual go together, so the node check
						// runs only when a link exists. A current link at a parent node is left in
						// place and the new session-node link takes precedence over it.
						if (configActual.getNodo().getId().equals(sessionNode.getId())) {
							setDeleteGroup.add(configActual);
							productGroupsToSave.put("delete", setDeleteGroup);
						}
					}

					configActual = new GrupoProducto();
					configActual.setProducto(product);
					configActual.setNodo(sessionNode);
					configActual.setGrupo(configNueva);

					setAddGroup.add(configActual);
					productGroupsToSave.put("add", setAddGroup);
				}
			}
		}
		return productGroupsToSave;
	}

	/**
	 * For each active unique type, the most specific link is the current one and the second, if
	 * any, is treated as the parent. The current link is removed only when its group id equals the
	 * requested one and it sits at the session node.
	 */
	private Set<GrupoProducto> procesarUnicosDelete(Nodo sessionNode,
													Map<TipoGrupo, Grupo> mapUniqueGroupByTypeToDelete,
													Map<TipoGrupo, List<GrupoProducto>> mapGroupsByTypeExisting,
													List<TipoGrupo> unicos) throws ValidationException {

		// configRemove lives outside the loop and collects matches from every type, so its
		// contents are copied into the result once after the loop.
		Set<GrupoProducto> productGroupsToDelete = new HashSet<>();
		List<GrupoProducto> configRemove = new ArrayList<>(0);
		for (TipoGrupo tipoUnico : unicos) {

			List<GrupoProducto> groupsByType = mapGroupsByTypeExisting.get(tipoUnico);
			boolean existsConfig = groupsByType != null;

			GrupoProducto configActual = existsConfig ? groupsByType.get(0) : null;

			GrupoProducto configPadre = existsConfig ? groupsByType.size() > 1 ? groupsByType.get(1) : null : null;

			Grupo configNueva = mapUniqueGroupByTypeToDelete.get(tipoUnico);
			Optional<Grupo> configNuevaOptional = Optional.ofNullable(configNueva);
			Optional<GrupoProducto> configActualOptional = Optional.ofNullable(configActual);

			Map<Nodo, List<GrupoProducto>> groupsByNode = existsConfig ? groupsByType.stream().collect(Collectors.groupingBy(BasicNodo::getNodo)) : new HashMap<>();

			// Throws when an obligatory type's only link is the session-node link being removed.
			// With a second link, removal goes ahead: removing G1 at the session node while G0
			// exists at a parent node leaves G0.
			if (configNueva != null && tipoUnico.getObligatorio() && configActual != null && sessionNode.getId().equals(configActual.getNodo().getId()) && configPadre == null) {
				throw new ValidationException("No se puede borrar grupo de tipo obligatorio " + tipoUnico.getDescripcion());
			}

			boolean isObligatory = tipoUnico.getObligatorio();
			boolean ifExistsConfigPadre = configPadre != null ? true : false;
			boolean ifSameIdNode = configActualOptional.isPresent() ? configActual.getNodo().getId().equals(sessionNode.getId()) : false;
			// Because groupsByNode is built from the existing links, this is true whenever the
			// type has any link.
			boolean ifSizeExist = groupsByNode.keySet().size() > 0;
			boolean flag = isObligatory && ifExistsConfigPadre && ifSameIdNode && ifSizeExist;
			if (
					(flag || (!isObligatory && ifSameIdNode))
							&&
							(configNuevaOptional.isPresent() && configActualOptional.isPresent())
			) {
				if (Objects.equals(configActual.getGrupo().getId(), configNueva.getId())) {
					configRemove.add(configActual);
				}
			}
		}

		productGroupsToDelete.addAll(configRemove);

		return productGroupsToDelete;
	}
}
