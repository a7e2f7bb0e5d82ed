/*
 * Holds the data section of a customer summary response, which SiempreModelMapper turns into
 * labeled text lines on the recipe header. Its setters are package-private, so code outside this
 * package only reads it.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.summary;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.util.Calendar;

public class SummaryDataDTO {
    private Long entityId;
    private boolean enabled;
    private BigDecimal currentBalance;
    /**
     * A primitive, so a missing value reads as false, and the mapper prints "false" where the
     * boxed fields would print a blank.
     */
    private boolean loyaltyFlag;

    /**
     * Boxed numbers stay null when absent; the mapper renders them as empty strings rather than
     * zero.
     */
    private Integer accumulatedPoints;
    private BigDecimal creditLimit;
    private Integer enabledCount;
    private Integer pointsToExpire;

    /**
     * Jackson reads and writes this field as a UTC string with milliseconds and an ISO zone
     * designator. The mapper later keeps only the UTC calendar day, formatted yyyy-MM-dd, so the
     * time part is dropped in the output.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSX", timezone = "UTC")
    private Calendar pointsExpirationDate;

    public Long getEntityId() {
        return entityId;
    }

    void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public boolean isLoyaltyFlag() {
        return loyaltyFlag;
    }

    void setLoyaltyFlag(boolean loyaltyFlag) {
        this.loyaltyFlag = loyaltyFlag;
    }

    public Integer getAccumulatedPoints() {
        return accumulatedPoints;
    }

    void setAccumulatedPoints(Integer accumulatedPoints) {
        this.accumulatedPoints = accumulatedPoints;
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public Integer getEnabledCount() {
        return enabledCount;
    }

    void setEnabledCount(Integer enabledCount) {
        this.enabledCount = enabledCount;
    }

    public Integer getPointsToExpire() {
        return pointsToExpire;
    }

    void setPointsToExpire(Integer pointsToExpire) {
        this.pointsToExpire = pointsToExpire;
    }

    public Calendar getPointsExpirationDate() {
        return pointsExpirationDate;
    }

    void setPointsExpirationDate(Calendar pointsExpirationDate) {
        this.pointsExpirationDate = pointsExpirationDate;
    }
}
