package com.brinovik.ftpos.plugin.etiquetas;

import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromoAplicacion;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * Resuelve promociones por producto para impresión de etiquetas.
 *
 * Filtra por PromocionPrioridad.productoIdentico = TRUE y verifica la participación
 * del producto usando los IPromoUsoElemento de cada promo.
 *
 * <h3>Criterio de "mejor" promoción</h3>
 * Cuando varias promociones aplican al mismo producto, ganan en este orden:
 * <ol>
 *   <li><b>menor prioridad</b> (valor numérico, más bajo = ganador)</li>
 *   <li>si empatan: <b>fecha de creación más reciente</b></li>
 *   <li>si siguen empatadas: <b>id más alto</b> (como último desempate)</li>
 * </ol>
 * Prioridad nula se considera la más baja (se gana no-nula, si ambas nulas aplica fecha+id).
 * La implementacion está en {@link #elegirMejorCandidato} + helpers.
 */
public class PrecioPromoEtiquetaManager {

	/**
	 * Prices are rounded to 2 decimals with HALF_UP, e.g. 12.345 becomes 12.35. Intermediate
	 * divisions keep 10 decimals so that only the final step rounds.
	 */
	private static final int ESCALA_PRECIO = 2;
	private static final RoundingMode REDONDEO = RoundingMode.HALF_UP;

	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Set through the setter. While it is null, both loaders return without querying (null promos,
	 * empty map), and the resolver then returns null.
	 */
	private IConvenioManager convenioManager;

	public IConvenioManager getConvenioManager() {
		return convenioManager;
	}

	public void setConvenioManager(IConvenioManager convenioManager) {
		this.convenioManager = convenioManager;
	}

	/**
	 * Recupera las PromocionPrioridad vigentes y aplicables para el nodo en la fecha dada.
	 */
	public List<PromocionPrioridad> cargarPromosVigentes(Nodo nodo, Calendar ahora) {
		// Returns null rather than an empty list. cargarElementosPromos and
		// resolverPromoParaEtiqueta both accept null and treat it as no promos.
		if (convenioManager == null || convenioManager.getPromocionManager() == null) {
			logger.warn("PrecioPromoEtiquetaManager: convenioManager no disponible.");
			return null;
		}
		return convenioManager.getPromocionManager()
				.getPromocionPrioridadManager()
				.getListPromocionPrioridadVigenteAplicable(ahora, nodo);
	}

	/**
	 * Carga los elementos de cada promo, agrupados por id de promo.
	 */
	public Map<Long, List<IPromoUsoElemento<? extends Basic>>> cargarElementosPromos(List<PromocionPrioridad> promos, Nodo nodo) {
		if (CollectionUtils.isEmpty(promos) || convenioManager == null
				|| convenioManager.getPromocionManager() == null) {
			return Collections.emptyMap();
		}
		return convenioManager.getPromocionManager()
				.getPromocionPrioridadManager()
				.getMapPromoUsoElemento(promos, nodo);
	}

	/**
	 * Resuelve la promoción para un producto dado.
	 *
	 * @param producto         producto para el que se necesita la etiqueta
	 * @param precioBase       precio base del producto
	 * @param promosVigentes   promos vigentes (ver cargarPromosVigentes)
	 * @param elementosMap     mapa promoUsoId -> elementos (ver cargarElementosPromos)
	 * @return resultado para la etiqueta, o null si no hay promo
	 */
	public PromoEtiquetaResultado resolverPromoParaEtiqueta(
			Producto producto,
			BigDecimal precioBase,
			List<PromocionPrioridad> promosVigentes,
			Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosMap) {

		if (CollectionUtils.isEmpty(promosVigentes)) {
			return null;
		}
		if (producto == null) {
			logger.warn("No se puede resolver promo para etiqueta: producto null");
			return null;
		}
		if (elementosMap == null) {
			logger.warn("No se puede resolver promo para etiqueta del producto elementosMap null. " + producto.getNombre());
			return null;
		}

		// Elegir el GANADOR entre todos los candidatos.
		// Criterio: menor prioridad > fecha creación más reciente > id más alto.
		PromocionPrioridad candidata = null;

		// Candidates are compared one at a time. A later promo replaces the current winner only
		// when it is strictly better, so on a full tie the one earlier in the list stays.
		for (PromocionPrioridad pu : promosVigentes) {
			if (pu == null) {
				logger.warn("Promo null en promosVigentes para producto " + producto.getNombre());
				continue;
			}
			// Filtro comun: solo promos marcadas como "promo sobre identico"
			if (!Boolean.TRUE.equals(pu.getProductoIdentico())) {
				continue;
			}
			// Precondicion minima de validez: debe tener aplicacion con al menos un monto
			if (!tieneAplicacionEconomica(pu)) {
				continue;
			}
			// Validar que el producto realmente participe (con salvaguardas por nulos)
			if (!productoParticipaEnPromoSeguro(producto, pu, elementosMap)) {
				continue;
			}
			// Es candidato valido: comparar contra el actual ganador
			candidata = elegirMejorCandidato(candidata, pu);
		}

		if (candidata == null) {
			return null;
		}

		// precioBase must be non-null here, because construirResultado scales it before any check.
		return construirResultado(candidata, precioBase, elementosMap);
	}

	/**
	 * Salvaguarda defensiva: si falta id de producto, id de promo o elementos, devolvemos false
	 * en vez de lanzar NPE. Los warnings exponen el dato faltante para diagnostico.
	 */
	private boolean productoParticipaEnPromoSeguro(Producto producto,
			PromocionPrioridad promo,
			Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosMap) {

		if (producto.getId() == null) {
			logger.warn("Producto sin id al resolver promo para etiqueta " + producto.getNombre());
			return false;
		}
		if (promo.getId() == null) {
			logger.warn("PromocionPrioridad sin id para producto " + producto.getNombre());
			return false;
		}

		// The map is keyed by the PromocionPrioridad id. A promo with no elements can never match
		// a product, so it is skipped.
		List<IPromoUsoElemento<? extends Basic>> elementos = elementosMap.get(promo.getId());
		if (CollectionUtils.isEmpty(elementos)) {
			return false;
		}

		return productoParticipaEnPromo(producto, promo, elementosMap);
	}

	/**
	 * Elige el mejor candidato entre el actual ganador y un nuevo candidato.
	 * Si no hay ganador actual, gana el nuevo.
	 *
	 * Criterio de desempate:
	 * 1. menor prioridad
	 * 2. fecha de creación más reciente
	 * 3. id más alto
	 */
	private PromocionPrioridad elegirMejorCandidato(PromocionPrioridad actual, PromocionPrioridad nueva) {
		if (actual == null) {
			return nueva;
		}

		// 1. Comparar prioridad
		int cmpPrioridad = compararPrioridad(actual.getPrioridad(), nueva.getPrioridad());
		// Example: priorities 1 and 3 keep the promo with 1; null against 5 keeps the promo with
		// 5.
		if (cmpPrioridad < 0) return actual; // actual tiene mejor prioridad
		if (cmpPrioridad > 0) return nueva;  // nueva tiene mejor prioridad

		// 2. Empate en prioridad: fecha de creación más reciente wins
		int cmpFecha = compararFechaCreacion(actual.getFechaCreacion(), nueva.getFechaCreacion());
		if (cmpFecha > 0) return actual; // actual fue creada despues
		if (cmpFecha < 0) return nueva;  // nueva fue creada despues

		// 3. Empate absoluto: id más alto
		if (actual.getId() != null && nueva.getId() != null && nueva.getId() > actual.getId()) {
			return nueva;
		}
		return actual;
	}

	/**
	 * Compara dos prioridades considerando que null es la "peor".
	 * Número menor = más prioritaria (gana).
	 *
	 * @return <0 si p1 gana, >0 si p2 gana, 0 si empatan (o ambas null)
	 */
	private int compararPrioridad(Short p1, Short p2) {
		if (p1 == null && p2 == null) return 0;
		if (p1 == null) return 1;  // p1 null = peor, p2 gana
		if (p2 == null) return -1; // p2 null = peor, p1 gana
		return p1.compareTo(p2);   // menor numero = ganador
	}

	/**
	 * Compara dos fechas de creación. La más reciente (after) gana.
	 * null se considera "más vieja" que cualquier otra.
	 *
	 * @return >0 si f1 gana, <0 si f2 gana, 0 si empatan (o ambas null)
	 */
	private int compararFechaCreacion(java.util.Calendar f1, java.util.Calendar f2) {
		if (f1 == null && f2 == null) return 0;
		// A missing creation date loses against any dated promo.
		if (f1 == null) return -1;
		if (f2 == null) return 1;
		return f1.compareTo(f2); // más reciente gana
	}

	/**
	 * Verifica que la promo tenga al menos una aplicación con monto configurado.
	 */
	private boolean tieneAplicacionEconomica(PromocionPrioridad pu) {
		PromoAplicacion pa = pu.getPromoAplicacion();
		if (pa == null) {
			return false;
		}
		// At least one amount must be strictly positive. Zero, negative or null values do not
		// count, so a promo with only zero amounts is never a candidate.
		return esPositivo(pa.getPrecioVenta())
				|| esPositivo(pa.getPorcentajeDescuento())
				|| esPositivo(pa.getMontoDescuento());
	}

	/**
	 * Verifica que el producto pertenezca a alguno de los elementos de la promo.
	 */
	private boolean productoParticipaEnPromo(Producto producto,
			PromocionPrioridad pu,
			Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosMap) {

		if (pu.getId() == null || elementosMap == null) {
			return false;
		}
		List<IPromoUsoElemento<? extends Basic>> elementos = elementosMap.get(pu.getId());
		if (CollectionUtils.isEmpty(elementos)) {
			return false;
		}
		for (IPromoUsoElemento<? extends Basic> elem : elementos) {
			if (elem.productoPerteneceAElemento(producto)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Construye el DTO resultado con los datos listos para imprimir.
	 */
	private PromoEtiquetaResultado construirResultado(PromocionPrioridad pu,
			BigDecimal precioBase,
			Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosMap) {

		PromoAplicacion pa = pu.getPromoAplicacion();
		PromoEtiquetaResultado resultado = new PromoEtiquetaResultado();

		// Scale 2 consistentemente para precios base y con descuento
		resultado.setPrecioSinDescuento(precioBase.setScale(ESCALA_PRECIO, REDONDEO));
		resultado.setObservacion(pu.getDescripcionEtiqueta());
		resultado.setTipoAplicacion(pa.getTipoString());
		resultado.setVigenciaHasta(pu.getVigenciaHasta());
		resultado.setPromoUsoId(pu.getId());

		// La cantidad de elementos de la promo indica si hay más de un renglón (origen/destino)
		List<IPromoUsoElemento<? extends Basic>> elementos = (elementosMap != null && pu.getId() != null)
				? elementosMap.get(pu.getId()) : null;
		int cantElementos = (elementos != null) ? elementos.size() : 0;

		// Calcular cantidad del pack desde los renglones de la promo (IPromoUsoElemento.cantidad)
		int cantidadPack = calcularCantidadPack(elementos);
		resultado.setCantidadPack(cantidadPack);

		// MÁS BARATO: pack 3x2 (SOBRE_MAS_BARATO)
		if (esMasBarato(pa.getTipo())) {
			aplicarPrecioMasBarato(resultado, pa, precioBase, elementos, cantidadPack);
			return resultado;
		}

		// DISTRIBUIDO (DESTINO/ORIGEN): solo cuando la promo tiene más de un elemento
		if (cantElementos > 1 && esDistribuido(pa.getTipo())) {
			aplicarPrecioDistribuido(resultado, pa, precioBase, elementos);
			return resultado;
		}

		// SIMPLE: resto de los casos
		aplicarPrecioSimple(resultado, pa, precioBase, cantidadPack);

		return resultado;
	}

	/**
	 * Aplica la lógica de precio para promo 3x2 (SOBRE_MAS_BARATO).
	 * El cliente paga cantidadPack-1 unidades a precio normal + 1 a precio descuento.
	 */
	private void aplicarPrecioMasBarato(PromoEtiquetaResultado resultado, PromoAplicacion pa,
			BigDecimal precioBase, List<IPromoUsoElemento<? extends Basic>> elementos,
			int cantidadPack) {
		// Example: base 100.00, 100% discount, pack 3: (2 × 100 + 0) / 3 = 66.67 per unit, 33.33%
		// off, pack total 200.00.
		BigDecimal precioEfectivo = calcularPrecioMasBarato(pa, precioBase, cantidadPack);
		// When the effective price is not positive, only precioSinDescuento and cantidadPack are
		// filled.
		if (esPositivo(precioEfectivo)) {
			resultado.setPrecioConDescuento(precioEfectivo);
			resultado.setPorcentajeDescuento(derivarPorcentaje(precioBase, precioEfectivo));
			resultado.setPrecioPackEtiqueta(calcularCostoTotalMasBarato(pa, precioBase, cantidadPack));
		}
	}

	/**
	 * Aplica la lógica de precio para promo distribuida (DESTINO/ORIGEN).
	 * Relación cantidad origen:destino determina el promedio ponderado.
	 */
	private void aplicarPrecioDistribuido(PromoEtiquetaResultado resultado, PromoAplicacion pa,
			BigDecimal precioBase, List<IPromoUsoElemento<? extends Basic>> elementos) {
		// Example for SOBRE_DESTINO: base 100.00, 50% off, origen qty 1 and destino qty 1: (100 +
		// 50) / 2 = 75.00 per unit, 25.00% off, pack total 150.00.
		BigDecimal precioEfectivo = calcularPrecioDistribuido(pa, precioBase, elementos);
		if (esPositivo(precioEfectivo)) {
			resultado.setPrecioConDescuento(precioEfectivo);
			resultado.setPorcentajeDescuento(derivarPorcentaje(precioBase, precioEfectivo));
			resultado.setPrecioPackEtiqueta(calcularCostoTotalDistribuido(pa, precioBase, elementos));
		}
	}

	/**
	 * Aplica la lógica de precio para promo simple.
	 * precioPackEtiqueta = precioConDescuento * cantidadPack.
	 */
	private void aplicarPrecioSimple(PromoEtiquetaResultado resultado, PromoAplicacion pa,
			BigDecimal precioBase, int cantidadPack) {
		BigDecimal precioFinal = calcularPrecioFinal(pa, precioBase);
		if (esPositivo(precioFinal)) {
			resultado.setPrecioConDescuento(precioFinal);
			// Only a configured percentage is shown. With precioVenta or montoDescuento the
			// percentage stays null here, whereas the 3x2 and distributed cases derive it from the
			// prices.
			if (!esPositivo(pa.getPrecioVenta()) && esPositivo(pa.getPorcentajeDescuento())) {
				resultado.setPorcentajeDescuento(pa.getPorcentajeDescuento());
			}
			// Example: final price 80.00 with a pack of 3 gives 240.00.
			resultado.setPrecioPackEtiqueta(
					precioFinal.multiply(BigDecimal.valueOf(cantidadPack)).setScale(ESCALA_PRECIO, REDONDEO));
		}
	}

	/**
	 * Suma la cantidad de todos los renglones de la promo (mínimo 1).
	 * Ej: 3x2 = [origen qty=2, destino qty=1] → cantidadPack=3
	 */
	private int calcularCantidadPack(List<IPromoUsoElemento<? extends Basic>> elementos) {
		if (elementos == null || elementos.isEmpty()) {
			return 1;
		}
		int total = 0;
		for (IPromoUsoElemento<? extends Basic> elem : elementos) {
			// A null quantity counts as 1, e.g. [qty 2, qty null] gives 3.
			total += (elem.getCantidad() != null) ? elem.getCantidad().intValue() : 1;
		}
		// The result is at least 1, so the per-unit averages never divide by zero and the pack
		// total is never zero units.
		return total > 0 ? total : 1;
	}

	/**
	 * Calcula el costo total por pack para promo 3x2.
	 * MÁS BARATO: (cantidadPack-1) × precioNormal + 1 × precioDescuento
	 */
	private BigDecimal calcularCostoTotalMasBarato(PromoAplicacion pa, BigDecimal precioBase,
			int cantidadPack) {
		BigDecimal precioDescuento = calcularPrecioFinal(pa, precioBase);
		// A non-positive discounted price counts as 0 in the pack total.
		BigDecimal pd = esPositivo(precioDescuento) ? precioDescuento : BigDecimal.ZERO;
		return precioBase.multiply(BigDecimal.valueOf(cantidadPack - 1))
				.add(pd)
				.setScale(ESCALA_PRECIO, REDONDEO);
	}

	/**
	 * Calcula el costo total de un pack de promo distribuida.
	 * SOBRE_DESTINO: precioNormal × cantOrigen + precioDescuento × cantDestino
	 * SOBRE_ORIGEN:  precioDescuento × cantOrigen + precioNormal × cantDestino
	 */
	private BigDecimal calcularCostoTotalDistribuido(PromoAplicacion pa, BigDecimal precioBase,
			List<IPromoUsoElemento<? extends Basic>> elementos) {
		int cantOrigen = 0;
		int cantDestino = 0;
		// Origin and destination must be counted the same way as in calcularPrecioDistribuido, so
		// that the per-unit price and the pack total agree. Elements with origen null or false
		// count as destination.
		for (IPromoUsoElemento<? extends Basic> elem : elementos) {
			int cantidad = (elem.getCantidad() != null) ? elem.getCantidad().intValue() : 1;
			if (Boolean.TRUE.equals(elem.getOrigen())) {
				cantOrigen += cantidad;
			} else {
				cantDestino += cantidad;
			}
		}
		BigDecimal precioDescuento = calcularPrecioFinal(pa, precioBase);
		BigDecimal pd = esPositivo(precioDescuento) ? precioDescuento : BigDecimal.ZERO;

		BigDecimal costoTotal;
		// getTipo is non-null here because esDistribuido already checked it. Any type other than
		// SOBRE_DESTINO is priced as SOBRE_ORIGEN.
		if (pa.getTipo().shortValue() == PromoAplicacion.SOBRE_DESTINO) {
			costoTotal = precioBase.multiply(BigDecimal.valueOf(cantOrigen))
					.add(pd.multiply(BigDecimal.valueOf(cantDestino)));
		} else {
			costoTotal = pd.multiply(BigDecimal.valueOf(cantOrigen))
					.add(precioBase.multiply(BigDecimal.valueOf(cantDestino)));
		}
		return costoTotal.setScale(ESCALA_PRECIO, REDONDEO);
	}

	/**
	 * Detecta si la promo es tipo "más barato" (SOBRE_MAS_BARATO).
	 */
	private boolean esMasBarato(Short tipo) {
		return tipo != null && tipo.shortValue() == PromoAplicacion.SOBRE_MAS_BARATO;
	}

	/**
	 * Detecta si la promo es tipo distribuida (DESTINO o ORIGEN).
	 * Cuando hay renglones origen + destino, se usa el promedio ponderado.
	 */
	private boolean esDistribuido(Short tipo) {
		return tipo != null && (tipo.shortValue() == PromoAplicacion.SOBRE_DESTINO
				|| tipo.shortValue() == PromoAplicacion.SOBRE_ORIGEN);
	}

	/**
	 * Calcula el precio promedio para promo 3x2 mas barato.
	 * El cliente paga (cantidadPack - 1) unidades a precio normal + 1 a precio descuento.
	 * Precio promedio = ((cantidadPack - 1) * precioBase + precioDescuento) / cantidadPack
	 */
	private BigDecimal calcularPrecioMasBarato(PromoAplicacion pa, BigDecimal precioBase,
			int cantidadPack) {
		if (cantidadPack == 0) return null;

		// Primero calcular el precio efectivo con descuento
		BigDecimal precioDescuento = calcularPrecioFinal(pa, precioBase);
		// Costo total de N unidades: (N-1) a precio normal + 1 a precio descuento
		BigDecimal costoTotal = precioBase.multiply(BigDecimal.valueOf(cantidadPack - 1))
				.add(esPositivo(precioDescuento) ? precioDescuento : BigDecimal.ZERO);
		return costoTotal.divide(BigDecimal.valueOf(cantidadPack), 10, REDONDEO)
				.setScale(ESCALA_PRECIO, REDONDEO);
	}

	/**
	 * Calcula el precio promedio ponderado para promo distribuida (DESTINO/ORIGEN).
	 *
	 * <ul>
	 *   <li>SOBRE_DESTINO: origen=precioBase, destino=precioDescuento</li>
	 *   <li>SOBRE_ORIGEN: origen=precioDescuento, destino=precioBase</li>
	 * </ul>
	 *
	 * <p>Precio promedio = costo total / (cantOrigen + cantDestino)
	 */
	private BigDecimal calcularPrecioDistribuido(PromoAplicacion pa, BigDecimal precioBase,
			List<IPromoUsoElemento<? extends Basic>> elementos) {

		int cantOrigen = 0;
		int cantDestino = 0;
		for (IPromoUsoElemento<? extends Basic> elem : elementos) {
			int cantidad = (elem.getCantidad() != null) ? elem.getCantidad().intValue() : 1;
			if (Boolean.TRUE.equals(elem.getOrigen())) {
				cantOrigen += cantidad;
			} else {
				cantDestino += cantidad;
			}
		}

		int total = cantOrigen + cantDestino;
		if (total == 0) return null;

		BigDecimal precioDescuento = calcularPrecioFinal(pa, precioBase);
		precioDescuento = esPositivo(precioDescuento) ? precioDescuento : BigDecimal.ZERO;
		BigDecimal costoTotal;

		// SOBRE_DESTINO: destinos reciben el descuento
		if (pa.getTipo().shortValue() == PromoAplicacion.SOBRE_DESTINO) {
			costoTotal = precioBase.multiply(BigDecimal.valueOf(cantOrigen))
					.add(precioDescuento.multiply(BigDecimal.valueOf(cantDestino)));
		} else {
			// SOBRE_ORIGEN: orígenes reciben el descuento
			costoTotal = precioDescuento.multiply(BigDecimal.valueOf(cantOrigen))
					.add(precioBase.multiply(BigDecimal.valueOf(cantDestino)));
		}

		// Divides at 10 decimals, then rounds to 2, so the average is rounded only once.
		return costoTotal.divide(BigDecimal.valueOf(total), 10, REDONDEO)
				.setScale(ESCALA_PRECIO, REDONDEO);
	}

	/**
	 * Deriva un porcentaje aproximado desde dos precios.
	 */
	private BigDecimal derivarPorcentaje(BigDecimal precioBase, BigDecimal precioFinal) {
		if (!esPositivo(precioBase) || !esPositivo(precioFinal)) {
			return null;
		}
		// Example: base 100.00 and final 66.67 give (33.33 / 100) × 100 = 33.33.
		return precioBase.subtract(precioFinal)
				.divide(precioBase, 10, REDONDEO)
				.multiply(BigDecimal.valueOf(100))
				.setScale(ESCALA_PRECIO, REDONDEO);
	}

	/**
	 * Lógica de resolución de la PromoAplicacion genérica:
	 * precio de venta, porcentaje de descuento o monto de descuento, en ese orden.
	 */
	private BigDecimal calcularPrecioFinal(PromoAplicacion pa, BigDecimal precioBase) {
		// Order matters: a positive precioVenta wins over any percentage or amount configured
		// alongside it.
		if (esPositivo(pa.getPrecioVenta())) {
			return pa.getPrecioVenta().setScale(ESCALA_PRECIO, REDONDEO);
		}
		if (esPositivo(pa.getPorcentajeDescuento())) {
			// Example: 15% gives a factor of 0.85, so a base of 200.00 becomes 170.00.
			BigDecimal factor = BigDecimal.ONE
					.subtract(pa.getPorcentajeDescuento().divide(BigDecimal.valueOf(100), 10, REDONDEO));
			return precioBase.multiply(factor).setScale(ESCALA_PRECIO, REDONDEO);
		}
		if (esPositivo(pa.getMontoDescuento())) {
			// A montoDescuento at or above the base yields zero or less. aplicarPrecioSimple then
			// leaves the discounted price unset.
			return precioBase.subtract(pa.getMontoDescuento()).setScale(ESCALA_PRECIO, REDONDEO);
		}
		// Promo existe pero no define monto: mostrar el precio base, no descartar la etiqueta
		return precioBase.setScale(ESCALA_PRECIO, REDONDEO);
	}

	private boolean esPositivo(BigDecimal valor) {
		// Null, zero and negative values all count as not positive.
		return valor != null && valor.compareTo(BigDecimal.ZERO) > 0;
	}
}
