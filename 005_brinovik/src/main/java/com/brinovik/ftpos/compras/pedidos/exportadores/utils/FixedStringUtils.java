/*
 * Forces any value's String.valueOf text to exactly aSize characters, padding with aFillChar when
 * shorter and cutting when longer. A null value becomes "null" before padding.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores.utils;

import org.apache.commons.lang.StringUtils;

public class FixedStringUtils {
    private FixedStringUtils() {

    }

    public static String padLeft(Object aString, int aSize, char aFillChar) {
        String stringValue = String.valueOf(aString);
        if (stringValue.length() >= aSize) {
            // Overlong text keeps its last aSize characters, so "12345" with size 3 gives "345".
            return stringValue.substring(stringValue.length() - aSize);
        } else {
            return StringUtils.leftPad(stringValue, aSize, aFillChar);
        }
    }

    public static String padRight(Object aString, int aSize, char aFillChar) {
        String stringValue = String.valueOf(aString);
        if (stringValue.length() >= aSize) {
            // Overlong text keeps its first aSize characters, so "12345" with size 3 gives "123".
            return stringValue.substring(0, aSize);
        } else {
            return StringUtils.rightPad(stringValue, aSize, aFillChar);
        }
    }
}
