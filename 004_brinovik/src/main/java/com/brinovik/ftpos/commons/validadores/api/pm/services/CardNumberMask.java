package com.brinovik.ftpos.commons.validadores.api.pm.services;

import com.brinovik.ftpos.commons.validadores.api.pm.dtos.Card;

import org.apache.commons.lang.StringUtils;

/**
 * Utilidad para enmascarar números de tarjeta de crédito.
 */
public final class CardNumberMask {

    private static final String SEPARATOR = "****";

    private CardNumberMask() {
        // Prevenir instanciación
    }

    /**
     * Construye un número de tarjeta enmascarado desde los datos de Card.
     * Formato: primeros dígitos + "****" + últimos dígitos
     *
     * @param card DTO con los datos de la tarjeta
     * @return Número enmascarado o null si los datos son insuficientes
     */
    public static String build(Card card) {
        if (card == null) {
            return null;
        }

        // Null and surrounding whitespace become empty, so one side alone still yields a mask. For
        // example, first "450799" and last null give "450799****".
        String first = StringUtils.trimToEmpty(card.getFirstDigits());
        String last = StringUtils.trimToEmpty(card.getLastDigits());

        if (first.isEmpty() && last.isEmpty()) {
            return null;
        }

        return first + SEPARATOR + last;
    }

    /**
     * Verifica si un número de tarjeta ya está enmascarado.
     *
     * @param cardNumber Número a verificar
     * @return true si contiene el separador de enmascaramiento
     */
    public static boolean isMasked(String cardNumber) {
        // Any string containing "****" anywhere counts as masked.
        return cardNumber != null && cardNumber.contains(SEPARATOR);
    }
}
