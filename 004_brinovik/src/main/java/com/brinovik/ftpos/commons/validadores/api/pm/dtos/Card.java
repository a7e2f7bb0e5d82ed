package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

/**
 * The visible digits of the card a payment was made with; CardNumberMask joins them.
 */
public class Card {

    private String firstDigits;
    private String lastDigits;

    public String getFirstDigits() {
        return firstDigits;
    }

    public void setFirstDigits(String firstDigits) {
        this.firstDigits = firstDigits;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public void setLastDigits(String lastDigits) {
        this.lastDigits = lastDigits;
    }
}
