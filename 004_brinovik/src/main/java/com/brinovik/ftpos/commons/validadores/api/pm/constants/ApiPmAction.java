/*
 * Names a POST, GET and DELETE action for each PM resource: payment, refund, settlement and
 * cashback.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.constants;

public enum ApiPmAction {
    PAYMENT_POST,
    PAYMENT_GET,
    PAYMENT_DELETE,
    REFUND_POST,
    REFUND_GET,
    REFUND_DELETE,
    SETTLEMENT_POST,
    SETTLEMENT_GET,
    SETTLEMENT_DELETE,
    CASHBACK_POST,
    CASHBACK_GET,
    CASHBACK_DELETE
}
