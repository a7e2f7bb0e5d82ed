/*
 * Settlement request that extends ApiRequestDTO with a printReceipt flag held as text; the client
 * builds read and delete paths from its inherited external reference.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

import com.brinovik.ftpos.commons.validaciononline.api.ApiRequestDTO;

public class SettlementRequestDTO extends ApiRequestDTO implements IApiPmRequestDTO{

    private String printReceipt;

    // Getters y Setters
    public String getPrintReceipt() {
        return printReceipt;
    }

    public void setPrintReceipt(String printReceipt) {
        this.printReceipt = printReceipt;
    }
}
