/*
 * Bean for movement and tax metadata. Every field carries @JsonAlias, so on input Jackson accepts
 * either the snake_case key, such as mov_type, or the camelCase property name. Aliases affect only
 * deserialization, so when an instance is written, the camelCase names derived from the getters
 * are used. No field is validated or defaulted.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

import com.fasterxml.jackson.annotation.JsonAlias;

public class Metadata {

    @JsonAlias("mov_type")
    private String movType;

    /**
     * Long rather than long, so an absent user_id stays null instead of becoming zero.
     */
    @JsonAlias("user_id")
    private Long userId;

    @JsonAlias("tax_status")
    private String taxStatus;

    @JsonAlias("mov_detail")
    private String movDetail;

    @JsonAlias("mov_financial_entity")
    private String movFinancialEntity;

    /**
     * Also a nullable Long; a missing tax_id leaves null rather than zero.
     */
    @JsonAlias("tax_id")
    private Long taxId;

    // Getters and Setters

    public String getMovType() {
        return movType;
    }

    public void setMovType(String movType) {
        this.movType = movType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTaxStatus() {
        return taxStatus;
    }

    public void setTaxStatus(String taxStatus) {
        this.taxStatus = taxStatus;
    }

    public String getMovDetail() {
        return movDetail;
    }

    public void setMovDetail(String movDetail) {
        this.movDetail = movDetail;
    }

    public String getMovFinancialEntity() {
        return movFinancialEntity;
    }

    public void setMovFinancialEntity(String movFinancialEntity) {
        this.movFinancialEntity = movFinancialEntity;
    }

    public Long getTaxId() {
        return taxId;
    }

    public void setTaxId(Long taxId) {
        this.taxId = taxId;
    }
}
