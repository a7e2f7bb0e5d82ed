/*
 * Payment request body that extends the shared ApiRequestDTO with an installment count and the
 * terminal operation method. Both fields are nullable and unchecked.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.ftpos.commons.validaciononline.api.ApiRequestDTO;

public class PaymentRequestDTO extends ApiRequestDTO implements IApiPmRequestDTO {

    public enum TerminalOperationMethod {
        @JsonProperty("credit_card")
        CREDIT_CARD,
        @JsonProperty("debit_card")
        DEBIT_CARD,
        @JsonProperty("qr_code")
        QR_CODE,
        /**
         * Jackson writes this constant as an empty string rather than as NO_VALUE.
         */
        @JsonProperty("")
        NO_VALUE
    }

    private Integer installmentsNumber;

    private TerminalOperationMethod terminalOperationMethod;

    public Integer getInstallmentsNumber() {
        return installmentsNumber;
    }

    public void setInstallmentsNumber(Integer cuotas) {
        this.installmentsNumber = cuotas;
    }

    public TerminalOperationMethod getTerminalOperationMethod() {
        return terminalOperationMethod;
    }

    public void setTerminalOperationMethod(TerminalOperationMethod terminalOperationMethod) {
        this.terminalOperationMethod = terminalOperationMethod;
    }
}
