package com.brinovik.ftpos.impl.saldo.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.dao.saldo.ISaldoDAO;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionCaja;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.saldo.manager.ISaldoManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CajaBase.TipoCajaEnum;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.operaciones.saldos.EntidadNodoKey;
import com.brinovik.ftweb.operaciones.saldos.IValorContainer;
import com.brinovik.ftweb.operaciones.saldos.SaldosDAOHelper;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperaValorBase.ModificaSaldoEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class SaldoManager extends SimpleManager<Saldo> implements
		ISaldoManager {

	private ITipoOperacionManager tipoOperacionManager;
	private IOperacionManager operacionManager;
	private ILocalSession localSession;
	@Autowired
	private IBasicReadOnlyManager<TipoOperaValor> tipoOperaValorManager;
	@Autowired
	private IEntidadManager<Caja, EntidadRelacion> cajaManager;

	/**
	 * This is a per-instance cache of allowed tipo valor ids and their ModificaSaldoEnum, keyed by
	 * TipoOperacion equality. Entries are never removed here. Callers get the cached map itself
	 * and must not modify it.
	 */
	private final Map<TipoOperacion, Map<Long, ModificaSaldoEnum>> proxyTipoOper = new HashMap<TipoOperacion, Map<Long, ModificaSaldoEnum>>();

	public SaldoManager() {
		super(Saldo.class);
	}

	public void setTipoOperacionManager(
			ITipoOperacionManager tipoOperacionManager) {
		this.tipoOperacionManager = tipoOperacionManager;
	}

	public void setOperacionManager(IOperacionManager operacionManager) {
		this.operacionManager = operacionManager;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void actualizarSaldo(Operacion operacion) throws ValidationException {
		// This map is the cached instance. It is only read here, unlike in actualizarSaldoCaja.
		final Map<Long, ModificaSaldoEnum> tvPermitidos = getTipoValorPermitido(operacion);

		// Se acumulan los saldos anteriores asociados a las
		// entidades, para ser actualizados posteriormente
		List<Saldo> saldoAnterior = doActualizarSaldos(operacion, tvPermitidos);

		for (Saldo s : saldoAnterior) {
			s.setFechaModificacion(Calendar.getInstance());
			s.setObjUsuarioModificacion(this.localSession.getUsuarioSecundario());
			save(s);
		}

		// The previous saldos are saved first, with their modification stamp, then the new ones
		// attached by doActualizarSaldos. The same Saldo object may appear several times in the
		// list when several valores hit one entity and node.
		save(operacion.getSaldos());
	}

	public void actualizarSaldoCaja(Operacion operacion) {
		// Copia local para no alterar el mapa cacheado por tipo de operacion
		final Map<Long, ModificaSaldoEnum> tvPermitidos = new HashMap<Long, ModificaSaldoEnum>(
				getTipoValorPermitido(operacion));
		// Si necesito que se saldaCaja, entonces lo saldo, sino saco el tipo de
		// valor de la lista para que no sea considerado al devengar saldo
		for (OperacionValor opeval : operacion.getOperacionesValor()) {
			// Tipos valor that must not move caja saldo are dropped from the copy, both for the
			// operation's valores and for liquidation items. This keeps them out of
			// doActualizarSaldos.
			if (!saldaCaja(opeval.getValor().getTipoValor(),
					operacion.getNodoCreacion())) {
				tvPermitidos.remove(opeval.getValor().getTipoValor().getId());
			}
		}
		if (operacion.getComprobante().isComprobanteLiquidacion()) {
			final ComprobanteLiquidacion comprobanteLiquidacion = (ComprobanteLiquidacion) operacion
					.getComprobante();
			for (ItemLiquidacion it : comprobanteLiquidacion
					.getItemsLiquidacion()) {
				if (!saldaCaja((TipoValor) it.getValor().getTipoValor(),
						operacion.getNodoCreacion())) {
					tvPermitidos.remove(it.getValor().getTipoValor().getId());
				}
			}
		}
		doActualizarSaldos(operacion, tvPermitidos);
	}

	/**
	 * Metodo que filtra, por tipo de valor, las operaciones de valor que
	 * afectan el saldo de acuerdo a los estados de anulacion del valor
	 * correspondiente. Con dos o tres estados distintos se toman solo las
	 * anuladoras (R). Con un unico estado se toman las no anuladas, las
	 * anuladoras (R), o las anuladas (A) solo si el tipo de operacion afecta
	 * todos los valores.
	 * 
	 * @param operacionesValor
	 *            operaciones de valor agrupadas por tipo de valor y anulacion
	 * @return operaciones de valor que afectan el saldo
	 */
	private Set<OperacionValor> cleanOperacionesValorSaldo(
			Map<TipoValor, HashMap<String, List<OperacionValor>>> operacionesValor) {
		Set<OperacionValor> result = new HashSet<OperacionValor>();
		for (HashMap<String, List<OperacionValor>> map : operacionesValor
				.values()) {
			// The group keys are null (not annulled), "R" and "A". When a tipo valor mixes two or
			// three of them, only the R entries count. For example, {null, A, R} and {A, R} both
			// keep just R.
			if (map.size() == 3) {
				if (map.get("R") != null) {
					for (OperacionValor operacionValor : map
							.get("R")) {
						result.add(operacionValor);
					}
				}
				continue;
			}
			if (map.size() == 2) {
				if (map.get("R") != null) {
					for (OperacionValor operacionValor : map
							.get("R")) {
						result.add(operacionValor);
					}
				}
				continue;
			}

			if (map.size() == 1) {
				// HashMap accepts a null key, so get(null) returns the non-annulled group built in
				// getOperacionesValorSaldo.
				if (map.get(null) != null) {
					for (OperacionValor operacionValor : map.get(null)) {
						result.add(operacionValor);
					}
					continue;
				}
				if (map.get("R") != null) {
					for (OperacionValor operacionValor : map
							.get("R")) {
						result.add(operacionValor);
					}
					continue;
				}
				// Only the first A entry decides, through its tipo de operacion, whether the whole
				// A group counts.
				if (map.get("A") != null
						&& (!map.get("A").isEmpty())
						&& this.afectaTodosValores(map.get(
								"A").get(0))) {
					for (OperacionValor operacionValor : map
							.get("A")) {
						result.add(operacionValor);
					}
				}
			}

		}

		return result;
	}

	/**
	 * Este metodo se fija en la definicion del tipo de operacion y el tipo de
	 * valor para saber si modifica el saldo afectando todos los valores
	 */
	private boolean afectaTodosValores(OperacionValor ov) {
		List<TipoOperaValor> listTOV = this.tipoOperaValorManager.find(this.tipoOperaValorManager
				.map(new Object[] { "tipoOperacion",
						ov.getOperacion().getTipoOperacion(), "tipoValor",
						ov.getValor().getTipoValor() }));
		// Only the first matching TipoOperaValor is consulted. No match means false.
		if (listTOV != null
				&& listTOV.size() > 0
				&& TipoOperaValor.TIPO_MODIFICA_SALDO__AFECTA_TODOS_LOS_VALORES
						.equals(listTOV.get(0).getTipoModificaSaldo())) {
			return true;
		}
		return false;
	}

	/**
	 * Este metodo reduce la lista simplificando las anulaciones de tal forma
	 * que, para conocer el estado de valores anulados, es suficiente con
	 * observar los relativos
	 */
	private Set<OperacionValor> getOperacionesValorSaldo(
			Set<OperacionValor> operacionValorSet) {

		// Contiene los tipos y se subdivide por tipo, de que clase de
		// anulado se trata
		// ej. [DNIA] -> { : A, R }
		Map<TipoValor, HashMap<String, List<OperacionValor>>> op = new HashMap<TipoValor, HashMap<String, List<OperacionValor>>>();
		for (OperacionValor opeval : operacionValorSet) {
			TipoValor tipoValor = opeval.getValor().getTipoValor();
			String anulacion = opeval.getValor().getAnulacion();
			// Blank and null anulacion share the null key. Otherwise an empty string would form
			// its own group and raise the group count that cleanOperacionesValorSaldo branches on.
			if (StringUtils.isBlank(anulacion)) {
				anulacion = null;
			}

			if (!op.containsKey(tipoValor)) {
				HashMap<String, List<OperacionValor>> opVal = new HashMap<String, List<OperacionValor>>();
				List<OperacionValor> ovList = new ArrayList<OperacionValor>();
				ovList.add(opeval);
				opVal.put(anulacion, ovList);
				op.put(tipoValor, opVal);
				continue;
			}

			List<OperacionValor> ovList = op.get(tipoValor).get(anulacion);
			if (ovList == null) {
				ovList = new ArrayList<OperacionValor>();
			}
			ovList.add(opeval);
			op.get(tipoValor).put(anulacion, ovList);
		}

		// Group by tipo valor and then by anulacion mark before filtering, for example tipo X to
		// {null: [...], "R": [...]}.
		return cleanOperacionesValorSaldo(op);
	}

	private Map<EntidadNodoKey, Saldo> getSaldos(
			Set<OperacionValor> operacionesValor) {
		final Map<EntidadNodoKey, Saldo> saldos = new HashMap<EntidadNodoKey, Saldo>();
		for (OperacionValor ov : operacionesValor) {
			final Valor valor = ov.getValor();
			for (Entidad entidad : this.getEntidadesSaldables(
					ov.getOperacion(), valor)) {
				final Nodo nodo = this.getNodoSaldable(entidad,
						valor.getNodoCreacion());
				final EntidadNodoKey lastSaldoKey = new EntidadNodoKey(entidad,
						nodo);
				// Si tiene entidad y/o nodo null, no lo puede
				// meter en el mapa.
				if (!lastSaldoKey.isValid()) {
					this.logger
							.error(new StringBuilder(
									"Posible problema al buscar en cache de Saldos: Entidad ")
									.append((entidad == null || entidad.getId() == null ? " es NULA"
											: new StringBuilder(" id=").append(
													entidad.getId()).toString()))
									.append(" - Nodo ")
									.append((nodo == null || nodo.getId() == null ? " es NULO"
											: new StringBuilder(" id=").append(
													nodo.getId()).toString()))
									.toString());
					continue;
				}
				if (saldos.get(lastSaldoKey) == null) {
					saldos.put(lastSaldoKey, this.getSaldoActual(entidad, nodo));
				}
			}
		}
		return saldos;
	}

	/**
	 * Carga en la cache el saldo actual de cada entidad saldable de la
	 * operacion de valor que todavia no este cacheada.
	 */
	private void cachearSaldos(OperacionValor ov, Map<EntidadNodoKey, Saldo> cacheSaldos) {
		final Valor valor = ov.getValor();
		for (Entidad entidad : this.getEntidadesSaldables(ov.getOperacion(), valor)) {
			final Nodo nodo = this.getNodoSaldable(entidad, valor.getNodoCreacion());

			final EntidadNodoKey lastSaldoKey = new EntidadNodoKey(entidad, nodo);
			// Si tiene entidad y/o nodo null, no lo puede meter en el mapa.
			if (!lastSaldoKey.isValid()) {
				this.logger.error(new StringBuilder("Posible problema al buscar en cache de Saldos: Entidad ")
						.append((entidad == null || entidad.getId() == null ? " es NULA"
								: new StringBuilder(" id=").append(entidad.getId()).toString()))
						.append(" - Nodo ")
						.append((nodo == null || nodo.getId() == null ? " es NULO"
								: new StringBuilder(" id=").append(nodo.getId()).toString()))
						.toString());
				continue;
			}
			// An entity with no saldo caches null, so it is looked up again on each call.
			if (cacheSaldos.get(lastSaldoKey) == null) {
				cacheSaldos.put(lastSaldoKey, this.getSaldoActual(entidad, nodo));
			}
		}	
	}

	private List<Saldo> doActualizarSaldos(Operacion operacion,
			final Map<Long, ModificaSaldoEnum> tvPermitidos) {
		final List<Saldo> saldos = new ArrayList<Saldo>();
		List<Saldo> saldoAnterior = new ArrayList<Saldo>();
		try {

			// Actualiza los saldos
			final Set<OperacionValor> sov = this
					.getOperacionesValorSaldo(operacion.getOperacionesValor());

			// (se acumulan los saldos anteriores asociados a las entidades, para ser actualizados posteriormente)
			final Map<EntidadNodoKey, Saldo> cacheSaldos = new HashMap<EntidadNodoKey, Saldo>();
			for (OperacionValor opeval : sov) {
				saldos.addAll(procesarSaldosColeccion(tvPermitidos, opeval,
						opeval, saldoAnterior, cacheSaldos));
			}

			// Liquidation items are charged against the comprobante's OperacionValor with no
			// cache, so each item reads the last persisted saldo of its entity.
			final OperacionValor ov = operacion.getOperacionValorComprobante();
			if (operacion.isSaldaItemsLiquidacion()
					&& operacion.getComprobante().isComprobanteLiquidacion()) {
				final ComprobanteLiquidacion comprobanteLiquidacion = (ComprobanteLiquidacion) operacion
						.getComprobante();
				for (ItemLiquidacion it : comprobanteLiquidacion
						.getItemsLiquidacion()) {
					saldos.addAll(procesarSaldosColeccion(tvPermitidos, ov, it,
							saldoAnterior, null));
				}

			}
			return saldoAnterior;
		} finally {
			// This runs in finally, so the operation gets whatever saldos were built before an
			// exception as well as on success.
			operacion.setSaldos(saldos);
		}
	}

	private Collection<Saldo> procesarSaldosColeccion(
			final Map<Long, ModificaSaldoEnum> tvPermitidos,
			OperacionValor opeval, IValorContainer valorContainer,
			List<Saldo> saldoAnterior, final Map<EntidadNodoKey, Saldo> cacheSaldos) {
		final Valor valor = (Valor) valorContainer.getValor();

		final Collection<Saldo> saldos = new ArrayList<Saldo>();

		// Chequeo que el tipo de operacion pueda afectar saldos
		final ModificaSaldoEnum modificaSaldo = tvPermitidos.get(valor
				.getTipoValor().getId());

		// A tipo valor missing from the allowed map never touches saldo.
		if (modificaSaldo != null
				&& debeModificarSaldo(modificaSaldo, valor, opeval)) {
			final Collection<Saldo> saldosItem = calcularSaldoValor(
					modificaSaldo, opeval, valorContainer, saldoAnterior, cacheSaldos);

			if (!saldos.containsAll(saldosItem)) {
				saldos.addAll(saldosItem);
			}
		}
		return saldos;
	}

	private boolean debeModificarSaldo(ModificaSaldoEnum modificaSaldo,
			Valor valor, OperacionValor opeval) {
		// An annulled valor still counts when its tipo de operacion affects all valores for that
		// tipo valor.
		if (!modificaSaldo.modifica()
				|| (valor.isAnulado() && !afectaTodosValores(opeval))) {
			return false;
		}
		return true;
	}

	private Map<Long, ModificaSaldoEnum> getTipoValorPermitido(
			Operacion operacion) {
		Map<Long, ModificaSaldoEnum> tvPermitidosMap = proxyTipoOper
				.get(operacion.getTipoOperacion());
		if (tvPermitidosMap == null) {
			tvPermitidosMap = new HashMap<Long, ModificaSaldoEnum>();
			Collection<TipoOperaValor> tvPermitidos = tipoOperacionManager
					.getTiposOperaValorPermitidos(operacion.getTipoOperacion());
			for (TipoOperaValor tov : tvPermitidos) {
				tvPermitidosMap.put(tov.getTipoValor().getId(),
						tov.getModificaSaldoEnum());
			}
			proxyTipoOper.put(operacion.getTipoOperacion(), tvPermitidosMap);
			return tvPermitidosMap;
		}
		return tvPermitidosMap;
	}

	/**
	 * Devuelve todos los saldos que afectó una OperacionValor
	 */
	public List<Saldo> getSaldosPorOperaValor(OperacionValor opeval) {
		return this.getSaldoDao().getSaldo(opeval);
	}

	public Saldo getUltimoSaldoPorOperaValor(OperacionValor opeval) {
		return this.getSaldoDao().getUltimoSaldo(opeval);
	}

	private ISaldoDAO getSaldoDao() {
		return (ISaldoDAO) getDao();
	}

	private Collection<Saldo> calcularSaldoValor(ModificaSaldoEnum modif,
			OperacionValor opeval, IValorContainer valorContainer,
			List<Saldo> saldoAnterior, final Map<EntidadNodoKey, Saldo> cacheSaldos) {
		final Collection<Saldo> saldos = new ArrayList<Saldo>();
		final Valor valor = (Valor) valorContainer.getValor();
		final BigDecimal monto = valorContainer.getMonto();

		// Si existe la cache y tiene que meter un nuevo elemento, lo cachea, antes de trabajar con Saldos.
		if (cacheSaldos != null) {
			this.cachearSaldos(opeval, cacheSaldos);
		}
		
		for (Entidad entidad : this.getEntidadesSaldables(
				opeval.getOperacion(), valor)) {
			final Nodo nodo = this.getNodoSaldable(entidad,
					valor.getNodoCreacion());

			final EntidadNodoKey lastSaldoKey = new EntidadNodoKey(entidad, nodo);
			// Si tiene entidad y/o nodo null, no lo puede meter en el mapa.
			if (!lastSaldoKey.isValid()) {
				this.logger
						.error(new StringBuilder(
								"Posible problema al buscar en cache de Saldos: Entidad ")
								.append((entidad == null || entidad.getId() == null ? " es NULA"
										: new StringBuilder(" id=").append(
												entidad.getId()).toString()))
								.append(" - Nodo ")
								.append((nodo == null || nodo.getId() == null ? " es NULO"
										: new StringBuilder(" id=").append(
												nodo.getId()).toString()))
								.toString());
				continue;
			}
			Saldo saldoActual = null;
			if (cacheSaldos != null) {
				saldoActual = cacheSaldos.get(lastSaldoKey);
			} else {
				saldoActual = this.getSaldoActual(entidad, nodo);
			}

			// The running saldo and monto both come from the container. For a liquidation item
			// this is the item's amount.
			final BigDecimal saldoF = valorContainer instanceof ItemLiquidacion
					? this.montoSaldable((ItemLiquidacion) valorContainer, saldoActual, modif)
					: this.montoSaldable(opeval, saldoActual, modif);
			final Saldo saldo = new Saldo();
			saldo.setEntidad(entidad);
			saldo.setFecha(new GregorianCalendar());

			saldo.setSaldo(saldoF);
			saldo.setMonto(getSignoSaldo(modif, monto));

			saldo.setNodoCreacion(nodo);
			saldo.setNodoModificacion(nodo);
			
			saldo.setObjUsuarioCreacion(valor.getObjUsuarioCreacion());
			saldo.setObjUsuarioModificacion(valor.getObjUsuarioModificacion());
			saldo.setOperacionValor(opeval);
			saldo.setSaldoOrigen(saldoActual);

			// This is only logged. The decreasing saldo is still built and returned.
			if (disminuye(modif) && !valor.isAnulador()) {
				this.logger
						.error(new StringBuilder(
								"Posible problema en Reporte de Saldos: El valor ")
								.append(valor)
								.append(" disminuye el saldo pero NO tiene la marca R!")
								.toString());
			}

			saldos.add(saldo);
			if (cacheSaldos != null) {
				cacheSaldos.put(lastSaldoKey, saldo);
			}

			// Se almacena el saldo anterior para actualizarlo en actualizarSaldo()
			if (saldoActual != null) {
				saldoAnterior.add(saldoActual);
			}
		}
		return saldos;
	}

	private Nodo getNodoSaldable(Entidad entidad, Nodo defaultNodo) {
		// The entity's own saldable node takes precedence over the node where the valor was
		// created.
		Nodo n = entidad.getNodoSaldable();
		if (n == null) {
			return defaultNodo;
		}
		return n;
	}

	private Collection<Entidad> getEntidadesSaldables(Operacion o, Valor valor) {
		final Collection<Entidad> c = new ArrayList<Entidad>();
		final Entidad e = valor.getEntidadSaldable();
		if (e != null) {
			c.add(e);
		}
		// At most two entities are produced: the valor's saldable entity and the operation's caja,
		// when that caja moves saldo for this tipo valor.
		if (o.getCajaThin() != null && this.cajaDebeMoverSaldo(o.getCajaThin())
				&& saldaCaja(valor.getTipoValor(), o.getNodoCreacion())) {
			c.add(o.getCajaThin());
		}
		return c;
	}

	private boolean cajaDebeMoverSaldo(EntidadThin cajaThin) {
		Caja caja = this.cajaManager.findById(cajaThin.getId());
		TipoCajaEnum tipoCajaEnum = caja.getTipoCajaEnum();
		List<TipoCajaEnum> tiposCajaNoMuevenSaldo = Arrays.asList(
				TipoCajaEnum.LINEA_PERIODO, TipoCajaEnum.LINEA_RENDICION,
				TipoCajaEnum.LINEA, TipoCajaEnum.MOSTRADOR,
				TipoCajaEnum.ENVIOS, TipoCajaEnum.EXPRESS);
		// A caja with no tipo, or one of the listed tipos, never moves saldo.
		if (tipoCajaEnum != null && !tiposCajaNoMuevenSaldo.contains(tipoCajaEnum)) {
			return true;
		}
		return false;
	}

	/**
	 * Devuelve true si el tipo de valor pertenece al tipo de operacion de la
	 * operacion de caja actual
	 */
	private boolean saldaCaja(TipoValor tv, Nodo nodo) {
		try {
			OperacionCaja oc = this.operacionManager.obtenerOperacion(
					OperacionCaja.class, true);
			return this.tipoOperacionManager.perteneceTipoOperaValor(
					tv, oc.getTipoOperacion());
		} catch (Exception e) {
			this.logger.error(e.getMessage(), e);
			return false;
		}
	}

	private BigDecimal getSignoSaldo(ModificaSaldoEnum modif, BigDecimal monto) {
		// Saldo.monto stores the signed movement. A decreasing modif turns 80 into -80.
		if (disminuye(modif)) {
			return monto.negate();
		} else {
			return monto;
		}
	}

	private BigDecimal montoASaldar(Valor valor, Saldo saldoAnterior,
			ModificaSaldoEnum modif) {
		// With no previous saldo the base is zero. The valor adds its calculated amount, with the
		// sign given by modif.
		final BigDecimal saldoAnt = saldoAnterior == null ? BigDecimal.ZERO
				: saldoAnterior.getSaldo();

		final BigDecimal signo = SaldosDAOHelper.signo(modif);

		return saldoAnt.add(valor.getSaldoCalculado(signo));
	}

	private boolean disminuye(ModificaSaldoEnum modif) {
		return modif.disminuye();
	}

	public Saldo getSaldoActual(Entidad entidad, Nodo n) {
		// A null entity has no saldo. DAO errors are logged and thrown on, so an unread saldo is
		// not taken as a zero base.
		if (entidad == null) {
			return null;
		}

		Saldo saldoAnt = null;
		try {
			saldoAnt = this.getSaldoDao().getUltimoSaldo(entidad, n);
		} catch (Exception e) {
			this.logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		return saldoAnt;
	}

	public Saldo invertirSaldo(Saldo _saldo, Entidad entidadAnterior,
			OperacionValor opeval, Nodo nodo) {

		// No se invierte el saldo si su monto es nulo o 0
		if (_saldo.getMonto() == null || _saldo.getMonto().doubleValue() == 0) {
			return null;
		}

		Entidad entidad = entidadAnterior;
		Saldo saldoAnt = null;

		// The current saldo is read for entidadAnterior, but the contra-saldo is assigned to the
		// entity of the saldo being reverted.
		saldoAnt = getSaldoActual(entidad, nodo);

		// Si no hay saldo anterior se gestiona como 0 (cero)
		BigDecimal saldoFin = ((saldoAnt != null) && (saldoAnt.getSaldo() != null))
				? saldoAnt.getSaldo().add(_saldo.getMonto().negate())
				: _saldo.getMonto().negate();

		Saldo contraSaldo = new Saldo();
		contraSaldo.setEntidad(_saldo.getEntidad());
		contraSaldo.setFecha(new GregorianCalendar());
		
		contraSaldo.setMonto(_saldo.getMonto().negate());
		contraSaldo.setSaldo(saldoFin);
		
		contraSaldo.setNodoCreacion(nodo);
		contraSaldo.setNodoModificacion(nodo);
		
		contraSaldo.setObjUsuarioCreacion(opeval.getValor().getObjUsuarioCreacion());
		contraSaldo.setObjUsuarioModificacion(opeval.getValor().getObjUsuarioModificacion());
		contraSaldo.setOperacionValor(opeval);
		// The version is copied from the reverted saldo.
		contraSaldo.setVersion(_saldo.getVersion());

		return contraSaldo;
	}

	/**
	 * Método que recibe la operación editada y la operacion de valor nueva y
	 * devuelve los saldos calculados segun los tipos de valor permitidos de la
	 * operación
	 * 
	 * @param _operacionVieja
	 *            operación editada
	 * @param _ovNueva
	 *            operación de valor nueva
	 * @return lista de Saldos calculados
	 */
	public Collection<Saldo> actualizarSaldoEditarValor(
			Operacion _operacionVieja, OperacionValor _ovNueva) {
		final Map<Long, ModificaSaldoEnum> tvPermitidos = getTipoValorPermitido(_operacionVieja);
		Collection<Saldo> saldos = null;
		List<Saldo> saldoAnterior = new ArrayList<Saldo>();
		if (_operacionVieja.isSaldaItemsLiquidacion()
				&& _operacionVieja.getComprobante().isComprobanteLiquidacion()) {
			final ComprobanteLiquidacion comprobanteLiquidacion = (ComprobanteLiquidacion) _operacionVieja
					.getComprobante();
			saldos = new ArrayList<Saldo>();
			for (ItemLiquidacion it : comprobanteLiquidacion
					.getItemsLiquidacion()) {
				saldos.addAll(procesarSaldosColeccion(tvPermitidos, _ovNueva, it,
						saldoAnterior, null));
			}
			return saldos;
		}

		saldos = procesarSaldosColeccion(tvPermitidos, _ovNueva, _ovNueva,
				saldoAnterior, null);

		return saldos;
	}

	public BigDecimal montoSaldable(OperacionValor ov, Saldo saldoActual,
			ModificaSaldoEnum modif) {
		return this.montoASaldar(ov.getValor(), saldoActual, modif);
	}

	public BigDecimal montoSaldable(ItemLiquidacion il, Saldo saldoActual,
			ModificaSaldoEnum modif) {

		// The item amount is negated when modif decreases the saldo. For example, a saldo of 200
		// and an item of 50 give 150, and give -50 with no previous saldo.
		final BigDecimal signo = getSignoSaldo(modif, il.getMonto());

		return ((saldoActual != null) && (saldoActual.getSaldo() != null))
				? saldoActual.getSaldo().add(signo) : signo;
	}

	public Collection<Saldo> invertirSaldoCaja(Operacion oper, Caja caja) {
		Collection<Saldo> contraSaldos = new Vector<Saldo>();
		// Per OperacionValor, only the first saldo of type caja that equals the given caja is
		// reverted. Zero-amount saldos give null entries in the result.
		for (OperacionValor opeval : oper.getOperacionesValor()) {
			List<Saldo> saldos = this.getSaldosPorOperaValor(opeval);
			// Solo se invierte el primer saldo de la caja indicada
			for (Saldo saldo : saldos) {
				if (!saldo.getEntidad().getTipoEntidad().getId()
						.equals(TipoEntidad.ID_CAJAS)) {
					continue;
				}
				if (!saldo.getEntidad().equals(caja)) {
					continue;
				}
				Saldo contraSaldo = this.invertirSaldo(saldo,
						saldo.getEntidad(), opeval, saldo.getNodo());
				contraSaldos.add(contraSaldo);
				break;
			}
		}
		return contraSaldos;
	}

	public IBasicReadOnlyManager<TipoOperaValor> getTipoOperaValorManager() {
		return tipoOperaValorManager;
	}

	public void setTipoOperaValorManager(
			IBasicReadOnlyManager<TipoOperaValor> tipoOperaValorManager) {
		this.tipoOperaValorManager = tipoOperaValorManager;
	}

}
