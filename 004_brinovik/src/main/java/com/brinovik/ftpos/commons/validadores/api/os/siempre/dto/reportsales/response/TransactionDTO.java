/*
 * Carries the identifiers of a reported transaction; SiempreModelMapper reads only transactionId,
 * which becomes the message reference number and each redemption item's authorization code, blank
 * when null.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response;

public class TransactionDTO {
    private Long transactionId;
    private Long affiliateId;
    private String validationType;

    public Long getTransactionId() {
        return transactionId;
    }

    void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    public Long getAffiliateId() {
        return affiliateId;
    }

    void setAffiliateId(Long affiliateId) {
        this.affiliateId = affiliateId;
    }

    public String getValidationType() {
        return validationType;
    }

    void setValidationType(String validationType) {
        this.validationType = validationType;
    }
}
