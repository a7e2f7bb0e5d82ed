/*
 * Maps each remote operation to a relative endpoint path and builds that path for a given
 * environment. Production keeps the stored path, and any other environment gets a "test" segment
 * after the first path element. Each constant's path is fixed by the constructor and read only
 * through getUrl.
 */
package com.brinovik.ftpos.commons.validadores.api.os.constants;

import com.brinovik.ftpos.commons.validadores.api.Environment;

public enum Action {
    AUTHORIZE_PRESCRIPTION("prescriptions/authorize"),
    CANCEL_PRESCRIPTION("prescriptions/cancel"),
    AUTHORIZE_PAYMENT("payments/authorize"),
    CANCEL_PAYMENT("payments/cancel"),
    AUTHORIZE_VOUCHER("vouchers/authorize"),
    CANCEL_VOUCHER("vouchers/cancel"),
    FETCH("prescriptions/fetch"),
    SEARCH("prescriptions/search"),
    VALIDATE("prescriptions/validate"),
    DECLARE("prescriptions/declare"),
    REPORT_SALE_SIEMPRE("siempre/report"),
    GET_ACCOUNT_SUMMARY_SIEMPRE("siempre/account/{idClient}/summary"),
    CANCEL_SALE_SIEMPRE("siempre/cancel"),
    REGISTER_SALE_SIEMPRE("siempre/sale"),
    REDEEM_POINTS_SIEMPRE("siempre/redeem"),
    CONSUME_MAX_COVERAGE("yes/consume/max-coverage"),
    CONSUME_FULL_COVERAGE("yes/consume/full-coverage"),
    CONSUME_FIXED_AMOUNT("yes/consume/fixed-amount"),
    CANCEL_CONSUME("yes/consume/cancel"),
    GET_POINTS_BALANCE("yes/points-balance");

    private final String basePath;

    Action(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Any environment other than PRODUCTION, null included, takes the test branch, because equals
     * on the constant returns false for it.
     */
    public String getUrl(Environment environment) {
        return Environment.PRODUCTION.equals(environment) ? basePath : insertTestSegment(basePath);
    }

    private String insertTestSegment(String path) {
        int firstSlash = path.indexOf('/');
        if (firstSlash < 0) {
            return path + "/test";
        }
        // Example: "siempre/account/{idClient}/summary" becomes
        // "siempre/test/account/{idClient}/summary", and a path with no slash just gets "/test"
        // appended.
        return path.substring(0, firstSlash) + "/test" + path.substring(firstSlash);
    }
}
