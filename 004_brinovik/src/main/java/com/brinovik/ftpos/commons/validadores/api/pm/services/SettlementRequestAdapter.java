/*
 * Builds the settlement request, which carries only the terminal id and a receipt flag; the
 * operation adapter is accepted but nothing is copied from it.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementRequestDTO;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

public class SettlementRequestAdapter {

    /**
     * Sent as the string "false", not a boolean.
     */
    private static final String PRINT_RECEIPT_DEFAULT = "false";

    public SettlementRequestDTO createSettlement(
            OperacionValorAdapterConvenio convenio, String terminalId) {

        SettlementRequestDTO request = new SettlementRequestDTO();
        request.setTerminalId(terminalId);
        request.setPrintReceipt(PRINT_RECEIPT_DEFAULT);
        return request;
    }
}
