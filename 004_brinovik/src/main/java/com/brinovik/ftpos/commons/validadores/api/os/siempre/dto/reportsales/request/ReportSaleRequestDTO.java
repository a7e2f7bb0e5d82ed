/*
 * The two constructors choose which fields exist. The two-argument one fills transactionId and
 * seller. The eleven-argument one fills every field except transactionId. No setters are declared,
 * so a body stays as built, and NON_NULL drops whatever the chosen constructor left out.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsRequestDTO;

import java.math.BigDecimal;
import java.util.List;

/**
 * Body of the Siempre sale, redeem and cancel calls. Null fields are left out of the JSON, so a
 * cancellation sends only transactionId and seller.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReportSaleRequestDTO implements IApiOsRequestDTO {

    /**
     * Set only by the two-argument constructor; the full constructor leaves it null, so a sale or
     * redeem body never carries it.
     */
    private Integer transactionId;
    /**
     * This field and the ones below it, except seller, are set only by the eleven-argument
     * constructor.
     */
    private String saleId;
    private String seller;
    private AffiliateDTO affiliate;
    private List<PaymentMethodDTO> paymentMethods;
    private List<ItemDTO> items;
    /**
     * Boxed so an absent count is omitted instead of sent as 0.
     */
    private Integer installmentsNumber;
    private BigDecimal totalAmount;
    private CreditPlan creditPlan;
    private List<PlanDTO> plans;
    /**
     * Either of these last two may be passed null to the full constructor, in which case the body
     * simply lacks that key.
     */
    private Integer redeemValidationId;
    private Boolean useLoyaltyPoints;

    /**
     * Leaves every field null, so under NON_NULL it serializes to an empty object.
     */
    public ReportSaleRequestDTO() {
    }

    /**
     * Cancellation of the sale recorded under transactionId.
     */
    public ReportSaleRequestDTO(Integer transactionId, String seller) {
        this.transactionId = transactionId;
        this.seller = seller;
    }

    /**
     * The lists are stored as passed, without copying, so changes the caller makes to them
     * afterwards show up in the serialized body.
     */
    public ReportSaleRequestDTO(String saleId, String seller, AffiliateDTO affiliate,
                                List<PaymentMethodDTO> paymentMethods, List<ItemDTO> items,
                                Integer installmentsNumber, BigDecimal totalAmount, CreditPlan creditPlan,
                                List<PlanDTO> plans, Integer redeemValidationId, Boolean useLoyaltyPoints) {
        this.saleId = saleId;
        this.seller = seller;
        this.affiliate = affiliate;
        this.paymentMethods = paymentMethods;
        this.items = items;
        this.installmentsNumber = installmentsNumber;
        this.totalAmount = totalAmount;
        this.creditPlan = creditPlan;
        this.plans = plans;
        this.redeemValidationId = redeemValidationId;
        this.useLoyaltyPoints = useLoyaltyPoints;
    }

    public Integer getTransactionId() {
        return transactionId;
    }

    public String getSaleId() {
        return saleId;
    }

    public String getSeller() {
        return seller;
    }

    public AffiliateDTO getAffiliate() {
        return affiliate;
    }

    public List<PaymentMethodDTO> getPaymentMethods() {
        return paymentMethods;
    }

    public List<ItemDTO> getItems() {
        return items;
    }

    public Integer getInstallmentsNumber() {
        return installmentsNumber;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public CreditPlan getCreditPlan() {
        return creditPlan;
    }

    public List<PlanDTO> getPlans() {
        return plans;
    }

    public Integer getRedeemValidationId() {
        return redeemValidationId;
    }

    public Boolean getUseLoyaltyPoints() {
        return useLoyaltyPoints;
    }
}
