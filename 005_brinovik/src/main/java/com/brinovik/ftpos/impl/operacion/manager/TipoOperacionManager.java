/*
 * Works out which value-type entries (TipoOperaValor) each operation type allows for the session's
 * node. It takes the entries defined on the deepest matching node in the hierarchy, and entries
 * defined on the session node itself win over inherited ones. Results are kept per session node in
 * expiring caches. Purchase and sale membership is kept in plain maps after a DAO query. The
 * emission type a user picks per operation type is remembered and reapplied whenever operation
 * types come back through findById or findByIds. Most lookups go through
 * getTiposOperaValorPermitidos, so they share its node resolution and cache.
 */
package com.brinovik.ftpos.impl.operacion.manager;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion.TipoEmision;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.TipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.TipoCentroEmision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class TipoOperacionManager extends TipoBasicManager<TipoOperacion> implements ITipoOperacionManager {
	

	private static Logger logger = Logger.getLogger(TipoOperacionManager.class);
	
	@Autowired
	protected ILocalSession localSession;

	@Autowired
	protected INodoManager nodoManager;
	
	@Autowired
	private BaseMutableDAO<Long, TipoOperaValor> tipoOperaValorDAO;
	
	@Autowired
	protected IGenericEntidadManager genericEntidadManager;
	
	/**
	 * Per session node, maps an operation type id to the ids of its permitted value types.
	 * perteneceTipoOperaValor fills it, and entries expire after 8 hours, independently of the
	 * 30-minute entry cache they are derived from.
	 */
	private final Map<Nodo, ExpirableCache<Long, Set<Long>>> tipoOp2TiposValorPermitidos = new HashMap<>();
	
	/**
	 * Per session node, maps an operation type id to the permitted entries computed by
	 * getTiposOperaValorPermitidos. The sets are returned as stored, so every caller shares the
	 * same instance.
	 */
	private final Map<Nodo, ExpirableCache<Long, Set<TipoOperaValor>>> tipoOp2TiposOperaValor = new HashMap<>();
	
	// TipoEmision elegido por el usuario para cada TipoOperacion.
	private final Map<TipoOperacion, TipoOperacion.TipoEmision> mapTipoOperacionTipoEmision = new HashMap<>();
	
	/**
	 * Created on first use by isCompra and isVenta, keyed by TipoValor, and never cleared, so a
	 * false answer stays for the life of this manager.
	 */
	private Map<TipoValor,Boolean> tvCompra;
	private Map<TipoValor, Boolean> tvVenta;
	
	public TipoOperacionManager() {
		super(TipoOperacion.class);
	}
	
	@Override
	public TipoValor getTipoValorComprobante(TipoOperacion tipoOpera, Nodo nodo) {
		// Filters the entries by the given node rather than the session node. If several voucher
		// entries survive, the last one iterated wins; with none the result is null.
		TipoValor tipoValor = null;
		initialize(tipoOpera, tipoOpera.getTiposOperaValor());
		for (TipoOperaValor tipoOperaValor : getFiltroPorNodoManager().filtrarPorNodo(tipoOpera.getTiposOperaValor(), nodo)) {
			if (tipoOperaValor.getComprobante()) {
				tipoValor = tipoOperaValor.getTipoValor();
			}
		}
		return tipoValor;
	}
	
	
	@Override
	public Map<Long, TipoValor> getTiposValoresNoComprobante(TipoOperacion tipoOpera) {
		// Collectors.toMap throws IllegalStateException if two non-voucher entries share the same
		// value type id.
		return getTiposOperaValorPermitidos(tipoOpera).stream()
				.filter(tov -> !tov.getComprobante())
				.collect(Collectors.toMap(tov -> tov.getTipoValor().getId(), TipoOperaValor::getTipoValor));
	}
	
	@Override
	public List<SubTipoValor> getSubTiposValorComprobante(List<TipoOperacion> tiposOperacion) {
		// Insertion order follows the operation types, then their entries, keeping the first
		// occurrence of each subtype id.
		List<SubTipoValor> subTiposValor = new ArrayList<SubTipoValor>();
		
		for (TipoOperacion to : tiposOperacion) {
			for (TipoOperaValor tipoOperaValor : getTiposOperaValorPermitidos(to)) {
				TipoValor tipoValor = tipoOperaValor.getTipoValor();
					if (tipoOperaValor.getComprobante()) {
						for (SubTipoValor subTipoValor : tipoValor.getSubTiposValor()) {
							// by id: kinds of other vouchers of the same name (CONTADO) are equal to each other
							if (subTiposValor.stream().noneMatch(s -> s.getId().equals(subTipoValor.getId())))
								subTiposValor.add(subTipoValor);
						}				
					}
			}
		}
		return subTiposValor;
	}

	@Override
	public Set<TipoValor> getTiposValorPermitidos(TipoOperacion tipoOperacion){
		return getTiposOperaValorPermitidos(tipoOperacion).stream().map(TipoOperaValor::getTipoValor).collect(Collectors.toSet());
	}
	
	/**
	 * Picks the defining node: among entries whose node's hierarchical code is in the session
	 * node's ancestor vector, the longest code wins. For example, with "01" and "0103" present,
	 * "0103" is chosen; on equal length the first seen is kept. Only entries on that node are
	 * kept. They go to the first set if that node is the session node and to the second otherwise.
	 */
	private void separarTiposOperaValor(Collection<TipoOperaValor> tiposOperaValor, Set<TipoOperaValor> tiposOperaValorConPermisoPropias, Set<TipoOperaValor> tiposOperaValorConPermiso) {
		Nodo nodoDefinidor = null;
		final Nodo nodoActual = localSession.getNodoSesion();

		Vector<String> vCodJerNodosPadres = nodoManager.getVectorNodosPadres(nodoActual.getCodigoJerarquico());
		for (TipoOperaValor tov : tiposOperaValor) {
			if (vCodJerNodosPadres.contains(tov.getNodo().getCodigoJerarquico()) 
					&& (nodoDefinidor == null || tov.getNodo().getCodigoJerarquico().length() > nodoDefinidor.getCodigoJerarquico().length())) {
				nodoDefinidor = tov.getNodo();
			}
		}
		
		for (TipoOperaValor tov : tiposOperaValor) {
			// With no defining node the error is logged once per entry and both sets stay empty.
			if (nodoDefinidor == null) {
				logger.error("separarTiposOperaValor: Error al obtener el nodo definidor para los TipoOperaValor");
				continue;
			}
			
			if (nodoDefinidor.equals(tov.getNodo())) {
				if (nodoActual.equals(tov.getNodo())) {
					tiposOperaValorConPermisoPropias.add(tov);
				} else {
					tiposOperaValorConPermiso.add(tov);
				}
			}
		}
	}

	@Override
	public Set<TipoOperaValor> getTiposOperaValorPermitidosMultiple(TipoOperacion... tiposOperacion) {
		Set<TipoOperaValor> tovConPermiso = new HashSet<>();
		Set<TipoOperaValor> tovConPermisoPropias = new HashSet<>();
		
		Set<TipoOperaValor> tiposOperaValor = new HashSet<>();
		for (TipoOperacion tipoOperacion : tiposOperacion) {
			tiposOperaValor.addAll(tipoOperacion.getTiposOperaValor());
		}
		separarTiposOperaValor(tiposOperaValor, tovConPermisoPropias, tovConPermiso);
		// Own-node entries replace inherited ones entirely rather than being merged with them.
		if (tovConPermisoPropias.size() > 0) {
			return tovConPermisoPropias;
		}
		
		return tovConPermiso;
	}
	
	private ExpirableCache<Long, Set<TipoOperaValor>> getCacheTOV() {
		Nodo nodo = localSession.getNodoSesion();
		ExpirableCache<Long, Set<TipoOperaValor>> cache = tipoOp2TiposOperaValor.get(nodo);
		if (cache == null) {
			cache = new ExpirableCache<>(1000 * 60 * 30); // cache por 30minutos
			tipoOp2TiposOperaValor.put(nodo, cache);
		}
		return cache;
	}
	
	@Override
	public Set<TipoOperaValor> getTiposOperaValorPermitidos(TipoOperacion tipoOperacion) {
		
		ExpirableCache<Long, Set<TipoOperaValor>> cacheTOV = getCacheTOV();
		// An empty result is non-null and is cached too, so it is not recomputed until the entry
		// expires.
		Set<TipoOperaValor> tovPermitidos = cacheTOV.get(tipoOperacion.getId());
		
		if (tovPermitidos != null) {
			return tovPermitidos;
		}
		
		Set<TipoOperaValor> tovConPermiso = new HashSet<>();
		Set<TipoOperaValor> tovConPermisoPropias = new HashSet<>();
		
		// The entry collection is passed to initialize before it is iterated, just as
		// getTipoValorComprobante does.
		initialize(tipoOperacion, tipoOperacion.getTiposOperaValor());
		separarTiposOperaValor(tipoOperacion.getTiposOperaValor(), tovConPermisoPropias, tovConPermiso);
		
		if (!tovConPermisoPropias.isEmpty()) {
			tovPermitidos = tovConPermisoPropias;
		} else {
			tovPermitidos = tovConPermiso;
		}
		
		cacheTOV.put(tipoOperacion.getId(), tovPermitidos);
		return tovPermitidos;
	}
	
	private ExpirableCache<Long, Set<Long>> getCacheTV() {
		Nodo nodo = localSession.getNodoSesion();
		ExpirableCache<Long, Set<Long>> cache = tipoOp2TiposValorPermitidos.get(nodo);
		if (cache == null) {
			cache = new ExpirableCache<>(1000 * 60 * 60 * 8); // cache por 8horas
			tipoOp2TiposValorPermitidos.put(nodo, cache);
		}
		return cache;
	}
	
	@Override
	public boolean perteneceTipoOperaValor(TipoValor tipoValor, TipoOperacion tipoOperacion) {
		ExpirableCache<Long, Set<Long>> cacheTV = getCacheTV();
		Set<Long> tvPermitidos = cacheTV.get(tipoOperacion.getId());
		
		// Built from the 30-minute entry cache but stored for 8 hours, so membership answers can
		// outlive the entries they came from.
		if (tvPermitidos == null) {
			tvPermitidos = getTiposOperaValorPermitidos(tipoOperacion).stream().map(tov -> tov.getTipoValor().getId()).collect(Collectors.toSet());
			cacheTV.put(tipoOperacion.getId(), tvPermitidos);
		}
		
		// Membership is checked by id, so any TipoValor instance with the same id matches.
		return tvPermitidos.contains(tipoValor.getId());
	}
	
	@Override
	public TipoOperaValor findTipoOperaValor(TipoValor tipoValor, TipoOperacion tipoOperacion) {
		// Returns null when the value type is not among the permitted entries of the session node.
		return getTiposOperaValorPermitidos(tipoOperacion).stream()
				.filter(tov -> tov.getTipoValor().getId().equals(tipoValor.getId()))
				.findFirst().orElse(null);
	}	
	
	@Override
	public boolean isCompra(TipoValor tipoValor) {
		if (tvCompra == null) {
			tvCompra = new HashMap<TipoValor, Boolean>();
		}
		return isTipoValorPermitido(tipoValor, TipoOperacion.ID_STOCK_COMPRA, tvCompra);
	}
	
	@Override
	public boolean isVenta(TipoValor tipoValor) {
		if (tvVenta == null) {
			tvVenta = new HashMap<TipoValor, Boolean>();
		}
		return isTipoValorPermitido(tipoValor, TipoOperacion.ID_STOCK_VENTA, tvVenta);
	}
	
	/**
	 * Queries the DAO with property-path criteria on the stock operation id and the value type id.
	 * This ignores node permissions. Any non-empty result means permitted, and the answer is
	 * cached, false included, relying on TipoValor's equals and hashCode.
	 */
	protected Boolean isTipoValorPermitido(TipoValor tipoValor, Long idOperacionStock,	Map<TipoValor,Boolean> cacheTV) {
		Boolean tvPermitido = cacheTV.get(tipoValor);
		
		if (tvPermitido == null) {
			Map<String, Object> map = new HashMap<>();
			map.put("tipoOperacion.id", idOperacionStock);
			map.put("tipoValor.id", tipoValor.getId());
			
			List<?> list = getTipoOperaValorDAO().find(map);
			tvPermitido = list != null && !list.isEmpty() ? true : false;
			cacheTV.put(tipoValor, tvPermitido);
		}
		return tvPermitido;
	}
	
	public BaseMutableDAO<Long, TipoOperaValor> getTipoOperaValorDAO() {
		return tipoOperaValorDAO;
	}

	public void setTipoOperaValorDAO(
			BaseMutableDAO<Long, TipoOperaValor> tipoOperaValorDao) {
		this.tipoOperaValorDAO = tipoOperaValorDao;
	}


	/**
	 * Static, so it is loaded once per class, not per instance. It keeps whatever emission type
	 * findById applied at that first load.
	 */
	private static TipoOperacion operacionCfgValidaOnline;
	
	private TipoOperacion getTipoOperacionCfgValidaOnline() {
		
		if (operacionCfgValidaOnline == null) {
			
			operacionCfgValidaOnline = findById(TipoOperacion.ID_CFG_VALIDA_ONLINE);
		}
		return operacionCfgValidaOnline;
	}
	
	@Override
	public boolean validaOnline(TipoValor tipoValor) {
		return perteneceTipoOperaValor(tipoValor, getTipoOperacionCfgValidaOnline());
	}
	
	private boolean isCentroEmisionElectronica() {
		EntidadThin centroEmisionThin = localSession.getPuestoVenta().getCentroEmisionThin();
		if (centroEmisionThin != null) {
			// The heavy entity is cast to CentroEmision, and an emission type named "E" marks the
			// center as electronic.
			Entidad findHeavyById = genericEntidadManager.findHeavyById(centroEmisionThin.getId(), centroEmisionThin.getTipoEntidad());
			TipoCentroEmision tce = ((CentroEmision) findHeavyById).getTipoCentroEmision();
			if (tce != null && "E".equals(tce.getNombre())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void setTipoEmisionSiCorresponde(TipoOperacion tipoOperacion, TipoEmision tipoEmision) {
		setTipoEmisionSiCorresponde(tipoOperacion, tipoEmision, false);
	}
	
	@Override
	public void setTipoEmisionSiCorrespondeGuardandoEnCache(TipoOperacion tipoOperacion, TipoEmision tipoEmision) {
		setTipoEmisionSiCorresponde(tipoOperacion, tipoEmision, true);
	}
	
	/**
	 * Order matters: validate first, then overwrite only on change, then record. An invalid
	 * ELECTRONICA request returns early, leaving both the object and the user cache untouched.
	 */
	private void setTipoEmisionSiCorresponde(TipoOperacion tipoOperacion, TipoEmision tipoEmision, boolean actualizarCache) {
		if (!isTipoEmisionValido(tipoOperacion, tipoEmision)) {
			return;
		}
		if (!tipoEmision.equals(tipoOperacion.getTipoEmision())) {
			tipoOperacion.setTipoEmision(tipoEmision);
		}
		if (actualizarCache) {
			setTipoEmisionUsuarioEnCache(tipoOperacion, tipoEmision);
		}
	}
	
	/**
	 * Only ELECTRONICA is checked. It needs both an operation type that allows electronic emission
	 * and an electronic emission center at the session's point of sale; any other value passes.
	 */
	private boolean isTipoEmisionValido(TipoOperacion tipoOperacion, TipoEmision tipoEmision) {
		if (TipoEmision.ELECTRONICA.equals(tipoEmision)) {
			if (tipoOperacion.isTipoOperacionElectronicasPosibles() && isCentroEmisionElectronica()) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	private void setTipoEmisionUsuarioEnCache(TipoOperacion tipoOperacion, TipoEmision tipoEmision) {
		// Keyed by the TipoOperacion object, so later lookups depend on its equals and hashCode
		// matching instances loaded afterwards.
		mapTipoOperacionTipoEmision.put(tipoOperacion, tipoEmision);
	}
	
	@Override
	public TipoOperacion findById(Long id) {
		// Every load by id reapplies the user's chosen emission type, overriding the value just
		// loaded.
		TipoOperacion tipoOperacion = super.findById(id);
		setTipoEmisionUsuarioDesdeCache(tipoOperacion);
		return tipoOperacion;
	}
	
	@Override
	public TipoOperacion setTipoEmisionUsuarioDesdeCache(TipoOperacion tipoOperacion) {
		TipoOperacion.TipoEmision tipoEmision = mapTipoOperacionTipoEmision.get(tipoOperacion);
		if (tipoEmision != null) {
			tipoOperacion.setTipoEmision(tipoEmision);
		}
		return tipoOperacion;
	}
	
	@Override
	public List<TipoOperacion> findByIds(Collection<Long> ids, String orderField) {
		List<TipoOperacion> list = super.findByIds(ids, orderField);
		for (TipoOperacion tipoOperacion : list) {
			setTipoEmisionUsuarioDesdeCache(tipoOperacion);
		}
		return list;
	}


	@Override
	public Map<Valor, Boolean> isMontoNegativoPorConfiguracion(Collection<Valor> valores, Long idTipoOperacion) {
		// Each distinct value type is resolved once against the operation type, then the answer is
		// applied to every value sharing it.
		Set<TipoValor> tipoValores = valores.stream().map(Valor::getTipoValor).collect(Collectors.toSet());
		Map<TipoValor, TipoOperaValor> tipoOperaValores = findTipoOperaValores(tipoValores, idTipoOperacion);
		
		Map<Valor, Boolean> valorIsMontoNegativo = new HashMap<>();
		for (Valor valor : valores) {
			TipoOperaValor tov = tipoOperaValores.get(valor.getTipoValor());
			// A value with no permitted entry is not negative by configuration. An entry whose
			// modificaSaldo is DISMINUYE makes it negative, and an annulling value is always
			// negative. For example, no entry plus isAnulador true gives true.
			boolean esMontoNegativo = (tov == null) ? false : TipoOperacion.DISMINUYE.equals(tov.getModificaSaldo());
			esMontoNegativo |= valor.isAnulador();
			valorIsMontoNegativo.put(valor, esMontoNegativo);
		}
		
		return valorIsMontoNegativo;
	}
	
	private Map<TipoValor, TipoOperaValor> findTipoOperaValores(Set<TipoValor> tipoValores, Long idTipoOperacion) {
		Map<TipoValor, TipoOperaValor> tipoValorTipoOperaValor = new HashMap<>();
		// Uses this class's findById, so the cached user emission type is applied before the
		// entries are resolved.
		TipoOperacion tipoOperacion = findById(idTipoOperacion);
		for (TipoValor tipoValor : tipoValores) {
			TipoOperaValor tov = findTipoOperaValor(tipoValor, tipoOperacion);
			tipoValorTipoOperaValor.put(tipoValor, tov);
		}
		return tipoValorTipoOperaValor;
	}	
}
