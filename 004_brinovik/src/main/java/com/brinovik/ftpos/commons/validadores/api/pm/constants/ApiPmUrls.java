/*
 * Relative endpoint paths, each with a test variant; the client joins one of them to the
 * configured base URL. In the cashback test path, test comes before cashBack.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.constants;

public class ApiPmUrls {
    public static final String PAYMENTS = "payments";
    public static final String REFUNDS = "refunds";
    public static final String SETTLEMENTS = "settlements";
    public static final String PAYMENTS_CASHBACK = "payments/cashBack";
    public static final String PAYMENTS_TEST = "payments/test";
    public static final String REFUNDS_TEST = "refunds/test";
    public static final String SETTLEMENTS_TEST = "settlements/test";
    public static final String PAYMENTS_CASHBACK_TEST = "payments/test/cashBack";
}
