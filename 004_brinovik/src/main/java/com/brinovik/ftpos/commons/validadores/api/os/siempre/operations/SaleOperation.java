/*
 * Registers a sale in Siempre through the base template, with the endpoint chosen by the Action
 * passed at construction, so one class serves several sale endpoints. The request comes from the
 * helper's report-sale builder. After the post, a REGISTER_SALE_SIEMPRE response receives a copy
 * of the request's credit plan so that the mapped Mensaje can carry it.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.operations;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsDataService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsUrlService;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.SiempreService;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.CreditPlan;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.ReportSaleRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response.ReportSaleResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers.SiempreHelper;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers.SiempreModelMapper;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

/**
 * Operación unificada para registrar ventas en Siempre,
 * parametrizada por el Action correspondiente.
 */
public class SaleOperation extends AbstractSiempreOperation {

    /**
     * Returned as-is by getAction; it also decides whether enrichResponse copies the credit plan.
     */
    private final Action action;
    private final String saleId;

    public SaleOperation(SiempreService service, SiempreHelper helper,
                         SiempreModelMapper mapper, ApiOsUrlService urlService,
                         ApiOsDataService dataService, ILocalSession session,
                         Action action, String saleId) {
        super(service, helper, mapper, urlService, dataService, session);
        this.action = action;
        this.saleId = saleId;
    }

    @Override
    protected Action getAction() {
        return action;
    }

    @Override
    protected ReportSaleRequestDTO createRequestDTO(OperacionValorAdapterConvenio ova) {
        return helper.createReportSaleRequestDTO(ova, saleId, getSeller(), session.getNodoSesion());
    }

    @Override
    protected void enrichResponse(ReportSaleRequestDTO dto, ReportSaleResponseDTO response) {
        // All three conditions must hold: a null response, a request without a credit plan, or any
        // other action leaves the response untouched. equals is called on the constant, so a null
        // action simply skips the copy.
        if (response != null && dto.getCreditPlan() != null
                && Action.REGISTER_SALE_SIEMPRE.equals(action)) {
            CreditPlan cp = dto.getCreditPlan();
            // A new CreditPlan holding only code and name is set, so the response does not share
            // the request's object.
            response.setCreditPlan(new CreditPlan(cp.getCode(), cp.getName()));
        }
    }
}
