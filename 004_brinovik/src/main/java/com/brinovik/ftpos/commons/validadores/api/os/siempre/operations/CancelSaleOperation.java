/*
 * Cancels a Siempre sale by running the base template with CANCEL_SALE_SIEMPRE and a request
 * holding only a transaction id and the seller. The id is the authorization number of the first
 * agreement of the operation being reverted, parsed as an integer.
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

import org.apache.log4j.Logger;

public class CancelSaleOperation extends AbstractSiempreOperation {

    private static final Logger logger = Logger.getLogger(CancelSaleOperation.class);

    public CancelSaleOperation(SiempreService service, SiempreHelper helper,
                               SiempreModelMapper mapper, ApiOsUrlService urlService,
                               ApiOsDataService dataService, ILocalSession session) {
        super(service, helper, mapper, urlService, dataService, session);
    }

    @Override
    protected Action getAction() {
        return Action.CANCEL_SALE_SIEMPRE;
    }

    @Override
    protected ReportSaleRequestDTO createRequestDTO(OperacionValorAdapterConvenio ova) {
        // If either getter in this chain returns null, the call throws before any request is sent;
        // only the authorization number itself may be null.
        String numAuth = ova.getOperacionValorAdapterARevertir().getPrimerConvenio().getNumeroAutorizacion();
        Integer transactionId = parseTransactionId(numAuth);
        return new ReportSaleRequestDTO(transactionId, getSeller());
    }

    private static Integer parseTransactionId(String numAuth) {
        // Blank or unparsable numbers yield a null id rather than an exception, so the cancel is
        // still sent with a null transactionId. For example " 1234 " becomes 1234 after trimming,
        // while "12A" is logged and becomes null.
        if (numAuth == null || numAuth.trim().isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(numAuth.trim());
        } catch (NumberFormatException e) {
            logger.error("Error al parsear transactionId para cancelación: " + numAuth, e);
            return null;
        }
    }
}
