/*
 * The constructor creates one ApiOsDataService from the core manager and passes that same instance
 * to SiempreService and to every operation. Operations from one factory therefore read node data
 * through a single object, along with the stored session. Report and register both build
 * SaleOperation and differ only in the Action passed. Redeem, summary and cancel each have their
 * own class. The create methods only build operation objects; the API is reached when an
 * operation's execute is called.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsDataService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsUrlService;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers.SiempreHelper;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers.SiempreModelMapper;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.operations.CancelSaleOperation;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.operations.GetSummaryOperation;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.operations.RedeemSaleOperation;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.operations.SaleOperation;
import com.brinovik.ftpos.core.manager.ICoreManager;

/**
 * Builds every operation on one shared service, helper, mapper and data service; the Siempre
 * validators get it as their operationFactory.
 */
public class SiempreOperationFactory implements ISiempreOperationFactory {

    private final SiempreService service;
    private final SiempreHelper helper;
    private final SiempreModelMapper mapper;
    private final ApiOsUrlService urlService;
    private final ApiOsDataService dataService;
    private final ILocalSession session;

    public SiempreOperationFactory(ICoreManager coreManager, ILocalSession session) {
        // dataService must be assigned before service, because SiempreService's constructor
        // receives it. Swapping the two lines would not compile, since a final field cannot be
        // read by simple name before it is assigned.
        this.dataService = new ApiOsDataService(coreManager);
        this.service = new SiempreService(dataService);
        this.helper = new SiempreHelper();
        this.mapper = new SiempreModelMapper();
        this.urlService = new ApiOsUrlService();
        this.session = session;
    }

    @Override
    public ISiempreOperation createReportSaleOperation(String saleId) {
        // Only the Action argument differs between this operation and the register operation
        // below.
        return new SaleOperation(service, helper, mapper, urlService, dataService, session,
                Action.REPORT_SALE_SIEMPRE, saleId);
    }

    @Override
    public ISiempreOperation createRegisterSaleOperation(String saleId) {
        return new SaleOperation(service, helper, mapper, urlService, dataService, session,
                Action.REGISTER_SALE_SIEMPRE, saleId);
    }

    @Override
    public ISiempreOperation createRedeemSaleOperation(String saleId) {
        // Redeem takes the sale id like the sale operations, but uses its own class with no Action
        // argument.
        return new RedeemSaleOperation(service, helper, mapper, urlService, dataService, session, saleId);
    }

    @Override
    public ISiempreOperation createSummaryOperation(String clientId) {
        // The summary operation is the only one built without the helper and the session.
        return new GetSummaryOperation(service, mapper, urlService, dataService, clientId);
    }

    @Override
    public ISiempreOperation createCancelOperation() {
        // Cancel takes no id argument, unlike the sale and summary operations.
        return new CancelSaleOperation(service, helper, mapper, urlService, dataService, session);
    }
}
