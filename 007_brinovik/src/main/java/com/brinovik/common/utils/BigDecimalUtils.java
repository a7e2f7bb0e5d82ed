/*
 * Offers static null-tolerant helpers over BigDecimal: sign tests, comparisons, range checks,
 * rounding, aggregation, a difference percentage and string parsing. Comparisons use compareTo
 * rather than BigDecimal.equals, so scale is ignored and 2.0 matches 2.00. The sign tests return
 * false for null, while equals, biggerThan and the methods built on them treat null as zero.
 * bothNullOrEquals instead keeps null apart from zero.
 */
package com.brinovik.common.utils;

import java.math.BigDecimal;
import java.util.Collection;

public class BigDecimalUtils {
    public static final BigDecimal BD_100 = new BigDecimal(100);
    /**
     * 5 divided by 100 is exact, giving 0.05 without a rounding mode.
     */
    public static final BigDecimal BD_5CENTS = BigDecimal.valueOf(5).divide(BD_100);

    // --------------------------------------------------------
    public static boolean zero(BigDecimal n) {
        if (n == null)
            return false;

        if (BigDecimal.ZERO.compareTo(n) == 0)
            return true;

        return false;
    }

    /**
     * Unlike zero, this counts a null value as zero.
     */
    public static boolean nullOrZero(BigDecimal n) {
        if (n == null)
            return true;

        if (BigDecimal.ZERO.compareTo(n) == 0)
            return true;

        return false;
    }

    public static boolean nonZero(BigDecimal n) {
        if (n == null)
            return false;

        return !zero(n);
    }

    public static boolean positive(BigDecimal n) {
        if (n == null)
            return false;

        if (n.compareTo(BigDecimal.ZERO) > 0)
            return true;

        return false;
    }

    public static boolean positiveOrZero(BigDecimal n) {
        if (n == null)
            return false;

        if (n.compareTo(BigDecimal.ZERO) >= 0)
            return true;

        return false;
    }

    public static boolean negative(BigDecimal n) {
        if (n == null)
            return false;

        if (n.compareTo(BigDecimal.ZERO) < 0)
            return true;

        return false;
    }

    public static boolean negativeOrZero(BigDecimal n) {
        if (n == null)
            return false;

        if (n.compareTo(BigDecimal.ZERO) <= 0)
            return true;

        return false;
    }

    /**
     * Compara dos objetos BigDecimal.
     * Si alguno de los dos es {@code null}, lo cambiara por BigDecimal.ZERO
     *
     * @return {@code true} si uno es igual a otro
     */
    public static boolean equals(BigDecimal n1, BigDecimal n2) {
        // Because null is read as zero, equals(null, 0.00) is true, while bothNullOrEquals(null,
        // 0.00) is false.
        if (n1 == null) {
            n1 = BigDecimal.ZERO;
        }

        if (n2 == null) {
            n2 = BigDecimal.ZERO;
        }

        if (n1.compareTo(n2) == 0)
            return true;

        return false;
    }


    /**
     * Retorna <code>true</code> si los numeros son diferentes y <code>false</code>
     * si son iguales
     **/
    public static boolean different(BigDecimal n1, BigDecimal n2) {
        return !equals(n1, n2);
    }

    /**
     * Diferente
     **/
    public static boolean notEquals(BigDecimal n1, BigDecimal n2) {
        return !equals(n1, n2);
    }

    public static boolean biggerThan(BigDecimal n1, BigDecimal n2) {
        if (n1 == null) {
            n1 = BigDecimal.ZERO;
        }

        if (n2 == null) {
            n2 = BigDecimal.ZERO;
        }

        if (n1.compareTo(n2) > 0)
            return true;

        return false;
    }

    /**
     * Derived through negation: notBiggerThan(n2, n1) is !(n2 > n1), which is n1 >= n2, with the
     * same null-as-zero rule.
     */
    public static boolean biggerOrEquals(BigDecimal n1, BigDecimal n2) {
        return notBiggerThan(n2, n1);
    }

    public static boolean lowerThan(BigDecimal n1, BigDecimal n2) {
        return biggerThan(n2, n1);
    }

    /**
     * Swapping the arguments turns n2 >= n1 into n1 <= n2.
     */
    public static boolean lowerOrEquals(BigDecimal n1, BigDecimal n2) {
        return biggerOrEquals(n2, n1);
    }

    public static boolean notBiggerThan(BigDecimal n1, BigDecimal n2) {
        return !biggerThan(n1, n2);
    }

    /**
     * Indica si n se encuentra dentro de un rango de valores definido por from (desde) y to (hasta)
     */

    public static boolean between(BigDecimal n, BigDecimal from, BigDecimal to) {
        // Both bounds are inclusive, so between(5, 5, 10) is true. A from above to makes every n
        // fail.
        if (n == null || from == null || to == null) {
            return false;
        }

        if (from.compareTo(n) <= 0 && n.compareTo(to) <= 0)
            return true;
        else
            return false;
    }

    public static BigDecimal nullValue(BigDecimal n) {
        return (n != null) ? n : BigDecimal.ZERO;
    }

    public static BigDecimal nullValue(BigDecimal n, BigDecimal def) {
        return (n != null) ? n : def;
    }

    /**
     * Redondea un numero a la escala indicada, usando el RoundingMode HALF_UP
     */
    public static BigDecimal round(BigDecimal n, int scale) {
        // HALF_UP rounds 2.345 to 2.35 at scale 2, and -2.345 to -2.35.
        return round(n, scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Redondea un numero a la escala indicada, usando el RoundingMode indicado
     */
    public static BigDecimal round(BigDecimal n, int scale, int roundingMode) {
        if (n == null) {
            return null;
        }

        return n.setScale(scale, roundingMode);
    }

    public static boolean bothNullOrEquals(BigDecimal d1, BigDecimal d2) {
        if ((d1 == null && d2 == null) || (d1 != null && d2 != null && d1.compareTo(d2) == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null entries are skipped. If every entry is null, or none is given, the result is null, not
     * zero.
     */
    public static BigDecimal max(BigDecimal... numbers) {
        BigDecimal max = null;

        if (numbers != null && numbers.length > 0) {
            for (BigDecimal n : numbers) {
                if (n != null) {
                    if (max == null) {
                        max = n;
                    } else {
                        max = max.max(n);
                    }
                }
            }
        }

        return max;
    }

    public static BigDecimal min(BigDecimal... numbers) {
        BigDecimal min = null;

        if (numbers != null && numbers.length > 0) {
            for (BigDecimal n : numbers) {
                if (n != null) {
                    if (min == null) {
                        min = n;
                    } else {
                        min = min.min(n);
                    }
                }
            }
        }

        return min;
    }

    /**
     * Null entries are skipped, so sum() and sum(null, null) both give 0.
     */
    public static BigDecimal sum(BigDecimal... numbers) {
        BigDecimal sum = BigDecimal.ZERO;

        if (numbers != null && numbers.length > 0) {
            for (BigDecimal n : numbers) {
                if (n != null) {
                    sum = sum.add(n);
                }
            }
        }

        return sum;
    }

    public static BigDecimal sum(Collection<BigDecimal> numbers) {
        BigDecimal sum = BigDecimal.ZERO;

        if (numbers != null) {
            for(BigDecimal n : numbers) {
                sum = sum.add(n);
            }
        }

        return sum;
    }

    public static BigDecimal abs(BigDecimal n) {
        return n != null ? n.abs() : null;
    }

    public static BigDecimal getDifferencePercentage(BigDecimal value1, BigDecimal value2) {
        BigDecimal maxPerc = new BigDecimal("1.00");
        BigDecimal percentage;

        // When either argument is null, or value2 is zero, the whole 1.00 is returned as a percentage: 100.00.
        if (value1 == null || nullOrZero(value2)) {
            return new BigDecimal("100.00");
        }

        // Calculo el porcentaje restante
        percentage = maxPerc.subtract(value1.divide(value2, 2, BigDecimal.ROUND_HALF_UP));
        // Paso a porcentaje. 0,99 -> percentage = 99,00
        percentage = percentage.multiply(new BigDecimal("100.00"));

        // With value1 45 and value2 50, the quotient 45/50 rounds to 0.90; 1.00 minus 0.90 is
        // 0.10, times 100.00 is 10.0000, scaled to 10.00. For 60 and 50 the steps give -0.20, then
        // -20.00, which abs returns as 20.00.
        return BigDecimalUtils.abs(percentage.setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    public static BigDecimal parseBigDecimal(String value) {
        // Blank input, including text of only spaces, gives zero. Otherwise the untrimmed text
        // goes to the constructor, so " 5" throws NumberFormatException.
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO;
        } else {
            return new BigDecimal(value);
        }
    }
}
