/*
 * Maps an ADESFA payment method into a DTO of four text values: transaction amount, installment
 * count, authorized amount and balance. The setters neither trim nor parse, so each value is
 * stored exactly as received.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.MedioPago;

public class PaymentMethodDTO {

    private String amount;

    private String installmentsNumber;

    private String authorizedAmount;

    private String balance;


    /**
     * This constructor is public, so any code can create an instance with all four values null.
     */
    public PaymentMethodDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param paymentMethod
     */
    public PaymentMethodDTO(MedioPago paymentMethod){

        setAmount(paymentMethod.getMontoTrx());
        setInstallmentsNumber(paymentMethod.getCantidadCuotas());
        setAuthorizedAmount(paymentMethod.getMontoAutorizado());
        setBalance(paymentMethod.getSaldo());
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Amounts stay as text, so a value such as "00150" keeps its leading zeros and is never
     * checked as a number.
     */
    protected void setAmount(String amount) {
        this.amount = amount;
    }

    public String getInstallmentsNumber() {
        return installmentsNumber;
    }

    protected void setInstallmentsNumber(String installmentsNumber) {
        this.installmentsNumber = installmentsNumber;
    }

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    protected void setAuthorizedAmount(String authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public String getBalance() {
        return balance;
    }

    protected void setBalance(String balance) {
        this.balance = balance;
    }
}
