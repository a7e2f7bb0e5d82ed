package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response;

import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.SiempreResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.CreditPlan;

/**
 * Reply of the sale, redeem and cancel calls. creditPlan is not sent by Siempre; SaleOperation
 * copies it from the request.
 */
public class ReportSaleResponseDTO extends SiempreResponseDTO<DataDTO> {

    private CreditPlan creditPlan;

    public CreditPlan getCreditPlan() {
        return creditPlan;
    }

    public void setCreditPlan(CreditPlan creditPlan) {
        this.creditPlan = creditPlan;
    }
}
