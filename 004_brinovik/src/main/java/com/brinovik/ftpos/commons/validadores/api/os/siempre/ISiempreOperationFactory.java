/*
 * Each method returns an operation whose execute makes the call. The sale operations take a sale
 * id, the summary one takes a client id, and cancel takes nothing.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre;

/**
 * Creates the Siempre operations the validators run.
 */
public interface ISiempreOperationFactory {

    ISiempreOperation createReportSaleOperation(String saleId);

    ISiempreOperation createRegisterSaleOperation(String saleId);

    ISiempreOperation createRedeemSaleOperation(String saleId);

    ISiempreOperation createSummaryOperation(String clientId);

    ISiempreOperation createCancelOperation();
}
