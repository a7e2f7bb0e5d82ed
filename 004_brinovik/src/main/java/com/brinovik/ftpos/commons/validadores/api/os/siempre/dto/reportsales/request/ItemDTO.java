/*
 * Holds one sale line, with BigDecimal money values and an Integer quantity. The seven-argument
 * constructor fills the fields a request needs, while unitDiscount and promotion start null and
 * change only through the package-private setters. Because NON_NULL applies, those two fields are
 * absent from any line built with that constructor and left untouched.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;

/**
 * One product line of a sale. The response reuses it for redeemed items, which add the unit
 * discount and the promotion text.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ItemDTO {

    private String code;
    private String barcode;
    /**
     * Boxed rather than int, so a missing quantity stays null and is left out of the JSON instead
     * of being sent as 0.
     */
    private Integer quantity;
    private BigDecimal unitPrice;
    private String description;
    private BigDecimal amount;
    private BigDecimal totalCoverage;
    /**
     * Null on a line built for a request, so it is not serialized there; only setUnitDiscount
     * gives it a value.
     */
    private BigDecimal unitDiscount;
    private String promotion;

    public ItemDTO() {
    }

    /**
     * Fills all but the last two fields; unitDiscount and promotion stay null.
     */
    public ItemDTO(String code, String barcode, Integer quantity, BigDecimal unitPrice, String description,
                   BigDecimal amount, BigDecimal totalCoverage) {
        this.code = code;
        this.barcode = barcode;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.description = description;
        this.amount = amount;
        this.totalCoverage = totalCoverage;
    }

    public String getCode() {
        return code;
    }

    /**
     * Each setter is package-private, so only code in this package can change an item after it is
     * built, while the getters are public.
     */
    void setCode(String code) {
        this.code = code;
    }

    public String getBarcode() {
        return barcode;
    }

    void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Integer getQuantity() {
        return quantity;
    }

    void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTotalCoverage() {
        return totalCoverage;
    }

    void setTotalCoverage(BigDecimal totalCoverage) {
        this.totalCoverage = totalCoverage;
    }

    public BigDecimal getUnitDiscount() {
        return unitDiscount;
    }

    void setUnitDiscount(BigDecimal unitDiscount) {
        this.unitDiscount = unitDiscount;
    }

    public String getPromotion() {
        return promotion;
    }

    /**
     * Like setUnitDiscount, this is the only way promotion gets a value; a null argument makes
     * NON_NULL omit it again.
     */
    void setPromotion(String promotion) {
        this.promotion = promotion;
    }
}
