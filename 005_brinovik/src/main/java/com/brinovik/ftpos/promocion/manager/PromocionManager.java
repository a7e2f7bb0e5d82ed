/*
 * Decides which prioritized promotions apply to a sale and how many times, then records them as
 * promotion values and spreads their discounts across single units of the sold items.
 * validarPromociones loads the promotions in force for the sale date and node. For each one it
 * runs a backtracking search that assigns still-unused units (UnidadItemValor) to the promotion's
 * elements as origin or destination, repeating while full matches are found and no application cap
 * is hit. Outcomes go into a ContextoPromocion that is also stored on the OperacionAdapter; unless
 * a promotion reuses products, the units it took leave the shared pool, so promotions earlier in
 * the list get first pick. calcularPromociones runs validation and then adds one promotion value
 * per applied promotion, while getMapBaseXUnidadItemValor, getMapDtoAcumXUnidadItemValor and
 * aplicarPromocion work out per-unit bases and add prorated discounts into a map the caller holds.
 */
package com.brinovik.ftpos.promocion.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.promocion.manager.validacion.ContextoPromocion;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.promocion.modelo.ItemPromocion;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromoAplicacion;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.util.Profiler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Per-sale state lives in ContextoPromocion, in the adapters and in values set on the
 * PromocionPrioridad objects; the instance itself only holds the two collaborating managers, which
 * must be injected before use.
 */
public class PromocionManager implements IPromocionManager {

	public enum Validacion {
		TODOS_PRESENTES, ALGUNOS_PRESENTES, NINGUNO_PRESENTE
	}

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Scale for intermediate divisions; results are then rounded to 2 decimals, so the extra
	 * digits only affect that final rounding.
	 */
	private final int DECIMALES = 17;
	private final BigDecimal CIEN = BigDecimalUtils.BD_100;

	/**
	 * Gives access to the node, value, operation, entity, state-circuit and concept managers used
	 * below.
	 */
	private ICoreManager coreManager;
	/**
	 * Source of the promotions in force and of their element lists.
	 */
	private IPromocionPrioridadManager promocionPrioridadManager;

	@Override
	public ContextoPromocion validarPromociones(final OperacionAdapter operacionAdapter, final Nodo nodo) {
		logger.debug("PromocionManager.validarPromociones Inicio");
		final Operacion operacion = operacionAdapter.getOperacion();
		final Calendar fechaVenta = operacion.getComprobante() != null
				? operacion.getComprobante().getFechaEmision()
				: null;
		// Both checks are needed because the emission date comes from the receipt; a null return
		// here means this call sets no context on the adapter.
		if ((fechaVenta == null) || (operacion.getComprobante() == null)) {
			// sin fecha de venta o sin comprobante no hay promociones
			return null;
		}

		// Debit notes never get promotions; as with a missing receipt, this returns null without
		// touching the adapter.
		if (!aplicaTipoOperacion(operacion)) {
			return null;
		}

		// Entities of the operation are computed once and passed to every condition check in the
		// search.
		final List<Entidad> entidadesOperacion = CondicionHelper.getEntidadesOperacion(operacion);

		// The context is built from the adapter and exposes the pool of units not yet used by any
		// promotion; with an empty pool nothing is loaded, and an empty context is still stored
		// and returned.
		final ContextoPromocion contexto = new ContextoPromocion(operacionAdapter);
		if (!contexto.getUnidadesPorValidar().isEmpty()) {
			inicializarContextoPromocionDesdeBD(contexto, fechaVenta, nodo);
			// Promotions are tried in list order, and each one that applies can shrink the shared
			// pool, so the order from the priority manager decides which promotion wins contested
			// units.
			if (contexto.getPromocionesPrioridadVigentes() != null) {
				for (final PromocionPrioridad pu : contexto.getPromocionesPrioridadVigentes()) {
					// Skips a promotion already recorded as applied, so a repeated entry in the
					// list cannot be counted twice.
					if (contexto.getPromocionesPrioridadAplicadas().contains(pu)) {
						continue;
					}
					final int cantidadVecesAplica = intentarPromocionPrioridadVigente(pu, contexto, operacion,
							entidadesOperacion);
					// Only promotions that applied at least once are recorded, along with their
					// count under the promotion id; that count later drives the value's
					// description and the discount amount.
					if (cantidadVecesAplica > 0) {
						contexto.getPromocionesPrioridadAplicadas().add(pu);
						contexto.setCantidadVecesAplica(pu.getId(), cantidadVecesAplica);
						final String mensaje = new StringBuilder("Promoción: ")
								.append(pu.detallePromocionConCantidadVecesAplica(cantidadVecesAplica)).append(".")
								.toString();
						logger.debug(mensaje);
					}
				}
			}
		}
		// La siguiente línea modifica operacionAdapter y deja disponible el contexto de
		// promociones para lo que resta de la operación
		operacionAdapter.setContextoPromocion(contexto);
		logger.debug("PromocionManager.validarPromociones Finalizado");
		return contexto;
	}

	/**
	 * Debit notes (TipoOperacion.ID_NOTA_DE_DEBITO) are excluded; every other operation type is
	 * accepted. A null operation type makes this throw NullPointerException.
	 */
	private boolean aplicaTipoOperacion(Operacion operacion) {
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		if (TipoOperacion.ID_NOTA_DE_DEBITO.equals(idTipoOperacion)) {
			return false;
		}
		return true;
	}

	private void inicializarContextoPromocionDesdeBD(final ContextoPromocion contexto, final Calendar fechaVenta,
			final Nodo nodo) {
		// The promotions in force must be set first because the element map is built from that
		// same list.
		contexto.setPromocionesPrioridadVigentes(
				promocionPrioridadManager.getListPromocionPrioridadVigenteAplicable(fechaVenta, nodo));

		contexto.setMapPuElemento(promocionPrioridadManager
				.getMapPromoUsoElemento(contexto.getPromocionesPrioridadVigentes(), nodo));
	}

	/**
	 * Este método recorre las unidades no validadas - las que todavía no se
	 * usaron en ninguna promoción. Las unidades son comparadas con cada uno de los
	 * elementos de la lista, de manera que se pueda ir determinando los
	 * ítems valor que forman parte del promoUso. Para esto hay que definir el
	 * origen y destino acorde. En el caso de que todos los elementos del promoUso
	 * tengan asignadas estas UnidadItemValor, los descuentos que valen sobre ese
	 * promoUso, ya sean descuento sobre origen o destino, tomarán la base de estas
	 * UnidadItemValor.
	 * 
	 * For each UnidadItemValor en unidades no validadas For each elemento en
	 * Lista de Elementos del PromoUso Si la UnidadItemValor pertenece al elemento
	 * es en principio una candidata Si el elemento tiene origen TRUE, la
	 * UnidadItemValor es una UnidadOrigen Si el elemento tiene origen FALSE, la
	 * UnidadItemValor es una UnidadDestino Si la condición se cumple, aquí se
	 * definen todos los origen/destino validados con UnidadItemValor Si resulta
	 * TODOS_PRESENTES se cuenta una aplicación y se intenta de nuevo con las
	 * unidades restantes.
	 * 
	 * Devuelve la cantidad de veces que aplica la promoción.
	 * 
	 * @param pu
	 * @param contexto
	 * @param operacion
	 * @param entidadesOperacion
	 */
	private int intentarPromocionPrioridadVigente(final PromocionPrioridad pu, final ContextoPromocion contexto,
			final Operacion operacion, final List<Entidad> entidadesOperacion) {

		// A promotion needs at least one destination element (origin FALSE); without one it is
		// never tried and counts as applying zero times.
		final boolean intentarAplicar = tieneConfiguracionesDestino(pu, contexto);
		if (!intentarAplicar) {
			return 0;
		}

		// Defaults when PromoAplicacion or any of its fields is missing: nothing accumulated, no
		// cap (Integer.MAX_VALUE) and counting by applications.
		int cantidadVecesAplica = 0;
		Integer cantidadAcumulada = 0;
		Integer cantidadAplicacion = Integer.MAX_VALUE;
		Short tipoAplicacion = PromoAplicacion.TIPO_APLIC_X_APLICACION;

		if (pu.getPromoAplicacion() != null) {
			if (pu.getPromoAplicacion().getAcumuladoAplicacion() != null) {
				cantidadAcumulada = pu.getPromoAplicacion().getAcumuladoAplicacion();
			}
			if (pu.getPromoAplicacion().getCantidadAplicacion() != null) {
				cantidadAplicacion = pu.getPromoAplicacion().getCantidadAplicacion();
			}
			if (pu.getPromoAplicacion().getTipoAplicacion() != null) {
				tipoAplicacion = pu.getPromoAplicacion().getTipoAplicacion();
			}
		}

		// The cap was already reached by earlier sales, e.g. 10 accumulated with a cap of 10, so
		// no attempt is made.
		if (cantidadAcumulada >= cantidadAplicacion) {
			logger.info(pu.toString() + " superó cantidad por aplicación. Cantidad acumulada: " + cantidadAcumulada
					+ ", Cantidad máxima: " + cantidadAplicacion);
			return 0;
		}

		// Works on a copy of the shared pool; the context's pool is only trimmed after the loop,
		// once the outcome is known. The origin and destination lists grow with each successful
		// application.
		final List<UnidadItemValor> unidadesPorValidar = new ArrayList<>(contexto.getUnidadesPorValidar());
		final List<UnidadItemValor> unidadesOrigen = new ArrayList<>();
		final List<UnidadItemValor> unidadesDestino = new ArrayList<>();
		// Calcular cantidad total de productos promoción
		pu.setCantidadTotalProductosPromocion(cantidadTotalProductosPromocion(pu, contexto));

		Validacion validarProductosYGruposPromocion = Validacion.TODOS_PRESENTES;

		// Each pass tries one more full application on the remaining units; a success consumes
		// those units from the working copy and raises the count, any other result ends the loop.
		// E.g. one element needing 2 units with 5 eligible units: two passes succeed, the third
		// finds only one unit and stops with ALGUNOS_PRESENTES.
		while (Validacion.TODOS_PRESENTES.equals(validarProductosYGruposPromocion)) {
			// The cap is checked before each attempt, using the applications counted so far.
			if (cantidadMaximaAplicacion(cantidadAcumulada, cantidadAplicacion,
					pu.getCantidadTotalProductosPromocion(), cantidadVecesAplica, tipoAplicacion, pu)) {
				break;
			}
			validarProductosYGruposPromocion = validarProductosYGruposPromocion(pu, contexto, operacion,
					entidadesOperacion, unidadesPorValidar, unidadesOrigen, unidadesDestino);
			if (Validacion.TODOS_PRESENTES.equals(validarProductosYGruposPromocion)) {
				cantidadVecesAplica++;
			}
		}

		if (cantidadVecesAplica > 0) {
			// A strict promotion is dropped entirely when the last attempt was a partial match,
			// even after full applications. With one element needing 2 units and 3 eligible units,
			// the first pass succeeds and the second finds one unit, so a strict promotion returns
			// 0 and nothing is written to the context.
			if (Boolean.TRUE.equals(pu.getEstricto()) && Validacion.ALGUNOS_PRESENTES.equals(validarProductosYGruposPromocion)) {
				return 0;
			}
			// Only when products may not be reused are the matched units removed from the shared
			// pool, so later promotions cannot take them.
			if (!Boolean.TRUE.equals(pu.getReutilizarProducto())) {
				contexto.getUnidadesPorValidar().removeAll(unidadesOrigen);
				contexto.getUnidadesPorValidar().removeAll(unidadesDestino);
			}
			// Stored under the promotion id; aplicarPromocion and
			// calcularCantidadUsadaParaItemPromocion read these lists back.
			contexto.getMapPromocionUnidadesOrigen().put(pu.getId(), unidadesOrigen);
			contexto.getMapPromocionUnidadesDestino().put(pu.getId(), unidadesDestino);
			// Without a PromoAplicacion no unit takes part in prorating.
			contexto.getMapPromocionUnidadesParaProrrateo().put(pu.getId(),
					pu.getPromoAplicacion() == null ? new ArrayList<UnidadItemValor>(0)
							: crearMapPromocionUnidadesParaProrrateoByTipoAplicacion(pu.getPromoAplicacion().getTipo(),
									cantidadVecesAplica, unidadesOrigen, unidadesDestino));

			// Records this sale's accumulated amount in the same unit the cap uses: 2 applications
			// of a 3-product promotion give 6 under TIPO_APLIC_X_UNIDADES and 2 under
			// TIPO_APLIC_X_APLICACION.
			if (pu.getPromoAplicacion() != null) {
				if (Short.compare(PromoAplicacion.TIPO_APLIC_X_UNIDADES, tipoAplicacion) == 0)
					pu.getPromoAplicacion()
							.setAcumuladoAplicacionTemp(cantidadVecesAplica * pu.getCantidadTotalProductosPromocion());

				if (Short.compare(PromoAplicacion.TIPO_APLIC_X_APLICACION, tipoAplicacion) == 0) {
					pu.getPromoAplicacion().setAcumuladoAplicacionTemp(cantidadVecesAplica);
				}
			}
		}

		return cantidadVecesAplica;
	}

	/**
	 * Returns true when no further application is allowed. Under TIPO_APLIC_X_UNIDADES it compares
	 * products already taken plus the accumulated amount with the cap: cap 10, accumulated 4 and 3
	 * products per application give 4 and 7 (continue), then 10 (stop), so at most two
	 * applications. Under TIPO_APLIC_X_APLICACION it compares applications. A null type never
	 * stops the loop; any other type stops it at once.
	 */
	private boolean cantidadMaximaAplicacion(Integer cantidadAcumulada, Integer cantidadAplicacion,
			int cantidadTotalProductosPromocion, int cantidadVecesAplica, Short tipoAplicacion, PromocionPrioridad pu) {

		if (tipoAplicacion == null) {
			return false;
		}

		if (Short.compare(PromoAplicacion.TIPO_APLIC_X_UNIDADES, tipoAplicacion) == 0) {
			if ((cantidadVecesAplica * cantidadTotalProductosPromocion) + cantidadAcumulada < cantidadAplicacion) {
				return false;
			}
		}

		if (Short.compare(PromoAplicacion.TIPO_APLIC_X_APLICACION, tipoAplicacion) == 0) {
			if (cantidadVecesAplica + cantidadAcumulada < cantidadAplicacion) {
				return false;
			}
		}

		logger.info("Se alcanzó el máximo de aplicaciones (" + cantidadAplicacion.toString() + ")" + "para "
				+ pu.toString());

		return true;
	}

	/**
	 * Chooses which matched units carry the discount: SOBRE_TOTAL takes origin then destination
	 * units, SOBRE_MAS_BARATO the cheapest ones up to one per application, SOBRE_ORIGEN the origin
	 * units and SOBRE_DESTINO the destination units. Since the origin test also accepts
	 * SOBRE_TODOS and is checked first, SOBRE_TODOS yields only origin units here; any other type
	 * yields an empty list.
	 */
	private List<UnidadItemValor> crearMapPromocionUnidadesParaProrrateoByTipoAplicacion(final Short tipoDescuento,
			int cantidadVecesAplica, final List<UnidadItemValor> unidadesOrigen,
			final List<UnidadItemValor> unidadesDestino) {
		final List<UnidadItemValor> unidadesParaProrrateo = new ArrayList<>(0);
		if (isTipoDescuentoSobreTotal(tipoDescuento)) {
			for (final UnidadItemValor uiv : unidadesOrigen) {
				unidadesParaProrrateo.add(uiv);
			}
			for (final UnidadItemValor uiv : unidadesDestino) {
				unidadesParaProrrateo.add(uiv);
			}
		} else {
			if (isTipoDescuentoSobreMasBarato(tipoDescuento)) {
				List<UnidadItemValor> uivMasBaratos = obtenerUnidadItemValorMasBarato(unidadesOrigen, unidadesDestino,
						cantidadVecesAplica);
				unidadesParaProrrateo.addAll(uivMasBaratos);
			} else {
				if (isTipoDescuentoSobreOrigen(tipoDescuento)) {
					for (final UnidadItemValor uiv : unidadesOrigen) {
						unidadesParaProrrateo.add(uiv);
					}
				} else {
					if (isTipoDescuentoSobreDestino(tipoDescuento)) {
						for (final UnidadItemValor uiv : unidadesDestino) {
							unidadesParaProrrateo.add(uiv);
						}
					}
				}
			}
		}
		return unidadesParaProrrateo;
	}

	/**
	 * Devuelve true si por lo menos uno de los elementos del promoUso define el
	 * destino del descuento (origen false)
	 * 
	 * @param pu
	 * @param contexto
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean tieneConfiguracionesDestino(final PromocionPrioridad pu, final ContextoPromocion contexto) {
		// The raw List cast bridges the map's value type to the element interface; the cast is
		// unchecked.
		final List<IPromoUsoElemento<? extends Basic>> listaPuElemento = (List<IPromoUsoElemento<? extends Basic>>) (List) contexto
				.getMapPuElemento().get(pu.getId());
		// A missing or empty element list counts as having no destination.
		if (listaPuElemento != null && !listaPuElemento.isEmpty()) {
			for (final IPromoUsoElemento<? extends Basic> pue : listaPuElemento) {
				if (Boolean.FALSE.equals(pue.getOrigen())) {
					return true;
				}
			}
			// ningún elemento tiene origen false
			return false;
		}
		return false;
	}

	/**
	 * Sums the quantities of all the promotion's elements, with a null quantity counting as 0;
	 * elements of 2 and 1 give 3. This total is the number of units one application consumes, and
	 * the recursive search succeeds as soon as it is reached.
	 */
	@SuppressWarnings("unchecked")
	private int cantidadTotalProductosPromocion(final PromocionPrioridad pu, final ContextoPromocion contexto) {
		int cantidadProductos = 0;
		if (contexto.getMapPuElemento().get(pu.getId()) != null) {
			for (final IPromoUsoElemento<? extends Basic> pue : (List<IPromoUsoElemento<? extends Basic>>) (List) contexto
					.getMapPuElemento().get(pu.getId())) {
				cantidadProductos += pue.getCantidad() != null ? pue.getCantidad().intValue() : 0;
			}
			return cantidadProductos;
		}
		return cantidadProductos;
	}

	/**
	 * Valida que todos los elementos de un promoUso estén contenidos en unidades no
	 * validadas. Se realiza un back tracking sobre los combinatorios de las
	 * unidades no validadas y la lista de elementos del promoUso.
	 * 
	 * @param pu
	 * @param contexto
	 * @param operacion
	 * @param entidadesOperacion
	 * @param unidadesPorValidar
	 * @param unidadesOrigen
	 * @param unidadesDestino
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Validacion validarProductosYGruposPromocion(final PromocionPrioridad pu, final ContextoPromocion contexto,
			final Operacion operacion, final List<Entidad> entidadesOperacion,
			final List<UnidadItemValor> unidadesPorValidar, final List<UnidadItemValor> unidadesOrigen,
			final List<UnidadItemValor> unidadesDestino) {

		// The search runs on copies, so a failed attempt leaves the caller's lists as they were;
		// only a full match replaces them with the reduced pool and the extended origin and
		// destination lists.
		final List<UnidadItemValor> auxUnidadesPorValidar = new ArrayList<>(unidadesPorValidar);
		final List<UnidadItemValor> auxUnidadesOrigen = new ArrayList<>(unidadesOrigen);
		final List<UnidadItemValor> auxUnidadesDestino = new ArrayList<>(unidadesDestino);

		final List<IPromoUsoElemento<? extends Basic>> listaElementosDePromoUso = (List<IPromoUsoElemento<? extends Basic>>) (List) contexto
				.getMapPuElemento().get(pu.getId());

		// Starts at the first element with no units counted and no product fixed for the
		// identical-product rule.
		final Validacion validarElementosPromocion = validarElementosPromocionRecursivamente(0, pu,
				listaElementosDePromoUso, 0, 0, operacion, entidadesOperacion, auxUnidadesPorValidar, auxUnidadesOrigen,
				auxUnidadesDestino, null);
		if (Validacion.TODOS_PRESENTES.equals(validarElementosPromocion)) {
			unidadesPorValidar.clear();
			unidadesPorValidar.addAll(auxUnidadesPorValidar);
			unidadesOrigen.clear();
			unidadesOrigen.addAll(auxUnidadesOrigen);
			unidadesDestino.clear();
			unidadesDestino.addAll(auxUnidadesDestino);
		}
		return validarElementosPromocion;
	}

	/**
	 * Este método realiza un back tracking para verificar si se pueden encontrar
	 * unidades originales y destino para los distintos elementos de un promoUso.
	 * 
	 * El parametro <b>cantParcialProductosValidados</b> acumula la cantidad de
	 * unidades encontradas para el elemento actual. El parametro
	 * <b>cantTotalProductosValidados</b> acumula la cantidad total de productos
	 * encontrados.
	 * 
	 * Si un elemento tiene indicada una cantidad (Ej: 3), se seleccionarán hasta 3
	 * UnidadItemValor en la lista de UnidadItemValor sin validar.
	 * 
	 * @param cantTotalProductosValidados
	 * @param pu
	 * @param listaElementosDePromoUso
	 * @param indicePUE
	 * @param cantParcialProductosValidados
	 * @param operacion
	 * @param entidadesOperacion
	 * @param unidadesPorValidar
	 * @param unidadesOrigen
	 * @param unidadesDestino
	 * @param idProductoParaVerificarIdenticos
	 * @return
	 */
	private Validacion validarElementosPromocionRecursivamente(int cantTotalProductosValidados,
			final PromocionPrioridad pu, final List<IPromoUsoElemento<? extends Basic>> listaElementosDePromoUso,
			final int indicePUE, int cantParcialProductosValidados, final Operacion operacion,
			final List<Entidad> entidadesOperacion, final List<UnidadItemValor> unidadesPorValidar,
			final List<UnidadItemValor> unidadesOrigen, final List<UnidadItemValor> unidadesDestino,
			Long idProductoParaVerificarIdenticos) {

		// Success once the units taken reach the promotion total; because no element takes more
		// than its own quantity and the total is the sum of those quantities, reaching it means
		// every element is filled.
		if (cantTotalProductosValidados < pu.getCantidadTotalProductosPromocion()) {
			boolean algunosValidables = false;
			// Running out of elements or of units ends this branch without success.
			if (indicePUE < listaElementosDePromoUso.size()) {
				if (!unidadesPorValidar.isEmpty()) {
					final IPromoUsoElemento<? extends Basic> pue = listaElementosDePromoUso.get(indicePUE);
					// While the current element still lacks units, each remaining unit is tried in
					// turn; otherwise the search moves to the next element with its partial count
					// reset.
					if (cantParcialProductosValidados < (pue.getCantidad() != null ? pue.getCantidad().intValue() : 0)) {
						for (int u = 0; u < unidadesPorValidar.size(); u++) {
							// The unit is taken out so deeper calls cannot reuse it, and is put
							// back at the same index at the end of the iteration, which keeps the
							// list order and the index u valid for the next pass.
							final UnidadItemValor uiv = unidadesPorValidar.remove(u);
							if (pue.productoPerteneceAElemento(uiv.getProducto())) {
								// With the identical-product rule, the first accepted unit fixes
								// the product id and later units must share it; the previous id is
								// restored after each try so a sibling branch can fix a different
								// product.
								final boolean productosDebenSerIdenticos = pu.getProductoIdentico() == null ? false
										: pu.getProductoIdentico();
								final Long anteriorIdProductoParaVerificarIdenticos = idProductoParaVerificarIdenticos;
								if (productosDebenSerIdenticos && (idProductoParaVerificarIdenticos == null)) {
									idProductoParaVerificarIdenticos = uiv.getProducto().getId();
								}
								if (!productosDebenSerIdenticos
										|| (idProductoParaVerificarIdenticos.equals(uiv.getProducto().getId()))) {
									// The promotion condition is evaluated without the unit
									// itself, with only the promotion, the operation and its
									// entities.
									if (validaCondicion(pu, entidadesOperacion, operacion, null)) {
										algunosValidables = true;
										// Links the unit to the element it fills and files it as
										// destination when origin is FALSE, else as origin, so a
										// null origin counts as origin.
										uiv.setPromoUsoElemento(pue);
										if (Boolean.FALSE.equals(pue.getOrigen())) {
											unidadesDestino.add(uiv);
										} else {
											unidadesOrigen.add(uiv);
										}

										// Recurses on the same element with both counters raised
										// by one; a full match is passed straight up with the unit
										// left assigned.
										final Validacion validacion = validarElementosPromocionRecursivamente(
												cantTotalProductosValidados + 1, pu, listaElementosDePromoUso,
												indicePUE, cantParcialProductosValidados + 1, operacion,
												entidadesOperacion, unidadesPorValidar, unidadesOrigen, unidadesDestino,
												idProductoParaVerificarIdenticos);
										if (Validacion.TODOS_PRESENTES.equals(validacion)) {
											return validacion;
										}

										// Backtracks: the last entry of the list is this unit,
										// because deeper calls undo their own additions before
										// returning, and the element link is then cleared.
										if (Boolean.FALSE.equals(pue.getOrigen())) {
											unidadesDestino.remove(unidadesDestino.size() - 1);
										} else {
											unidadesOrigen.remove(unidadesOrigen.size() - 1);
										}
										uiv.setPromoUsoElemento(null);
									}
								}
								idProductoParaVerificarIdenticos = anteriorIdProductoParaVerificarIdenticos;
							}
							unidadesPorValidar.add(u, uiv);
						}
					} else {
						// Element filled: continue with the next one, keeping any product fixed so
						// far.
						final Validacion validacion = validarElementosPromocionRecursivamente(
								cantTotalProductosValidados, pu, listaElementosDePromoUso, indicePUE + 1, 0, operacion,
								entidadesOperacion, unidadesPorValidar, unidadesOrigen, unidadesDestino,
								idProductoParaVerificarIdenticos);
						if (Validacion.TODOS_PRESENTES.equals(validacion)) {
							return validacion;
						}
					}
				}
			}
			// Reports a partial match when this level tentatively placed any unit. The search
			// tries combinations of units, so its cost grows quickly with pool size and element
			// quantities.
			if (algunosValidables) {
				return Validacion.ALGUNOS_PRESENTES;
			}
			return Validacion.NINGUNO_PRESENTE;
		}
		return Validacion.TODOS_PRESENTES;
	}

	/**
	 * Delegates to CondicionHelper with the promotion's condition, the global parameters and the
	 * node manager; the ItemPromocion may be null, as in the search above.
	 */
	@Override
	public boolean validaCondicion(final PromocionPrioridad promoUso, final List<Entidad> entidadesOperacion,
			final Operacion operacion, final ItemPromocion itemPromocion) {
		return CondicionHelper.validaCondicion(promoUso.getCondicion(), Parametro.getManagerInstance(),
				entidadesOperacion, operacion, itemPromocion,
				(IBasicReadOnlyManager) getCoreManager().getNodoManager());
	}

	/**
	 * Obtiene el precio unitario base de los ítems de la promoción y calcula,
	 * prorrateando, la base de cada unidad.
	 * 
	 * @param ovaPromocion
	 * @return La base de cada UnidadItemValor.
	 */
	@Override
	public Map<UnidadItemValor, BigDecimal> getMapBaseXUnidadItemValor(
			final OperacionValorAdapterConvenio ovaPromocion) {

		// For each item of the promotion with a first value and a base unit price, builds one
		// entry per unit, numbered from 1, holding that unit's share of the item base.
		Map<UnidadItemValor, BigDecimal> mapBaseXUnidadItemValor = new HashMap<>(0);

		Promocion promocion = (Promocion) ovaPromocion.getConvenioUnico();
		for (final ItemValor iv : promocion.getItemsPromocion()) {
			final Short nroItem = iv.getNumeroOcurrencia();
			if ((ovaPromocion.getItemConvenioPrimerValor(nroItem) != null)
					&& (ovaPromocion.getPrecioUnitarioBase(nroItem) != null)) {
				final BigDecimal cantidadOriginal = ovaPromocion.getItemConvenioPrimerValor(nroItem)
						.getItemValorModificado().getCantidad();
				final BigDecimal montoInicial = ovaPromocion.getPrecioUnitarioBase(nroItem)
						.multiply(cantidadOriginal);
				BigDecimal base = BigDecimal.ZERO;
				// Type 1 takes the amount net of earlier coverages and discounts, type 2 the gross
				// amount; any other type leaves the base at zero. E.g. price 10, quantity 3 and 1
				// of earlier discounts give 29 under type 1 and 30 under type 2.
				if (1 == promocion.getPromoUso().getTipoDescuentoPromocion()) {
					BigDecimal cobDtosAnteriores = ovaPromocion.getCoberturasYDescuentosPrevios(nroItem);
					base = montoInicial.subtract(cobDtosAnteriores);
				} else {
					if (2 == promocion.getPromoUso().getTipoDescuentoPromocion()) {
						base = montoInicial;
					}
				}

				// The rounded unit base only serves as an equal weight for each unit, while the
				// amount split is the exact base; for 29 over 3 units each weight is 9.67. A zero
				// quantity makes this division throw ArithmeticException.
				BigDecimal baseUnitario = base.divide(cantidadOriginal, DECIMALES, BigDecimal.ROUND_HALF_UP)
						.setScale(2, BigDecimal.ROUND_UP);
				// The unit count uses intValue, which truncates a fractional quantity: 2.5 yields
				// two units while the base still reflects 2.5.
				final List<BigDecimal> pesosPartes = new ArrayList<>(cantidadOriginal.intValue());
				for (int i = 0; i < cantidadOriginal.intValue(); i++) {
					pesosPartes.add(i, baseUnitario);
				}
				final Iterator<BigDecimal> itBaseProrrateda = promocion.prorratearMontoProporcionalmente(base, pesosPartes)
						.iterator();
				for (short unidad = 1; unidad <= cantidadOriginal.intValue(); unidad++) {
					// Later lookups use units taken from the context, so those units must be equal
					// to these keys.
					final UnidadItemValor uiv = new UnidadItemValor(iv, unidad);
					mapBaseXUnidadItemValor.put(uiv, itBaseProrrateda.next());
				}
			}
		}

		return mapBaseXUnidadItemValor;
	}

	@Override
	public Map<UnidadItemValor, BigDecimal> getMapDtoAcumXUnidadItemValor(
			final Map<UnidadItemValor, BigDecimal> mapBaseXUnidadItemValor) {
		// Same keys as the base map, each starting at zero; aplicarPromocion adds prorated
		// discounts to these values.
		final Map<UnidadItemValor, BigDecimal> mapDtoAcumXUnidadItemValor = new HashMap<>(mapBaseXUnidadItemValor);
		for (UnidadItemValor uiv : mapDtoAcumXUnidadItemValor.keySet()) {
			mapDtoAcumXUnidadItemValor.put(uiv, BigDecimal.ZERO);
		}
		return mapDtoAcumXUnidadItemValor;
	}

	@Override
	public boolean aplicarPromocion(final PromocionPrioridad pu, final List<Short> numerosDeOcurrenciaCondicionValida,
			final Map<UnidadItemValor, BigDecimal> mapBaseXUnidadItemValor,
			final Map<UnidadItemValor, BigDecimal> mapDtoAcumXUnidadItemValor,
			final ContextoPromocion contextoPromocion, final OperacionValorAdapterConvenio ovaPromocion,
			final StringBuffer obs) {

		// A promotion without PromoAplicacion, or whose percentage, amount, sale price and points
		// are all missing or non-positive, is not applied.
		final PromoAplicacion promoAplicacion = pu.getPromoAplicacion();
		if (promoAplicacion == null || isPromocionSinDescuentos(promoAplicacion)) {
			logger.warn("Promoción '" + pu.toString() + "' sin descuentos ni puntos ni precio de venta configurado.");
			return false;
		}

		// These lists come from validarPromociones; the lookups expect the promotion to have been
		// validated in this context.
		final List<UnidadItemValor> unidadesOrigen = contextoPromocion.getMapPromocionUnidadesOrigen().get(pu.getId());
		final List<UnidadItemValor> unidadesDestino = contextoPromocion.getMapPromocionUnidadesDestino().get(pu.getId());
		final List<UnidadItemValor> unidadesParaProrrateo = contextoPromocion.getMapPromocionUnidadesParaProrrateo()
				.get(pu.getId());

		// Each origin and destination unit must have its occurrence number among those whose
		// condition still holds; otherwise nothing is prorated.
		if (!todosNrosOcurrenciaConCondicionValida(unidadesOrigen, unidadesDestino, numerosDeOcurrenciaCondicionValida)) {
			return false; // La condición de la promoción ya no es válida
		}

		final int cantidadVecesAplica = contextoPromocion.getCantidadVecesAplica(pu.getId());
		final BigDecimal porcentajeDescuento = promoAplicacion.getPorcentajeDescuento();
		final BigDecimal montoDescuento = promoAplicacion.getMontoDescuento();
		final Short tipoDescuento = promoAplicacion.getTipo();

		final BigDecimal precioVtaPromocion = promoAplicacion.getPrecioVenta();
		final BigDecimal puntos = promoAplicacion.getPuntos();
		final Short tipoPuntos = promoAplicacion.getTipoPuntos();

		// Adds this promotion's discount into mapDtoAcumXUnidadItemValor; the base map is only
		// read. The method returns true even when no discount results.
		aplicarPromocionSobreCombinacionOrigenDestino(tipoDescuento, porcentajeDescuento, montoDescuento,
				precioVtaPromocion, cantidadVecesAplica, unidadesParaProrrateo, mapBaseXUnidadItemValor,
				mapDtoAcumXUnidadItemValor, ovaPromocion, obs);

		return true;
	}

	/**
	 * Counts how many units of the given receipt item the promotion used for prorating. Without a
	 * promotion it returns the ItemPromocion quantity, or null; it returns null when there is no
	 * context or occurrence number, when the item took no part, or when there is no prorate list.
	 * E.g. two units of occurrence 3 matched as origin under SOBRE_MAS_BARATO with one application
	 * give 1 if the chosen cheapest unit is one of them, else 0.
	 */
	public static BigDecimal calcularCantidadUsadaParaItemPromocion(PromocionPrioridad pu, ItemPromocion itemPromocion,
			ItemValor itemValorComprobante, ContextoPromocion contextoPromocion) {
		if (pu == null) {
			return itemPromocion != null ? itemPromocion.getCantidad() : null;
		}

		BigDecimal cantidadUsada = null;
		Short nroOcur = itemValorComprobante.getNumeroOcurrencia();

		if (nroOcur != null && contextoPromocion != null) {
			final List<UnidadItemValor> unidadesOrigen = contextoPromocion.getMapPromocionUnidadesOrigen()
					.get(pu.getId());
			final List<UnidadItemValor> unidadesDestino = contextoPromocion.getMapPromocionUnidadesDestino()
					.get(pu.getId());

			// Participation is checked against the origin and destination lists, but the count
			// comes from the prorate list, which may hold fewer units.
			if (unidadesOrigen != null || unidadesDestino != null) {
				boolean participoEnPromocion = false;
				if (unidadesOrigen != null) {
					for (UnidadItemValor uiv : unidadesOrigen) {
						if (nroOcur.equals(uiv.getNumeroOcurrencia())) {
							participoEnPromocion = true;
							break;
						}
					}
				}

				if (!participoEnPromocion && unidadesDestino != null) {
					for (UnidadItemValor uiv : unidadesDestino) {
						if (nroOcur.equals(uiv.getNumeroOcurrencia())) {
							participoEnPromocion = true;
							break;
						}
					}
				}

				if (participoEnPromocion) {
					final List<UnidadItemValor> unidadesUtilizadas = contextoPromocion
							.getMapPromocionUnidadesParaProrrateo().get(pu.getId());
					if (unidadesUtilizadas != null) {
						cantidadUsada = BigDecimal.ZERO;
						for (UnidadItemValor uiv : unidadesUtilizadas) {
							if (nroOcur.equals(uiv.getNumeroOcurrencia())) {
								cantidadUsada = cantidadUsada.add(BigDecimal.ONE);
							}
						}
						return cantidadUsada;
					}
				}
			}
		}

		return cantidadUsada;
	}

	/**
	 * These type tests compare the short value, so a null type throws NullPointerException.
	 */
	private boolean isTipoDescuentoSobreTotal(final Short tipoDescuento) {
		if (PromoAplicacion.SOBRE_TOTAL == tipoDescuento.shortValue()) {
			return true;
		}
		return false;
	}

	private boolean isTipoDescuentoSobreMasBarato(final Short tipoDescuento) {
		if (PromoAplicacion.SOBRE_MAS_BARATO == tipoDescuento.shortValue()) {
			return true;
		}
		return false;
	}

	/**
	 * SOBRE_TODOS matches both this test and the destination test.
	 */
	private boolean isTipoDescuentoSobreOrigen(final Short tipoDescuento) {
		if ((PromoAplicacion.SOBRE_ORIGEN == tipoDescuento.shortValue())
				|| (PromoAplicacion.SOBRE_TODOS == tipoDescuento.shortValue())) {
			return true;
		}
		return false;
	}

	private boolean isTipoDescuentoSobreDestino(final Short tipoDescuento) {
		if ((PromoAplicacion.SOBRE_DESTINO == tipoDescuento.shortValue())
				|| (PromoAplicacion.SOBRE_TODOS == tipoDescuento.shortValue())) {
			return true;
		}
		return false;
	}

	/**
	 * True when every matched unit's occurrence number is in the list; two empty unit lists give
	 * true.
	 */
	private boolean todosNrosOcurrenciaConCondicionValida(final List<UnidadItemValor> unidadesOrigen,
			final List<UnidadItemValor> unidadesDestino, final List<Short> numerosDeOcurrenciaCondicionValida) {
		for (final UnidadItemValor uiv : unidadesOrigen) {
			if (!numerosDeOcurrenciaCondicionValida.contains(uiv.getNumeroOcurrencia())) {
				return false;
			}
		}
		for (final UnidadItemValor uiv : unidadesDestino) {
			if (!numerosDeOcurrenciaCondicionValida.contains(uiv.getNumeroOcurrencia())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Computes the promotion's total discount against the units' own bases and prorates it over
	 * the prorate units. cantidadParaDescuentos is the number of applications for SOBRE_TOTAL and
	 * the number of prorate units for the other known types; an unknown type applies nothing.
	 */
	private void aplicarPromocionSobreCombinacionOrigenDestino(final Short tipoDescuento,
			final BigDecimal porcentajeDescuento, final BigDecimal montoDescuento, final BigDecimal precioVtaPromocion,
			final int cantidadVecesAplica, final List<UnidadItemValor> unidadesParaProrrateo,
			final Map<UnidadItemValor, BigDecimal> mapBaseXUnidadItemValor,
			final Map<UnidadItemValor, BigDecimal> mapDtoAcumXUnidadItemValor,
			final OperacionValorAdapterConvenio ovaPromocion, final StringBuffer obs) {

		BigDecimal baseParaDescuentos = BigDecimal.ZERO;

		BigDecimal cantidadParaDescuentos = null;
		if (isTipoDescuentoSobreTotal(tipoDescuento)) {
			cantidadParaDescuentos = new BigDecimal(cantidadVecesAplica);
		} else {
			if (isTipoDescuentoSobreMasBarato(tipoDescuento) || isTipoDescuentoSobreOrigen(tipoDescuento)
					|| isTipoDescuentoSobreDestino(tipoDescuento)) {
				cantidadParaDescuentos = new BigDecimal(unidadesParaProrrateo.size());
			}
		}
		if (cantidadParaDescuentos == null) {
			return;
		}

		final BigDecimal baseSinDescuentos = sumatoriaBaseUnidades(unidadesParaProrrateo, mapBaseXUnidadItemValor);

		// With a positive promotional sale price the base becomes quantity times that price:
		// SOBRE_TOTAL, one application, price 15 and two units with base 10 each give 15 against a
		// unit total of 20.
		if (BigDecimalUtils.positive(precioVtaPromocion)) {
			// Si tengo un precio de venta entonces siempre toma ese precio,
			// independientemente como sea el descuento
			final BigDecimal baseSegunPrecioVtaPromocion = cantidadParaDescuentos.multiply(precioVtaPromocion);
			baseParaDescuentos = baseSegunPrecioVtaPromocion;
		} else {
			// Si no tengo un precio de venta entonces tomar la suma de las bases de las
			// unidades
			baseParaDescuentos = baseSinDescuentos;
		}

		// A zero or negative base prorates nothing.
		if (BigDecimalUtils.positive(baseParaDescuentos)) {

			// A fixed amount is multiplied by the same quantity, per application for SOBRE_TOTAL
			// and per unit otherwise: an amount of 3 over 2 units is 6.
			BigDecimal montoTotalDescuento = BigDecimalUtils.positive(montoDescuento)
					? cantidadParaDescuentos.multiply(montoDescuento)
					: null;

			// Si hay porcentaje se aplica sobre la base para descuentos; si no, el
			// monto fijo total
			final BigDecimal totalDescuentoPromocion = calcularDescuento(porcentajeDescuento, montoTotalDescuento,
					baseParaDescuentos);

			// The discount actually prorated is how far the units' own bases exceed the
			// promotional net: in the price-15 example it is 20 − 15 = 5, and a 50% percentage on
			// one unit of base 10 also gives 5.00. A net above the units' bases yields zero, never
			// a surcharge.
			final BigDecimal baseNetoPromocion = baseParaDescuentos.subtract(totalDescuentoPromocion);

			BigDecimal descuentoPorDiferenciaEntreBases = BigDecimal.ZERO;
			if (baseSinDescuentos.compareTo(baseNetoPromocion) > 0) {
				descuentoPorDiferenciaEntreBases = baseSinDescuentos.subtract(baseNetoPromocion);
			}

			prorratearDescuentoEntreUnidades(descuentoPorDiferenciaEntreBases, unidadesParaProrrateo, ovaPromocion,
					mapBaseXUnidadItemValor, mapDtoAcumXUnidadItemValor);
		}
	}

	/**
	 * Weights are the units' bases in prorate-list order; the shares from the promotion's
	 * prorating method are consumed in that same order and added to each unit's accumulated
	 * discount. Every unit must be a key of mapDtoAcumXUnidadItemValor, or the add throws
	 * NullPointerException.
	 */
	private void prorratearDescuentoEntreUnidades(final BigDecimal descuentoPorDiferenciaEntreBases,
			final List<UnidadItemValor> unidadesParaProrrateo, final OperacionValorAdapterConvenio ovaPromocion,
			final Map<UnidadItemValor, BigDecimal> mapBaseXUnidadItemValor,
			final Map<UnidadItemValor, BigDecimal> mapDtoAcumXUnidadItemValor) {
		final BigDecimal cantidadUnidades = new BigDecimal(unidadesParaProrrateo.size());
		final List<BigDecimal> pesosPartes = new ArrayList<>(cantidadUnidades.intValue());
		for (final UnidadItemValor uiv : unidadesParaProrrateo) {
			pesosPartes.add(mapBaseXUnidadItemValor.get(uiv));
		}

		final Iterator<BigDecimal> itDtoProrrateado = ovaPromocion.getConvenioUnico().prorratearMontoProporcionalmente(
				descuentoPorDiferenciaEntreBases, pesosPartes).iterator();
		for (final UnidadItemValor uiv : unidadesParaProrrateo) {
			mapDtoAcumXUnidadItemValor.put(uiv,
					mapDtoAcumXUnidadItemValor.get(uiv).add(itDtoProrrateado.next()));
		}
	}

	/**
	 * Each unit must be a key of the base map; a missing one passes null to BigDecimal.add, which
	 * throws NullPointerException.
	 */
	private BigDecimal sumatoriaBaseUnidades(final List<UnidadItemValor> unidades,
			final Map<UnidadItemValor, BigDecimal> mapBaseXUnidadItemValor) {
		BigDecimal baseUnidades = BigDecimal.ZERO;
		for (final UnidadItemValor uiv : unidades) {
			baseUnidades = baseUnidades.add(mapBaseXUnidadItemValor.get(uiv));
		}
		return baseUnidades;
	}

	/**
	 * A non-zero percentage wins over a fixed amount. The percentage result keeps 17 decimals,
	 * rounded half down, then is cut to cents: 15% of 33.33 is 4.9995, giving 4.99. When
	 * biggerThan reports the fixed amount above the base, the discount is capped at the base, e.g.
	 * 30 against a base of 20 gives 20.
	 */
	private BigDecimal calcularDescuento(final BigDecimal porcentajeDescuento, final BigDecimal montoDescuento,
			final BigDecimal base) {
		BigDecimal descuento = BigDecimal.ZERO;
		if (BigDecimalUtils.nonZero(porcentajeDescuento)) {
			descuento = (porcentajeDescuento.multiply(base)).divide(CIEN, DECIMALES, BigDecimal.ROUND_HALF_DOWN)
					.setScale(2, BigDecimal.ROUND_DOWN);
		} else {
			if (BigDecimalUtils.nonZero(montoDescuento)) {
				if (BigDecimalUtils.biggerThan(montoDescuento, base)) {
					descuento = base;
					logger.warn("No se pudo aplicar el "
							+ (BigDecimalUtils.positive(descuento) ? "descuento" : "recargo") + " fijo de $"
							+ ApplicationConfigurationsFormatters.formatDecimal(montoDescuento) + " por superar el 100%");
				} else {
					descuento = montoDescuento;
				}
			}
		}
		return descuento;
	}

	/**
	 * Finds the lowest unit price over origin and destination units, then takes units with exactly
	 * that price, destination units first, up to one per application. Origin prices 5 and 8 and a
	 * destination price of 5 with one application pick the destination unit. Prices come from the
	 * item values, not from the base map.
	 */
	private List<UnidadItemValor> obtenerUnidadItemValorMasBarato(final List<UnidadItemValor> unidadesOrigen,
			final List<UnidadItemValor> unidadesDestino, final int cantidadVecesAplica) {
		BigDecimal precioMasBarato = null;
		for (final UnidadItemValor uiv : unidadesOrigen) {
			if (precioMasBarato == null) {
				precioMasBarato = uiv.getItemValor().getPrecioUnitario();
			} else {
				if (precioMasBarato.compareTo(uiv.getItemValor().getPrecioUnitario()) > 0) {
					precioMasBarato = uiv.getItemValor().getPrecioUnitario();
				}
			}
		}
		for (final UnidadItemValor uiv : unidadesDestino) {
			if (precioMasBarato == null) {
				precioMasBarato = uiv.getItemValor().getPrecioUnitario();
			} else {
				if (precioMasBarato.compareTo(uiv.getItemValor().getPrecioUnitario()) > 0) {
					precioMasBarato = uiv.getItemValor().getPrecioUnitario();
				}
			}
		}
		final List<UnidadItemValor> uivMasBaratos = new ArrayList<>(cantidadVecesAplica);
		final List<UnidadItemValor> unidades = new ArrayList<>();
		unidades.addAll(unidadesDestino);
		unidades.addAll(unidadesOrigen);
		for (final UnidadItemValor uiv : unidades) {
			if (uivMasBaratos.size() >= cantidadVecesAplica) {
				break;
			}
			if (BigDecimalUtils.equals(precioMasBarato, uiv.getItemValor().getPrecioUnitario())) {
				uivMasBaratos.add(uiv);
			}
		}
		return uivMasBaratos;
	}

	/**
	 * Points alone count as a configured benefit, so a points-only promotion passes this check in
	 * aplicarPromocion.
	 */
	private boolean isPromocionSinDescuentos(final PromoAplicacion promoAplicacion) {
		final BigDecimal porcentajeDescuento = promoAplicacion.getPorcentajeDescuento();
		final BigDecimal montoDescuento = promoAplicacion.getMontoDescuento();
		final BigDecimal precioVenta = promoAplicacion.getPrecioVenta();
		final BigDecimal puntos = promoAplicacion.getPuntos();
		if (!BigDecimalUtils.positive(porcentajeDescuento) && !BigDecimalUtils.positive(montoDescuento)
				&& !BigDecimalUtils.positive(precioVenta) && !BigDecimalUtils.positive(puntos)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the observation of item nroIP to the promotion's text followed by the collected notes,
	 * in the form Promoción '<promo>': <notes>.
	 */
	private void agregarObservacion(final OperacionValorAdapterConvenio ovaPromocion, final PromocionPrioridad pu,
			final Short nroIP, final StringBuffer obs) {
		ovaPromocion.setObservacion(nroIP,
				new StringBuilder("Promoción '").append(pu.toString()).append("': ").append(obs.toString()).toString());
	}

	@Override
	public ICoreManager getCoreManager() {
		return coreManager;
	}

	/**
	 * The core manager must be set before calcularPromociones or validaCondicion, which
	 * dereference it.
	 */
	@Override
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	@Override
	public IPromocionPrioridadManager getPromocionPrioridadManager() {
		return promocionPrioridadManager;
	}

	@Override
	public void setPromocionPrioridadManager(IPromocionPrioridadManager promocionPrioridadManager) {
		this.promocionPrioridadManager = promocionPrioridadManager;
	}

	/**
	 * Runs under a Profiler task. Promotion values without forced coverage are cleared from the
	 * adapter first, then validation stores a fresh context on the adapter and a value is added
	 * for each applied promotion; nothing is added when validation returns null.
	 */
	@Override
	public void calcularPromociones(final OperacionAdapter operacionAdapter) {
		final String task = Profiler.start("El calculo de Promociones tomó ");
		final Nodo nodo = coreManager.getNodoManager().getNodoSesion();
		operacionAdapter.limpiarOVAsPromocionesSinCoberturaForzada();
		final ContextoPromocion contextoPromocion = validarPromociones(operacionAdapter, nodo);
		if (contextoPromocion != null) {
			agregarPromociones(operacionAdapter, contextoPromocion);
		}
		Profiler.endLog(task, true);
	}

	/**
	 * Promotions are calculated only for non-cancellation operations and only when the global
	 * parameter enables them.
	 */
	public static boolean debeCalcularPromociones(final Operacion operacion) {
		final boolean isAnulacion = operacion.isAnulacion();
		if (!isAnulacion && Parametro.getManagerInstance().getActivarPromocionesTyS()) {
			return true;
		}
		return false;
	}

	/**
	 * Genera una lista de mensajes de cada promoción aplicada.
	 * 
	 * @param contextoPromocion
	 * @return
	 */
	public static List<String> obtenerMensajesPromocionesAplicadas(final ContextoPromocion contextoPromocion) {
		// Returns one description per applied promotion, in the order they were applied and with
		// its count; a null context or an empty applied list yields an empty list.
		final List<String> mensajes = new ArrayList<>();
		if ((contextoPromocion == null) || (contextoPromocion.getPromocionesPrioridadAplicadas() == null)
				|| contextoPromocion.getPromocionesPrioridadAplicadas().isEmpty()) {
			return mensajes;
		}
		for (final PromocionPrioridad pu : contextoPromocion.getPromocionesPrioridadAplicadas()) {
			final int cantidadVecesAplica = contextoPromocion.getCantidadVecesAplica(pu.getId());
			final String mensajePromo = pu.detallePromocionConCantidadVecesAplica(cantidadVecesAplica);
			mensajes.add(mensajePromo);
		}
		return mensajes;
	}

	private void agregarPromociones(final OperacionAdapter operacionAdapter,
			final ContextoPromocion contextoPromocion) {
		// Promotions with forced coverage are skipped. The loop stops at the first promotion whose
		// value cannot be added, so later promotions get no value.
		for (final PromocionPrioridad pu : contextoPromocion.getPromocionesPrioridadAplicadas()) {
			if (operacionAdapter.tienePromoUsoCoberturaForzada(pu)) {
				continue; // La promo ya tiene cobertura forzada
			}
			final OperacionValorAdapterConvenio ovaP = agregarPromocion(operacionAdapter, pu,
					contextoPromocion.getCantidadVecesAplica(pu.getId()));
			if (ovaP == null) {
				return;
			}
		}
	}

	/**
	 * Creates a promotion-type Convenio, links it to the promotion entity and describes it with
	 * the count, then adds it to the operation; returns null when the operation type does not
	 * accept that value type.
	 */
	private OperacionValorAdapterConvenio agregarPromocion(final OperacionAdapter operacionAdapter,
			final PromocionPrioridad pu, int cantidadVecesAplica) {

		final Convenio promocion = (Convenio) coreManager.getValorManager()
				.crearValor(Promocion.TIPO_VALOR_PROMOCION);
		coreManager.getGenericEntidadManager().setEntidadValor(promocion, pu.getPromo());
		promocion.setCodificacion(pu.detallePromocionConCantidadVecesAplica(cantidadVecesAplica));

		final OperacionValor ov = coreManager.getOperacionManager()
				.addOperacionValor(operacionAdapter.getOperacion(), promocion);
		if (ov == null) {
			logger.warn("No está permitido el tipo de valor " + promocion.getTipoValor().getDescripcion()
					+ " para la operación " + operacionAdapter.getOperacion().getTipoOperacion().getDescripcion());
			return null;
		}

		// The adapter's convenio is cast to Promocion and linked to the PromocionPrioridad and its
		// id, which getMapBaseXUnidadItemValor later reads through getPromoUso.
		final OperacionValorAdapterConvenio ovaP = (OperacionValorAdapterConvenio) operacionAdapter
				.addOperacionValorAdapter(coreManager, ov);
		((Promocion) ovaP.getConvenioUnico()).setPromoUso(pu);
		((Promocion) ovaP.getConvenioUnico()).setIdPromoUso(pu.getId().toString());
		
		// When an accumulated amount exists, the PromoAplicacion, which carries
		// acumuladoAplicacionTemp from the search, is registered as common data and attached to
		// the value.
		if (pu.getPromoAplicacion() != null && 
				pu.getPromoAplicacion().getAcumuladoAplicacion() != null) {
			CommonDataProvider.getInstance().setCommonData(pu.getPromoAplicacion());
			promocion.getObjetosAdicionales().add(pu.getPromoAplicacion());
		}

		logger.debug("Se agregó un Valor " + promocion.getTipoValor().getDescripcion() + " " + pu.getPromo().getNombre());

		// Any failure while setting destination states is logged, and the promotion value stays
		// added.
		try {
			coreManager.getCircuitoEstadoManager().setearEstadosDestinoOperacion(operacionAdapter.getOperacion());
		} catch (Exception e) {
			logger.warn("Error al setear estados destino", e);
		}

		// Concepts are filled last, after the value is added and its states are set.
		coreManager.getConceptoManager().fillValoresConcepto(promocion);

		return ovaP;
	}
}
