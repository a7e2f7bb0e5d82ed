package com.brinovik.ftpos.plugin.compras.controllers;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.compras.manager.IDevolucionesYReclamosManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.facturadigital.BusquedaComprobantesLocalesHelper;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Clase que define las operaciones y lógica necesaria para determinar si un proveedor
 * está bloqueado total/parcialmente en la recepción de pedidos, con respecto a los
 * comprobantes y/o reclamos pendientes de ingreso en F-Tpos.
 *
 */
class BloqueoRecepcionHelper {

    private static final Logger logger = Logger.getLogger(BloqueoRecepcionHelper.class);

    private final ICoreManager coreManager;
    private final ILocalSession localSession;
    /**
     * This map is kept by reference and handed to every BusquedaComprobantesLocalesHelper created
     * here.
     */
    private final Map<Long, Factura> facturasDigitales;
    private final IDevolucionesYReclamosManager devolucionesManager;


    BloqueoRecepcionHelper(ICoreManager coreManager, ILocalSession localSession, Map<Long, Factura> facturasDigitales,
            IDevolucionesYReclamosManager devolucionesManager) {
        this.coreManager = coreManager;
        this.localSession = localSession;
        this.facturasDigitales = facturasDigitales;
        this.devolucionesManager = devolucionesManager;
    }


    /**
     * Verifica si existen comprobantes de facturación pendientes que exceden por diferencia
     * horaria los días corridos de parametrización, respecto a la fecha actual del sistema,
     * a partir de los cuales se bloquea la recepción de pedidos para un proveedor.
     *
     * Si no fue definido o no es válido el valor del parámetro mencionado, la verificación
     * no se realiza y el resultado será siempre false.
     *
     * @param fdDatosNodo Obtiene los datos de identificación del proveedor del pedido,
     *                    necesarios para determinar si se encuentran comprobantes.
     *
     * @param pedido Pedido que se está generando, ya que el mismo puede incluir comprobantes
     *               incompletos a ser ingresados y por ende, considerados en la verificación.
     *
     * @return true      si existen comprobantes pendientes que exceden del parámetro.
     *         false     en otro caso.
     */
    boolean estaBloqueadoPorComprobantes(FacturaDigitalDatosNodo fdDatosNodo, Pedido pedido) {

        // Si no tenemos datos para discriminar por proveedor, no continuar.
        if (fdDatosNodo == null ||
            StringUtils.isBlank(fdDatosNodo.getCodigoEntidad()) &&
            StringUtils.isBlank(fdDatosNodo.getUsuario())) {
            // Blocking is per supplier. The null check and the pair of blank tests are joined by a
            // lower-precedence OR, so either a null node or both values blank means there is
            // nothing to match and no block.
            return false;
        }

        // Verificar si es necesario realizar la consulta.
        Integer diasAntigüedad = Parametro.getManagerInstance()
                .getDiasCorridosFacturasParaBloqueoRecepcion();
        // A missing, zero or negative number of days turns the check off.
        if (diasAntigüedad == null || diasAntigüedad <= 0) {
            return false;
        }

        // The pedido is passed in so that incomplete vouchers still being entered in this order
        // also count.
        BusquedaComprobantesLocalesHelper bclHelper =
                new BusquedaComprobantesLocalesHelper(coreManager, localSession, facturasDigitales, pedido);

        // Obtener los sub-tipos de valor necesarios.
        List<SubTipoValor> subTiposValor =
                BusquedaComprobantesLocalesHelper.obtenerSubTiposValor(coreManager,
                        TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS,
                        TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS,
                        TipoOperacion.ID_INGRESAR_LIQUIDACION_MANDATO_PROV);

        // Buscar por la lista de sub-tipos de valor.
        for (SubTipoValor subTipoValor : subTiposValor) {
            // There is one query per subtype, and the search stops at the first old enough voucher
            // it finds.
            List<OperacionValor> operacionesValor = bclHelper.obtenerComprobantesPendientes(
                    subTipoValor, true, null, null);

            // Chequear antigüedad.
            for (OperacionValor ov : operacionesValor) {
                // Only entries flagged as comprobante count. Other entries are skipped however old
                // they are.
                if (ov.getComprobante() && excedeAntiguedad(ov.getValor(), diasAntigüedad)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Verifica si existen reclamos pendientes que exceden por diferencia horaria los días
     * corridos de parametrización, respecto a la fecha actual del sistema, a partir de los
     * cuales se bloquea la recepción de pedidos para un proveedor.
     *
     * Si no fue definido o no es válido el valor del parámetro mencionado, la verificación
     * no se realiza y el resultado será siempre false.
     *
     * @param proveedorId Identificador de base de datos del proveedor, necesario para
     *                    recuperar sus reclamos pendientes.
     *
     * @return true      si existen reclamos pendientes que exceden del parámetro.
     *         false     en otro caso.
     */
    boolean estaBloqueadoPorReclamos(Long proveedorId) {

        // Verificar si es necesario realizar la consulta.
        Integer diasAntigüedad = Parametro.getManagerInstance()
                .getDiasCorridosReclamosParaBloqueoRecepcion();
        if (diasAntigüedad == null || diasAntigüedad <= 0) {
            return false;
        }

        // Obtener el estado de valor ingresado.
        EstadoValor estadoIngresado =
                coreManager.getEstadoValorManager().findById(EstadoValor.INGRESADO);

        // Only claims in the INGRESADO state are treated as pending.
        List<Long> estadosValor = Arrays.asList(estadoIngresado.getId());

        // Only this supplier and that state are filtered on. Every other filter is passed as null.
        List<Valor> reclamos = devolucionesManager.getReclamosWithThisFilters(
                Arrays.asList(proveedorId), null, estadosValor, null, null, null, null, null);

        // A null list is logged as 0.
        logger.debug("Reclamos asociados al proveedor "
                + proveedorId + ": " + (reclamos == null ? 0 : reclamos.size()));

        // No hay reclamos, no bloquear.
        if (CollectionUtils.isEmpty(reclamos)) {
            return false;
        }

        // Chequear antigüedad.
        for (Valor reclamo : reclamos) {
            if (excedeAntiguedad(reclamo, diasAntigüedad)) {
                return true;
            }
        }

        return false;
    }


    /**
     * The emission date is used, falling back to the creation date. A value with neither date
     * never blocks.
     */
    private static boolean excedeAntiguedad(Valor valor, int diasAntigüedad) {

        Calendar fechaControl = valor.getFechaEmision() != null ?
                valor.getFechaEmision() : valor.getFechaCreacion();
        if (fechaControl == null) {
            return false;
        }

        // The date is cloned so that adding days leaves the value's own date untouched.
        Calendar fechaLimite = (Calendar) fechaControl.clone();
        // The +1 means the limit must be passed by more than the configured days, keeping the time
        // of day. With 5 days, a voucher issued on day 1 at 10:00 blocks only once now is after
        // day 7 at 10:00.
        fechaLimite.add(Calendar.DATE, diasAntigüedad + 1);

        // The comparison is strict, so a voucher exactly at the limit does not block yet.
        return fechaLimite.before(Calendar.getInstance());
    }

}
