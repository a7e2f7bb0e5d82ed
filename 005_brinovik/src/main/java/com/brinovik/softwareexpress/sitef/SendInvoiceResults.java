/*
 * Immutable holder pairing an integer status code with the InvoiceRequestDTO and two strings, json
 * and tlv. All four are set once in the constructor and read only through getters, with no checks
 * on null or on the code's value.
 */
package com.brinovik.softwareexpress.sitef;

import com.brinovik.softwareexpress.sitef.dto.InvoiceRequestDTO;

public class SendInvoiceResults {
    private final int statusCode;
    private final InvoiceRequestDTO invoiceRequestDTO;
    private final String json;
    private final String tlv;


    public SendInvoiceResults(int statusCode, InvoiceRequestDTO invoiceRequestDTO, String json, String tlv) {
        this.statusCode = statusCode;
        this.invoiceRequestDTO = invoiceRequestDTO;
        this.json = json;
        this.tlv = tlv;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InvoiceRequestDTO getInvoiceRequestDTO() {
        return invoiceRequestDTO;
    }

    public String getJson() {
        return json;
    }

    public String getTlv() {
        return tlv;
    }
}
