/*
 * Runs the payment flows against ApiPmPaymentClient and normalises every outcome into a response
 * code: "00" set on the client's own DTO when approved, or a new DTO with "1" and a status
 * message. A regular payment first tries to recover an earlier attempt through a temp auth number
 * stored on the convenio. It creates a new payment only when that lookup does not succeed, then
 * stores the new id as the next temp number. Before each call about an existing payment, the id is
 * written into the parameter map through ExternalReferenceHandler, so the client's get and delete
 * calls act on that id. StatusCode alone decides success and pending.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.pm.ApiPmPaymentClient;
import com.brinovik.ftpos.commons.validadores.api.pm.constants.StatusCode;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentResponseDTO;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

import java.util.Map;

/**
 * Servicio especializado en el procesamiento de pagos.
 * Encapsula la lógica de pagos normales, cashback y la gestión de números temporales.
 */
public class PaymentService {

    private final ApiPmPaymentClient paymentClient;
    private final ExternalReferenceHandler referenceManager;
    private final TempNumberHandler tempNumberHandler;

    public PaymentService(ApiPmPaymentClient paymentClient,
                         ExternalReferenceHandler referenceManager,
                         TempNumberHandler tempNumberHandler) {
        this.paymentClient = paymentClient;
        this.referenceManager = referenceManager;
        this.tempNumberHandler = tempNumberHandler;
    }

    /**
     * Procesa un pago normal.
     */
    public PaymentResponseDTO processPayment(PaymentRequestDTO paymentRequest,
                                            OperacionValorAdapterConvenio ovaConvenioData,
                                            Map<String, String> serviceData,
                                            Map<String, String> params,
                                            Environment env) {
        
        // A non-null value is the id of an earlier attempt for this convenio, so it is checked
        // before any new payment is created.
        final String tempPaymentId = tempNumberHandler.getTempAuthNumber(ovaConvenioData);
        PaymentResponseDTO paymentResponseDTO = new PaymentResponseDTO();

        if (tempPaymentId != null) {
            // The reference must be in params before getPayment, so the lookup targets the earlier
            // attempt.
            referenceManager.updateReference(params, tempPaymentId);
            paymentResponseDTO = paymentClient.getPayment(paymentRequest, serviceData, params, env);

            // Only a successful earlier attempt ends the flow here; any other status falls through
            // and a new payment is created.
            if (isSuccessful(paymentResponseDTO.getStatusCode())) {
                tempNumberHandler.setTempAuthNumber(ovaConvenioData, null);
                return finalizePayment(paymentResponseDTO, ovaConvenioData);
            }
        }

        paymentResponseDTO = paymentClient.createPayment(paymentRequest, serviceData, params, env);
        // An id that is null or empty falls back to the request's external reference. An id of ""
        // with reference "X" gives "X".
        final String paymentId = (paymentResponseDTO.getId() == null || paymentResponseDTO.getId().isEmpty()) 
            ? paymentRequest.getExternalReference() 
            : paymentResponseDTO.getId();
            
        // Stored on the convenio before any status check, so a later processPayment or getPayment
        // call can find this payment again.
        tempNumberHandler.setTempAuthNumber(ovaConvenioData, paymentId);
        // Later getPayment and deletePayment calls in this method act on the new id.
        referenceManager.updateReference(params, paymentId);

        // A pending payment is polled once. Any status other than success deletes it and returns a
        // fresh failed DTO, while statuses that are not pending go straight to finalizePayment.
        if (isPending(paymentResponseDTO.getStatusCode())) {
            paymentResponseDTO = paymentClient.getPayment(paymentRequest, serviceData, params, env);
            
            if (!isSuccessful(paymentResponseDTO.getStatusCode())) {
                paymentClient.deletePayment(paymentRequest, serviceData, params, env);
                return buildFailedPaymentResponse(getStatusMessage(paymentResponseDTO));
            }
        }

        return finalizePayment(paymentResponseDTO, ovaConvenioData);
    }

    /**
     * Procesa un cashback.
     */
    public PaymentResponseDTO processCashBack(PaymentRequestDTO paymentRequest,
                                             Map<String, String> serviceData,
                                             Map<String, String> params,
                                             Environment env) {
        
        PaymentResponseDTO paymentResponseDTO = new PaymentResponseDTO();
        
        // A payment id on the request, a temp auth number placed there by PaymentRequestAdapter,
        // triggers a lookup before a new cashback is created.
        if (paymentRequest.getPaymentId() != null) {
            paymentResponseDTO = paymentClient.getPayment(paymentRequest, serviceData, params, env);
            if (isSuccessful(paymentResponseDTO.getStatusCode())) {
                return finalizeCashBack(paymentResponseDTO);
            }
        }

        paymentResponseDTO = paymentClient.createCashback(paymentRequest, serviceData, params, env);
        
        // A null from createCashback is passed through as null, before the id is read.
        if (paymentResponseDTO == null) {
            return null;
        }

        final String cashBackId = (paymentResponseDTO.getId() == null || paymentResponseDTO.getId().isEmpty())
            ? paymentRequest.getExternalReference()
            : paymentResponseDTO.getId();
            
        // No convenio is involved, so the cashback id goes only into params and nothing stores it
        // as a temp number.
        referenceManager.updateReference(params, cashBackId);

        if (isPending(paymentResponseDTO.getStatusCode())) {
            paymentResponseDTO = paymentClient.getPayment(paymentRequest, serviceData, params, env);
            
            // On failure, the client's own response is returned with code "1", keeping its status
            // fields, rather than a new failed DTO.
            if (!isSuccessful(paymentResponseDTO.getStatusCode())) {
                paymentClient.deletePayment(paymentRequest, serviceData, params, env);
                paymentResponseDTO.setResponseCode("1");
                return paymentResponseDTO;
            }
        }

        return finalizeCashBack(paymentResponseDTO);
    }

    /**
     * Obtiene un pago existente por su número temporal.
     */
    public PaymentResponseDTO getPayment(PaymentRequestDTO paymentRequest,
                                        OperacionValorAdapterConvenio ovaConvenioData,
                                        Map<String, String> serviceData,
                                        Map<String, String> params,
                                        Environment env) {
        
        final String tempAuthNumber = tempNumberHandler.getTempAuthNumber(ovaConvenioData);
        
        // Without a stored temp number there is nothing to look up, so a failure asking for a new
        // payment is returned.
        if (tempAuthNumber == null) {
            return buildFailedPaymentResponse("No se encuentran pagos pendientes, realizar uno nuevo");
        }

        referenceManager.updateReference(params, tempAuthNumber);
        final PaymentResponseDTO paymentResponseDTO = paymentClient.getPayment(paymentRequest, serviceData, params, env);
        
        // Success clears the temp number; any other status leaves it in place, so the same payment
        // can be looked up again.
        if (isSuccessful(paymentResponseDTO.getStatusCode())) {
            tempNumberHandler.setTempAuthNumber(ovaConvenioData, null);
            return finalizePayment(paymentResponseDTO, ovaConvenioData);
        } else {
            return buildFailedPaymentResponse(getStatusMessage(paymentResponseDTO));
        }
    }

    /**
     * Obtiene un pago existente sin gestión de números temporales.
     */
    public PaymentResponseDTO getPayment(PaymentRequestDTO paymentRequest,
                                        Map<String, String> serviceData,
                                        Map<String, String> params,
                                        Environment env) {
        // This lookup uses finalizeCashBack, so a success neither updates the convenio
        // codification nor touches temp numbers.
        return finalizeCashBack(paymentClient.getPayment(paymentRequest, serviceData, params, env));
    }

    /**
     * Finaliza un pago según su estado.
     */
    private PaymentResponseDTO finalizePayment(PaymentResponseDTO paymentResponseDTO, 
                                              OperacionValorAdapterConvenio ovaConvenioData) {
        
        if (isSuccessful(paymentResponseDTO.getStatusCode())) {
            // The approved id becomes the convenio codification, which PaymentRequestAdapter
            // reuses as the external reference unless it is "-" or masked.
            ovaConvenioData.setCodificacion(paymentResponseDTO.getId());
            // Clearing here covers every caller, including paths that already cleared it.
            tempNumberHandler.setTempAuthNumber(ovaConvenioData, null);
            return buildApprovedPaymentResponse(paymentResponseDTO);
        }
        
        return buildFailedPaymentResponse(getStatusMessage(paymentResponseDTO));
    }

    /**
     * Finaliza un cashback según su estado.
     */
    private PaymentResponseDTO finalizeCashBack(PaymentResponseDTO paymentResponseDTO) {
        // Same outcome rule as finalizePayment, without writing anything to a convenio.
        if (isSuccessful(paymentResponseDTO.getStatusCode())) {
            return buildApprovedPaymentResponse(paymentResponseDTO);
        }
        return buildFailedPaymentResponse(getStatusMessage(paymentResponseDTO));
    }

    /**
     * Construye una respuesta de pago aprobado.
     */
    private PaymentResponseDTO buildApprovedPaymentResponse(PaymentResponseDTO paymentResponseDTO) {
        // The client's DTO is changed in place and returned, so all its fields are kept.
        paymentResponseDTO.setResponseCode("00");
        return paymentResponseDTO;
    }

    /**
     * Construye una respuesta de pago fallido.
     */
    private PaymentResponseDTO buildFailedPaymentResponse(String statusDetail) {
        // A new DTO is used, so the id, amount and card fields of any earlier response are not
        // carried over.
        final PaymentResponseDTO paymentResponseDTO = new PaymentResponseDTO();
        paymentResponseDTO.setStatus(statusDetail);
        paymentResponseDTO.setResponseCode("1");
        return paymentResponseDTO;
    }

    /**
     * Verifica si un código de estado indica éxito.
     */
    private boolean isSuccessful(Integer statusCode) {
        return StatusCode.isSuccessful(statusCode);
    }

    /**
     * Verifica si un código de estado indica pendiente.
     */
    private boolean isPending(Integer statusCode) {
        return StatusCode.isPending(statusCode);
    }

    /**
     * Obtiene el mensaje de estado apropiado de la respuesta.
     */
    private String getStatusMessage(PaymentResponseDTO paymentResponseDTO) {
        // statusDetail wins, then status, then a fixed text. With a null detail and status
        // "rejected", the message is "rejected".
        return paymentResponseDTO.getStatusDetail() != null
            ? paymentResponseDTO.getStatusDetail()
            : paymentResponseDTO.getStatus() != null
                ? paymentResponseDTO.getStatus()
                : "Pago no aprobado";
    }
}
