package com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers;

import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.AffiliateDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.CreditPlan;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.DetailsDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.ItemDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.PaymentMethodDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.PlanDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.ReportSaleRequestDTO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Helper class for transforming data into Siempre API models and DTOs.
 */
public class SiempreHelper {

    private static final String CASH_PAYMENT_METHOD = "cash";
    private static final String PESOS_X_PUNTOS = "PUNTOS";
    private static final String COD_RECETA_PENDIENTE = "RP";
    private static final String COD_SIEMPRE_PUNTOS = "SP";
    private static final Logger logger = Logger.getLogger(SiempreHelper.class);

    /**
     * A sale report sends an installment count: the payment plan's cuotasValidar, or 1 when there
     * is no plan.
     */
    public ReportSaleRequestDTO createReportSaleRequestDTO(OperacionValorAdapterConvenio ovaConvenio, String saleId, String seller, Nodo nodo) {
        return buildReportSaleRequestDTO(ovaConvenio, saleId, seller, nodo, true);
    }

    /**
     * A points redemption sends the same request, but with no installment count (null).
     */
    public ReportSaleRequestDTO createRedeemPointsRequestDTO(OperacionValorAdapterConvenio ovaConvenio, String saleId, String seller, Nodo nodo) {
        return buildReportSaleRequestDTO(ovaConvenio, saleId, seller, nodo, false);
    }

    /**
     * Preconditions: the comprobante entity must be a Cliente, or the cast throws
     * ClassCastException. The operation adapter and its comprobante must be non-null. The payment
     * method list always holds one cash entry.
     */
    private ReportSaleRequestDTO buildReportSaleRequestDTO(OperacionValorAdapterConvenio ovaConvenio,
                                                           String saleId,
                                                           String seller,
                                                           Nodo nodo,
                                                           boolean includeInstallments) {
        List<ItemDTO> items = createItems(ovaConvenio);
        List<PaymentMethodDTO> paymentMethods = createPaymentMethods();

        AffiliateDTO affiliate = buildAffiliateDTO(
                (Cliente) ovaConvenio.getValorUnico()
                        .getComprobante()
                        .getEntidadHeavy());

        // Null here means the installment field is omitted, which is different from 1.
        Integer installmentsNumber = includeInstallments
                ? Optional.ofNullable(ovaConvenio.getPlanPago())
                .map(plan -> plan.getCuotasValidar().intValue())
                .orElse(1)
                : null;
        BigDecimal totalAmount = ovaConvenio
                .getOperacionAdapter()
                .getOperacionValorComprobante()
                .getMontoPrincipal();

        // Recuperar los datos de receta pendiente
        CreditPlan creditPlan = buildCreditPlan(ovaConvenio);

        // Null when no obra social line qualifies, never an empty list.
        List<PlanDTO> plans = buildPlans(ovaConvenio);

        // Recuperar los datos de ReporteSale canje
        Integer redeemValidationId = findPreviousRedemptionTransactionId(ovaConvenio);

        // Definir si el pago usa PESOS_X_PUNTOS
        Boolean useLoyaltyPoints = getUseLoyaltyPoints(ovaConvenio);

        return new ReportSaleRequestDTO(saleId, seller, affiliate, paymentMethods, items, installmentsNumber,
                totalAmount, creditPlan, plans, redeemValidationId, useLoyaltyPoints);
    }

    /**
     * Calling equals on the constant means a missing additional datum yields false rather than
     * throwing. getConvenioUnico itself must be non-null.
     */
    private Boolean getUseLoyaltyPoints(OperacionValorAdapterConvenio ovaConvenio) {
        return PESOS_X_PUNTOS.equals(
                ovaConvenio
                        .getConvenioUnico()
                        .buscarDatoAdicional(PrototipoDatoCodificado.PUNTOS_ACCION));
    }

    /**
     * Encuentra el ID de transacción de una operación de canje de puntos anterior.
     * Busca en los valores adaptadores de la operación original.
     */
    private Integer findPreviousRedemptionTransactionId(OperacionValorAdapterConvenio ovaConvenio) {
        // Only the first SP bono line counts. An authorization number that is absent, non-numeric,
        // padded (" 12") or outside int range gives null, and the parse failure is logged. "00123"
        // gives 123.
        return Optional.ofNullable(ovaConvenio)
                .map(OperacionValorAdapter::getOperacionAdapter)
                .map(OperacionAdapter::getOperacionesValorAdapter)
                .orElse(Collections.emptyList())
                .stream()
                .filter(this::isSiemprePuntos)
                .findFirst()
                .map(ov -> {
                    String numAuth = ov.getValor().getNumeroAutorizacion();
                    try {
                        return numAuth != null ? Integer.valueOf(numAuth) : null;
                    } catch (NumberFormatException e) {
                        logger.error("Error al convertir numeroAutorizacion a Integer: " + numAuth);
                        return null;
                    }
                })
                .orElse(null);
    }

    /**
     * Recupera los datos de receta pendiente para el crédito.
     * Busca las operaciones de valor que contienen datos de una receta pendiente (código RP).
     */
    private CreditPlan buildCreditPlan(OperacionValorAdapterConvenio ovaConvenio) {
        // Only the first RP line is read. If that line has no entity the result is null, even when
        // a later RP line has one.
        return Optional.ofNullable(ovaConvenio)
                .map(OperacionValorAdapter::getOperacionAdapter)
                .map(OperacionAdapter::getOperacionesValorAdapter)
                .orElse(Collections.emptyList())
                .stream()
                .filter(this::isRecetaPendiente)
                .findFirst()
                .map(ov -> {
                    if (ov.getEntidad() == null) {
                        // Sin entidad no hay CreditPlan
                        return null;
                    }
                    return new CreditPlan(ov.getEntidad().getCodigo(), ov.getEntidad().getNombre());
                })
                .orElse(null);
    }

    private List<PlanDTO> buildPlans(OperacionValorAdapterConvenio ovaConvenio) {
        List<PlanDTO> plans = Optional.ofNullable(ovaConvenio)
                .map(OperacionValorAdapter::getOperacionAdapter)
                .map(OperacionAdapter::getOperacionesValorAdapter)
                .orElse(Collections.emptyList())
                .stream()
                .filter(this::isObraSocialNoRecetaPendiente)
                .map(ov -> {
                    // A missing name becomes empty, so the description reads " - B" or " - ".
                    String entidadPrincipalNombre = ov.getEntidadPrincipal() != null
                            ? ov.getEntidadPrincipal().getNombre()
                            : "";
                    String entidadNombre = ov.getEntidad() != null
                            ? ov.getEntidad().getNombre()
                            : "";
                    String description = entidadPrincipalNombre + " - " + entidadNombre;

                    String code = ov.getEntidad() != null
                            ? String.valueOf(ov.getEntidad().getCodigo())
                            : null;
                    // toPlainString avoids exponent notation: a value held as 1E+3 is sent as
                    // "1000".
                    String impactAmount = ov.getMontoPrincipal() != null
                            ? ov.getMontoPrincipal().toPlainString()
                            : null;

                    return new PlanDTO(code, description, impactAmount);
                })
                .collect(Collectors.toList());

        // Si la lista de planes está vacía, retornar null
        return plans.isEmpty() ? null : plans;
    }

    /**
     * Verifica si una línea de operación valor adaptador representa una obra social
     * que NO es receta pendiente (codigoEntidadPrincipal != RP).
     */
    private boolean isObraSocialNoRecetaPendiente(OperacionValorAdapter ov) {
        // RP lines are excluded here and required in isRecetaPendiente, so a line never feeds both
        // plans and the credit plan.
        if (ov == null || ov.getEntidadPrincipal() == null) {
            return false;
        }

        // Debe ser una entidad de tipo obra social
        if (!ov.getEntidadPrincipal().isTipoEntidadObraSocial()) {
            return false;
        }

        // El código de entidad principal NO debe ser RP (receta pendiente)
        if (COD_RECETA_PENDIENTE.equals(ov.getEntidadPrincipal().getCodigo())) {
            return false;
        }

        // Debe tener un valor asociado
        if (ov.getValor() == null) {
            return false;
        }

        return true;
    }

    private List<ItemDTO> createItems(OperacionValorAdapterConvenio ovaConvenio) {
        // One item per occurrence number, in the same order. No occurrences give an empty list,
        // not null.
        List<Short> occurrenceNumbers = ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia();

        return occurrenceNumbers.stream()
                .map(occurrenceNumber -> createItemDTO(ovaConvenio, occurrenceNumber))
                .collect(Collectors.toList());
    }

    /**
     * Construye un AffiliateDTO desde un Cliente.
     * Si el cliente tiene código externo válido (numérico), usa affiliateId.
     * Si no, usa details con información completa del cliente.
     */
    private AffiliateDTO buildAffiliateDTO(Cliente cliente) {
        // The code is trimmed before parsing, so " 42 " becomes affiliateId 42. Blank, non-numeric
        // or out-of-range codes fall back to the full client details.
        String externalCode = cliente.getCodigoExterno();

        // Si tiene código externo válido (numérico), usar affiliateId
        if (externalCode != null && !externalCode.trim().isEmpty()) {
            try {
                Long affiliateId = Long.valueOf(externalCode.trim());
                return new AffiliateDTO(affiliateId);
            } catch (NumberFormatException e) {
                // Código externo no es numérico, fallback a details
                logger.error("Código externo del cliente no es numérico: " + externalCode, e);
            }
        }

        // Fallback: usar details con información del cliente
        DetailsDTO details = new DetailsDTO(
                String.valueOf(cliente.getId()),
                cliente.getDocumento(),
                cliente.getApellido(),
                cliente.getNombreCorto(),
                cliente.getSexo()
        );
        return new AffiliateDTO(details);
    }

    private ItemDTO createItemDTO(OperacionValorAdapterConvenio ovaConvenio, Short occurrenceNumber) {
        Producto producto = ovaConvenio.getProducto(occurrenceNumber);

        String code = String.valueOf(producto.getId());
        String barcode = producto.getCodigoBarra();
        String description = producto.getDescripcion();
        Integer quantity = ovaConvenio.getCantidad(occurrenceNumber).intValue();
        // Rounded half-up to two decimals: 10.005 becomes 10.01 and 10.004 becomes 10.00.
        BigDecimal unitPrice = ovaConvenio.getPrecioUnitarioBase(occurrenceNumber).setScale(2, RoundingMode.HALF_UP);
        // The remaining balance after earlier coverages and discounts, rounded the same way as the
        // unit price.
        BigDecimal amount = ovaConvenio.getSaldoRestandoCoberturasYDescuentosPrevios(occurrenceNumber)
                .setScale(2, RoundingMode.HALF_UP);

        BigDecimal totalCoverage = getTotalCoverage(ovaConvenio, occurrenceNumber);

        return new ItemDTO(code, barcode, quantity, unitPrice, description, amount, totalCoverage);
    }

    /**
     * Sums what earlier prescriptions covered for this occurrence, skipping nulls. With none, the
     * result is ZERO. The scale is not forced to 2, so it follows the inputs.
     */
    private BigDecimal getTotalCoverage(OperacionValorAdapterConvenio ovaConvenio, Short occurrenceNumber) {
        return ovaConvenio.getOperacionAdapter()
                .getRecetasAnteriores(ovaConvenio)
                .stream()
                .map(receta -> receta.getMontoTotalCubierto(occurrenceNumber))
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * A new list is built on each call, so changing one request's list cannot affect another
     * request.
     */
    private List<PaymentMethodDTO> createPaymentMethods() {
        List<PaymentMethodDTO> paymentMethods = new ArrayList<>();
        paymentMethods.add(new PaymentMethodDTO(CASH_PAYMENT_METHOD ));
        return paymentMethods;
    }

    /**
     * Verifica si una línea de operación valor adaptador representa una receta pendiente.
     * Una receta pendiente es una obra social con código de entidad principal "RP" y un valor asociado.
     */
    private boolean isRecetaPendiente(OperacionValorAdapter ov) {
        // Same checks as isObraSocialNoRecetaPendiente, except that the code must be RP.
        if (ov == null || ov.getEntidadPrincipal() == null) {
            return false;
        }
        // El código de entidad principal debe ser RP (receta pendiente)
        if (!COD_RECETA_PENDIENTE.equals(ov.getEntidadPrincipal().getCodigo())) {
            return false;
        }
        // Debe tener un valor asociado
        if (ov.getValor() == null) {
            return false;
        }
        // Debe ser una entidad de tipo obra social
        if (!ov.getEntidadPrincipal().isTipoEntidadObraSocial()) {
            return false;
        }
        return true;
    }

    /**
     * Verifica si una línea de operación valor adaptador representa un canje de puntos Siempre.
     * Un canje de puntos tiene código de entidad principal "SP" y un valor asociado de tipo bono.
     */
    private boolean isSiemprePuntos(OperacionValorAdapter ov) {
        if (ov == null || ov.getEntidadPrincipal() == null) {
            return false;
        }

        if (!COD_SIEMPRE_PUNTOS.equals(ov.getEntidadPrincipal().getCodigo())) {
            return false;
        }

        if (ov.getValor() == null) {
            return false;
        }

        // A null value type is rejected before its id is read. The id is compared against
        // Bono.TIPO_VALOR.
        if (ov.getValor().getTipoValor() == null || !Bono.TIPO_VALOR.equals(ov.getValor().getTipoValor().getId())) {
            return false;
        }

        return true;
    }
}
