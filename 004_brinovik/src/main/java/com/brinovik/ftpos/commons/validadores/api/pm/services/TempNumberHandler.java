/*
 * Reads and writes the temporary authorization and refund numbers stored on the operation's first
 * convenio. `RefundService` uses the refund pair to resume a refund across calls.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

public class TempNumberHandler {

    public String getTempAuthNumber(OperacionValorAdapterConvenio ova) {
        return ova.getPrimerConvenio().getTempAuthNumber();
    }

    public String getTempRefundNumber(OperacionValorAdapterConvenio ova) {
        return ova.getPrimerConvenio().getTempRefundNumber();
    }

    public void setTempAuthNumber(OperacionValorAdapterConvenio ova, String number) {
        ova.getPrimerConvenio().setTempAuthNumber(number);
    }

    /**
     * Passing null clears the stored number, which is how RefundService marks a refund as
     * finalized or its lookup as done.
     */
    public void setTempRefundNumber(OperacionValorAdapterConvenio ova, String number) {
        ova.getPrimerConvenio().setTempRefundNumber(number);
    }
}
