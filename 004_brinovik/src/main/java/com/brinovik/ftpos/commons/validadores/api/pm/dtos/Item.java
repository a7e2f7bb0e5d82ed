/*
 * Holds one mutable payment or refund line, with a setter for each of its seven fields. quantity
 * is a BigDecimal rather than an integer, so it can hold fractions.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

import java.math.BigDecimal;

/**
 * One line of a payment or refund.
 */
public class Item {

    private String title;
    private String description;
    private String category;
    /**
     * Every field starts null until its setter runs; no defaults are applied.
     */
    private BigDecimal quantity;
    private String unitMeasure;
    private BigDecimal unitPrice;
    /**
     * Stored on its own, with nothing here computing it. For example, quantity 2 and unitPrice
     * 1.50 leave totalAmount null until 3.00 is set explicitly.
     */
    private BigDecimal totalAmount;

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getUnitMeasure() {
        return unitMeasure;
    }

    public void setUnitMeasure(String unitMeasure) {
        this.unitMeasure = unitMeasure;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}
