/*
 * Turns a dotted property path into join aliases, one per segment except the last, and rewrites
 * the expression onto the last alias. For "a.b.c", pathAlias holds a→a and a.b→a_b, and
 * newExpression is "a_b.c". A single-segment path gives no aliases and is returned unchanged.
 */
package com.brinovik.common.dao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PropertyAliasHelper {

    private final Map<String, String> pathAlias = new HashMap<String, String>();

    private final String newExpression;

    public PropertyAliasHelper(final String propertyExpression) {

        final LinkedList<String> partes = new LinkedList<String>(Arrays.asList(propertyExpression.split("\\.")));
        String preAlias = "";
        String prePath = "";

        final String property = partes.removeLast();
        for (String s : partes) {
            pathAlias.put(prePath + s, preAlias + s);
            // After the first segment, each path key is the previous alias plus "." plus the
            // segment. For "a.b.c.d" the third key is "a_b.c" and maps to "a_b_c".
            prePath = new StringBuilder().append(preAlias).append(s).append(".").toString();
            preAlias = new StringBuilder().append(preAlias).append(s).append("_").toString();
        }
        newExpression = new StringBuilder().append(prePath).append(property).toString();

    }

    public Map<String, String> getPathAlias() {
        return pathAlias;
    }

    public String getNewExpression() {
        return newExpression;
    }

}
