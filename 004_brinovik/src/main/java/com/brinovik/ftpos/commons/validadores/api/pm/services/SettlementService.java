/*
 * Sends a settlement to the payment API in a single client call and returns the client's response
 * unchanged. Unlike `RefundService`, it does no status check, polling, deletion or
 * temporary-number tracking.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.pm.ApiPmSettlementClient;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementResponseDTO;

import java.util.Map;

public class SettlementService {

    private final ApiPmSettlementClient settlementClient;

    public SettlementService(ApiPmSettlementClient settlementClient) {
        this.settlementClient = settlementClient;
    }

    /**
     * The request, service data, params and environment pass straight through, so the caller must
     * already have built them.
     */
    public SettlementResponseDTO processSettlement(SettlementRequestDTO request,
            Map<String, String> serviceData,
            Map<String, String> params,
            Environment environment) {

        return settlementClient.createSettlement(request, serviceData, params, environment);
    }
}
