package com.brinovik.ftpos.plugin.etiquetas;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.etiquetas.EstadoEmision;
import com.brinovik.ftpos.commons.etiquetas.IEtiquetasPromoFacade;
import com.brinovik.ftpos.commons.etiquetas.LineaEtiqueta;
import com.brinovik.ftpos.commons.etiquetas.PedidoEtiquetasGondola;
import com.brinovik.ftpos.commons.etiquetas.ResultadoEtiquetasPromo;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.etiquetas.EtiquetaRenderer.EtiquetaRenderItem;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Prints shelf price labels. Lines are split into a promo group and a plain group, each printed
 * with its own template. All validation runs before anything reaches the printer.
 */
public class EtiquetasPromoFacade implements IEtiquetasPromoFacade {

	private final Logger logger = Logger.getLogger(getClass());

	/** Copias por etiqueta */
	private static final int COPIAS_POR_ETIQUETA = 1;

	@Autowired
	private ICoreManager coreManager;

	@Autowired
	private IImpresionManager impresionManager;

	@Autowired
	private IBasicReadOnlyManager<Plantilla> plantillaManager;

	/*
	 * Colaboradores opcionales, inyectados por setter. Sin ellos la impresión
	 * aborta con error de configuración cuando se invoca.
	 */
	private PrecioPromoEtiquetaManager precioPromoEtiquetaManager;
	private EtiquetaRenderer etiquetaRenderer;

	@Override
	public ResultadoEtiquetasPromo imprimirEtiquetasGondola(PedidoEtiquetasGondola pedido) {
		// A null or empty request returns SIN_PRODUCTOS before the collaborator check, so it never
		// reports a configuration error.
		if (pedido == null || CollectionUtils.isEmpty(pedido.getLineas())) {
			return ResultadoEtiquetasPromo.de(EstadoEmision.SIN_PRODUCTOS);
		}
		// These collaborators come through setters, not autowiring, so they can still be null
		// here.
		if (precioPromoEtiquetaManager == null || etiquetaRenderer == null) {
			logger.error("[#264410] Colaboradores no inicializados (precioPromoEtiquetaManager o etiquetaRenderer);"
					+ " revisar el wiring del servicio.");
			return ResultadoEtiquetasPromo.de(EstadoEmision.ERROR_CONFIGURACION);
		}

		/* --------- (1) validar la impresión (dispositivo, tipoOperacion y tipo de valor) --------- */

		TipoImpresion tipoImpresion = obtenerTipoImpresion();
		if (tipoImpresion == null) {
			logger.error("[#264410] No hay tipo de impresión configurado para la acción "
					+ Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO + ".");
			return ResultadoEtiquetasPromo.de(EstadoEmision.ERROR_CONFIGURACION);
		}
		Dispositivo dispositivo = obtenerDispositivo(pedido.getPuestoVenta(), tipoImpresion);
		// Null covers both an unconfigured station and an exception from the print manager.
		if (dispositivo == null) {
			return ResultadoEtiquetasPromo.de(EstadoEmision.SIN_DISPOSITIVO);
		}
		TipoOperacion tipoOperacion = obtenerTipoOperacion();
		TipoValor tipoValor = obtenerTipoValor();
		if (tipoOperacion == null || tipoValor == null) {
			logger.error("[#264410] No existe el TipoOperacion (700) o el TipoValor de etiquetas; no se imprime.");
			return ResultadoEtiquetasPromo.de(EstadoEmision.ERROR_CONFIGURACION);
		}

		/* --------- (2) promos vigentes y elementos cargados UNA vez para todo el pedido --------- */

		Nodo nodo = coreManager.getNodoManager().getNodoSesion();
		// One instant and one promo load serve every line, so all labels in the request are priced
		// against the same moment.
		Calendar hoy = Calendar.getInstance();
		List<PromocionPrioridad> promosVigentes = precioPromoEtiquetaManager.cargarPromosVigentes(nodo, hoy);
		Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosPromos =
				precioPromoEtiquetaManager.cargarElementosPromos(promosVigentes, nodo);

		/* --------- (3) fase de preparación: agrupar, validar plantillas, resolver etiquetas --------- */

		PreparacionEmision prep = prepararEmision(pedido.getLineas(), promosVigentes, elementosPromos,
				Parametro.getManagerInstance().getNombrePlantillaEtiquetasPrecios(),
				Parametro.getManagerInstance().getNombrePlantillaEtiquetasConPromociones());
		// Any non-OK state returns here, before the renderer or the printer is touched.
		if (prep.estado != EstadoEmision.OK) {
			/* Validación temprana: nada se emitió. */
			return ResultadoEtiquetasPromo.de(prep.estado);
		}

		/* --------- (4) emitir por grupo: con promo primero, sin promo después --------- */

		long longitudLote = etiquetaRenderer.obtenerLongitudLoteEtiquetas();
		// Promo labels print first; the two counts are reported separately.
		int etiquetasConPromo = emitirGrupo(pedido.getPuestoVenta(), tipoOperacion, tipoImpresion, tipoValor,
				dispositivo, prep.plantillaPromo, prep.itemsPromo, longitudLote);
		int etiquetasSinPromo = emitirGrupo(pedido.getPuestoVenta(), tipoOperacion, tipoImpresion, tipoValor,
				dispositivo, prep.plantillaSimple, prep.itemsSimple, longitudLote);

		return new ResultadoEtiquetasPromo(EstadoEmision.OK, etiquetasConPromo, etiquetasSinPromo);
	}

	/**
	 * Resultado de la fase de preparación: grupos de items listos para emitir y
	 * plantillas resueltas, o un estado de bloqueo si la validación falla. Si el
	 * estado no es {@link EstadoEmision#OK}, los demás campos no se emiten (la
	 * validación ocurre antes de tocar la impresora).
	 */
	static class PreparacionEmision {
		/**
		 * Stays null until prepararEmision sets it.
		 */
		EstadoEmision estado;
		/**
		 * Holds the same item instance once per copy.
		 */
		final List<EtiquetaRenderItem> itemsPromo = new ArrayList<>();
		final List<EtiquetaRenderItem> itemsSimple = new ArrayList<>();
		Plantilla plantillaSimple;
		Plantilla plantillaPromo;
		PreparacionEmision() {
		}
	}

	/**
	 * Fase de preparación: por cada línea válida resuelve la promo (tolerando el
	 * fallo), agrupa en itemsPromo/itemsSimple y resuelve ambas plantillas según
	 * cada grupo tenga contenido. NO llama al renderer ni a la impresora. Si la
	 * validación falla (plantilla faltante o pedido sin productos), devuelve un
	 * estado de bloqueo sin líneas de impresión emitidas. Si el grupo de promo
	 * está vacío su plantilla no se resuelve (no se exige una plantilla que no
	 * se va a usar).
	 */
	PreparacionEmision prepararEmision(List<LineaEtiqueta> lineas,
			List<PromocionPrioridad> promosVigentes,
			Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosPromos, String nombrePlantillaSimple,
			String nombrePlantillaPromo) {
		PreparacionEmision prep = new PreparacionEmision();
		for (LineaEtiqueta linea : lineas) {
			// Lines with zero or negative copies are skipped. If every line is skipped, the result
			// is SIN_PRODUCTOS.
			if (linea.getCopias() <= 0) {
				continue;
			}
			Producto producto = linea.getProducto();
			BigDecimal precioLista = linea.getPrecioLista();
			PromoEtiquetaResultado promo = resolverPromo(producto, precioLista, promosVigentes, elementosPromos);
			/* "una" etiqueta con dos precios solo cuando hay descuento real */
			boolean conPromo = promo != null && BigDecimalUtils.positive(promo.getPrecioConDescuento());
			EtiquetaRenderItem item = new EtiquetaRenderItem(producto, precioLista, conPromo ? promo : null);
			List<EtiquetaRenderItem> destino = conPromo ? prep.itemsPromo : prep.itemsSimple;
			// For example, copies = 3 adds the item three times, giving three labels.
			for (int i = 0; i < linea.getCopias(); i++) {
				destino.add(item);
			}
		}
		if (prep.itemsPromo.isEmpty() && prep.itemsSimple.isEmpty()) {
			prep.estado = EstadoEmision.SIN_PRODUCTOS;
			return prep;
		}
		/* Se resuelve solo la plantilla del grupo que SÍ se va a emitir (itemsSimple / itemsPromo).
		 * Si el operador imprime únicamente productos con promo, no se exige la plantilla
		 * simple (y viceversa): la validación aplica sólo a lo que se va a emitir. */
		if (!prep.itemsSimple.isEmpty()) {
			// The plain template is checked first, so if both templates are missing,
			// PLANTILLA_SIMPLE_FALTANTE is reported.
			prep.plantillaSimple = resolverPlantilla(nombrePlantillaSimple);
			if (prep.plantillaSimple == null) {
				prep.estado = EstadoEmision.PLANTILLA_SIMPLE_FALTANTE;
				return prep;
			}
		}
		if (!prep.itemsPromo.isEmpty()) {
			prep.plantillaPromo = resolverPlantilla(nombrePlantillaPromo);
			if (prep.plantillaPromo == null) {
				prep.estado = EstadoEmision.PLANTILLA_PROMO_FALTANTE;
				return prep;
			}
		}
		prep.estado = EstadoEmision.OK;
		return prep;
	}

	/**
	 * Resuelve la promo para un producto tolerando los fallos del motor: si el
	 * resolver lanza una excepción, el producto se imprime al precio de lista y
	 * la impresión de las etiquetas de otros productos no se aborta.
	 */
	private PromoEtiquetaResultado resolverPromo(Producto producto, BigDecimal precioLista,
			List<PromocionPrioridad> promosVigentes,
			Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosPromos) {
		try {
			return precioPromoEtiquetaManager.resolverPromoParaEtiqueta(producto, precioLista, promosVigentes,
					elementosPromos);
		} catch (Exception e) {
			logger.debug("[#264410] No se pudo resolver promo para el producto id="
					+ (producto != null ? producto.getId() : null) + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Emite un grupo de items (con o sin promo) por chunks al renderer, con la
	 * plantilla de ESE grupo. Los grupos se emiten por separado porque cada uno
	 * usa su propia plantilla. Devuelve la cantidad de etiquetas del grupo.
	 */
	private int emitirGrupo(PuestoVentaThin puestoVenta, TipoOperacion tipoOperacion, TipoImpresion tipoImpresion,
			TipoValor tipoValor, Dispositivo dispositivo, Plantilla plantilla,
			List<EtiquetaRenderItem> items, long longitudLote) {
		if (plantilla == null || items.isEmpty()) {
			return 0;
		}
		// Chunk size must be at least 1, or the loop never advances. For example, 3 labels per
		// batch and 7 items give chunks of 3, 3 and 1.
		int cantidadEtiquetas = etiquetaRenderer.obtenerCantidadEtiquetasLote(longitudLote, plantilla);
		/* Etiqueta continua cuando entra más de una etiqueta por lote. */
		boolean etiquetaContinua = cantidadEtiquetas > 1;
		int total = 0;
		for (int i = 0; i < items.size(); i += cantidadEtiquetas) {
			int fin = Math.min(i + cantidadEtiquetas, items.size());
			// subList is a view of items, not a copy, so items must not change while chunks are
			// emitted.
			List<EtiquetaRenderItem> subLote = items.subList(i, fin);
			// Adds whatever emitirLote returns, not the chunk size.
			total += etiquetaRenderer.emitirLote(puestoVenta, tipoOperacion, tipoImpresion, tipoValor, dispositivo,
					plantilla, subLote, COPIAS_POR_ETIQUETA, etiquetaContinua);
		}
		return total;
	}

	private Plantilla resolverPlantilla(String nombrePlantilla) {
		// A blank name counts as a missing template.
		if (StringUtils.isBlank(nombrePlantilla)) {
			return null;
		}
		List<Plantilla> plantillas = plantillaManager.findByName(nombrePlantilla);
		if (CollectionUtils.isEmpty(plantillas)) {
			return null;
		}
		// When several templates share the name, the first one is used.
		return plantillas.get(0);
	}

	/* --------- Configuración de impresión --------- */

	private TipoImpresion obtenerTipoImpresion() {
		// The print type is looked up by the action's string form.
		ImpresionRaw impresionRaw = impresionManager.getImpresionRaw(Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO.toString());
		if (impresionRaw == null) {
			return null;
		}
		return impresionRaw.getTipoImpresion();
	}

	private Dispositivo obtenerDispositivo(PuestoVentaThin puestoVenta, TipoImpresion tipoImpresion) {
		try {
			// Any exception here becomes null, which the caller reports as SIN_DISPOSITIVO.
			return impresionManager.getDispositivo(puestoVenta, tipoImpresion);
		} catch (Exception e) {
			logger.debug("[#264410] El puesto no tiene dispositivo de impresión de etiquetas configurado.", e);
			return null;
		}
	}

	private TipoOperacion obtenerTipoOperacion() {
		return coreManager.getOperacionManager().getTipoOperacionManager()
				.findById(TipoOperacion.ID_VENTA_CON_TICKET_POS);
	}

	private TipoValor obtenerTipoValor() {
		return coreManager.getValorManager().getTipoValorManager().findById(TipoValorBase.ID_IMPRESION_DE_ETIQUETAS);
	}

	/* --------- Inyección de dependencias (opcionales) --------- */

	public void setPrecioPromoEtiquetaManager(PrecioPromoEtiquetaManager precioPromoEtiquetaManager) {
		this.precioPromoEtiquetaManager = precioPromoEtiquetaManager;
	}

	public void setPlantillaManager(IBasicReadOnlyManager<Plantilla> plantillaManager) {
		this.plantillaManager = plantillaManager;
	}

	public void setEtiquetaRenderer(EtiquetaRenderer etiquetaRenderer) {
		this.etiquetaRenderer = etiquetaRenderer;
	}
}
