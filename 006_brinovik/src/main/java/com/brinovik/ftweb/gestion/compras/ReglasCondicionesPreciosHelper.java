/*
 * Applies one percentage discount to a price; ItemCondicionProveedor uses it for each discount
 * step.
 */
package com.brinovik.ftweb.gestion.compras;

import com.brinovik.common.utils.BigDecimalUtils;

import java.math.BigDecimal;

public class ReglasCondicionesPreciosHelper {
    public final static BigDecimal aplicarDescuento(BigDecimal precio, BigDecimal descuento) {
        final BigDecimal BD_100 = BigDecimalUtils.BD_100;
        // A null or zero discount leaves the price unchanged; 15 turns 200 into 200 × 0.85 = 170.
        if (descuento != null && descuento.compareTo(BigDecimal.ZERO) != 0) {
            precio = precio.multiply(BigDecimal.ONE.subtract(descuento.divide(BD_100)));
        }
        return precio;
    }
}
