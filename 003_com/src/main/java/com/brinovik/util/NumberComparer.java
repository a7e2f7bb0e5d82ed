/*
 * Null-tolerant comparisons of numbers and strings: the sign tests and numeric comparisons go
 * through a generic compareTo that puts null first and treats two nulls as equal, while the string
 * comparisons apply the same null rule to toString text ignoring case. The numeric comparisons
 * first convert both arguments to one primitive type or to BigDecimal. The class holds no state
 * and cannot be instantiated.
 */
package com.brinovik.util;

import java.math.BigDecimal;

public final class NumberComparer {

    private NumberComparer() {

    }

    public static boolean isPositive(final Integer n1) {
        boolean result = false;
        
        if (compareTo(n1, 0) > 0) {
            result = true;
        }
        
        return result;
    }

    public static boolean isPositive(final Long n1) {
        boolean result = false;

        if (compareTo(n1, 0L) > 0) {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Float.compareTo uses a total order in which NaN is above zero and -0.0f below it, so
     * isPositive(NaN) is true and equalsZero(-0.0f) is false.
     */
    public static boolean isPositive(final Float n1) {
        boolean result = false;

        if (compareTo(n1, 0F) > 0) {
            result = true;
        }
        
        return result;
    }
    
    public static boolean isPositive(final Double n1) {
        boolean result = false;

        if (compareTo(n1, 0D) > 0) {
            result = true;
        }
        
        return result;
    }
    
    public static boolean isPositive(final BigDecimal n1) {
        boolean result = false;

        if (compareTo(n1, BigDecimal.ZERO) > 0) {
            result = true;
        }
        
        return result;
    }

    public static boolean equalsZero(final Integer n1) {
        boolean result = false;

        if (compareTo(n1, 0) == 0) {
            result = true;
        }

        return result;
    }

    public static boolean equalsZero(final Long n1) {
        boolean result = false;

        if (compareTo(n1, 0L) == 0) {
            result = true;
        }

        return result;
    }
    
    public static boolean equalsZero(final Float n1) {
        boolean result = false;

        if (compareTo(n1, 0F) == 0) {
            result = true;
        }

        return result;
    }
    
    public static boolean equalsZero(final Double n1) {
        boolean result = false;

        if (compareTo(n1, 0D) == 0) {
            result = true;
        }

        return result;
    }
    
    /**
     * BigDecimal.compareTo ignores scale, so 0.00 counts as zero here.
     */
    public static boolean equalsZero(final BigDecimal n1) {
        boolean result = false;

        if (compareTo(n1, BigDecimal.ZERO) == 0) {
            result = true;
        }

        return result;
    }
    
    /**
     * A null n1 sorts below zero in compareTo, so isNegative(null) is true while isPositive and
     * equalsZero return false.
     */
    public static boolean isNegative(final Integer n1) {
        boolean result = false;

        if (compareTo(n1, 0) < 0) {
            result = true;
        }

        return result;
    }  
    
    public static boolean isNegative(final Long n1) {
        boolean result = false;

        if (compareTo(n1, 0L) < 0) {
            result = true;
        }

        return result;
    }  

    public static boolean isNegative(final Float n1) {
        boolean result = false;

        if (compareTo(n1, 0F) < 0) {
            result = true;
        }

        return result;
    }
    
    public static boolean isNegative(final Double n1) {
        boolean result = false;

        if (compareTo(n1, 0D) < 0) {
            result = true;
        }

        return result;
    }
    
    public static boolean isNegative(final BigDecimal n1) {
        boolean result = false;

        if (compareTo(n1, BigDecimal.ZERO) < 0) {
            result = true;
        }

        return result;
    }

    /**
     * intValue truncates, so 1.9 and 1.2 compare equal, and longs beyond int range wrap before
     * comparing.
     */
    public static <T extends Number> int intCompareTo(final T n1, final T n2) {
        return compareTo(((n1 != null) ? n1.intValue() : null), ((n2 != null) ? n2.intValue() : null));
    }

    public static <T extends Number> int longCompareTo(final T n1, final T n2) {
        return compareTo(((n1 != null) ? n1.longValue() : null), ((n2 != null) ? n2.longValue() : null));
    }

    public static <T extends Number> int floatCompareTo(final T n1, final T n2) {
        return compareTo(((n1 != null) ? n1.floatValue() : null), ((n2 != null) ? n2.floatValue() : null));
    }
    
    public static <T extends Number> int doubleCompareTo(final T n1, final T n2) {
        return compareTo(((n1 != null) ? n1.doubleValue() : null), ((n2 != null) ? n2.doubleValue() : null));
    }
    
    /**
     * Converting through toString keeps the short decimal text, so 0.1d becomes exactly 0.1; NaN
     * or infinity makes new BigDecimal throw NumberFormatException.
     */
    public static <T extends Number> int bigDecimalCompareTo(final T n1, final T n2) {
        return bigDecimalCompareTo(((n1 != null) ? new BigDecimal(n1.toString()) : null), ((n2 != null) ? new BigDecimal(n2.toString()) : null));
    }
    
    public static <T extends Number> int bigDecimalCompareTo(final BigDecimal n1, final BigDecimal n2) {
        return compareTo(n1, n2);
    }

    /**
     * Compares toString text through the String overload, e.g. 10 and 9 give a negative result
     * because "1" sorts before "9".
     */
    public static <T> int stringCompareTo(final T obj1, final T obj2) {
        return stringCompareTo(((obj1 != null) ? obj1.toString() : null), ((obj2 != null) ? obj2.toString() : null));
    }

    /**
     * Exactly one null makes the null side smaller, giving -1 or 1; two nulls give 0; otherwise
     * case-insensitive order decides and may return any int, e.g. "abc" against "ABD" is negative.
     */
    public static int stringCompareTo(final String str1, final String str2) {
        boolean f1, f2;
        return ((f1 = (str1 == null)) ^ (f2 = (str2 == null)) ? f1 ? -1 : 1 : (f1 && f2 ? 0 : str1.compareToIgnoreCase(str2)));
    }

    /**
     * Backs the sign tests and numeric comparisons: null orders first, two nulls are equal, and
     * otherwise c1.compareTo(c2) decides.
     */
    public static <T extends Comparable<T>> int compareTo(final T c1, final T c2) {
        boolean f1, f2;
        return ((f1 = (c1 == null)) ^ (f2 = (c2 == null)) ? f1 ? -1 : 1 : (f1 && f2 ? 0 : c1.compareTo(c2)));
    }

}
