/*
 * Picks the single promotion to show on a product's shelf label and computes the prices printed
 * with it. cargarPromosVigentes fetches the promotions in force for a node and date.
 * cargarElementosPromos fetches their elements keyed by promotion id. resolverPromoParaEtiqueta
 * takes both and returns a PromoEtiquetaResultado, or null. A promotion qualifies only if it is
 * flagged as same-product, carries a positive price or discount, and has an element the product
 * belongs to; the winner's application type then selects one of three price formulas, all rounded
 * to two decimals half-up.
 */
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
 * Servicio para resolver la mejor promoción prioritaria aplicable
 * sobre un producto en el contexto de emisión de etiquetas.
 * 
 */
public class PrecioPromoEtiquetaManager {

    /**
     * Every price and percentage stored in the result is rounded to two decimals, for example
     * 8.335 becomes 8.34 with REDONDEO.
     */
    private static final int ESCALA_PRECIO = 2;
    /**
     * Divisions keep ten decimals before this final rounding is applied.
     */
    private static final RoundingMode REDONDEO = RoundingMode.HALF_UP;

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * The only state the class holds, set through the setter. Both loaders check it for null
     * before use.
     */
    private IConvenioManager convenioManager;

    public IConvenioManager getConvenioManager() {
        return convenioManager;
    }

    public void setConvenioManager(IConvenioManager convenioManager) {
        this.convenioManager = convenioManager;
    }

    /**
     * Carga la lista de promociones vigentes y aplicables al nodo.
     */
    public List<PromocionPrioridad> cargarPromosVigentes(Nodo nodo, Calendar fechaReferencia) {
        // A missing manager yields null here but an empty map in cargarElementosPromos;
        // resolverPromoParaEtiqueta treats null and empty alike through CollectionUtils.isEmpty.
        if (convenioManager == null || convenioManager.getPromocionManager() == null) {
            logger.warn("PrecioPromoEtiquetaManager: convenioManager no disponible.");
            return null;
        }
        // The list is filtered by fechaReferencia and nodo in the promotion manager. It can be
        // loaded once and reused for many products.
        return convenioManager.getPromocionManager()
                .getPromocionPrioridadManager()
                .getListPromocionPrioridadVigenteAplicable(fechaReferencia, nodo);
    }

    /**
     * Carga el mapa de elementos de todas las promociones.
     */
    public Map<Long, List<IPromoUsoElemento<? extends Basic>>> cargarElementosPromos(List<PromocionPrioridad> promosVigentes, Nodo nodo) {
        // With no promotions there is nothing to key, so an immutable empty map is returned
        // instead of calling the manager.
        if (CollectionUtils.isEmpty(promosVigentes) || convenioManager == null 
                || convenioManager.getPromocionManager() == null) {
            return Collections.emptyMap();
        }
        // The map's keys are promotion ids. productoParticipaEnPromo and construirResultado look
        // elements up with pu.getId(), so the map must come from the same list passed to
        // resolverPromoParaEtiqueta.
        return convenioManager.getPromocionManager()
                .getPromocionPrioridadManager()
                .getMapPromoUsoElemento(promosVigentes, nodo);
    }

    /**
     * Resuelve la promoción prioritaria para un producto.
     * 
     */
    public PromoEtiquetaResultado resolverPromoParaEtiqueta(Producto producto, BigDecimal precioBase, List<PromocionPrioridad> promosVigentes, Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosMap) {
        // A null or empty list means no promotion applies, and the caller gets null rather than an
        // empty result.
        if (CollectionUtils.isEmpty(promosVigentes)) {
            return null;
        }

        // Holds the best promotion seen so far. It stays null until one passes all three filters.
        PromocionPrioridad candidata = null;

        // Each promotion is filtered independently, and only survivors are compared, so the list's
        // order matters only for exact ties.
        for (PromocionPrioridad pu : promosVigentes) {
            // 1. ¿Es producto idéntico?
            if (!Boolean.TRUE.equals(pu.getProductoIdentico())) {
                // A null flag counts as false.
                continue;
            }

            // 2. ¿La promo tiene aplicación válida?
            if (!tieneAplicacionEconomica(pu)) {
                // The economic check needs no lookup in the map, so it runs before the per-element
                // scan.
                continue;
            }

            // 3. ¿El producto participa en la promo?
            if (!productoParticipaEnPromo(producto, pu, elementosMap)) {
                continue;
            }

            // 4. Elegir mejor candidato según prioridad
            candidata = elegirMejorCandidato(candidata, pu);
        }

        // No promotion passed every filter for this product.
        if (candidata == null) {
            return null;
        }

        // The candidate has a non-null PromoAplicacion here, because tieneAplicacionEconomica
        // rejected any promotion without one.
        return construirResultado(candidata, precioBase, elementosMap);
    }

    // ==================== Criterios de selección ====================

    private PromocionPrioridad elegirMejorCandidato(PromocionPrioridad actual, PromocionPrioridad nueva) {
        // The first qualifying promotion is taken as is.
        if (actual == null) {
            return nueva;
        }

        // The lower priority value wins. For example, priority 1 beats priority 3, and a null
        // priority loses to any set value.
        int cmpPrioridad = compararPrioridad(actual.getPrioridad(), nueva.getPrioridad());
        if (cmpPrioridad < 0) {
            return actual;
        }
        if (cmpPrioridad > 0) {
            return nueva;
        }

        // On equal priority, the later creation date wins, and a null date loses to any set date.
        int cmpFecha = compararFechaCreacion(actual.getFechaCreacion(), nueva.getFechaCreacion());
        if (cmpFecha > 0) {
            return actual;
        }
        if (cmpFecha < 0) {
            return nueva;
        }

        // On a full tie, the higher id wins. If either id is null, the current candidate is kept.
        if (actual.getId() != null && nueva.getId() != null && nueva.getId() > actual.getId()) {
            return nueva;
        }
        return actual;
    }

    /**
     * Nulls sort after every value, so a promotion with no priority can only win against another
     * without one.
     */
    private int compararPrioridad(Short p1, Short p2) {
        if (p1 == null && p2 == null) return 0;
        // A positive result makes elegirMejorCandidato switch to the second argument.
        if (p1 == null) return 1;
        if (p2 == null) return -1;
        return p1.compareTo(p2);
    }

    /**
     * Unlike compararPrioridad, nulls here sort first, which makes a dated promotion beat an
     * undated one.
     */
    private int compararFechaCreacion(Calendar f1, Calendar f2) {
        if (f1 == null && f2 == null) return 0;
        if (f1 == null) return -1;
        if (f2 == null) return 1;
        return f1.compareTo(f2);
    }

    /**
     * Verifica que la promo tenga algún valor económico válido.
     */
    private boolean tieneAplicacionEconomica(PromocionPrioridad pu) {
        // A promotion without an application has no price to show.
        PromoAplicacion pa = pu.getPromoAplicacion();
        if (pa == null) {
            return false;
        }
        // Any one positive field is enough. Zero, negative or null values are ignored.
        return esPositivo(pa.getPrecioVenta())
                || esPositivo(pa.getPorcentajeDescuento())
                || esPositivo(pa.getMontoDescuento());
    }

    /**
     * Verifica que el producto participe en la promo (como origen o destino).
     */
    private boolean productoParticipaEnPromo(Producto producto, PromocionPrioridad pu, Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosMap) {
        // Without an id, the promotion cannot be found in the map, so the product is treated as
        // not participating.
        if (pu.getId() == null || elementosMap == null) {
            return false;
        }
        // A promotion absent from the map, or mapped to an empty list, has no elements to match
        // against.
        List<IPromoUsoElemento<? extends Basic>> elementos = elementosMap.get(pu.getId());
        if (CollectionUtils.isEmpty(elementos)) {
            return false;
        }

        // Membership is decided by each element. The first match stops the scan.
        for (IPromoUsoElemento<? extends Basic> elem : elementos) {
            if (elem.productoPerteneceAElemento(producto)) {
                return true;
            }
        }
        return false;
    }

    // ==================== Construcción del resultado ====================

    private PromoEtiquetaResultado construirResultado(PromocionPrioridad pu, BigDecimal precioBase, Map<Long, List<IPromoUsoElemento<? extends Basic>>> elementosMap) {
        // pa is non-null because the candidate passed tieneAplicacionEconomica.
        PromoAplicacion pa = pu.getPromoAplicacion();
        PromoEtiquetaResultado resultado = new PromoEtiquetaResultado();

        // Precio sin descuento (base)
        resultado.setPrecioSinDescuento(precioBase.setScale(ESCALA_PRECIO, REDONDEO));

        // Descripción para etiqueta
        resultado.setObservacion(pu.getDescripcionEtiqueta());

        // Tipo de aplicación
        resultado.setTipoAplicacion(pa.getTipoString());

        // Vigencia
        resultado.setVigenciaHasta(pu.getVigenciaHasta());

        // Obtener elementos para calcular pack
        List<IPromoUsoElemento<? extends Basic>> elementos = null;
        // The same lookup as in productoParticipaEnPromo. A null map or id leaves the element list
        // null, so the pack defaults to one unit.
        if (elementosMap != null && pu.getId() != null) {
            elementos = elementosMap.get(pu.getId());
        }
        // This counts list entries, not units. A single element with quantity 3 still gives 1, so
        // it falls through to the simple price.
        int cantElementos = elementos != null ? elementos.size() : 0;

        // Calcular cantidad de pack (total de unidades en la promo)
        int cantidadPack = calcularCantidadPack(elementos);
        // The pack size is also what aplicarPrecioMasBarato and aplicarPrecioSimple multiply or
        // divide by.
        resultado.setCantidadPack(cantidadPack);

        // Calcular precios según tipo de aplicación
        if (esMasBarato(pa.getTipo())) {
            // The SOBRE_MAS_BARATO formula is used whatever the element count.
            aplicarPrecioMasBarato(resultado, pa, precioBase, elementos, cantidadPack);

        } else if (cantElementos > 1 && esDistribuido(pa.getTipo())) {
            // The origin/destination split needs at least two elements; otherwise the promotion is
            // priced as simple.
            aplicarPrecioDistribuido(resultado, pa, precioBase, elementos);

        } else {
            // This branch also covers a null tipo and any type that is neither SOBRE_MAS_BARATO,
            // SOBRE_ORIGEN nor SOBRE_DESTINO.
            aplicarPrecioSimple(resultado, pa, precioBase, cantidadPack);
        }

        return resultado;
    }

    /**
     * Aplica precio para tipo SOBRE_MAS_BARATO.
     * 
     * Costo total = (Cantidad_Pack - 1) × Precio_base + Precio_descuento
     * 
     */
    private void aplicarPrecioMasBarato(PromoEtiquetaResultado resultado, PromoAplicacion pa, BigDecimal precioBase,
            List<IPromoUsoElemento<? extends Basic>> elementos, int cantidadPack) {
        // Unitario efectivo (para campo precioConDescuento)
        BigDecimal precioEfectivo = calcularPrecioMasBarato(pa, precioBase, cantidadPack);
        // When the averaged price is not positive, the discounted price, percentage and pack total
        // all stay null.
        if (esPositivo(precioEfectivo)) {
            resultado.setPrecioConDescuento(precioEfectivo);
            resultado.setPorcentajeDescuento(derivarPorcentaje(precioBase, precioEfectivo));
            // Costo total del pack (para etiqueta final)
            BigDecimal costoTotalPack = calcularCostoTotalMasBarato(pa, precioBase, cantidadPack);
            resultado.setPrecioPackEtiqueta(costoTotalPack);
        }
    }

    /**
     * Aplica precio para tipo con elementos DISTRIBUIDOS (SOBRE_ORIGEN, SOBRE_DESTINO).
     */
    private void aplicarPrecioDistribuido(PromoEtiquetaResultado resultado, PromoAplicacion pa, BigDecimal precioBase,
            List<IPromoUsoElemento<? extends Basic>> elementos) {
        // A null return, meaning zero total units, leaves the discount fields unset.
        BigDecimal precioEfectivo = calcularPrecioDistribuido(pa, precioBase, elementos);
        if (esPositivo(precioEfectivo)) {
            resultado.setPrecioConDescuento(precioEfectivo);
            resultado.setPorcentajeDescuento(derivarPorcentaje(precioBase, precioEfectivo));
            
            // Costo total según distribución
            BigDecimal costoTotalPack = calcularCostoTotalDistribuido(pa, precioBase, elementos);
            resultado.setPrecioPackEtiqueta(costoTotalPack);
        }
    }

    /**
     * Aplica precio para tipo simple (descuento a todos).
     */
    private void aplicarPrecioSimple(PromoEtiquetaResultado resultado, PromoAplicacion pa, BigDecimal precioBase, int cantidadPack) {
        // Unlike the other branches, the unit price here is the promotion price itself, not an
        // average over the pack.
        BigDecimal precioFinal = calcularPrecioFinal(pa, precioBase);
        if (esPositivo(precioFinal)) {
            resultado.setPrecioConDescuento(precioFinal);
            // The percentage is copied only when it drove the price. A fixed sale price or a fixed
            // amount leaves it null.
            if (!esPositivo(pa.getPrecioVenta()) && esPositivo(pa.getPorcentajeDescuento())) {
                resultado.setPorcentajeDescuento(pa.getPorcentajeDescuento());
            }
            // Costo total: precio unitario × cantidad
            BigDecimal costoTotalPack = precioFinal.multiply(BigDecimal.valueOf(cantidadPack))
                    .setScale(ESCALA_PRECIO, REDONDEO);
            resultado.setPrecioPackEtiqueta(costoTotalPack);
        }
    }

    // ==================== Cálculo de cantidad de pack ====================

    /**
     * Calcula la cantidad total de unidades involucradas en la promoción.
     * 
     */
    private int calcularCantidadPack(List<IPromoUsoElemento<? extends Basic>> elementos) {
        // A missing or empty list counts as one unit, so callers never divide by zero.
        if (elementos == null || elementos.isEmpty()) {
            return 1; // Por defecto, 1 unidad
        }
        
        int total = 0;
        for (IPromoUsoElemento<? extends Basic> elem : elementos) {
            // An element with no quantity counts as one unit. For example, quantities 2, null and
            // 3 give 6.
            int cant = (elem.getCantidad() != null) ? elem.getCantidad().intValue() : 1;
            total += cant;
        }
        // A zero or negative sum also falls back to 1.
        return total > 0 ? total : 1;
    }

    /**
     * Calcula el costo total del pack para SOBRE_MAS_BARATO.
     * 
     */
    private BigDecimal calcularCostoTotalMasBarato(PromoAplicacion pa, BigDecimal precioBase, int cantidadPack) {
        // The single discounted unit is priced like the simple case, and a non-positive result
        // counts as free.
        BigDecimal precioDescuento = calcularPrecioFinal(pa, precioBase);
        // For example, with a base of 10.00, a pack of 3 and a sale price of 5.00, the total is 2
        // × 10.00 + 5.00 = 25.00.
        BigDecimal pd = esPositivo(precioDescuento) ? precioDescuento : BigDecimal.ZERO;
        
        // (N-1) unidades a precio base + 1 unidad al precio con descuento
        BigDecimal costo = precioBase.multiply(BigDecimal.valueOf(cantidadPack - 1))
                .add(pd);
        return costo.setScale(ESCALA_PRECIO, REDONDEO);
    }

    /**
     * Calcula el costo total del pack para tipos con elementos DISTRIBUIDOS.
     */
    private BigDecimal calcularCostoTotalDistribuido(PromoAplicacion pa, BigDecimal precioBase, List<IPromoUsoElemento<? extends Basic>> elementos) {
        // Elements whose origin flag is false or null count as destination units.
        int cantOrigen = 0;
        int cantDestino = 0;
        
        for (IPromoUsoElemento<? extends Basic> elem : elementos) {
            int cant = (elem.getCantidad() != null) ? elem.getCantidad().intValue() : 1;
            if (Boolean.TRUE.equals(elem.getOrigen())) {
                cantOrigen += cant;
            } else {
                cantDestino += cant;
            }
        }
        
        // Every discounted unit gets the same price, from calcularPrecioFinal.
        BigDecimal precioDescuento = calcularPrecioFinal(pa, precioBase);
        BigDecimal pd = esPositivo(precioDescuento) ? precioDescuento : BigDecimal.ZERO;
        
        BigDecimal costo;
        // This uses the same origin/destination split and zero floor as calcularPrecioDistribuido,
        // but the total is not averaged.
        if (pa.getTipo().shortValue() == PromoAplicacion.SOBRE_DESTINO) {
            // Under SOBRE_DESTINO, origin units pay full price. For example, with 2 origin units,
            // 1 destination unit, a base of 10.00 and a discounted price of 5.00, the total is
            // 25.00.
            costo = precioBase.multiply(BigDecimal.valueOf(cantOrigen))
                    .add(pd.multiply(BigDecimal.valueOf(cantDestino)));
        } else {
            // Under SOBRE_ORIGEN, the sides swap. The same numbers give 2 × 5.00 + 10.00 = 20.00.
            costo = pd.multiply(BigDecimal.valueOf(cantOrigen))
                    .add(precioBase.multiply(BigDecimal.valueOf(cantDestino)));
        }
        return costo.setScale(ESCALA_PRECIO, REDONDEO);
    }

    // ==================== Métodos de cálculo ====================

    private boolean esMasBarato(Short tipo) {
        // A null tipo is never this type.
        return tipo != null && tipo.shortValue() == PromoAplicacion.SOBRE_MAS_BARATO;
    }

    private boolean esDistribuido(Short tipo) {
        // Either type sends pricing to the origin/destination split.
        return tipo != null 
                && (tipo.shortValue() == PromoAplicacion.SOBRE_DESTINO 
                    || tipo.shortValue() == PromoAplicacion.SOBRE_ORIGEN);
    }

    /**
     * Calcula precio promedio para SOBRE_MAS_BARATO.
     * 
     */
    private BigDecimal calcularPrecioMasBarato(PromoAplicacion pa, BigDecimal precioBase, int cantidadPack) {
        // This guard cannot trigger through construirResultado, because calcularCantidadPack never
        // returns less than 1.
        if (cantidadPack == 0) return null;
        
        BigDecimal precioDescuento = calcularPrecioFinal(pa, precioBase);
        // This repeats the pack total of calcularCostoTotalMasBarato before averaging it.
        BigDecimal costoTotal = precioBase.multiply(BigDecimal.valueOf(cantidadPack - 1))
                .add(esPositivo(precioDescuento) ? precioDescuento : BigDecimal.ZERO);
        // The average is the pack total over the unit count. For example, 25.00 / 3 gives
        // 8.3333333333, which rounds to 8.33.
        return costoTotal.divide(BigDecimal.valueOf(cantidadPack), 10, REDONDEO)
                .setScale(ESCALA_PRECIO, REDONDEO);
    }

    /**
     * Calcula precio promedio para aplicaciones con elementos DISTRIBUIDOS.
     */
    private BigDecimal calcularPrecioDistribuido(PromoAplicacion pa, BigDecimal precioBase, List<IPromoUsoElemento<? extends Basic>> elementos) {
        // The counting rule matches calcularCostoTotalDistribuido, so the average and the pack
        // total stay consistent.
        int cantOrigen = 0;
        int cantDestino = 0;
        
        for (IPromoUsoElemento<? extends Basic> elem : elementos) {
            int cant = (elem.getCantidad() != null) ? elem.getCantidad().intValue() : 1;
            if (Boolean.TRUE.equals(elem.getOrigen())) {
                cantOrigen += cant;
            } else {
                cantDestino += cant;
            }
        }
        
        // Zero units can occur when quantities cancel out, and then the caller leaves the price
        // unset.
        int total = cantOrigen + cantDestino;
        if (total == 0) {
            return null;
        }
        
        // A discount larger than the base price is clamped to zero rather than going negative.
        BigDecimal precioDescuento = calcularPrecioFinal(pa, precioBase);
        precioDescuento = esPositivo(precioDescuento) ? precioDescuento : BigDecimal.ZERO;
        BigDecimal costoTotal;
        
        // getTipo is non-null here because esDistribuido checked it.
        if (pa.getTipo().shortValue() == PromoAplicacion.SOBRE_DESTINO) {
            costoTotal = precioBase.multiply(BigDecimal.valueOf(cantOrigen))
                    .add(precioDescuento.multiply(BigDecimal.valueOf(cantDestino)));
        } else {
            costoTotal = precioDescuento.multiply(BigDecimal.valueOf(cantOrigen))
                    .add(precioBase.multiply(BigDecimal.valueOf(cantDestino)));
        }
        
        // For example, a SOBRE_DESTINO total of 25.00 over 3 units gives 8.33.
        return costoTotal.divide(BigDecimal.valueOf(total), 10, REDONDEO)
                .setScale(ESCALA_PRECIO, REDONDEO);
    }

    /**
     * The percentage is derived from the effective unit price, so it can differ from the
     * configured one.
     */
    private BigDecimal derivarPorcentaje(BigDecimal precioBase, BigDecimal precioFinal) {
        if (esPositivo(precioBase) && esPositivo(precioFinal)) {
            // (base − final) / base × 100. For example, base 10.00 and final 8.33 give 16.70. A
            // final price above the base gives a negative percentage.
            return precioBase.subtract(precioFinal)
                    .divide(precioBase, 10, REDONDEO)
                    .multiply(BigDecimal.valueOf(100))
                    .setScale(ESCALA_PRECIO, REDONDEO);
        }
        return null;
    }

    /**
     * Calcula el precio final según los datos de PromoAplicacion.
     */
    private BigDecimal calcularPrecioFinal(PromoAplicacion pa, BigDecimal precioBase) {
        // A fixed sale price takes precedence over any percentage or amount, even when it is above
        // the base price.
        if (esPositivo(pa.getPrecioVenta())) {
            return pa.getPrecioVenta().setScale(ESCALA_PRECIO, REDONDEO);
        }
        // A percentage of 20 on a base of 10.00 gives a factor of 0.8 and a price of 8.00. A
        // percentage over 100 gives a negative price, which callers treat as not positive.
        if (esPositivo(pa.getPorcentajeDescuento())) {
            BigDecimal factor = BigDecimal.ONE.subtract(
                    pa.getPorcentajeDescuento().divide(BigDecimal.valueOf(100), 10, REDONDEO));
            return precioBase.multiply(factor).setScale(ESCALA_PRECIO, REDONDEO);
        }
        // An amount is subtracted as is. For example, 3 off 10.00 gives 7.00, and an amount above
        // the base gives a negative result.
        if (esPositivo(pa.getMontoDescuento())) {
            return precioBase.subtract(pa.getMontoDescuento()).setScale(ESCALA_PRECIO, REDONDEO);
        }
        // Reached only when no field is positive, which the candidate filter rules out. The base
        // price is then returned unchanged.
        return precioBase.setScale(ESCALA_PRECIO, REDONDEO);
    }

    /**
     * Null counts as not positive, which lets every optional promotion field be tested without
     * separate null checks.
     */
    private boolean esPositivo(BigDecimal valor) {
        return valor != null && valor.compareTo(BigDecimal.ZERO) > 0;
    }
}
