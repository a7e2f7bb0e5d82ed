/*
 * Runs one cycle of shelf price-label processing for the session's node. It takes the products
 * whose prices changed since the last run and adds products whose promotions changed or whose
 * printed promotion no longer has a current promotion behind it. For each product it decides
 * whether to print a new label, only record its state, or skip it. When printing is enabled, the
 * spool settings are resolved first and labels go out in batches, promotion labels before plain
 * ones; otherwise the same decision only writes label state. A per-cycle holder carries the stored
 * label states and the count of skipped products, and every batch shares it.
 */
package com.brinovik.ftpos.plugin.etiquetas;

import com.brinovik.app.manager.BasicId;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.etiqueta.manager.IEtiquetaEstadoManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion5Pdf;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.modelo.EtiquetaEstado;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltroConsultaMultiple;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.valores.receta.modelo.Clasificacion;
import com.brinovik.ftweb.valores.receta.modelo.ClasificacionGrupo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Most collaborators are field-injected by Spring. The promotion resolver and the renderer are set
 * only through setters, and the label-state manager can come from either source.
 */
public class ImpresionEtiquetasPreciosManager implements IImpresionEtiquetasPreciosManager {
    private final Logger logger = Logger.getLogger(getClass());

    @Autowired
    private ICoreManager coreManager;
    /**
     * Optional. When null, no promotions are loaded or resolved, so every product is handled as
     * having no promotion.
     */
    private PrecioPromoEtiquetaManager precioPromoEtiquetaManager;
    /**
     * Used without a null check in the printing path, so it must be set whenever printing is
     * enabled.
     */
    private EtiquetaRenderer etiquetaRenderer;
    @Autowired
    private IImpresionManager impresionManager;
    @Autowired
    protected ILocalSession localSession;
    @Autowired
    private IBasicReadOnlyManager<Plantilla> plantillaManager;
    @Autowired
    private IBasicManager<Clasificacion> clasificacionManager;
    @Autowired
    private IConvenioManager convenioManager;
    @Autowired
    private IEtiquetaEstadoManager etiquetaEstadoManager;

    /**
     * Every label batch is sent with this copy count.
     */
    private static final int CANTIDAD_COPIAS_ETIQUETA = 1;
    /**
     * Reason reported for a List B or C product that has no stored label state; for those products
     * it always forces an update.
     */
    private static final String RAZON_SIN_IMPRESION_PREVIA = "sin impresión previa registrada";

    /**
     * Control runs in this order: check the product manager, resolve spool settings when printing,
     * compute the time window, query List A from price changes, gather the re-evaluation ids from
     * the promotion sources, fetch those products, merge, then print or register and advance the
     * last-run date.
     */
    @Override
    public void imprimirEtiquetasDePrecios() {
        // Without the node-per-product manager no product prices can be read, so the cycle ends
        // before touching any date or label state.
        if (getProductoManager() == null || getProductoManager().getNodoPorProductoManager() == null) {
            logger.warn("No existe un manager para Nodo por Producto en la Impresión de Etiquetas.");
            return;
        }

        // This flag chooses between the two paths. When it is off, the configuration stays null
        // and is never read.
        boolean imprimir = Parametro.getManagerInstance().isImpresionEtiquetasPreciosHabilitada();

        ConfiguracionImpresionEtiquetas configuracionImpresionEtiquetas = null;

        if (imprimir) {
            configuracionImpresionEtiquetas = resolverConfiguracionImpresion();

            // A missing spool dependency ends the whole cycle with the last-run date untouched, so
            // the same window is checked again next time.
            if (configuracionImpresionEtiquetas == null) {
                return;
            }
        } else {
            logger.debug("[#278517] Motor de Etiquetas sin impresión: se registra el estado sin imprimir.");
        }

        // The window runs from the last stored run, or today's midnight, to now. Example: a last
        // run stored at 10:00 and a cycle starting at 12:30 consider prices updated between those
        // two times.
        Calendar fechaPrecioDesde = obtenerFechaDesde();
        Date fecDesde = fechaPrecioDesde.getTime();
        // This instant becomes the next last-run date. Changes made after it is taken fall into
        // the next window.
        Calendar fechaPrecioHasta = Calendar.getInstance();
        
        Nodo nodo = coreManager.getNodoManager().getNodoSesion();

        // Promotions valid now at the session node. This is null when no promotion resolver is
        // set, and idsDePromos turns that into an empty list.
        List<PromocionPrioridad> promosVigentes = precioPromoEtiquetaManager != null
                ? precioPromoEtiquetaManager.cargarPromosVigentes(nodo, fechaPrecioHasta)
                : null;

        List<Long> idsPromosVigentes = idsDePromos(promosVigentes);

        // The node plus its ancestors, used only for the List C lookup of printed promotions with
        // no backing.
        List<Nodo> nodosJerarquia = coreManager.getNodoManager().getParentNodes(nodo);

        // May be empty when no classifier is configured; it is passed unchanged to both product
        // queries.
        List<Long> idsGrupos = obtenerIdsGruposClasificador();

        // Both queries share this flag and stock range: a lower stock bound of one and no upper
        // value.
        boolean setRange = true;
        BigDecimal stockDesde = BigDecimal.ONE;
        BigDecimal stockHasta = null;

        // Shared by both queries, so products from either list carry the same loaded data into the
        // merge.
        ProductoResultado resultado = ProductoResultado
                .crear()
                .conPrecios()
                .conGrupos()
                .conStock();

        // List A query. It is limited to the window's price date range, on top of node, groups,
        // purchase search type and stock.
        ProductoFiltroConsultaMultiple filtro = ProductoFiltroConsultaMultiple
                .crear()
                .conTextoBusqueda("%%%")
                .conNodo(nodo)
                .conIdsGrupos(idsGrupos)
                .conTipoBusquedaCompra()
                .conRangoStock(stockDesde, stockHasta)
                .conRangoFechaPrecio(fechaPrecioDesde, fechaPrecioHasta);

        List<Producto> listaProductos = getProductoManager()
                .findEnabledByNameExpressionConsultaMultipleProducto(
                        filtro,
                        IProductoManager.SimilaritySearch.ASK,
                        resultado,
                        setRange);

        // Lista B: productos con promociones modificadas en el intervalo.
        Set<Long> idsListaB = new java.util.HashSet<>();

        // Both promotion-based lists are gated on this flag, even though List C reads from the
        // label-state manager. When the flag is false the id set stays empty.
        boolean promocionesDisponibles =
                convenioManager.getPromocionManager() != null
                        && convenioManager.getPromocionManager().getPromocionPrioridadManager() != null;

        // A failure here is logged and only List B is dropped; the cycle goes on with List A and
        // List C.
        try {
            if (promocionesDisponibles) {
                idsListaB.addAll(convenioManager.getPromocionManager()
                        .getPromocionPrioridadManager()
                        .findProductIdsConPromosModificadasDesde(
                                fechaPrecioDesde, fechaPrecioHasta, nodo));
            }
        } catch (Exception e) {
            logger.error("[#263119] Error al obtener productos con promos modificadas, se omite Lista B.", e);
        }

        // Size taken before List C is added, so the trace can split the counts. Example: B yields
        // ids {1,2,3}, so this is 3; C then adds {3,4}, the set grows to 4, and the C count shown
        // is 1 because id 3 was already present.
        int cantListaB = idsListaB.size();

        // Lista C: productos con promo impresa sin respaldo en las promos vigentes.
        try {
            // List C ids go into the same set, so from here on products from B and C are handled
            // alike.
            if (promocionesDisponibles) {
                idsListaB.addAll(etiquetaEstadoManager.findProductIdsConPromoSinRespaldo(
                        nodo, nodosJerarquia, idsPromosVigentes));
            }
        } catch (Exception e) {
            // Like the List B failure, this leaves whatever ids were already gathered and
            // continues.
            logger.error("[#270337] Error al obtener productos con promo sin respaldo, se omite Lista C.", e);
        }

        String trazaReevaluacion = new StringBuilder()
                .append("[#270337] Reevaluación por cambios de promo: Lista B (config modificada)=")
                .append(cantListaB)
                .append(", Lista C (promos sin respaldo)=")
                .append(idsListaB.size() - cantListaB)
                .append(", total a reevaluar=").append(idsListaB.size())
                .toString();
        // Logged at info only when there is something to re-evaluate, otherwise at debug.
        if (idsListaB.isEmpty()) logger.debug(trazaReevaluacion); else logger.info(trazaReevaluacion);

        // Stays an empty list when there are no ids, so the second query is not run.
        List<Producto> listaProductosB = java.util.Collections.emptyList();
        if (!idsListaB.isEmpty()) {
            // Same filter as List A but without the price date range, so products whose price is
            // older than the window are still found.
            ProductoFiltroConsultaMultiple filtroB = ProductoFiltroConsultaMultiple
                    .crear()
                    .conTextoBusqueda("%%%")
                    .conNodo(nodo)
                    .conIdsGrupos(idsGrupos)
                    .conTipoBusquedaCompra()
                    .conRangoStock(stockDesde, stockHasta);

            List<Producto> productosGrupoB = getProductoManager()
                    .findEnabledByNameExpressionConsultaMultipleProducto(
                            filtroB,
                            IProductoManager.SimilaritySearch.ASK,
                            resultado,
                            setRange);

            listaProductosB = new java.util.ArrayList<>();

            // The query returns every matching product, and only those whose id is in the B/C set
            // are kept.
            for (Producto p : productosGrupoB) {
                if (idsListaB.contains(p.getId())) {
                    listaProductosB.add(p);
                }
            }
        }

        // The merged list drives both paths. The B/C id set is passed along separately, so later
        // checks can tell which products bypass the date cut.
        List<Producto> listaMergeada = EtiquetaListaMerger.merge(listaProductos, listaProductosB);

        // With nothing to process the last-run date is not advanced, so the next cycle starts from
        // the same point.
        if (CollectionUtils.isNotEmpty(listaMergeada)) {
            if (imprimir) {
                try {
                    // imprimirLotes wraps any batch failure in an IllegalStateException, which
                    // this catch receives. Batches sent before the failure have already been
                    // recorded.
                    imprimirLotes(configuracionImpresionEtiquetas, fecDesde, listaMergeada, promosVigentes, nodo, idsListaB);
                } catch (RuntimeException e) {
                    // A failed send leaves the last-run date as it is, so the next run checks the
                    // same window again.
                    logger.error(e.getMessage(), e);
                    return;
                }
            } else {
                // On this path promotions are resolved here for the whole list. On the printing
                // path they are resolved inside imprimirLotes, and only when a promotion template
                // exists.
                registrarEtiquetasSinImprimir(
                        listaMergeada,
                        resolverPromosVigentes(listaMergeada, promosVigentes, nodo),
                        fecDesde,
                        nodo,
                        idsListaB);
            }
            // Reached after a full print run or after registering without printing. It stores the
            // instant taken at the start of the cycle, not the end time.
            Parametro.getManagerInstance().setUltimaFechaImpresionEtiquetasPrecios(fechaPrecioHasta);
        }
    }

    /**
     * Dependencias de spool resueltas para imprimir las etiquetas del ciclo.
     */
    private static final class ConfiguracionImpresionEtiquetas {
        final TipoOperacion tipoOperacion;
        final TipoImpresion tipoImpresion;
        final TipoValor tipoValor;
        final PuestoVentaThin puestoVenta;
        final Dispositivo dispositivo;
        /**
         * The holder is built only when every required dependency was found. One of the two
         * templates may still be null, but never both.
         */
        final Plantilla plantilla;
        final Plantilla plantillaPromos;

        ConfiguracionImpresionEtiquetas(TipoOperacion tipoOperacion, TipoImpresion tipoImpresion, TipoValor tipoValor,
                                        PuestoVentaThin puestoVenta, Dispositivo dispositivo, Plantilla plantilla,
                                        Plantilla plantillaPromos) {
            this.tipoOperacion = tipoOperacion;
            this.tipoImpresion = tipoImpresion;
            this.tipoValor = tipoValor;
            this.puestoVenta = puestoVenta;
            this.dispositivo = dispositivo;
            this.plantilla = plantilla;
            this.plantillaPromos = plantillaPromos;
        }
    }

    /**
     * Resuelve las dependencias de spool (tipo de operación, tipo/dispositivo de
     * impresión, plantillas y valor) con el modo de impresión habilitado.
     * Devuelve null si alguna dependencia no está configurada.
     */
    private ConfiguracionImpresionEtiquetas resolverConfiguracionImpresion() {
        // TipoOperacion para el cual puede imprimir
        TipoOperacion tipoOperacion = coreManager.getOperacionManager().
                getTipoOperacionManager().findById(TipoOperacion.ID_VENTA_CON_TICKET_POS);

        // Each lookup below yields null for a missing piece, and the first missing one stops
        // resolution with a warning.
        if (tipoOperacion == null) {
            logger.warn(new StringBuilder().append("No existe el TipoOperacion ID=")
                    .append(TipoOperacion.ID_VENTA_CON_TICKET_POS).toString());

            return null;

        }

        // Obtengo el tipo de impresión para las etiquetas
        TipoImpresion tipoImpresion = obtenerTipoDeImpresionEtiquetas();
        if (tipoImpresion == null) {
            logger.warn("No existe un tipo de impresión configurado para Impresión de Etiquetas.");
            return null;
        }

        // Obtengo un tipo de valor para la impresión de etiquetas.
        TipoValor tipoValor = obtenerTipoValorEtiquetas();

        // The label value type comes from a fixed id; if that type is not defined, no printing
        // configuration is produced.
        if (tipoValor == null) {
            logger.warn("No existe el tipo de valor de Impresión de Etiquetas.");
            return null;
        }

        // Obtengo el puesto de venta del local.
        PuestoVentaThin puestoVenta = getLocalSession().getPuestoVenta();

        // Obtengo un dispositivo de impresión para el tipo de impresión obtenido.
        Dispositivo dispositivo = obtenerDispositivoImpresionEtiquetas(puestoVenta, tipoImpresion);

        // The device lookup catches its own exceptions and returns null, so a lookup error arrives
        // here as a missing device.
        if (dispositivo == null) {
            logger.warn("No existe un dispositivo de impresión configurado para Impresión de Etiquetas.");
            return null;
        }

        // Obtengo la plantilla para renderizar la etiqueta
        Plantilla plantilla = obtenerPlantillaImpresionEtiquetas();
        Plantilla plantillaPromos = obtenerPlantillaImpresionEtiquetasPromociones();

        // Only the absence of both templates is fatal. With one of them, imprimirLotes prints the
        // products that template covers and warns about the other.
        if (plantilla == null && plantillaPromos == null) {
            logger.warn("No existen plantillas configuradas para la Impresión de Etiquetas.");
            return null;
        }

        return new ConfiguracionImpresionEtiquetas(tipoOperacion, tipoImpresion, tipoValor, puestoVenta,
                dispositivo, plantilla, plantillaPromos);
    }

    /**
     * Imprime las etiquetas en lotes (promos primero, luego normales) y al cierre
     * emite la traza de omitidos de la Lista A. El tamaño de cada lote lo determina
     * EtiquetaRenderer.obtenerCantidadEtiquetasLote.
     */
    private void imprimirLotes(ConfiguracionImpresionEtiquetas configuracion, Date fecDesde, List<Producto> listaMergeada,
                               List<PromocionPrioridad> promosVigentes, Nodo nodo, Set<Long> idsListaB) {
        PuestoVentaThin puestoVenta = configuracion.puestoVenta;
        TipoOperacion tipoOperacion = configuracion.tipoOperacion;
        TipoImpresion tipoImpresion = configuracion.tipoImpresion;
        TipoValor tipoValor = configuracion.tipoValor;
        Dispositivo dispositivo = configuracion.dispositivo;
        Plantilla plantilla = configuracion.plantilla;
        Plantilla plantillaPromos = configuracion.plantillaPromos;

        // Every batch in both passes uses the same copy count.
        int cantidadDeCopias = CANTIDAD_COPIAS_ETIQUETA;

        // A length value handed to the renderer to size batches per template, so the promotion and
        // plain passes can use different batch sizes.
        long longitudEtiquetas = etiquetaRenderer.obtenerLongitudLoteEtiquetas();

        // Estado previo de los productos del ciclo, cargado en una sola consulta.
        CicloEtiquetas ciclo = cargarCiclo(listaMergeada, nodo);

        // Stays empty when there is no promotion template, so the plain pass then covers every
        // product, promoted or not.
        Map<Producto, PromoEtiquetaResultado> promosProductos = new HashMap<>();
        // Imprimo primero las etiquetas con promociones con la plantilla
        // configurada para esas promociones. Si no existe esa plantilla, todos
        // los productos se imprimen con la plantilla normal.
        if (plantillaPromos == null) {
            logger.warn("No existe plantilla configurada para la Impresión de Etiquetas con promociones.");
        } else {
            try {
                // Only products with a positive discounted price become keys. Any resolution error
                // yields an empty map, and every product then goes to the plain pass.
                promosProductos = resolverPromosVigentes(listaMergeada, promosVigentes, nodo);

                if (!promosProductos.isEmpty()) {
                    int cantidadEtiquetas = etiquetaRenderer
                            .obtenerCantidadEtiquetasLote(longitudEtiquetas, plantillaPromos);
                    // Key order comes from the HashMap, so promotion labels are not printed in
                    // merged-list order.
                    List<Producto> listaProductosPromo = new ArrayList<>(promosProductos.keySet());
                    // Batching example: 7 promoted products with a batch size of 3 give sublists
                    // [0,3), [3,6) and [6,7); the last one is shorter.
                    for (int i = 0; i < listaProductosPromo.size(); i += cantidadEtiquetas) {
                        int fin = Math.min(i + cantidadEtiquetas, listaProductosPromo.size());
                        List<Producto> subListaProductos = listaProductosPromo.subList(i, fin);
                        // Each batch is rendered, sent and recorded before the next starts, so a
                        // later failure leaves earlier batches printed and stored. A batch size
                        // above one switches the batch to continuous output.
                        emitirEtiquetasGondola(
                                puestoVenta,
                                tipoOperacion,
                                tipoImpresion,
                                tipoValor,
                                dispositivo,
                                plantillaPromos,
                                fecDesde,
                                subListaProductos,
                                cantidadDeCopias,
                                promosProductos,
                                cantidadEtiquetas > 1,
                                nodo,
                                idsListaB,
                                ciclo);
                    }
                }
            } catch (Exception e) {
                // Wrapping turns any failure into a RuntimeException for the caller, which then
                // skips advancing the last-run date.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        // Imprimo el resto con la plantilla normal.
        if (plantilla == null) {
            logger.warn("No existe plantilla configurada para la Impresión de Etiquetas normales.");
        } else {
            try {
                // Products handled by the promotion pass are removed using Producto equality; the
                // rest keep their merged-list order.
                Set<Producto> productosPromoSet = new HashSet<>(promosProductos.keySet());
                List<Producto> listaProductosSinPromo = listaMergeada.stream()
                        .filter(p -> !productosPromoSet.contains(p))
                        .collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(listaProductosSinPromo)) {
                    int cantidadEtiquetas = etiquetaRenderer
                            .obtenerCantidadEtiquetasLote(longitudEtiquetas, plantilla);
                    for (int i = 0; i < listaProductosSinPromo.size(); i += cantidadEtiquetas) {
                        int fin = Math.min(i + cantidadEtiquetas, listaProductosSinPromo.size());
                        List<Producto> subListaProductos = listaProductosSinPromo.subList(i, fin);
                        // Passing null promotions makes every product here print as a plain label,
                        // and resolverRegistro compares it against no promotion.
                        emitirEtiquetasGondola(
                                puestoVenta,
                                tipoOperacion,
                                tipoImpresion,
                                tipoValor,
                                dispositivo,
                                plantilla,
                                fecDesde,
                                subListaProductos,
                                cantidadDeCopias,
                                null,
                                cantidadEtiquetas > 1,
                                nodo,
                                idsListaB,
                                ciclo);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        // Runs only when no batch threw. The count covers both passes because they share one cycle
        // holder.
        trazarOmitidosListaA(ciclo);
    }

    /**
     * Loads the stored label state of all given products at the node in a single call. The result
     * is a map keyed by product id that resolverRegistro reads per product.
     */
    private CicloEtiquetas cargarCiclo(List<Producto> productos, Nodo nodo) {
        List<Long> idsProductos = productos.stream().map(BasicId::getId).collect(Collectors.toList());
        return new CicloEtiquetas(etiquetaEstadoManager.findByProductosAndNodo(idsProductos, nodo));
    }

    /**
     * Logged at info only when at least one List A product was skipped.
     */
    private void trazarOmitidosListaA(CicloEtiquetas ciclo) {
        String traza = new StringBuilder()
                .append("[#281468] Productos de Lista A omitidos por etiqueta sin cambios: ")
                .append(ciclo.getOmitidosListaA())
                .toString();
        if (ciclo.getOmitidosListaA() == 0) logger.debug(traza); else logger.info(traza);
    }

    /**
     * Loads the promotion elements once for all products, then resolves each product. Any failure,
     * including in the loading step, returns an empty map, so the caller treats every product as
     * having no promotion.
     */
    private Map<Producto, PromoEtiquetaResultado> resolverPromosVigentes(
            List<Producto> productos, List<PromocionPrioridad> promosVigentes, Nodo nodo) {
        try {
            Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosPromos =
                    precioPromoEtiquetaManager != null
                            ? precioPromoEtiquetaManager.cargarElementosPromos(promosVigentes, nodo)
                            : null;
            return getProductosConPromo(productos, promosVigentes, elementosPromos);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new HashMap<>();
        }
    }

    /**
     * Motor de Etiquetas sin impresión: registra el estado de las etiquetas que
     * corresponde actualizar, sin enviarlas a imprimir.
     */
    void registrarEtiquetasSinImprimir(
            List<Producto> productos,
            Map<Producto, PromoEtiquetaResultado> promosProductos,
            Date fecDesde,
            Nodo nodo,
            Set<Long> idsListaB) {
        // A fresh cycle holder, so stored states are loaded once for the whole list rather than
        // per batch.
        CicloEtiquetas ciclo = cargarCiclo(productos, nodo);
        Map<Producto, RegistroAntiReprint> registros = new HashMap<>();
        // Same decision as the printing path, except that every non-null record is persisted,
        // whether it would have been printed or only had its state fixed.
        for (Producto producto : productos) {
            RegistroAntiReprint registro = resolverRegistro(
                    producto, promosProductos.get(producto), fecDesde, nodo, idsListaB, ciclo);
            if (registro != null) {
                registros.put(producto, registro);
            }
        }

        String trazaRegistro = new StringBuilder()
                .append("[#278517] Etiquetas registradas sin imprimir: ")
                .append(registros.size())
                .toString();
        if (registros.isEmpty()) logger.debug(trazaRegistro); else logger.info(trazaRegistro);
        trazarOmitidosListaA(ciclo);
        // Persistence runs after the traces. A failure for one product is logged and the rest
        // continue.
        registrarImpresiones(registros, nodo);
    }

    /**
     * Keeps a product only when a promotion was resolved with a positive discounted price; a zero
     * or negative price drops it. Per-product exceptions are logged at debug and that product
     * simply gets no promotion.
     */
    private Map<Producto, PromoEtiquetaResultado> getProductosConPromo(
            List<Producto> listaProductos,
            List<PromocionPrioridad> promosVigentes,
            Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosPromos) {
        Map<Producto, PromoEtiquetaResultado> promosProductos = new HashMap<>();

        if (precioPromoEtiquetaManager == null) {
            return promosProductos;
        }

        for (Producto producto : listaProductos) {
            // The resolver receives the same base price that is later used for comparison and
            // rendering.
            BigDecimal precioBase = obtenerPrecioBase(producto);

            try {
                PromoEtiquetaResultado promo = precioPromoEtiquetaManager
                    .resolverPromoParaEtiqueta(
                        producto,
                        precioBase,
                        promosVigentes,
                        elementosPromos);

                if (promo != null && BigDecimalUtils.positive(promo.getPrecioConDescuento())) {
                    promosProductos.put(producto, promo);
                }
            } catch (Exception e) {
                logger.debug(e.getMessage());
            }
        }

        return promosProductos;
    }

    /**
     * Skips a null list, null entries and null ids, giving an empty list when no promotions were
     * loaded.
     */
    private List<Long> idsDePromos(List<PromocionPrioridad> promos) {
        List<Long> ids = new ArrayList<>();
        if (promos != null) {
            for (PromocionPrioridad pp : promos) {
                if (pp != null && pp.getId() != null) {
                    ids.add(pp.getId());
                }
            }
        }
        return ids;
    }

    /**
     * Turns the configured classifier name into product group ids. It first treats the name as
     * classification names and collects each one's groups; only when no classification matches is
     * the name looked up as a group name.
     */
    private List<Long> obtenerIdsGruposClasificador() {
        // Obtengo las clasificaciones a las que pertenezcan los grupos de productos a imprimir
        // Tomo todas las clasificaciones y sus respectivos grupos de productos. Podría ser más de uno.
        String clasificador = Parametro.getManagerInstance().getClasificadorEtiquetasPrecios();
        if (StringUtils.isBlank(clasificador) || clasificacionManager == null) {
            return Collections.emptyList();
        }

        List<Long> idsGrupos = new ArrayList<>();

        List<Clasificacion> clasificaciones = clasificacionManager.findByName(clasificador);
        // If any classification matches, its groups are returned even when none were found, and
        // the group-name fallback is not tried.
        if (CollectionUtils.isNotEmpty(clasificaciones)) {
            for (Clasificacion clasificacion : clasificaciones) {
                Set<ClasificacionGrupo> clasificacionesGrupo = clasificacion.getClasificacionesGrupo();
                if (CollectionUtils.isEmpty(clasificacionesGrupo)) {
                    continue;
                }

                for (ClasificacionGrupo clasificacionGrupo : clasificacionesGrupo) {
                    GrupoBase grupo = clasificacionGrupo.getGrupo();
                    if (grupo == null) {
                        continue;
                    }

                    // Ids may repeat when several classifications share a group.
                    idsGrupos.add(grupo.getId());
                }
            }

            return idsGrupos;
        }

        // Si no se encuentra por nombre de clasificación, se busca por grupo.
        List<Grupo> grupos = getProductoManager().getGrupoDeProductosManager().findByName(clasificador);

        if (CollectionUtils.isNotEmpty(grupos)) {
            idsGrupos = getProductoManager().getGrupoDeProductosManager().getIds(grupos);
        }

        return idsGrupos;
    }

    /**
     * Null when the raw print entry for the product-label action is missing or has no print type.
     */
    private TipoImpresion obtenerTipoDeImpresionEtiquetas() {
        ImpresionRaw impresionRaw = impresionManager.getImpresionRaw(
                Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO.toString());

        if (impresionRaw == null) {
            return null;
        }

        TipoImpresion tipoImpresion = impresionRaw.getTipoImpresion();

        if (tipoImpresion == null) {
            return null;
        }

        return tipoImpresion;
    }

    /**
     * Any lookup exception is logged at debug and reported as no device.
     */
    private Dispositivo obtenerDispositivoImpresionEtiquetas(PuestoVentaThin puestoVenta, TipoImpresion tipoImpresion) {
        try {
            Dispositivo dispositivo = impresionManager.getDispositivo(puestoVenta, tipoImpresion);

            return dispositivo;
        } catch (Exception e) {
            logger.debug("No existe un dispositivo de impresión configurado para Impresión de Etiquetas.", e);
            return null;
        }
    }

    /**
     * A blank setting falls back to the name ETIQUETAS. With several matches, the first one
     * returned is used.
     */
    private Plantilla obtenerPlantillaImpresionEtiquetas() {
        String nombrePlantilla = Parametro.getManagerInstance().getNombrePlantillaEtiquetasPrecios();

        if (StringUtils.isBlank(nombrePlantilla)) {
            nombrePlantilla = "ETIQUETAS";
        }

        List<Plantilla> listaPlantillas = plantillaManager.findByName(nombrePlantilla);

        if (CollectionUtils.isEmpty(listaPlantillas)) {
            return null;
        }

        Plantilla plantilla = listaPlantillas.get(0);

        return plantilla;
    }

    /**
     * Unlike the plain template there is no default name. A blank setting means no promotion
     * template, and the plain pass then prints everything.
     */
    private Plantilla obtenerPlantillaImpresionEtiquetasPromociones() {
        String nombrePlantilla = Parametro.getManagerInstance().getNombrePlantillaEtiquetasConPromociones();

        if (StringUtils.isBlank(nombrePlantilla)) {
            return null;
        }

        List<Plantilla> listaPlantillas = plantillaManager.findByName(nombrePlantilla);

        if (CollectionUtils.isEmpty(listaPlantillas)) {
            return null;
        }

        Plantilla plantilla = listaPlantillas.get(0);

        return plantilla;
    }

    /**
     * Returns the stored last-run date, or the start of today when none is stored. Example: a
     * first run at 15:20 searches from 00:00:00.000 of the same day.
     */
    private Calendar obtenerFechaDesde() {
        Calendar fechaPrecioDesde = Parametro.getManagerInstance()
                .getUltimaFechaImpresionEtiquetasPrecios();

        if (fechaPrecioDesde == null) {
            fechaPrecioDesde = Calendar.getInstance();
            // Sin fecha previa se toma el inicio del día actual.
            fechaPrecioDesde.set(Calendar.HOUR_OF_DAY, 0);
            fechaPrecioDesde.set(Calendar.MINUTE, 0);
            fechaPrecioDesde.set(Calendar.SECOND, 0);
            fechaPrecioDesde.set(Calendar.MILLISECOND, 0);
        }

        return fechaPrecioDesde;
    }

    /**
     * Datos calculados una sola vez por producto, para persistir después del
     * envío a imprimir.
     */
    private static class RegistroAntiReprint {
        final BigDecimal precioBase;
        final BigDecimal precioPromo;
        final BigDecimal precioPack;
        final String descripcion;
        final Calendar vigencia;
        final Long promoUsoId;
        /**
         * False only for soloEstado records, which are persisted without rendering a label.
         */
        final boolean imprimir;

        RegistroAntiReprint(BigDecimal precioBase, BigDecimal precioPromo, BigDecimal precioPack,
                            String descripcion, Calendar vigencia, Long promoUsoId) {
            this(precioBase, precioPromo, precioPack, descripcion, vigencia, promoUsoId, true);
        }

        private RegistroAntiReprint(BigDecimal precioBase, BigDecimal precioPromo, BigDecimal precioPack,
                            String descripcion, Calendar vigencia, Long promoUsoId, boolean imprimir) {
            this.precioBase = precioBase;
            this.precioPromo = precioPromo;
            this.precioPack = precioPack;
            this.descripcion = descripcion;
            this.vigencia = vigencia;
            this.promoUsoId = promoUsoId;
            this.imprimir = imprimir;
        }

        /**
         * Records only the base price with no promotion data. It is used for List A products that
         * have no stored state and no detected change.
         */
        static RegistroAntiReprint soloEstado(BigDecimal precioBase) {
            return new RegistroAntiReprint(precioBase, null, null, null, null, null, false);
        }
    }

    /**
     * Renders one batch: decides each product, collects printable text, sends it all in one call,
     * then persists the records of products that were printed or only had their state fixed.
     * Products excluded by the decision or with blank rendered text are neither printed nor
     * recorded.
     */
    private void emitirEtiquetasGondola(
            PuestoVentaThin puestoVenta,
            TipoOperacion tipoOperacion,
            TipoImpresion tipoImpresion,
            TipoValor tipoValor,
            Dispositivo dispositivo,
            Plantilla plantilla,
            Date fecDesde,
            List<Producto> listaProductos,
            int cantidadDeCopias,
            Map<Producto, PromoEtiquetaResultado> promosProductos,
            boolean etiquetaContinua,
            Nodo nodo,
            Set<Long> idsListaB,
            CicloEtiquetas ciclo) {

        List<String> etiquetasAImprimir = new ArrayList<>();

        // Se construye todo el texto imprimible y recién después se envía a imprimir.
        StringBuilder acumuladorContinuo = new StringBuilder();
        Map<Producto, RegistroAntiReprint> pendientesDeRegistro = new HashMap<>();

        // Labels from PDF-version templates have their PDF markers stripped before they are
        // queued.
        boolean plantillaVersionPdf = etiquetaRenderer.esPlantillaVersionPdf(plantilla);
        // The template version is forwarded only to the print call.
        Integer versionPlantilla = etiquetaRenderer.obtenerVersionPlantilla(plantilla);

        boolean primerEtiqueta = true;

        for (Producto producto : listaProductos) {
            PromoEtiquetaResultado promoPreResuelto =
                    promosProductos != null ? promosProductos.get(producto) : null;
            RegistroAntiReprint registro = resolverRegistro(
                    producto, promoPreResuelto, fecDesde, nodo, idsListaB, ciclo);
            // Null means the date cut or an unchanged label excluded the product.
            if (registro == null) {
                continue;
            }
            // State-only records skip rendering but are still persisted after the send.
            if (!registro.imprimir) {
                pendientesDeRegistro.put(producto, registro);
                continue;
            }

            String textoAImprimir = etiquetaRenderer.generarTextoEtiqueta(
                    producto,
                    tipoOperacion,
                    plantilla,
                    dispositivo,
                    tipoValor,
                    registro.precioBase,
                    promoPreResuelto);

            // Blank output is neither printed nor recorded, so no state is stored for this product
            // in this cycle.
            if (StringUtils.isBlank(textoAImprimir)) {
                continue;
            }
            if (plantillaVersionPdf) {
                textoAImprimir = TemplateUtilVersion5Pdf.eliminaMarcadoresPdf(textoAImprimir);
            }
            // In continuous mode all labels of the batch become a single string; otherwise each
            // label is a separate entry.
            if (etiquetaContinua) {
                if (primerEtiqueta) {
                    // Salto de línea inicial antes de la primera etiqueta del lote continuo.
                    acumuladorContinuo.append("\n");
                    primerEtiqueta = false;
                }
                acumuladorContinuo.append(textoAImprimir);
            } else {
                etiquetasAImprimir.add(textoAImprimir);
            }
            pendientesDeRegistro.put(producto, registro);
        }

        // The closing sequence is added only when at least one label was appended, so a fully
        // skipped batch adds no continuous entry.
        if (etiquetaContinua && acumuladorContinuo.length() > 0) {
            // Cierre del lote continuo.
            acumuladorContinuo.append("\n\n\n\u001Bm");
            etiquetasAImprimir.add(acumuladorContinuo.toString());
        }

        // One send per batch, made before any record of the batch is persisted.
        etiquetaRenderer.imprimirEtiquetas(
                puestoVenta,
                tipoImpresion,
                etiquetasAImprimir,
                cantidadDeCopias,
                versionPlantilla);

        // Se registra recién después del envío a imprimir: si el envío falla,
        // ninguna etiqueta del lote queda marcada como impresa.
        registrarImpresiones(pendientesDeRegistro, nodo);
    }

    /**
     * Decide si el producto se reimprime, solo registra su estado o se omite
     * (devuelve null).
     */
    private RegistroAntiReprint resolverRegistro(Producto producto, PromoEtiquetaResultado promoPreResuelto,
                                                 Date fecDesde, Nodo nodo, Set<Long> idsListaB,
                                                 CicloEtiquetas ciclo) {
        // Los productos de la Lista B se reevalúan aunque su fecha de precio
        // sea anterior al corte. El corte por fecha aplica a la Lista A.
        boolean esListaB = idsListaB != null && idsListaB.contains(producto.getId());
        // List A products whose price was updated before the window start are dropped with no
        // state change at all.
        if (!esListaB && !validarFechaProducto(producto, fecDesde)) {
            return null;
        }

        BigDecimal precioBase = obtenerPrecioBase(producto);
        // Stored state of this product at the node, or null when the cycle load found none.
        EtiquetaEstado estadoPrevio = ciclo.estadosPrevios.get(producto.getId());

        // A null reason means nothing changed; any text means the label must be refreshed, and
        // that text is logged.
        String razon = razonReimpresion(producto, promoPreResuelto, precioBase, estadoPrevio, esListaB);
        if (razon == null) {
            return omitirEtiquetaSinCambios(producto, promoPreResuelto, precioBase, estadoPrevio, esListaB, ciclo);
        }

        logger.debug(new StringBuilder(prefijoTraza(producto, esListaB))
                .append(" - ").append(esListaB ? "ACTUALIZA" : "REIMPRIME")
                .append(": ").append(razon).append(".")
                .toString());

        // The promotion fields stay null for a product without a resolved promotion, so the record
        // then holds plain price data only.
        BigDecimal precioPromo = promoPreResuelto != null ? promoPreResuelto.getPrecioConDescuento() : null;
        BigDecimal precioPack = promoPreResuelto != null ? promoPreResuelto.getPrecioPackEtiqueta() : null;
        String descripcion = promoPreResuelto != null ? promoPreResuelto.getObservacion() : null;
        Calendar vigencia = promoPreResuelto != null ? promoPreResuelto.getVigenciaHasta() : null;
        Long promoUsoId = promoPreResuelto != null ? promoPreResuelto.getPromoUsoId() : null;
        return new RegistroAntiReprint(precioBase, precioPromo, precioPack, descripcion, vigencia, promoUsoId);
    }

    /**
     * Chooses how to compare. Stored state wins when present; List B/C without state always gets
     * the fixed reason; List A without state is judged from the previous and current sale price
     * and whether a promotion applies.
     */
    private String razonReimpresion(Producto producto, PromoEtiquetaResultado promoPreResuelto,
                                    BigDecimal precioBase, EtiquetaEstado estadoPrevio,
                                    boolean esListaB) {
        if (estadoPrevio != null) {
            return EtiquetaComparadorUtils.razonCambioEtiqueta(
                    estadoPrevio,
                    precioBase,
                    promoPreResuelto != null ? promoPreResuelto.getPrecioConDescuento() : null,
                    promoPreResuelto != null ? promoPreResuelto.getObservacion() : null,
                    promoPreResuelto != null ? promoPreResuelto.getVigenciaHasta() : null);
        }
        if (esListaB) {
            return RAZON_SIN_IMPRESION_PREVIA;
        }
        return EtiquetaComparadorUtils.razonReimpresionSinRegistro(
                precioVentaAnterior(producto), precioBase, promoPreResuelto != null);
    }

    /**
     * Null when the product carries no node price.
     */
    private BigDecimal precioVentaAnterior(Producto producto) {
        return producto.getNodoPorProductoPrecio() != null
                ? producto.getNodoPorProductoPrecio().getPrecioVentaAnterior()
                : null;
    }

    /**
     * For List A, every unchanged product counts as skipped, including those that get a state-only
     * record. Without stored state it returns a state-only record; with stored state it only
     * aligns the printed promotion use and returns null.
     */
    private RegistroAntiReprint omitirEtiquetaSinCambios(Producto producto, PromoEtiquetaResultado promoPreResuelto,
                                                         BigDecimal precioBase, EtiquetaEstado estadoPrevio,
                                                         boolean esListaB, CicloEtiquetas ciclo) {
        if (!esListaB) {
            ciclo.registrarOmisionListaA();
        }
        if (estadoPrevio == null) {
            // Sin etiqueta registrada y sin cambio detectable: fija el estado sin imprimir.
            logger.debug(new StringBuilder(prefijoTraza(producto, esListaB))
                    .append(" - OMITE: precio sin cambios, fija el estado sin imprimir.")
                    .toString());
            return RegistroAntiReprint.soloEstado(precioBase);
        }
        // La etiqueta ya está al día: solo se regulariza el promo_uso_impresa.
        regularizarPromoUsoImpresa(producto, promoPreResuelto, estadoPrevio);
        // Promotion details are added to the trace only for List B/C skips.
        String detalle = esListaB ? detalleOmisionListaB(promoPreResuelto) : "";
        logger.debug(new StringBuilder(prefijoTraza(producto, esListaB))
                .append(" - OMITE: etiqueta sin cambios").append(detalle).append(".")
                .toString());
        return null;
    }

    /**
     * A null promotion shows null values in the detail text.
     */
    private String detalleOmisionListaB(PromoEtiquetaResultado promo) {
        return new StringBuilder(" (precio promo=")
                .append(promo != null ? promo.getPrecioConDescuento() : null)
                .append(", descripcion=")
                .append(promo != null ? promo.getObservacion() : null)
                .append(")")
                .toString();
    }

    /**
     * The trace prefix tags the product id and the list the product came from.
     */
    private String prefijoTraza(Producto producto, boolean esListaB) {
        return new StringBuilder()
                .append(esListaB ? "[#270337]" : "[#281468]")
                .append(" Producto id=").append(producto.getId())
                .append(" (").append(esListaB ? "Lista B/C" : "Lista A").append(")")
                .toString();
    }

    /**
     * Cuando no hay reimpresión, alinea promo_uso_impresa con la promoción
     * vigente. Un fallo de escritura no aborta el lote; el producto se
     * reevaluará en el próximo ciclo.
     */
    private void regularizarPromoUsoImpresa(Producto producto, PromoEtiquetaResultado promoPreResuelto,
                                            EtiquetaEstado estadoPrevio) {
        // Nothing is written when the stored promotion use equals the current one; Objects.equals
        // also treats two nulls as equal.
        Long promoUsoIdActual = promoPreResuelto != null ? promoPreResuelto.getPromoUsoId() : null;
        if (Objects.equals(estadoPrevio.getPromoUsoImpresa(), promoUsoIdActual)) {
            return;
        }
        try {
            // A failed write is only logged; the caller still skips the product for this cycle.
            etiquetaEstadoManager.actualizarPromoUsoImpresa(estadoPrevio, promoUsoIdActual);
        } catch (Exception e) {
            logger.warn(new StringBuilder("[#270337] Error al regularizar promo_uso_impresa del producto id=")
                    .append(producto.getId())
                    .append("; la Lista C lo reevaluará en el próximo ciclo.")
                    .toString(), e);
        }
    }

    /**
     * Per-run state: the stored label states keyed by product id, loaded once, and a counter of
     * skipped List A products.
     */
    private static final class CicloEtiquetas {
        private final Map<Long, EtiquetaEstado> estadosPrevios;
        private int omitidosListaA;

        private CicloEtiquetas(Map<Long, EtiquetaEstado> estadosPrevios) {
            this.estadosPrevios = estadosPrevios;
        }

        private void registrarOmisionListaA() {
            omitidosListaA++;
        }

        private int getOmitidosListaA() {
            return omitidosListaA;
        }
    }

    /**
     * Persiste el estado de cada etiqueta registrada. Errores aislados no abortan el lote.
     */
    private void registrarImpresiones(Map<Producto, RegistroAntiReprint> registros, Nodo nodo) {
        // Each product is persisted with its own call, and the map's iteration order sets the
        // write order.
        for (Map.Entry<Producto, RegistroAntiReprint> entry : registros.entrySet()) {
            RegistroAntiReprint r = entry.getValue();
            try {
                etiquetaEstadoManager.registrarImpresion(entry.getKey(), nodo,
                        r.precioBase, r.precioPromo, r.precioPack, r.descripcion,
                        r.vigencia, r.promoUsoId);
            } catch (Exception e) {
                logger.error(new StringBuilder()
                        .append("[#270337] Error al registrar impresión del producto id=")
                        .append(entry.getKey().getId())
                        .append(", se continúa con el resto del lote.")
                        .toString(), e);
            }
        }
    }

    /**
     * Priority is the node price's sale price when a node price exists, else the product's node
     * sale price, else zero. Example: no node price and a node sale price of 12.50 gives 12.50;
     * neither gives 0.
     */
    private BigDecimal obtenerPrecioBase(Producto producto) {
        if (producto.getNodoPorProductoPrecio() != null) {
            return producto.getNodoPorProductoPrecio().getPrecioVenta();
        }

        if (producto.getPrecioVentaNodo() != null) {
            return producto.getPrecioVentaNodo();
        }

        return BigDecimal.ZERO;
    }

    /**
     * Looks up the fixed label value type and returns null when it is not defined.
     */
    private TipoValor obtenerTipoValorEtiquetas() {
        return coreManager.getValorManager().getTipoValorManager().findById(
                TipoValorBase.ID_IMPRESION_DE_ETIQUETAS);
    }

    /**
     * Rejects only when the node price has an update date strictly earlier than the window start.
     * Example: with a start of 08:00, an update at 07:59 is rejected and one at exactly 08:00
     * passes, since after is strict. A missing node price or update date always passes.
     */
    private boolean validarFechaProducto(Producto producto, Date fecDesde) {
        if (producto.getNodoPorProductoPrecio() != null && producto.getNodoPorProductoPrecio().getFechaActualizacion() != null) {
            Calendar fechaActualizacion = producto.getNodoPorProductoPrecio().getFechaActualizacion();
            Date fechaAct = fechaActualizacion.getTime();

            if (fecDesde.after(fechaAct)) {
                //producto rechazado por fecha
                logger.debug(new StringBuilder().append("Producto rechazado por fecha: ")
                        .append("Desde {").append(fecDesde.toString())
                        .append("} - Hasta {").append(fechaAct.toString())
                        .append("}").toString());

                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * Setter injection. Leaving it unset turns off promotion resolution for labels throughout the
     * cycle.
     */
    public void setPrecioPromoEtiquetaManager(
            PrecioPromoEtiquetaManager precioPromoEtiquetaManager) {
        this.precioPromoEtiquetaManager = precioPromoEtiquetaManager;
    }

    /**
     * Replaces the Spring-injected label-state manager when called.
     */
    public void setEtiquetaEstadoManager(IEtiquetaEstadoManager etiquetaEstadoManager) {
        this.etiquetaEstadoManager = etiquetaEstadoManager;
    }

    /**
     * Must be set before a printing cycle, because imprimirLotes and emitirEtiquetasGondola call
     * it directly.
     */
    public void setEtiquetaRenderer(EtiquetaRenderer etiquetaRenderer) {
        this.etiquetaRenderer = etiquetaRenderer;
    }

    public ILocalSession getLocalSession() {
        return localSession;
    }

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    /**
     * Resolved through the core manager on each call rather than kept in a field.
     */
    public IProductoManager<Producto, Grupo> getProductoManager() {
        return coreManager.getItemValorManager().getProductoManager();
    }
}
