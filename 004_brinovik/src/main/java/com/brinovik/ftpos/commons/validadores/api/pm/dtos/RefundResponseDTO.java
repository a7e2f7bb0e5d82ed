/*
 * Refund response that extends the refund request, so it keeps the request's description, title,
 * amount, items and external reference. It adds the IApiPmResponseDTO status fields, an id, a
 * payment method and a separate item list. The copy constructor seeds a response from the request
 * that produced it.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.util.List;

public class RefundResponseDTO extends RefundRequestDTO implements IApiPmResponseDTO {

    private String responseCode;
    private String id;
    private PaymentMethod paymentMethod;
    private String statusDetail;
    private String status;
    private Integer statusCode;

    /**
     * The alias lets an incoming items key bind here; this list is kept apart from the request
     * items set by the copy constructor.
     */
    @JsonAlias("items")
    private List<Item> responseItems;

    public RefundResponseDTO() {
    }

    /**
     * Copies only description, external reference, items, title and amount; id, payment method,
     * response items and all status fields stay null.
     */
    public RefundResponseDTO(RefundRequestDTO refundRequestDTO) {
        this.setDescription(refundRequestDTO.getDescription());
        this.setExternalReference(refundRequestDTO.getExternalReference());
        this.setItems(refundRequestDTO.getItems());
        this.setTitle(refundRequestDTO.getTitle());
        this.setAmount(refundRequestDTO.getAmount());
    }

    // Getters and Setters

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    @Override
    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public List<Item> getResponseItems() {
        return responseItems;
    }

    public void setResponseItems(List<Item> responseItems) {
        this.responseItems = responseItems;
    }

    public String getResponseCode() {
        return responseCode;
    }

    @Override
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

}
