/*
 * Loads business entities (Entidad) from the DAO in thin or heavy form, attaches them to Valor
 * objects, and answers per-node settings for an entity. Heavy lookups check an in-memory cache
 * keyed only by entity id. On a miss they resolve the concrete class through tipoEntidadManager,
 * query the DAO, initialize the lazy associations each type needs, and store the result when
 * caching is enabled. The Valor setters and setEntidadesValor build on those lookups. The setting
 * lookups (edit permissions, coseguro types, price override) all follow one pattern: gather the
 * entity's associated entities, fill their NodoPorEntidad for the session node, walk the parent
 * nodes with the entities nested inside, let the first decisive match win and otherwise fall back
 * to a default. The cache, the cacheEnabled flag and the firstRow/maxRows paging values are
 * instance state shared by every call.
 */
package com.brinovik.ftpos.impl.entidad.manager;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ftpos.domain.dao.entidad.IGenericEntidadDAO;
import com.brinovik.ftpos.entidad.manager.EntitySearchCriteria;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.obraSocial.modelo.Mandataria;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.gestion.ITipoEntidadManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.IFiltroPorNodoManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadCuota;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.NodoPorObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.TipoCoseguro;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.planPago.modelo.NodoPorPlanPago;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementación genérica del Manager de Entidades.
 */
public class GenericEntidadManager implements IGenericEntidadManager {

	/**
	 * Obtained for the runtime class, so a subclass logs under its own name; transient keeps it
	 * out of Java serialization.
	 */
	protected transient Logger logger = Logger.getLogger(this.getClass());

    /**
     * Shared by both findHeavyById variants and by findHeavyByIds, and keyed only by entity id, so
     * the TipoEntidad is not part of the key; built with the lifetime value 3600*1000 = 3,600,000.
     */
    private final ExpirableCache<Long,Entidad> cache = new ExpirableCache<>(3600*1000L);

    @Autowired
    protected INodoManager nodoManager;

    @Autowired
    private ITipoEntidadManager tipoEntidadManager;

    private IFiltroPorNodoManager filtroPorNodoManager;

    @Autowired
    private IValorManager valorManager;

    @Autowired
    private INodoPorEntidadManager nodoPorEntidadManager;

    @Autowired
    private IBasicReadOnlyManager<NodoPorPlanPago> nodoPorPlanPagoManager;

    @Autowired
    private ITipoBasicManager<TipoCoseguro> tipoCoseguroManager;

    @Autowired
    @Qualifier("abstractEntidadManager")
    private IBasicManager<Entidad> abstractEntidadManager;

    /**
     * Injected through setDao and always read through getDao, so a subclass can supply a different
     * DAO by overriding the getter.
     */
    private IGenericEntidadDAO dao;

    /**
     * firstRow and maxRows are the paging window passed to both findForSearchs variants; they stay
     * 0 until their setters are called.
     */
    protected int firstRow;
    protected int maxRows;

    /**
     * When false, the heavy lookups neither read from nor write to the cache.
     */
    public boolean cacheEnabled = true;

    @Override
    public void disableCache() {
        this.cacheEnabled = false;
    }

    /**
     * Returns the heavy entity with its type-specific associations already initialized, or null
     * when the DAO has no row for that id and type.
     */
    @Override
    public Entidad findHeavyById( Long idEntidad, TipoEntidad tipoEntidad, Boolean fromCache ) {

        Entidad entidad = null;
        // The cache is read only when the caller asks for it and caching is enabled, but a fresh
        // load is still stored at the end, so a call with fromCache false refreshes the cached
        // entry.
        if( fromCache && cacheEnabled ){
            entidad = cache.get(idEntidad);
        }

        if( entidad == null ){
            // The DAO is queried through the concrete class mapped to the TipoEntidad, so the
            // result is an instance of that subclass.
            Class<? extends Entidad> claseEntidad = tipoEntidadManager.getClaseEntidad( tipoEntidad );

            entidad = getDao().findHeavyById(claseEntidad, idEntidad);

            // A missing row is logged and returns null without caching anything, so the next call
            // queries the database again.
            if( entidad == null ){
                logger.error("¡Posible inconsistencia en la base! No se encontró una entidad de tipo "+tipoEntidad+" con id "+idEntidad );
                return null;
            }

            // Associations are loaded before the entity goes into the cache: for an EntidadCuota
            // its principal entity and its CuotaPlanPago, for a Nodo the commercial data through
            // nodoManager with all three flags false.
            if (entidad.isTipoEntidadEntidadCuota()) {
            	EntidadCuota ec = (EntidadCuota)entidad;
                initialize (ec, ec.getEntidadPrincipal());//Cliente
                initialize (ec, ec.getCuotaPlanPago());//CuotaPlanPago
            }
            else if( entidad.isTipoEntidadNodo() ) {
                nodoManager.fillNodoEntidadComercial((Nodo)entidad, false, false, false );
            }

            if( cacheEnabled ){
                cache.put(idEntidad, entidad);
            }
        }
        return entidad;
    }

    /**
     * Convenience overload that always allows a cache hit.
     */
    @Override
    public Entidad findHeavyById( Long idEntidad, TipoEntidad tipoEntidad ) {
        return findHeavyById( idEntidad, tipoEntidad, true );
    }

    /**
     *
     * @param ids Ids de las Entidades que se quieren obtener
     * @param tipoEntidad El tipo de las entidades a obtener. Todas las entidades deben ser de este mismo tipo.
     * @return Un mapa de ids con sus correspondientes entidades. Pueden faltar entidades con ids desconocidos.
     */
    @Override
    public Map<Long, Entidad> findHeavyByIds(Collection<Long> ids, TipoEntidad tipoEntidad) {
        Map<Long, Entidad> resultado = new HashMap<>();
        if (ids == null || ids.isEmpty()) {
            return resultado;
        }

        List<Long> idsFaltantes = new ArrayList<>();
        for (Long id : ids) {
            // Ids that miss the cache are collected so that a single DAO query covers all of them.
            Entidad entidadCacheada = cacheEnabled ? cache.get(id) : null;
            if (entidadCacheada != null) {
                resultado.put(id, entidadCacheada);
            } else {
                idsFaltantes.add(id);
            }
        }
        if (idsFaltantes.isEmpty()) {
            return resultado;
        }

        // A single class is resolved for the whole batch, which is why every id must belong to the
        // same TipoEntidad.
        Class<? extends Entidad> claseEntidad = tipoEntidadManager.getClaseEntidad(tipoEntidad);
        List<? extends Entidad> entidadesNuevas = getDao().findHeavyByIds(claseEntidad, idsFaltantes);

        for (Entidad entidad : entidadesNuevas) {
            if (entidad.isTipoEntidadEntidadCuota()) {
            	EntidadCuota ec = (EntidadCuota)entidad;
                initialize (ec, ec.getEntidadPrincipal());//Cliente
                initialize (ec, ec.getCuotaPlanPago());//CuotaPlanPago
            }
            else if(entidad.isTipoEntidadNodo()) {
                nodoManager.fillNodoEntidadComercial((Nodo)entidad, false, false, false);
            }
            // Keyed by the loaded entity's own id, not by the requested one.
            resultado.put(entidad.getId(), entidad);
            if (cacheEnabled) {
                cache.put(entidad.getId(), entidad);
            }
        }

        // The scan for missing ids runs only when fewer rows came back than were requested, which
        // avoids the extra loop in the normal case.
        if (entidadesNuevas.size() < idsFaltantes.size()) {
            for (Long id : idsFaltantes) {
                if (!resultado.containsKey(id)) {
                    logger.error("¡Posible inconsistencia en la base! No se encontró una entidad de tipo "+tipoEntidad+" con id "+id );
                }
            }
        }

        return resultado;
    }

    /**
     * The thin lookups bypass the cache and delegate straight to the DAO.
     */
    @Override
    public EntidadThin findThinById(Long id) {
        return getDao().findThinById(id);
    }

    @Override
    public List<EntidadThin> findThinByIds(Collection<Long> ids) {
        return getDao().findThinByIds(ids);
    }

    @Override
    public List<EntidadThin> findThin(Map<String,Object> filters) {
        return getDao().findThin(filters);
    }

    /**
     * The search is scoped to the session node's hierarchical code and to the type id mapped to
     * clazz, and paged with the firstRow and maxRows fields; it needs a session node to be
     * present.
     */
    @Override
    public <E extends Entidad> List<E> findForSearchs( Class<E> clazz, String searchString ) {
        return getDao().findForSearchs( clazz, searchString, nodoManager.getNodoSesion().getCodigoJerarquico(), tipoEntidadManager.getTipoEntidad( clazz ).getId(), firstRow, maxRows );
    }

    /**
     * Same scoping as the previous overload, but passes the TipoEntidad object itself plus the
     * caller's extra filters.
     */
    @Override
    public <E extends Entidad> List<E> findForSearchs( Class<E> clazz, String searchString, Map<String,Object> filters ) {
        return getDao().findForSearchs( clazz, searchString, nodoManager.getNodoSesion().getCodigoJerarquico(), filters, tipoEntidadManager.getTipoEntidad( clazz ), firstRow, maxRows );
    }

    /**
     * Unlike the id-and-type overloads, this one neither uses the cache nor initializes any
     * associations.
     */
    @Override
    public <E extends Entidad> E findHeavyById(Class<E> clazz, Long id) {
        return getDao().findHeavyById( clazz, id );
    }

    /**
     * Makes up to three DAO calls: one page of ids, the thin entities for those ids, and the total
     * count for the criteria. An empty page skips the thin lookup but still reports the full
     * count.
     */
    @Override
    public PaginatedResult<Entidad> findEntitiesByCriteria(
            EntitySearchCriteria criteria, PaginationConstraints pagination) {
        List<Long> ids = getDao().findEntityIdsByCriteria(criteria, pagination);
        List<Entidad> entities = ids.isEmpty() ? Collections.emptyList()
                : inQueryOrder(ids, getDao().findThinByIds(ids));
        return new PaginatedResult<>(pagination,
                getDao().countEntitiesByCriteria(criteria), entities);
    }

    /**
     * Puts the thin entities back in the order of the id query. For ids [7,3,9] and entities
     * returned as [3,9,7] the result is [7,3,9]; if 9 was not returned, it is [7,3].
     * Collectors.toMap throws IllegalStateException if two entities share an id.
     */
    private static List<Entidad> inQueryOrder(
            List<Long> ids, List<EntidadThin> entities) {
        Map<Long, EntidadThin> entitiesById = entities.stream()
                .collect(Collectors.toMap(BasicId::getId, Function.identity()));
        return ids.stream()
                .map(entitiesById::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    protected IGenericEntidadDAO getDao() {
        return dao;
    }

    public void setDao(IGenericEntidadDAO dao) {
        this.dao = dao;
    }

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	@Override
	public ITipoEntidadManager getTipoEntidadManager() {
		return tipoEntidadManager;
	}

	public void setTipoEntidadManager(ITipoEntidadManager tipoEntidadManager) {
		this.tipoEntidadManager = tipoEntidadManager;
	}

	public void setFiltroPorNodoManager(IFiltroPorNodoManager filtroPorNodoManager) {
		this.filtroPorNodoManager = filtroPorNodoManager;
	}

	public void setValorManager(IValorManager valorManager) {
		this.valorManager = valorManager;
	}

	public void setNodoPorEntidadManager(INodoPorEntidadManager nodoPorEntidadManager) {
		this.nodoPorEntidadManager = nodoPorEntidadManager;
	}

	@Override
    public INodoPorEntidadManager getNodoPorEntidadManager() {
		return this.nodoPorEntidadManager;
    }

	/**
	 * Sets both the thin and the heavy entity on the Valor, then checks that the Valor's type
	 * accepts the entity type. A failed check is only logged; the Valor keeps the entity.
	 */
	@Override
	public void setEntidadValor(Valor valor, Entidad entidad) {

	    TipoEntidad tipoEntidad = safeGetTipoEntidad(entidad);
	    // When the type is still null, initializeAll loads the type association and the type is
	    // read again. initializeAll does nothing for an EntidadThin, so in that case the type
	    // stays as it was.
	    if (tipoEntidad == null) {
	        initializeAll(entidad, false, false);
	        tipoEntidad = entidad.getTipoEntidad();
	    }

		// An EntidadThin argument is reused as the thin entity; any other instance causes a
		// separate thin load by id. Both branches get the heavy entity through the cached
		// findHeavyById.
		if (entidad instanceof EntidadThin) {
		    valor.setEntidadThin((EntidadThin)entidad);
	        valor.setEntidadHeavy(findHeavyById(entidad.getId(), tipoEntidad));
		}
		else {
            EntidadThin entidadThin = findThinById(entidad.getId());
		    valor.setEntidadThin(entidadThin);
	        valor.setEntidadHeavy(findHeavyById(entidad.getId(), tipoEntidad));
		}
		Entidad entidadHeavy = valor.getEntidadHeavy();
		if (entidadHeavy != null) {
            // permiteTipoEntidad is checked against the heavy entity's type, not against the
            // argument's.
            if (!valorManager.permiteTipoEntidad(valor.getTipoValor(), entidadHeavy.getTipoEntidad())) {
                String sTipoEntidad = entidadHeavy.getTipoEntidad() != null ? entidadHeavy.getTipoEntidad().toString() : entidadHeavy.getClass().getSimpleName();
                String tipoValor = valor.getTipoValor() != null ? valor.getTipoValor().toString() : valor.getClass().getSimpleName();
                logger.error( "La entidad "+sTipoEntidad+" no está permitida para el Valor "+tipoValor+". Verificar si hace falta agregar la configuración en tipo_valor_entidad." );
            }
		}
	}

	/**
	 * Batch form of setEntidadValor that sets only the heavy entity. Valores are grouped by
	 * TipoEntidad and each group needs one findHeavyByIds call. For example, five valores pointing
	 * at two clientes (one repeated) and one nodo make two groups and ask for ids [c1,c2] and
	 * [n1].
	 */
	@Override
	public void setEntidadesValor(Collection<Valor> valores) {
	    if (valores == null || valores.isEmpty()) {
	        return;
	    }

	    //Agrupo los Valores por TipoEntidad
	    Map<TipoEntidad, List<Valor>> valoresPorTipoEntidad = new HashMap<>();
	    for (Valor valor : valores) {
	        Entidad entidad = valor.getEntidad();
	        TipoEntidad tipoEntidad = safeGetTipoEntidad(entidad);
            if (tipoEntidad == null) {
                initializeAll(entidad, false, false);
                tipoEntidad = entidad.getTipoEntidad();
            }
	        // The grouping relies on TipoEntidad's equals and hashCode; HashMap also accepts a
	        // null key.
	        valoresPorTipoEntidad.computeIfAbsent(
	                tipoEntidad, t -> new ArrayList<>()
	        ).add(valor);
	    }

	    //Y asigno las entidades heavy a los valores
	    for (Map.Entry<TipoEntidad, List<Valor>> grupo : valoresPorTipoEntidad.entrySet()) {
	        TipoEntidad tipoEntidad = grupo.getKey();
	        List<Valor> valoresDelTipo = grupo.getValue();
	        // distinct() ensures an entity shared by several valores is requested only once.
	        List<Long> idsHeavy = valoresDelTipo.stream()
	                .map(v -> v.getEntidad().getId())
	                .distinct()
	                .collect(Collectors.toList());
	        Map<Long, Entidad> heavyPorId = findHeavyByIds(idsHeavy, tipoEntidad);
	        for (Valor valor : valoresDelTipo) {
	            //Asigno el Heavy recuperado (null si no se obtuvo ninguno)
	            valor.setEntidadHeavy(heavyPorId.get(valor.getEntidad().getId()));

	            Entidad entidadHeavy = valor.getEntidadHeavy();
                if (entidadHeavy != null) {
                    if (!valorManager.permiteTipoEntidad(valor.getTipoValor(), entidadHeavy.getTipoEntidad())) {
                        String sTipoEntidad = entidadHeavy.getTipoEntidad() != null ? entidadHeavy.getTipoEntidad().toString() : entidadHeavy.getClass().getSimpleName();
                        String tipoValor = valor.getTipoValor() != null ? valor.getTipoValor().toString() : valor.getClass().getSimpleName();
                        logger.error( "La entidad "+sTipoEntidad+" no está permitida para el Valor "+tipoValor+". Verificar si hace falta agregar la configuración en tipo_valor_entidad." );
                    }
                }
	        }
	    }
	}

	/**
	 * Obtiene el TipoEntidad de la Entidad. Si falla, lo registra y lo obtiene de la EntidadThin
	 * recuperada por id.
	 * @param entidad La entidad de la cual obtener el TipoEntidad
	 * @return El TipoEntidad de la entidad
	 */
	private TipoEntidad safeGetTipoEntidad(Entidad entidad) {
        // Any Exception thrown by the getter is caught, not only a specific one. The fallback thin
        // entity comes straight from the DAO, without the cache.
        try {
            return entidad.getTipoEntidad();
        } catch (Exception e) {
            logger.error("Error al obtener el TipoEntidad de la Entidad id="+entidad.getId(), e);
            Entidad entidadRecuperada = findThinById(entidad.getId());
            return entidadRecuperada.getTipoEntidad();
        }
	}

    /**
     * A null entity leaves the Valor unchanged. For a non-thin argument, the type comes from the
     * freshly loaded thin entity rather than from the argument.
     */
    @Override
	public void setEntidadSecundariaValor(Valor valor, Entidad entidad) {
		if (entidad == null) {
			return;
		}
		if (entidad instanceof EntidadThin) {
		    valor.setEntidadSecundariaThin((EntidadThin)entidad);
		    valor.setEntidadSecundariaHeavy(findHeavyById(entidad.getId(), entidad.getTipoEntidad()));
		}
		else {
		    EntidadThin entidadThin = findThinById(entidad.getId());
		    valor.setEntidadSecundariaThin(entidadThin);
	        valor.setEntidadSecundariaHeavy(findHeavyById(entidad.getId(), entidadThin.getTipoEntidad()));
		}
	}

	/**
	 * Unlike setEntidadSecundariaValor, a null entity clears both the thin and the heavy tertiary
	 * entity.
	 */
	@Override
	public void setEntidadTerciariaValor(Valor valor, Entidad entidad) {
		if (entidad == null) {
			valor.setEntidadTerciariaThin(null);
			valor.setEntidadTerciariaHeavy(null);
		}
		else {
			// The argument's NodoPorEntidad is copied onto the objects stored in the Valor, so
			// they carry the same node-specific data as the entity that was passed in.
			if (entidad instanceof EntidadThin) {
				valor.setEntidadTerciariaThin((EntidadThin)entidad);
				valor.setEntidadTerciariaHeavy(findHeavyById(entidad.getId(), entidad.getTipoEntidad()));
				// Copio el NodoPorEntidad
	            valor.getEntidadTerciariaHeavy().setNodoPorEntidad(entidad.getNodoPorEntidad());
			}
			else {
				EntidadThin entidadThin = findThinById(entidad.getId());
				valor.setEntidadTerciariaThin(entidadThin);
				// Copio el NodoPorEntidad
	            valor.getEntidadTerciariaThin().setNodoPorEntidad(entidad.getNodoPorEntidad());
	            valor.setEntidadTerciariaHeavy(findHeavyById(entidad.getId(), entidadThin.getTipoEntidad() ));
	            // Copio el NodoPorEntidad
	            valor.getEntidadTerciariaHeavy().setNodoPorEntidad(entidad.getNodoPorEntidad());
			}
		}
	}

	/**
	 * Reloads the heavy entity and returns cuotas only for a Tarjeta, after initializing its
	 * tarjetasCuota collection. Cliente and all other types, and a null argument, return null.
	 */
	@Override
	public Collection<? extends EntidadCuota> getEntidadCuotas(Entidad entidad) {
		if ( entidad == null ){
			return null;
		}
		entidad = findHeavyById( entidad.getId(), entidad.getTipoEntidad() );
		if( entidad instanceof Tarjeta ) {
			Tarjeta tarjeta = (Tarjeta)entidad;
			initialize( tarjeta, tarjeta.getTarjetasCuota() );
			return tarjeta.getTarjetasCuota();
		}else if( entidad instanceof Cliente ){
			return null;
		}
		return null;
	}


	/**
	 * Returns null, not an empty list, when no cuotas are given. Plans are deduplicated and kept
	 * only if the principal's allowed plans contain them, unless that set is null or empty, in
	 * which case every plan is kept. For plans [5,2,5,8] and allowed [2,5] the result is [2,5];
	 * with no allowed set it is [2,5,8]. Any other cuota type throws IllegalArgumentException.
	 */
	@Override
	public List<PlanPago> getPlanesPago(Entidad entidadPrincipal, Collection<? extends Entidad> entidadCuotas) {
		List<PlanPago> planesPagoEntidad = new ArrayList<>();
        if( entidadCuotas == null || entidadCuotas.isEmpty() ){
        	return null;
        }
        List<PlanPago> planesPagoPermitidos = getPlanesPago(entidadPrincipal);

		for (Entidad entidadCuota : entidadCuotas) {
			PlanPago planPago;
			if (entidadCuota instanceof EntidadCuota) {
				EntidadCuota ec = (EntidadCuota) entidadCuota;
				initialize(ec, ec.getCuotaPlanPago());
				planPago = ec.getCuotaPlanPago().getPlanPago();
			}
			else if (entidadCuota instanceof CuotaPlanPago) {
				CuotaPlanPago cpp = (CuotaPlanPago) entidadCuota;
				planPago = cpp.getPlanPago();
			}
			else {
				throw new IllegalArgumentException("Entidad inválida para obtener Planes de Pago: " + entidadCuota.getClass().getName());
			}
			// Deduplication uses PlanPago equals through a linear contains.
			if (!planesPagoEntidad.contains(planPago)) {
				if (planesPagoPermitidos == null || planesPagoPermitidos.isEmpty()
                        || planesPagoPermitidos.contains(planPago)) {
					planesPagoEntidad.add(planPago);
				}
			}
		}
		//Los ordenados por ID
		Collections.sort(planesPagoEntidad,
			new Comparator<PlanPago>() {
				// Ascending order by plan id.
				@Override
				public int compare(PlanPago o1, PlanPago o2) {
					return o1.getId().compareTo(o2.getId());
				}
			}
		);

        return planesPagoEntidad;
	}

	/**
	 * Looks for NodoPorPlanPago rows at the parent nodes, ordered by nodo.codigoJerarquico, in up
	 * to three steps: rows for the entity itself, then for a Cliente's entidadAgrupadora, then
	 * rows whose entidad is the parent nodes themselves. Returns null if no step finds a row;
	 * otherwise returns the distinct plans sorted by id.
	 */
	@Override
	public List<PlanPago> getPlanesPago(Entidad entidad) {

		List<Nodo> parentNodes = nodoManager.getParentNodes();
        List<NodoPorPlanPago> list = this.nodoPorPlanPagoManager.find(
            this.nodoPorPlanPagoManager.map("entidad", entidad, "nodo", parentNodes),
            "nodo.codigoJerarquico", false );
        if(list == null || list.isEmpty() && entidad instanceof Cliente ){
        	Cliente cliente = (Cliente) entidad;
            list = this.nodoPorPlanPagoManager.find(
                this.nodoPorPlanPagoManager.map("entidad", cliente.getEntidadAgrupadora(), "nodo", parentNodes),
                "nodo.codigoJerarquico", false );
        }
        // In this last lookup the parent-node list is passed as both the entidad and the nodo
        // value.
        if(list == null || list.isEmpty() ){
            list = this.nodoPorPlanPagoManager.find(
                this.nodoPorPlanPagoManager.map("entidad", parentNodes, "nodo", parentNodes),
                "nodo.codigoJerarquico", false );
        }
        if( list == null || list.isEmpty() ){
		return null;
        }

        //Tomamos el Nodo del primer elemento de la lista
        Nodo nodoMasCercano = list.get(0).getNodo();

        // The node of the first row under that ordering is the reference node passed to
        // filtrarPorNodo along with the whole list.
        list = this.filtroPorNodoManager.filtrarPorNodo( list, nodoMasCercano, false );

        List<PlanPago> planesPago = new ArrayList<>();
        for( NodoPorPlanPago nxpp : list ){
            PlanPago planPago = nxpp.getPlanPago();
            if(!planesPago.contains( planPago ) ){
                planesPago.add(planPago);
            }
        }

		//Los ordenados por ID
		Collections.sort(planesPago,
			new Comparator<PlanPago>() {
				@Override
				public int compare(PlanPago o1, PlanPago o2) {
					return o1.getId().compareTo(o2.getId());
				}
			}
		);

		return planesPago;
	}

	public void setFirstRow(int firstRow) {
		this.firstRow = firstRow;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/**
	 * Delegates to the DAO, which receives the owning object and the association to load.
	 */
	@Override
	public void initialize(Object parent, Object proxy) {
		getDao().initialize(parent, proxy);
	}

	/**
	 * With SUPPORTS the method joins a caller's transaction if one exists and otherwise runs
	 * without one. Returns null for a null entity and for an EntidadThin, which only gets a
	 * warning. Otherwise it loads the type and then the type-specific associations, and returns
	 * the same instance.
	 */
	@Override
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public Entidad initializeAll( Entidad entidad, boolean direcciones, boolean telefonos ) {
		if (entidad == null) {
			return null;
		}
		if (entidad instanceof EntidadThin) {
			logger.warn("¡No se puede inicializar una EntidadThin! Ignorando initializeAll("+entidad.getNombre()+")");
			return null;
		}

		logger.debug("initializeAll("+entidad.getNombre()+")");

		// The type association is loaded before the isTipoEntidad checks that follow.
		initialize( entidad, entidad.getIdTipoEntidad() ); //TipoEntidad

		if( entidad.isTipoEntidadCliente() ){
			Cliente cliente = (Cliente)entidad;
			initialize( cliente, cliente.getEntidadAgrupadora() );
		}
		else if (entidad.isTipoEntidadEntidadCuota()) {
			EntidadCuota ec = (EntidadCuota) entidad;
			initialize (ec, ec.getEntidadPrincipal());//Cliente
			initialize (ec, ec.getCuotaPlanPago());//CuotaPlanPago
		}
		else if(entidad.isTipoEntidadPlanObraSocial()) {
			PlanObraSocial plan = (PlanObraSocial)entidad;
			initialize( plan, plan.getObraSocial() );
		}

		// This is a separate if rather than part of the chain above, so it runs whichever branch
		// matched there. A Nodo passes the address and phone flags on to fillNodoEntidadComercial;
		// any other EntidadComercial loads those collections only when the matching flag is true.
		if( entidad.isTipoEntidadNodo() ) {
			Nodo nodo = (Nodo)entidad;
			nodoManager.fillNodoEntidadComercial(nodo, direcciones, telefonos, true );
		} else if (entidad instanceof EntidadComercial) {
			EntidadComercial ec = (EntidadComercial)entidad;
			if( direcciones ){
                initialize( ec, ec.getDirecciones() );
            }
			if( telefonos ){
                initialize( ec, ec.getTelefonos() );
            }
		}

		return entidad;
	}//initializeAll()

	/**
	 * ZERO for a TarjetaCliente; null for any other entity and for null.
	 */
	@Override
	public BigDecimal getMontoMaximo(Entidad entidad) {
		if (entidad instanceof TarjetaCliente) {
			return BigDecimal.ZERO;
		}
		return null;
	}

	/**
	 * Uses the session node.
	 */
	@Override
	public Entidad getEntidadSaldable(Valor valor) {
		return getEntidadSaldable(valor, nodoManager.getNodoSesion());
	}

	/**
	 * Reloads the entity through abstractEntidadManager and returns its entidadSaldable. The
	 * NodoPorEntidad data is filled on the reloaded entity, not on the returned one. Any
	 * exception, including a null entity on the Valor, is logged and turns into null.
	 */
	@Override
	public Entidad getEntidadSaldable(Valor valor, Nodo nodo) {

		Entidad entidad = valor.getEntidad();
		try {
            Entidad entidadCompleta = abstractEntidadManager.findById( entidad.getId() );

            Entidad entidadSaldable = entidadCompleta.getEntidadSaldable();

            //Cargamos los NodoPorEntidad de la entidad para el Nodo
            nodoPorEntidadManager.fillNodoPorEntidad( Arrays.asList( entidadCompleta ), nodo );

            return entidadSaldable;

		}catch (Exception e) {
		    logger.error("Error", e);
		    return null;
		}
	}

    /**
     * The list always starts with the entity itself, followed by related entities: a Cliente's
     * agrupadora; an EntidadCuota's principal and CuotaPlanPago; a plan's ObraSocial and its
     * Mandataria. Callers scan this list in order at each node, so the entity's own setting wins
     * over a related entity's setting at the same node. The initial capacity of 3 is only a size
     * hint.
     */
    @Override
    public List<Entidad> getEntidadesAsociadas(Entidad entidad) {
        List<Entidad> entidades = new ArrayList<>(3);

        entidades.add(entidad);
        if (entidad.isTipoEntidadCliente()) {
            if (entidad instanceof Cliente) {
                Cliente cliente = (Cliente)entidad;
                if (cliente.getEntidadAgrupadora() != null) {
                    entidades.add(cliente.getEntidadAgrupadora());
                }
            }
            else {
                // A Cliente-typed entity that is not a Cliente instance gets only this log, and
                // the list keeps just the entity.
                logger.error("Se esperaba una Entidad \"heavy\", no se puede castear a Cliente para obtener su EntidadAgrupadora: "+entidad );
            }
        }
        else if (entidad.isTipoEntidadEntidadCuota()) {
        	EntidadCuota tc = (EntidadCuota) entidad;
            entidades.add(tc.getEntidadPrincipal());
            entidades.add(tc.getCuotaPlanPago());
        }
        else if(entidad.isTipoEntidadPlanObraSocial()) {
            PlanObraSocial plan = (PlanObraSocial)entidad;
            ObraSocial obraSocial = plan.getObraSocial();
            // The Mandataria is resolved only when the plan has an ObraSocial.
            Mandataria mandataria = obraSocial != null ? getMandataria(obraSocial) : null;
            if (obraSocial != null) {
                entidades.add(obraSocial);
            }
            if (mandataria != null) {
                entidades.add(mandataria);
            }
        }

        return entidades;
    }//getEntidadesAsociadas()


	/**
	 * Memoized on the ObraSocial: once a Mandataria is stored there, it is returned without
	 * looking at the session node again. Otherwise the NodoPorObraSocial for the session node
	 * supplies it and it is stored on the ObraSocial. Returns null when that node has no such
	 * record.
	 */
	@Override
    public Mandataria getMandataria(ObraSocial obraSocial) {
	    if (obraSocial.getMandatariaNodo() != null) {
	        return (Mandataria)obraSocial.getMandatariaNodo();
	    }
	    if (logger.isDebugEnabled()) {
	        logger.debug( "getMandataria("+obraSocial.getNombre()+")" );
	    }
	    NodoPorObraSocial nodoPorObraSocial = (NodoPorObraSocial)nodoPorEntidadManager.findByNode( obraSocial, nodoManager.getNodoSesion() );
	    if( nodoPorObraSocial == null ) {
	        return null;
	    }
	    initialize(nodoPorObraSocial, nodoPorObraSocial.getMandataria());
	    Mandataria mandataria = (Mandataria)nodoPorObraSocial.getMandataria();
	    obraSocial.setMandatariaNodo(mandataria);
	    return mandataria;
    }

	/**
	 * For entities other than nodes, the loop walks parent nodes in the outer loop and associated
	 * entities in the inner loop, and returns at the first NodoPorEntidad whose mode does not say
	 * to keep searching. For example, with nodes [N1,N2] and entities [cliente, agrupadora], if
	 * the cliente's N1 entry says keep searching and the agrupadora's N1 entry asks for
	 * permissions, the result is true and N2 is never read. A node decides only from its own mode.
	 */
	@Override
	public boolean requierePermisosEditarCobDto(Entidad entidad) {
        if( !entidad.isTipoEntidadNodo() ) {
            List<Entidad> entidades = getEntidadesAsociadas(entidad);

            //Obtenemos todos los NodoPorEntidad de todas las entidades y lo agregamos a las mismas
            nodoPorEntidadManager.fillNodoPorEntidad(entidades, nodoManager.getNodoSesion());

            //Buscamos su modoEdicionConvenios recorriendo los nodos padres
            for( Nodo nodo : nodoManager.getParentNodes() ) {
                for (Entidad e : entidades) {
                    Collection<NodoPorEntidad> nodosPorEntidad = e.getNodosPorEntidad();
                    // The NodoPorEntidad collection is initialized before the per-node filter
                    // reads it.
                    initialize(e, nodosPorEntidad);
                    NodoPorEntidad nxe = nodoPorEntidadManager.getFiltroPorNodoManager().getElementoDelNodo(nodosPorEntidad, nodo);
                    if (nxe != null && !nxe.getModoEdicionConveniosEnum().isSeguirBuscando()) {
                        logger.debug("Configuración de modoEdicionConvenios " + nxe.getModoEdicionConveniosEnum() + ": " + e + "; " + nodo);
                        return nxe.getModoEdicionConveniosEnum().isPidePermisos();
                    } else if( nxe != null ) {
                        logger.debug("Configuración de modoEdicionConvenios " + nxe.getModoEdicionConveniosEnum() + ": " + e + "; " + nodo);
                    }
                }
            }
        }
        else {
            Nodo nodo = (Nodo) entidad;
            if( !nodo.getModoEdicionConveniosEnum().isSeguirBuscando() ) {
                logger.debug("Configuración de modoEdicionConvenios " + nodo.getModoEdicionConveniosEnum() + ": " + nodo );
                return nodo.getModoEdicionConveniosEnum().isPidePermisos();
            }
        }

	    // With no decisive setting, permissions are required for every type except PlanObraSocial
	    // and ObraSocial.
	    boolean pidePermisos = !entidad.isTipoEntidadPlanObraSocial() && !entidad.isTipoEntidadObraSocial();
		logger.debug("Configuración de modoEdicionConvenios inexistente. Tomando modo por defecto para " + entidad + ": " + (
		    pidePermisos ? Entidad.ModoEdicionConvenios.PIDE_PERMISOS : Entidad.ModoEdicionConvenios.EDITABLE
        ));
	    return pidePermisos;
	}

	/**
	 * Same node-then-entity walk as requierePermisosEditarCobDto; the first NodoPorEntidad with a
	 * non-null tipoCoseguro wins. Otherwise the TipoCoseguro with id 1 is loaded as the default.
	 */
	@Override
	public TipoCoseguro getTipoCoseguroCobertura(Entidad entidad) {

		List<Entidad> entidades = getEntidadesAsociadas(entidad);

        //Obtenemos todos los NodoPorEntidad de todas las entidades y lo agregamos a las mismas
        nodoPorEntidadManager.fillNodoPorEntidad(entidades, nodoManager.getNodoSesion());

        //Buscamos su tipoCoseguro recorriendo los nodos padres
        for( Nodo nodo : nodoManager.getParentNodes() ) {
            for (Entidad e : entidades) {
                Collection<NodoPorEntidad> nodosPorEntidad = e.getNodosPorEntidad();
                NodoPorEntidad nxe = nodoPorEntidadManager.getFiltroPorNodoManager().getElementoDelNodo(nodosPorEntidad, nodo);
                if (nxe != null && nxe.getTipoCoseguro() != null) {
                    logger.debug("Configuración de TipoCoseguro para cobertura " + nxe.getTipoCoseguro().getNombre() + ": " + e + "; " + nodo);
                    return nxe.getTipoCoseguro();
                } else if( nxe != null ) {
                    logger.debug("Configuración de TipoCoseguro no definida para cobertura: " + e + "; " + nodo);
                }
            }
        }
        TipoCoseguro tipoCoseguroDefault = tipoCoseguroManager.findById( 1L );
		logger.debug("Configuración de TipoCoseguro inexistente para cobertura. Tomando valor por defecto para " +
                entidad + ": " + tipoCoseguroDefault.getNombre()
        );
		return tipoCoseguroDefault;
	}//getTipoCoseguroCobertura()

	/**
	 * Same walk as getTipoCoseguroCobertura, but reads tipoCoseguroDescuento; the default is again
	 * the TipoCoseguro with id 1.
	 */
	@Override
	public TipoCoseguro getTipoCoseguroDescuento(Entidad entidad) {
        List<Entidad> entidades = getEntidadesAsociadas(entidad);

        //Obtenemos todos los NodoPorEntidad de todas las entidades y lo agregamos a las mismas
        nodoPorEntidadManager.fillNodoPorEntidad(entidades, nodoManager.getNodoSesion());

        //Buscamos su tipoCoseguro recorriendo los nodos padres
        for( Nodo nodo : nodoManager.getParentNodes() ) {
            for (Entidad e : entidades) {
                Collection<NodoPorEntidad> nodosPorEntidad = e.getNodosPorEntidad();
                NodoPorEntidad nxe = nodoPorEntidadManager.getFiltroPorNodoManager().getElementoDelNodo(nodosPorEntidad, nodo);
                if (nxe != null && nxe.getTipoCoseguroDescuento() != null) {
                    logger.debug("Configuración de TipoCoseguro para descuento " + nxe.getTipoCoseguroDescuento() + ": " + e + "; " + nodo);
                    return nxe.getTipoCoseguroDescuento();
                } else if( nxe != null ) {
                    logger.debug("Configuración de TipoCoseguro no definida para descuento: " + e + "; " + nodo);
                }
            }
        }
        TipoCoseguro tipoCoseguroDefault = tipoCoseguroManager.findById( 1L );
        logger.debug("Configuración de TipoCoseguro inexistente para descuento. Tomando valor por defecto para " +
                entidad + ": " + tipoCoseguroDefault
        );
        return tipoCoseguroDefault;
    }//getTipoCoseguroDescuento()

    /**
     * Same walk again; the first NodoPorEntidad whose setting does not say to keep searching wins,
     * and SIEMPRE is the default.
     */
    @Override
    public Entidad.PisarPrecioPorValidacion getPisarPrecioPorValidacion(Entidad entidad) {
	    List<Entidad> entidades = getEntidadesAsociadas(entidad);

        //Obtenemos todos los NodoPorEntidad de todas las entidades y lo agregamos a las mismas
        nodoPorEntidadManager.fillNodoPorEntidad(entidades, nodoManager.getNodoSesion());

        //Buscamos su pisarPrecioPorValidacionEnum recorriendo los nodos padres
        for( Nodo nodo : nodoManager.getParentNodes() ) {
            for (Entidad e : entidades) {
                Collection<NodoPorEntidad> nodosPorEntidad = e.getNodosPorEntidad();
                NodoPorEntidad nxe = nodoPorEntidadManager.getFiltroPorNodoManager().getElementoDelNodo(nodosPorEntidad, nodo);
                if (nxe != null && !nxe.getPisarPrecioPorValidacionEnum().isSeguirBuscando()) {
                    logger.debug("Configuración de PisaPrecioValidador " + nxe.getPisarPrecioPorValidacionEnum() + ": " + e + "; " + nodo);
                    return nxe.getPisarPrecioPorValidacionEnum();
                } else if( nxe != null ) {
                    logger.debug("Configuración de PisaPrecioValidador " + nxe.getPisarPrecioPorValidacionEnum() + ": " + e + "; " + nodo);
                }
            }
        }
        logger.debug("Tomando configuración de PisaPrecioValidador default " + Entidad.PisarPrecioPorValidacion.SIEMPRE + ": " + entidad);
        return Entidad.PisarPrecioPorValidacion.SIEMPRE;
    }//getPisarPrecioPorValidacion()

    /**
     * Fills the entity's NodoPorEntidad for the session node before reading
     * getCompraCuentaCorriente. Non-CC subtypes are always kept, and CC subtypes are kept unless
     * the setting is nunca. The input order is preserved; for [efectivo, CC] with nunca, the
     * result is [efectivo].
     */
    @Override
    public List<SubTipoValor> filtrarFormasDePagoCC(Entidad entidad, List<SubTipoValor> subTiposValorFormaPago) {
		getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(entidad), nodoManager.getNodoSesion());

		Collection<? extends EntidadCuota> entidadCuotas = getEntidadCuotas(entidad);
		boolean tieneCuotas = entidadCuotas != null && !entidadCuotas.isEmpty();
		
		boolean permiteCC = !(NodoPorEntidad.CompraCuentaCorriente.isNunca(entidad.getCompraCuentaCorriente()));

		List<SubTipoValor> subTipoValorFiltrada = new ArrayList<>();
		for (SubTipoValor subTipoValor : subTiposValorFormaPago) {
			Long idTV = subTipoValor.getTipoValor().getId();
			boolean esCC = CuentaCorriente.TIPO_VALOR.equals(idTV);
			boolean esCCC = esCC;

			if (!esCC && !esCCC //Es cualquier otro Tipo de Valor diferente a CC y CCC
					|| esCC && permiteCC //Es CC y la Entidad principal permite CC
					|| esCCC && permiteCC && tieneCuotas) //Es CCC, tiene cuotas y la Entidad principal permite CC
			{
				subTipoValorFiltrada.add(subTipoValor);
			}
		}
		return subTipoValorFiltrada;
    }

	/**
	 * A null entity, one without an id, or one that is not a Nodo comes back unchanged, as it does
	 * when no relation of type 53 exists. Otherwise the entidadRelacion side of the first relation
	 * is returned as a thin entity.
	 */
	@Override
	public Entidad getAppropriateClienteByEntidadRelacionWithNodo(Entidad nodo) {
		if (nodo == null || nodo.getId() == null || !nodo.isTipoEntidadNodo()) {
			return nodo;
		}
		List<EntidadRelacionBase> relaciones = this.nodoManager.findEntidadRelacionesEntidad(nodo, 53L);
		if (CollectionUtils.isEmpty(relaciones)) {
			return nodo;
		}
		Long clienteId = relaciones.get(0).getEntidadRelacion().getId();
		return this.findThinById(clienteId);
	}

	/**
	 * Inverse of the previous lookup: the Cliente is matched on the entidadRelacion side of
	 * relation type 53, and the entidad side of the first match is returned as a thin entity.
	 */
	@Override
	public Entidad getAppropriateNodoByEntidadRelacionWithCliente(Entidad cliente) {
		if (cliente == null || cliente.getId() == null || !cliente.isTipoEntidadCliente()) {
			return cliente;
		}
		List<EntidadRelacionBase> relaciones = this.nodoManager.findEntidadRelacionesEntidadRelacion(cliente, 53L);
		if (CollectionUtils.isEmpty(relaciones)) {
			return cliente;
		}
		Long nodoId = relaciones.get(0).getEntidad().getId();
		return this.findThinById(nodoId);
	}

	/**
	 * Same pattern as the Cliente lookup from a Nodo, using relation type 42.
	 */
	@Override
	public Entidad getAppropriateProveedorByEntidadRelacionWithNodo(Entidad nodo) {
		if (nodo == null || nodo.getId() == null || !nodo.isTipoEntidadNodo()) {
			return nodo;
		}
		List<EntidadRelacionBase> relaciones = this.nodoManager.findEntidadRelacionesEntidad(nodo, 42L);
		if (CollectionUtils.isEmpty(relaciones)) {
			return nodo;
		}
		Long proveedorId = relaciones.get(0).getEntidadRelacion().getId();
		return this.findThinById(proveedorId);
	}

	/**
	 * Inverse of getAppropriateProveedorByEntidadRelacionWithNodo, using relation type 42. A
	 * non-Proveedor, null or id-less argument comes back unchanged.
	 */
	@Override
	public Entidad getAppropriateNodoByEntidadRelacionWithProveedor(Entidad proveedor) {
		if (proveedor == null || proveedor.getId() == null || !proveedor.isTipoEntidadProveedor()) {
			return proveedor;
		}
		List<EntidadRelacionBase> relaciones = this.nodoManager.findEntidadRelacionesEntidadRelacion(proveedor, 42L);
		if (CollectionUtils.isEmpty(relaciones)) {
			return proveedor;
		}
		Long nodoId = relaciones.get(0).getEntidad().getId();
		return this.findThinById(nodoId);
	}
}
