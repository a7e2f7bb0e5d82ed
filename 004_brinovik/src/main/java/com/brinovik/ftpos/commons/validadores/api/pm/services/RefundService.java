/*
 * Runs a refund against the payment API and can resume an earlier attempt. A temporary refund
 * number kept on the operation's first convenio marks a refund whose outcome was never finalized.
 * If one exists, it is looked up first. Otherwise, or if that lookup fails, a new refund is
 * created, its id stored as the temporary number, and a pending result polled once.
 * `finalizeRefund` turns the final status into response code "00" or "1" and records the refund id
 * on the operation.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.pm.ApiPmRefundClient;
import com.brinovik.ftpos.commons.validadores.api.pm.constants.StatusCode;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundResponseDTO;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

import java.util.Map;

public class RefundService {

    private final ApiPmRefundClient refundClient;
    private final ExternalReferenceHandler referenceManager;
    private final TempNumberHandler tempNumberHandler;

    public RefundService(ApiPmRefundClient refundClient,
            ExternalReferenceHandler referenceManager,
            TempNumberHandler tempNumberHandler) {
        this.refundClient = refundClient;
        this.referenceManager = referenceManager;
        this.tempNumberHandler = tempNumberHandler;
    }

    public RefundResponseDTO processRefund(RefundRequestDTO request,
            OperacionValorAdapterConvenio ova,
            Map<String, String> serviceData,
            Map<String, String> params,
            Environment environment) {

        // Non-null means an earlier call created a refund but did not reach a successful finalize.
        String tempRefundNumber = tempNumberHandler.getTempRefundNumber(ova);
        RefundResponseDTO response = new RefundResponseDTO();

        if (tempRefundNumber != null) {
            // The stored number is written into params before getRefund, since params is passed
            // with the request to the client.
            referenceManager.updateReference(params, tempRefundNumber);
            response = refundClient.getRefund(request, serviceData, params, environment);
            // Cleared whatever the lookup returns. A failed lookup then falls through and creates
            // a fresh refund, which replaces the temporary number.
            tempNumberHandler.setTempRefundNumber(ova, null);
            if (isSuccessful(response.getStatusCode())) {
                return finalizeRefund(response, ova);
            }
        }

        response = refundClient.createRefund(request, serviceData, params, environment);
        // Stored before the status is checked, so a later call can find this refund through
        // getTempRefundNumber if this one stops early.
        tempNumberHandler.setTempRefundNumber(ova, response.getId());
        referenceManager.updateReference(params, response.getId());

        // A pending refund is queried once only. If that single query is not successful (still
        // pending included), the refund is deleted and the failure returned, with the temporary
        // number still holding the new id.
        if (isPending(response.getStatusCode())) {
            response = refundClient.getRefund(request, serviceData, params, environment);
            if (!isSuccessful(response.getStatusCode())) {
                refundClient.deleteRefund(request, serviceData, params, environment);
                return buildFailedRefundResponse(response);
            }
        }

        // Non-pending results skip polling; finalizeRefund decides success or failure from the
        // status code.
        return finalizeRefund(response, ova);
    }

    /**
     * On success, the temporary number is cleared and the codificacion updated before the code is
     * rewritten to "00".
     */
    private RefundResponseDTO finalizeRefund(RefundResponseDTO response,
            OperacionValorAdapterConvenio ova) {

        if (isSuccessful(response.getStatusCode())) {
            tempNumberHandler.setTempRefundNumber(ova, null);
            setCodificacion(ova, response.getId());
            return buildApprovedRefundResponse(response);
        }
        return buildFailedRefundResponse(response);
    }

    /**
     * Only an anulacion of exactly "R" stores the refund id as codificacion; any other value, null
     * included, clears it.
     */
    private void setCodificacion(OperacionValorAdapterConvenio ova, String id) {
        if (ova.getValor().getAnulacion() != null && ova.getValor().getAnulacion().equals("R")) {
            ova.setCodificacion(id); //Set codificacion (devolucion id)
        } else {
            ova.setCodificacion(null);
        }
    }

    private RefundResponseDTO buildApprovedRefundResponse(RefundResponseDTO response) {
        // Replaces whatever code the API returned, so callers see "00" for approved and "1" for
        // failed.
        response.setResponseCode("00");
        return response;
    }

    private RefundResponseDTO buildFailedRefundResponse(RefundResponseDTO response) {
        response.setResponseCode("1");
        return response;
    }

    /**
     * The status ranges for success and pending live in StatusCode.
     */
    private boolean isSuccessful(Integer statusCode) {
        return StatusCode.isSuccessful(statusCode);
    }

    private boolean isPending(Integer statusCode) {
        return StatusCode.isPending(statusCode);
    }
}
