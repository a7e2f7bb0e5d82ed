/*
 * Classifies a stock quantity by its sign and turns a quantity back into a signed stock
 * adjustment. Each constant overrides adjustedQuantity: INCREASES keeps the null-handled value,
 * DECREASES negates it, and NONE yields zero. from picks the constant by testing the sign with
 * BigDecimalUtils.
 */
package com.brinovik.ftpos.stock.enums;

import com.brinovik.common.utils.BigDecimalUtils;

import java.math.BigDecimal;

public enum StockChangeType
{
    INCREASES
        {
            public BigDecimal adjustedQuantity(BigDecimal quantity)
            {
                return BigDecimalUtils.nullValue(quantity);
            }
        },

    DECREASES
        {
            public BigDecimal adjustedQuantity(BigDecimal quantity)
            {
                return BigDecimalUtils.nullValue(quantity).negate();
            }
        },

    NONE
        {
            public BigDecimal adjustedQuantity(BigDecimal quantity)
            {
                // Ignores the argument entirely, so even a non-zero quantity adjusts nothing.
                return BigDecimal.ZERO;
            }
        };

    public abstract BigDecimal adjustedQuantity(BigDecimal quantity);

    /**
     * Any quantity that BigDecimalUtils reports as neither positive nor negative falls through to
     * NONE.
     */
    public static StockChangeType from(BigDecimal quantity)
    {
        if (BigDecimalUtils.positive(quantity))
            return INCREASES;
        else
        if (BigDecimalUtils.negative(quantity))
            return DECREASES; else
            return NONE;
    }
}
