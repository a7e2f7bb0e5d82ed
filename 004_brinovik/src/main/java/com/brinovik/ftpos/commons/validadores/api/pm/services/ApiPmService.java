/*
 * Routes payments, cashbacks, refunds, settlements and payment lookups to three specialised
 * services, and decides before each call whether the node is configured. Every public method
 * follows the same order. It loads the node's service data and a parameter map from
 * ZDataPmService, keyed by one reference from the request and a retry count. It returns null when
 * that map has no "service" entry, and otherwise hands both maps to the matching service. The
 * constructor builds one ExternalReferenceHandler and one TempNumberHandler and passes the same
 * instances to the payment and refund services, while the settlement service receives only its
 * client.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.pm.ApiPmPaymentClient;
import com.brinovik.ftpos.commons.validadores.api.pm.ApiPmRefundClient;
import com.brinovik.ftpos.commons.validadores.api.pm.ApiPmSettlementClient;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementResponseDTO;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.Map;

/**
 * Servicio unificado para el procesamiento de operaciones de ApiPm.
 * Actúa como fachada consolidando la funcionalidad de múltiples servicios especializados.
 */
public class ApiPmService {

    /**
     * Built once in the constructor and never replaced; payment and refund services share the
     * reference and temp-number handlers created there.
     */
    private final PaymentService paymentService;
    private final RefundService refundService;
    private final SettlementService settlementService;
    /**
     * Kept so every operation can load its service data and parameter map from the same source
     * that the reference handler writes to.
     */
    private final ZDataPmService zDataService;
    
    /**
     * Retry count handed to getParams for every operation except the lookup that skips temp-number
     * handling.
     */
    private static final Integer RETRIES = 20;
    /**
     * Zero retries, used only by the three-argument getPayment.
     */
    private static final Integer NO_RETRIES = 0;

    public ApiPmService(ZDataPmService zDataPmService, 
                        ApiPmPaymentClient paymentClient,
                        ApiPmRefundClient refundClient,
                        ApiPmSettlementClient settlementClient) {
        
        this.zDataService = zDataPmService;
        
        // A single handler wraps the same ZDataPmService, so the payment and refund services write
        // updated references through the same object this facade reads params from.
        ExternalReferenceHandler referenceManager = new ExternalReferenceHandler(zDataPmService);
        // The same TempNumberHandler instance goes to both the payment and refund services.
        TempNumberHandler tempNumberHandler = new TempNumberHandler();
        
        this.paymentService = new PaymentService(paymentClient, referenceManager, tempNumberHandler);
        this.refundService = new RefundService(refundClient, referenceManager, tempNumberHandler);
        // Settlement needs neither reference nor temp-number handling, so it gets only the client.
        this.settlementService = new SettlementService(settlementClient);
    }

    /**
     * Procesa un pago normal.
     */
    public PaymentResponseDTO processPayment(PaymentRequestDTO paymentRequest, 
                                             OperacionValorAdapterConvenio convenioData,
                                             NodoPorEntidad nodoPorEntidad,
                                             Environment environment) {
        
        // Service data is loaded before the configuration check, so it is fetched even when the
        // method then returns null.
        Map<String, String> serviceData = getServiceData(nodoPorEntidad);
        // The payment's external reference is the key for the parameter map, with full retries.
        Map<String, String> params = getParams(nodoPorEntidad, 
                                               paymentRequest.getExternalReference(), 
                                               RETRIES);

        // A null return means the node has no configured service; callers must handle null instead
        // of a failed response DTO.
        if (!isConfigured(params)) {
            return null;
        }

        return paymentService.processPayment(paymentRequest, convenioData, serviceData, params, environment);
    }

    /**
     * Procesa un cashback.
     */
    public PaymentResponseDTO processCashBack(PaymentRequestDTO paymentRequest, 
                                              NodoPorEntidad nodoPorEntidad,
                                              Environment environment) {
        
        Map<String, String> serviceData = getServiceData(nodoPorEntidad);
        Map<String, String> params = getParams(nodoPorEntidad, 
                                               paymentRequest.getExternalReference(), 
                                               RETRIES);

        if (!isConfigured(params)) {
            return null;
        }

        // Cashback passes no convenio, so the payment service cannot read or store a temp auth
        // number for it.
        return paymentService.processCashBack(paymentRequest, serviceData, params, environment);
    }

    /**
     * Procesa una devolución (refund).
     */
    public RefundResponseDTO processRefund(RefundRequestDTO refundRequest, 
                                           OperacionValorAdapterConvenio convenioData,
                                           NodoPorEntidad nodoPorEntidad,
                                           Environment environment) {
        
        Map<String, String> serviceData = getServiceData(nodoPorEntidad);
        // Refunds key the parameter map by the original payment id rather than by an external
        // reference.
        Map<String, String> params = getParams(nodoPorEntidad, 
                                               refundRequest.getPaymentId(), 
                                               RETRIES);

        if (!isConfigured(params)) {
            return null;
        }

        return refundService.processRefund(refundRequest, convenioData, serviceData, params, environment);
    }

    /**
     * Procesa una liquidación (settlement).
     */
    public SettlementResponseDTO processSettlement(SettlementRequestDTO settlementRequest, 
                                                   OperacionValorAdapterConvenio ovaConvenio,
                                                   NodoPorEntidad nodoPorEntidad,
                                                   Environment environment) {
        
        Map<String, String> serviceData = getServiceData(nodoPorEntidad);
        // Settlement uses its own external reference as the key, with the same retry count as
        // payments.
        Map<String, String> params = getParams(nodoPorEntidad, 
                                               settlementRequest.getExternalReference(), 
                                               RETRIES);

        if (!isConfigured(params)) {
            return null;
        }

        return settlementService.processSettlement(settlementRequest, serviceData, params, environment);
    }

    /**
     * Obtiene un pago existente (con número temporal de autorización).
     */
    public PaymentResponseDTO getPayment(PaymentRequestDTO paymentRequest, 
                                         OperacionValorAdapterConvenio convenioData,
                                         NodoPorEntidad nodoPorEntidad,
                                         Environment environment) {
        
        Map<String, String> serviceData = getServiceData(nodoPorEntidad);
        Map<String, String> params = getParams(nodoPorEntidad, 
                                               paymentRequest.getExternalReference(), 
                                               RETRIES);

        if (!isConfigured(params)) {
            return null;
        }

        // This overload passes the convenio, so the payment service can look up the stored temp
        // auth number.
        return paymentService.getPayment(paymentRequest, convenioData, serviceData, params, environment);
    }

    /**
     * Obtiene un pago existente (sin gestión de números temporales).
     */
    public PaymentResponseDTO getPayment(PaymentRequestDTO paymentRequest, 
                                         NodoPorEntidad nodoPorEntidad,
                                         Environment environment) {
        
        Map<String, String> serviceData = getServiceData(nodoPorEntidad);
        Map<String, String> params = getParams(nodoPorEntidad, 
                                               paymentRequest.getExternalReference(), 
                                               NO_RETRIES);

        if (!isConfigured(params)) {
            return null;
        }

        return paymentService.getPayment(paymentRequest, serviceData, params, environment);
    }

    // Métodos auxiliares
    private Map<String, String> getServiceData(NodoPorEntidad nodoPorEntidad) {
        return zDataService.getPmServiceData(nodoPorEntidad);
    }

    private Map<String, String> getParams(NodoPorEntidad nodoPorEntidad, String externalReference, Integer retries) {
        return zDataService.getParams(nodoPorEntidad, externalReference, retries);
    }

    private boolean isConfigured(Map<String, String> params) {
        // A node counts as configured only when the map holds a non-null "service" value. The map
        // itself must not be null, or this lookup throws NullPointerException.
        return params.get("service") != null;
    }
}
