/*
 * Redeems points for a sale in Siempre by running the base template with REDEEM_POINTS_SIEMPRE.
 * The helper builds the request from the operation, the sale id given at construction, the session
 * seller and the session node.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.operations;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsDataService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsUrlService;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.SiempreService;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.ReportSaleRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers.SiempreHelper;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers.SiempreModelMapper;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

public class RedeemSaleOperation extends AbstractSiempreOperation {

    /**
     * Set once, so every execute of one instance refers to the same sale.
     */
    private final String saleId;

    public RedeemSaleOperation(SiempreService service, SiempreHelper helper,
                               SiempreModelMapper mapper, ApiOsUrlService urlService,
                               ApiOsDataService dataService, ILocalSession session,
                               String saleId) {
        super(service, helper, mapper, urlService, dataService, session);
        this.saleId = saleId;
    }

    @Override
    protected Action getAction() {
        return Action.REDEEM_POINTS_SIEMPRE;
    }

    @Override
    protected ReportSaleRequestDTO createRequestDTO(OperacionValorAdapterConvenio ova) {
        // Seller and node are read from the session when execute runs, not when the operation was
        // created.
        return helper.createRedeemPointsRequestDTO(ova, saleId, getSeller(), session.getNodoSesion());
    }
}
