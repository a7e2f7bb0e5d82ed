/*
 * Read-only manager for contracts that loads the contract deals, product rules and group rules for
 * a sale and evaluates them against products and percentages. Every contract DAO lookup also
 * passes the parent nodes from the node manager, so setNodoManager must be called before those
 * queries run. Per-contract product and group counts are kept in caches built with maxCacheTime.
 * Paginated searches first fetch the full ordered list of matching ids and then hand it to getPage
 * for the requested slice.
 */
package com.brinovik.ftpos.contrato.manager;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.contrato.dao.impl.ContratoDAO;
import com.brinovik.ftpos.dao.contrato.IContratoDAO;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoCoberturaDescuento;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenioCodigo;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ContratoManager extends SimpleReadOnlyManager<Contrato> implements IContratoManager {
	private INodoManager nodoManager;
	/**
	 * 1000 * 60 * 5 = 300000 milliseconds, passed to both count caches.
	 */
	private final long maxCacheTime = 1000L * 60 * 5; //cinco minutos
	private final ExpirableCache<Contrato, Long> cacheCountCP = new ExpirableCache<Contrato, Long>(maxCacheTime);
	/**
	 * Separate caches for product and group counts, so the two counts of the same contract never
	 * overwrite each other.
	 */
	private final ExpirableCache<Contrato, Long> cacheCountCG = new ExpirableCache<Contrato, Long>(maxCacheTime);
	
	@Autowired
	BaseMutableDAO<Long, ContratoConvenio> contratoConvenioDAO;
	
	public ContratoManager() {
		super(Contrato.class);
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}
	
	@Override
	public List<ContratoConvenio> getListContratoConvenioVigente(Collection<? extends Entidad> entidades, Calendar fechaVenta) {
		// Index the entities by id so each deal returned by the DAO can be linked back to the
		// caller's instance; null entries are skipped, and for duplicate ids the last one wins.
		Map<Long, Entidad> mapEntidades = new HashMap<Long, Entidad>(entidades.size());
		for (Entidad entidad : entidades) {
			if (entidad != null) {
				mapEntidades.put(entidad.getId(), entidad);
			}
		}
		
		logger.debug(new StringBuilder("Obteniendo ContratoConvenios vigentes para ")
			.append(((entidades != null) ? entidades.size() : 0))
			.append(" entidades para la fecha ")
			.append(ApplicationConfigurationsFormatters.formatDate(fechaVenta)).toString());
		
		List<ContratoConvenio> list = this.getContratoDao()
			.getListContratoConvenioVigente(entidades, fechaVenta, nodoManager.getParentNodes());
		
		logger.debug(new StringBuilder("Cantidad de ContratoConvenios encontrados: ")
			.append((list != null) ? list.size() : 0).toString());
		
		// A null result from the DAO is passed through as null rather than an empty list.
		if (list == null) {
			return null;
		}
		
		for (ContratoConvenio cc : list) {
			// Deals whose entity id is not among the indexed entities get a null entity, since the
			// map lookup finds nothing.
			cc.setEntidad(mapEntidades.get(cc.getIdEntidad()));
		}
		
		return list;
	}

	@Override
	public Map<Long, List<ContratoProducto>> getMapContratoProducto(Collection<Contrato> contratos, Collection<Producto> productos) {
		logger.debug(new StringBuilder("Obteniendo ContratoProductos para ")
			.append((contratos != null) ? contratos.size() : 0)
			.append(" contratos y ")
			.append((productos != null) ? productos.size() : 0)
			.append(" productos.").toString()
			);
		Map<Long, List<ContratoProducto>> map = this.getContratoDao().getMapContratoProducto(contratos, productos, nodoManager.getParentNodes());
		logger.debug(new StringBuilder("Lista de ContratoProductos obtenida. Tamaño del map: ")
			.append(map.size()).toString()
			);
		return map;
	}
	
	@Override
	public Map<Long, List<ContratoGrupo>> getMapContratoGrupo(Collection<Contrato> contratos, Collection<Grupo> grupos) {
		logger.debug(new StringBuilder("Obteniendo ContratoGrupos para ")
			.append((contratos != null) ? contratos.size() : 0)
			.append(" contratos y ")
			.append((grupos != null) ? grupos.size() : 0)
			.append(" grupos.").toString()
			);
		Map<Long, List<ContratoGrupo>> map = this.getContratoDao().getMapContratoGrupo(contratos, grupos, nodoManager.getParentNodes());
		logger.debug(new StringBuilder("Lista de ContratoGrupos obtenida. Tamaño del map: ")
			.append(map.size()).toString()
			);
		return map;
	}
	
	@Override
	public long getCountContratoProducto(Contrato contrato) {
		// A null from the cache is the miss case; a stored count is returned without touching the
		// DAO or logging.
		Long count = cacheCountCP.get(contrato);
		if (count != null) {
			return count.longValue();
		}
		logger.debug(new StringBuilder("Obteniendo cantidad de ContratoProductos para el contrato ")
			.append(contrato.getNombre()).toString()
			);
		count = this.getContratoDao().getCountContratoProducto(contrato, nodoManager.getParentNodes());
		logger.debug(new StringBuilder("Cantidad de ContratoProductos encontrados: ")
			.append(count).toString()
			);
		// Stored after the DAO call so a later call with the same contract can be answered from
		// the cache instead of the DAO.
		cacheCountCP.put(contrato, count);
		return count.longValue();
	}

	@Override
	public long getCountContratoGrupo(Contrato contrato) {
		// Same cache-then-DAO flow as getCountContratoProducto, but with its own cache.
		Long count = cacheCountCG.get(contrato);
		if (count != null) {
			return count.longValue();
		}
		logger.debug(new StringBuilder("Obteniendo cantidad de ContratoGrupos para el contrato ")
			.append(contrato.getNombre()).toString()
			);
		count = this.getContratoDao().getCountContratoGrupo(contrato, nodoManager.getParentNodes());
		logger.debug(new StringBuilder("Cantidad de ContratoGrupos encontrados: ")
			.append(count).toString()
			);
		cacheCountCG.put(contrato, count);
		return count.longValue();
	}
	
	private IContratoDAO getContratoDao() {
		// Narrows the inherited DAO to the contract DAO interface; the DAO configured for this
		// manager must implement IContratoDAO.
		return (IContratoDAO) super.getDao();
	}
	
	@Override
	public ContratoConvenioCodigo getCoberturaReemplazo(ContratoConvenio contratoConvenio, BigDecimal porcentajeCoberturaOrigen) {
		// Returns the first code whose origin range holds the percentage, so codes with
		// overlapping ranges are resolved by the order of getCodigos(); null when none matches.
		for (ContratoConvenioCodigo ccc: contratoConvenio.getCodigos()) {
			if (BigDecimalUtils.between(porcentajeCoberturaOrigen, ccc.getPorcentajeOrigen(), ccc.getPorcentajeOrigenHasta())) {
				return ccc;
			}
		}
		
		return null;
	}
	
	@Override
	public ContratoConvenioCodigo getDescuentoReemplazo(ContratoConvenio contratoConvenio, BigDecimal porcentajeDescuentoOrigen) {
		if (contratoConvenio == null) {
			return null;
		}
		
		for (ContratoConvenioCodigo ccc: contratoConvenio.getCodigos()) {
			// Missing bounds count as zero, so a code with both bounds null is tested against the
			// range zero to zero, and a 15 percent origin discount cannot match it.
			BigDecimal porcDtoOrigenDesde = ccc.getPorcentajeDescuentoOrigenDesde();
			if (porcDtoOrigenDesde == null) {
				porcDtoOrigenDesde = BigDecimal.ZERO;
			}
			BigDecimal porcDtoOrigenHasta = ccc.getPorcentajeDescuentoOrigenHasta();
			if (porcDtoOrigenHasta == null) {
				porcDtoOrigenHasta = BigDecimal.ZERO;
			}
			
			// A code whose range matches but has no destination discount is skipped and the search
			// goes on to the next code.
			if (BigDecimalUtils.between(porcentajeDescuentoOrigen, porcDtoOrigenDesde, porcDtoOrigenHasta)
					&& ccc.getDescuentoDestino() != null) {
				return ccc;
			}
		}
		
		return null;
	}
	
	@Override
	public ContratoProducto buscarContratoProducto(Producto producto, List<ContratoProducto> listContratoProducto) {
		if (listContratoProducto == null) {
			return null;
		}
		for (ContratoProducto contratoProducto : listContratoProducto) {
			// The first entry whose product equals the given one wins.
			if (contratoProducto.getProducto().equals(producto)) {
				return contratoProducto;
			}
		}
		return null;
	}

	@Override
	public ContratoGrupo buscarContratoGrupo(Producto producto, List<ContratoGrupo> listContratoGrupo) {
		if (listContratoGrupo == null) {
			return null;
		}
		for (ContratoGrupo contratoGrupo : listContratoGrupo) {
			// The outer loop runs over the contract groups, so the first contract group in list
			// order that shares an id with any of the product's groups is returned, whatever the
			// order of the product's groups.
			for (GrupoBase grupo : producto.getGrupos()) {
				if (grupo.getId().equals(contratoGrupo.getGrupo().getId())) {
					return contratoGrupo;
				}
			}
		}
		return null;
	}

	@Override
	public AplicacionContrato aplicaContratoProducto(Producto producto, List<ContratoProducto> listContratoProducto) {
		return aplicaContratoCoberturaDescuento(buscarContratoProducto(producto, listContratoProducto));
	}
	
	@Override
	public AplicacionContrato aplicaContratoGrupo(Producto producto, List<ContratoGrupo> listContratoGrupo) {
		return aplicaContratoCoberturaDescuento(buscarContratoGrupo(producto, listContratoGrupo));
	}
	
	/**
	 * Maps the found rule to an outcome: none found gives AUSENTE, a rechazo flag of Boolean.TRUE
	 * gives RECHAZA, and a false or null flag gives APRUEBA.
	 */
	private AplicacionContrato aplicaContratoCoberturaDescuento(ContratoCoberturaDescuento ccd) {
		if (ccd == null) {
			return AplicacionContrato.AUSENTE;
		}
		if (Boolean.TRUE.equals(ccd.getRechazo())) {
			return AplicacionContrato.RECHAZA;
		}
		return AplicacionContrato.APRUEBA;
	}
	
	@Override
	public PaginatedResult<ContratoConvenio> findContractDealsByExpressionPaginated(Map<String, Object> map,
			String orderField, boolean ascendingOrder, int firstResult, int maxResults) {
		
		Long entityType = null;
		// The entity type is taken out of the caller's map and passed to the DAO separately, so it
		// is not treated as an ordinary expression criterion; the caller's map is changed in place
		// and the value must be a Long or the cast fails.
		Object entityTypeObject = map.get("idTipoEntidad");
		if(entityTypeObject != null) {
			entityType = (Long) entityTypeObject;
			map.remove("idTipoEntidad");
		}
		
		// All matching ids are fetched in the requested order; getPage then cuts out the page
		// given by firstResult and maxResults.
		List<Long> idsElementosEncontrados = contratoConvenioDAO.findIdsByExpression(map, orderField, ascendingOrder, entityType);
		
		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, contratoConvenioDAO);
	}
	
	@Override
	@Transactional(readOnly=true, propagation=Propagation.SUPPORTS)
	public PaginatedResult<Contrato> findByNombreOrCodigoPaginated(ContratoFiltro contratoFiltro,
			PaginationConstraints paginationConstraints, Map<String, Object> parametros) {
		
		// Cast to the concrete ContratoDAO because findIdsByNombreOrCodigoIlike is called on that
		// class.
		ContratoDAO contratoDAO = (ContratoDAO) getDao();
		
		List<Long> idsElementosEncontrados = contratoDAO.findIdsByNombreOrCodigoIlike(contratoFiltro,
				parametros, paginationConstraints.getOrderField(), paginationConstraints.getAscendingOrder());
		
		return getPage(idsElementosEncontrados, paginationConstraints.getOrderField(), paginationConstraints.getAscendingOrder(),
				paginationConstraints.getFirstResult(), paginationConstraints.getMaxResults(), contratoDAO);
	}
}
