/*
 * Computes a suggested reorder quantity for a product, and a text explaining how it was reached,
 * as a template that concrete subclasses complete. Two entry points read their inputs from domain
 * objects (ItemValor, NodoPorProducto and two NodoPorProductoReposicion nodes), and two Generic
 * variants take the raw values directly. Each path normalizes its inputs, folds transfers into
 * sales and stock movements into orders, and then delegates to the abstract
 * resolveCantidadSugerida or reglaCalculoCantidadSugerida. Subclasses can use considerarLote and
 * considerarLoteDescripcion to round a quantity up to a multiple of the lot size. The only state
 * held is the logger.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.valores.modelo.ItemValor;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.log4j.Logger;

/**
 * Algoritmos para:
 *  - Determinar Cantidad de Pedido de Reposicion
 */

public abstract class AbstractTipoReposicionSugerida implements
        TipoReposicionSugerida {

    /**
     * Built from getClass(), so messages are logged under the concrete subclass's name, not this
     * abstract class.
     */
    protected final Logger logger = Logger.getLogger(getClass());

    /**
     * Takes the policy (min/max units, min/max days and lot size) from nxprPoliticaReposicion,
     * pending stock from nxp and average daily sales from nxpr. A null node makes its values ZERO
     * or 0, but iv is dereferenced without a null check, so it must be supplied.
     */
    @Override
    public BigDecimal getCantidadSugerida(ItemValor iv,
                                          BigDecimal stockTotal, NodoPorProducto nxp,
                                          NodoPorProductoReposicion nxprPoliticaReposicion,
                                          NodoPorProductoReposicion nxpr) {

        NodoPorProductoReposicion pr = nxprPoliticaReposicion;
        // PoliticaReposicion = criterio de reposicion
        // POLITICA DE REPOSICION
        BigDecimal unidadesMaxima = (pr != null ?
            BigDecimalUtils.nullValue(pr.getStockMaximo()) : BigDecimal.ZERO);
        BigDecimal unidadesMinima = (pr != null ?
            BigDecimalUtils.nullValue(pr.getStockMinimo()) : BigDecimal.ZERO);
        // Days stay Integer and default to 0 when either the policy or the field is null, so
        // subclasses never receive null days from this path.
        Integer diasMaxima = (pr != null && pr.getDiasMax() != null ?
            pr.getDiasMax() : 0);
        Integer diasMinima = (pr != null && pr.getDiasMin() != null ?
            pr.getDiasMin() : 0);

        // The guard skips building the StringBuilder messages when debug logging is off.
        if(logger.isDebugEnabled()) {
            logger.debug(
                new StringBuilder("------ Parámetros -- Unidades máxima: ")
                .append(unidadesMaxima.toString()).toString()
            );
            logger.debug(
                new StringBuilder("                              mínima: ")
                .append(unidadesMinima.toString()).toString()
            );
            logger.debug(new StringBuilder("                     Días     máxima: ")
                .append(diasMaxima.toString()).toString()
            );
            logger.debug(new StringBuilder("                              mínima: ")
                .append(diasMinima.toString()).toString()
            );
        }

        /*
         * Las transferencias se suman a las ventas y los movimientos de stock
         * se suman a los encargos, para influir en la sugerencia de reposición
         */
        BigDecimal ventas = BigDecimalUtils.nullValue(iv.getCantidadVendida());
        BigDecimal transferencias =
            BigDecimalUtils.nullValue(iv.getCantidadPorTransferencias());
        // Sales passed on include transfers. For example, 10 sold plus 3 transferred is logged and
        // passed as 13.
        ventas = ventas.add(transferencias);

        BigDecimal vales = BigDecimalUtils.nullValue(iv.getCantidadEnVale());
        BigDecimal encargos = BigDecimalUtils.nullValue(iv.getCantidadEncargada());

        BigDecimal movimientoStock =
            BigDecimalUtils.nullValue(iv.getCantidadPorAjusteStockOReclamos());

        if(logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("------ ------ ------ ").append(
                "Unidades por Venta    : ")
                .append(ventas.toString()).toString()
            );
            logger.debug(
                new StringBuilder("                              Transferencia: ")
                .append(transferencias.toString()).toString()
            );
            logger.debug(
                new StringBuilder("                              Vales        : ")
                .append(vales.toString()).toString()
            );
            logger.debug(
                new StringBuilder("                              Encargos     : ")
                .append(encargos.toString()).toString()
            );
            logger.debug(
                new StringBuilder("                              Mov. de Stock: ")
                .append(movimientoStock.toString()).toString()
            );
            // These notes are logged only when the value is positive, but the addition is done in
            // every case, including negative adjustments.
            if(BigDecimalUtils.positive(transferencias)) {
                logger.debug("------ Las Transferencias se suman a la Ventas.");
            }
            if(BigDecimalUtils.positive(movimientoStock)) {
                logger.debug("------ Los Movimientos de Stock se suman a los Encargos");
            }
        }

        // The sum is taken after the debug block, so the logged Encargos is the raw value while
        // the logged Ventas already includes transfers. For example, 5 ordered plus 2 adjusted
        // gives 7 passed on as encargos.
        encargos = encargos.add(movimientoStock);

        BigDecimal unidadesPendientesReposicion = (nxp != null ?
            BigDecimalUtils.nullValue(nxp.getStockPendiente()) : BigDecimal.ZERO);

        // Average daily sales come from nxpr, not from the policy node that supplies min, max and
        // lot.
        BigDecimal ventaMediaDiaria = (nxpr != null ?
            BigDecimalUtils.nullValue(nxpr.getVmd()) : BigDecimal.ZERO);
        BigDecimal lote = (pr != null?
            BigDecimalUtils.nullValue(pr.getUnidadesLote()) : BigDecimal.ZERO);
        stockTotal = BigDecimalUtils.nullValue(stockTotal);

        // The abstract method's parameters are positional and mostly BigDecimal, so swapping two
        // arguments still compiles but silently changes the result. Keep this order identical in
        // all four callers.
        BigDecimal cantidadSugerida = resolveCantidadSugerida(
            ventas, vales, encargos, unidadesPendientesReposicion,
            stockTotal, unidadesMinima, unidadesMaxima,
            diasMinima, diasMaxima, ventaMediaDiaria, lote);

        if(logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("------ ------ ------ ")
                .append("Unidades pendientes de Reposición: ")
                .append(unidadesPendientesReposicion.toString()).toString()
            );
            logger.debug(new StringBuilder("                     Venta Media diaria               : ")
                .append(ventaMediaDiaria.toString()).toString()
            );
            logger.debug(new StringBuilder("                     Unidades pendientes de Reposición: ")
                .append(unidadesPendientesReposicion.toString()).toString()
            );
            logger.debug(new StringBuilder("                     Lote                               : ")
                .append(lote.toString()).toString()
            );
            logger.debug(new StringBuilder("                     Stock Total                       : ")
                .append(stockTotal.toString()).toString()
            );
            logger.debug(new StringBuilder("==================== ")
                .append("Cantidad Sugerida ================ : ")
                .append(cantidadSugerida.toString()).toString()
            );
        }

        return cantidadSugerida;
    }

    /**
     * Same normalization and folding as getCantidadSugerida, but on raw values and without
     * logging, so equal inputs give equal results on either path. Null days become 0.
     */
    @Override
    public BigDecimal getCantidadSugeridaGeneric(
        BigDecimal ventas, BigDecimal vales, BigDecimal encargos,
        BigDecimal transferencias, BigDecimal movimientoStock,
        BigDecimal unidadesPendientesReposicion,
        BigDecimal unidadesMinima, BigDecimal unidadesMaxima,
        Integer diasMinima, Integer diasMaxima,
        BigDecimal ventaMediaDiaria, BigDecimal lote, BigDecimal stockTotal) {

        unidadesMaxima = BigDecimalUtils.nullValue(unidadesMaxima);
        unidadesMinima = BigDecimalUtils.nullValue(unidadesMinima);

        diasMaxima = (diasMaxima != null ? diasMaxima : 0);
        diasMinima = (diasMinima != null ? diasMinima : 0);

        /*
         * Las transferencias se suman a las ventas y los movimientos de stock
         * se suman a los encargos
         */
        ventas = BigDecimalUtils.nullValue(ventas);
        transferencias = BigDecimalUtils.nullValue(transferencias);
        // Transfers are added here as in the object path; callers must not pre-add them or they
        // will be counted twice.
        ventas = ventas.add(transferencias);

        vales = BigDecimalUtils.nullValue(vales);
        encargos = BigDecimalUtils.nullValue(encargos);
        movimientoStock = BigDecimalUtils.nullValue(movimientoStock);

        // Stock movements join orders exactly as in getCantidadSugerida.
        encargos = encargos.add(movimientoStock);

        unidadesPendientesReposicion = BigDecimalUtils.nullValue(unidadesPendientesReposicion);

        ventaMediaDiaria = BigDecimalUtils.nullValue(ventaMediaDiaria);
        lote = BigDecimalUtils.nullValue(lote);
        stockTotal = BigDecimalUtils.nullValue(stockTotal);

        BigDecimal cantidadSugerida = resolveCantidadSugerida(
            ventas, vales, encargos, unidadesPendientesReposicion,
            stockTotal, unidadesMinima, unidadesMaxima,
            diasMinima, diasMaxima, ventaMediaDiaria, lote);

        return cantidadSugerida;
    }

    /**
     * Mirrors getCantidadSugerida step for step but returns the rule text. Any change to how
     * inputs are read or folded there must be repeated here, or the explanation will describe a
     * different number than the one computed.
     */
    @Override
    public String getReglaCalculoCantidadSugerida(ItemValor iv, BigDecimal stockTotal, NodoPorProducto nxp,
                                                  NodoPorProductoReposicion nxprPoliticaReposicion,
                                                  NodoPorProductoReposicion nxpr) {

        NodoPorProductoReposicion pr = nxprPoliticaReposicion;

        BigDecimal unidadesMaxima = (pr != null ?
            BigDecimalUtils.nullValue(pr.getStockMaximo()) : BigDecimal.ZERO);
        BigDecimal unidadesMinima = (pr != null ?
            BigDecimalUtils.nullValue(pr.getStockMinimo()) : BigDecimal.ZERO);
        Integer diasMaxima = (pr != null && pr.getDiasMax() != null ?
            pr.getDiasMax() : 0);
        Integer diasMinima = (pr != null && pr.getDiasMin() != null ?
            pr.getDiasMin() : 0);

        /*
         * Las transferencias se suman a las ventas y los movimientos de stock
         * se suman a los encargos
         */
        BigDecimal ventas = BigDecimalUtils.nullValue(iv.getCantidadVendida());
        BigDecimal transferencias = BigDecimalUtils.nullValue(iv.getCantidadPorTransferencias());
        ventas = ventas.add(transferencias);
        BigDecimal vales = BigDecimalUtils.nullValue(iv.getCantidadEnVale());
        BigDecimal encargos = BigDecimalUtils.nullValue(iv.getCantidadEncargada());
        BigDecimal movimientoStock = BigDecimalUtils.nullValue(iv.getCantidadPorAjusteStockOReclamos());

        encargos = encargos.add(movimientoStock);

        BigDecimal unidadesPendientesReposicion = (nxp != null ?
            BigDecimalUtils.nullValue(nxp.getStockPendiente()) : BigDecimal.ZERO);

        BigDecimal ventaMediaDiaria = (nxpr != null ?
            BigDecimalUtils.nullValue(nxpr.getVmd()) : BigDecimal.ZERO);
        BigDecimal lote = (pr != null ?
            BigDecimalUtils.nullValue(pr.getUnidadesLote()) : BigDecimal.ZERO);

        stockTotal = BigDecimalUtils.nullValue(stockTotal);

        // Receives the same argument list as resolveCantidadSugerida, so the subclass can explain
        // exactly the computation it performs.
        String reglaCalculoCantidadSugerida = reglaCalculoCantidadSugerida(
            ventas, vales, encargos, unidadesPendientesReposicion,
            stockTotal, unidadesMinima, unidadesMaxima,
            diasMinima, diasMaxima, ventaMediaDiaria, lote);

        if(logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("====== ")
                .append("Algoritmo de cálculo de la cantidad sugerida === : \n")
                .append(reglaCalculoCantidadSugerida).toString()
            );
        }

        return reglaCalculoCantidadSugerida;
    }

    /**
     * Raw-value counterpart of getReglaCalculoCantidadSugerida, normalized like
     * getCantidadSugeridaGeneric, with no logging.
     */
    @Override
    public String getReglaCalculoCantidadSugeridaGeneric(
        BigDecimal ventas, BigDecimal vales, BigDecimal encargos,
        BigDecimal transferencias, BigDecimal movimientoStock,
        BigDecimal unidadesPendientesReposicion, BigDecimal unidadesMinima,
        BigDecimal unidadesMaxima, Integer diasMinima, Integer diasMaxima,
        BigDecimal ventaMediaDiaria, BigDecimal lote, BigDecimal stockTotal) {

        unidadesMaxima = BigDecimalUtils.nullValue(unidadesMaxima);
        unidadesMinima = BigDecimalUtils.nullValue(unidadesMinima);

        diasMaxima = (diasMaxima != null ? diasMaxima : 0);
        diasMinima = (diasMinima != null ? diasMinima : 0);

        /*
         * Las transferencias se suman a las ventas y los movimientos de stock
         * se suman a los encargos
         */
        ventas = BigDecimalUtils.nullValue(ventas);
        transferencias = BigDecimalUtils.nullValue(transferencias);
        ventas = ventas.add(transferencias);

        vales = BigDecimalUtils.nullValue(vales);
        encargos = BigDecimalUtils.nullValue(encargos);
        movimientoStock = BigDecimalUtils.nullValue(movimientoStock);

        encargos = encargos.add(movimientoStock);

        unidadesPendientesReposicion = BigDecimalUtils.nullValue(unidadesPendientesReposicion);

        ventaMediaDiaria = BigDecimalUtils.nullValue(ventaMediaDiaria);
        lote = BigDecimalUtils.nullValue(lote);
        stockTotal = BigDecimalUtils.nullValue(stockTotal);

        String reglaCalculoCantidadSugerida = reglaCalculoCantidadSugerida(
            ventas, vales, encargos, unidadesPendientesReposicion,
            stockTotal, unidadesMinima, unidadesMaxima,
            diasMinima, diasMaxima, ventaMediaDiaria, lote);

        return reglaCalculoCantidadSugerida;
    }

    /**
     * Subclass hook that receives already-normalized values, with transfers included in ventas and
     * stock movements included in encargos.
     */
    public abstract BigDecimal resolveCantidadSugerida(BigDecimal ventas,
                                         BigDecimal vales,
                                         BigDecimal encargos,
                                         BigDecimal unidadesPendientesReposicion,
                                         BigDecimal stockTotal,
                                         BigDecimal unidadesMinima,
                                         BigDecimal unidadesMaxima,
                                         Integer diasMinima,
                                         Integer diasMaxima,
                                         BigDecimal ventaMediaDiaria,
                                         BigDecimal lote);

    /**
     * Subclass hook that must describe the same calculation resolveCantidadSugerida performs for
     * the same arguments.
     */
    public abstract String reglaCalculoCantidadSugerida(BigDecimal ventas,
                                         BigDecimal vales,
                                         BigDecimal encargos,
                                         BigDecimal unidadesPendientesReposicion,
                                         BigDecimal stockTotal,
                                         BigDecimal unidadesMinima,
                                         BigDecimal unidadesMaxima,
                                         Integer diasMinima,
                                         Integer diasMaxima,
                                         BigDecimal ventaMediaDiaria,
                                         BigDecimal lote);

    /**
     * Rounds aPedir up to the next multiple of lote. If the lot is null or zero it falls back to
     * ONE, which rounds aPedir up to a whole number.
     */
    protected BigDecimal considerarLote(BigDecimal lote, BigDecimal aPedir){
        if(!BigDecimalUtils.nonZero(lote)){
            logger.debug("------ Criterio de Reposición mal configurado, se reemplaza parámetro LOTE null o cero por UNO");
            lote = BigDecimal.ONE;
        }

        // CALCULAR PARA QUE SEA MULTIPLO DEL LOTE

        // 1. Dividir Unidades a Pedir por el Lote, redondeando el cociente hacia arriba
        //    12 / 4 -> 3
        //    10 / 4 -> 3

        // 2. Cociente x Lote =
        //    Nuevo A Pedir
        //    3 * 4 = 12
       return aPedir.divide(lote, 0, BigDecimal.ROUND_CEILING).multiply(lote);

    }

    /**
     * Text-producing counterpart of considerarLote. It appends the explanation to sb and returns
     * the adjusted quantity, so the caller must use the return value as well as the text.
     */
    protected BigDecimal considerarLoteDescripcion(
        BigDecimal lote, StringBuffer sb, BigDecimal aPedir) {

        if(!BigDecimalUtils.nonZero(lote)){
            // Here the fallback message goes into the returned explanation instead of the log.
            sb.append("------ Criterio de Reposición "
                + "mal configurado, se reemplaza parámetro LOTE null o cero por UNO");
            lote = BigDecimal.ONE;
        }

        // The quotient is truncated. For example, 10 divided by 4 gives [2, 2].
        BigDecimal[] divideAndReminder = aPedir.divideAndRemainder(lote);

        // An adjustment happens only when the remainder is positive. Unlike considerarLote, a zero
        // or negative remainder leaves aPedir unchanged.
        if(BigDecimalUtils.positive(divideAndReminder[1])) {
            sb.append("\n  A Pedir: ").append(aPedir);
            // The lot is shown through intValue(), so a fractional lot appears truncated in the
            // text while the arithmetic uses its full value.
            sb.append(" no es divisible por Lote: ").append(lote.intValue()).append(" ->");

            // One whole lot is added to the truncated quotient. For example, (2 + 1) x 4 = 12,
            // matching considerarLote for positive quantities.
            BigDecimal aPedir2 = divideAndReminder[0].add(BigDecimal.ONE).multiply(lote);

            sb.append("\n    ((A Pedir: ").append(aPedir);
            sb.append(" / Lote: ").append(lote.intValue()).append(")" + " + 1)");
            sb.append(" x Lote: ").append(lote.intValue());
            sb.append(" = A Pedir: ").append(aPedir2.intValue());

            // Forces a whole quantity, rounding up. For example, a lot of 2.5 with aPedir 6 gives
            // 7.5, which becomes 8.
            aPedir2 = aPedir2.setScale(0, RoundingMode.CEILING);
            aPedir = aPedir2;
        }

        // The result equals the input when it is already divisible by the lot.
        return aPedir;
    }
}
