/*
 * A mutable bean that Jackson serializes into a request body; each field is a plain getter and
 * setter pair. Nothing here checks that the fields a given kind of request needs have been set, so
 * a request can go out missing them. Which fields a payment, refund or settlement fills is decided
 * by whoever builds the object.
 */
package com.brinovik.ftpos.commons.validaciononline.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.Item;

import java.math.BigDecimal;
import java.util.List;

/**
 * Fields shared by the payment, refund and settlement requests of the PM API. Null fields are left
 * out of the JSON body.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiRequestDTO {

    /**
     * id and externalReference are both free text here, and nothing ties one to the other.
     */
    private String id;
    private String externalReference;
    /**
     * The payment a refund or a cashback refers to.
     */
    private String paymentId;
    private String title;
    private String description;
    /**
     * amount keeps whatever scale it is given; nothing here rounds it or checks its sign.
     */
    private BigDecimal amount;
    /**
     * cashBack is held apart from amount, and nothing here adds it to amount or checks it against
     * amount.
     */
    private BigDecimal cashBack;
    /**
     * setItems stores the list reference it is given, so changes the caller makes to that list
     * afterwards show up in the request.
     */
    private List<Item> items;
    private String cardBrand;
    private String terminalId;
    /**
     * printCopies is a String rather than a number, so Jackson writes it as a JSON string.
     */
    private String printCopies;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getCashBack() {
        return cashBack;
    }

    public void setCashBack(BigDecimal cashBack) {
        this.cashBack = cashBack;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getPrintCopies() {
        return printCopies;
    }

    public void setPrintCopies(String printCopies) {
        this.printCopies = printCopies;
    }
}
