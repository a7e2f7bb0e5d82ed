/*
 * Response fields sit beside the inherited request fields in one object, so the same instance
 * answers both request and response getters. The four setters marked @Override are declared by a
 * supertype, so code holding only that supertype can set the response code and the status fields.
 * The remaining setters exist only on this class.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

/**
 * Extends the request type, so a response carries the request fields plus status, authorization
 * and card data.
 */
public class PaymentResponseDTO extends PaymentRequestDTO implements IApiPmResponseDTO {

    private String responseCode;
    private String status;
    private String statusDetail;
    /**
     * An Integer, while responseCode is a String; both are kept, and each is set on its own by its
     * setter.
     */
    private Integer statusCode;
    private String authorizationCode;
    private String batchNumber;
    /**
     * Null until setCard is called, so a response that carries no card data leaves it null.
     */
    private Card card;

    public String getResponseCode() {
        return responseCode;
    }

    @Override
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    @Override
    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }
}
