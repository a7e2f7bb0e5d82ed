/*
 * Derives ancestor paths from dot-separated hierarchical codes, where each prefix of the code
 * names one node up the tree. For example, "1.2.3" yields "1", "1.2" and "1.2.3", so its parent is
 * "1.2".
 */
package com.brinovik.zweb.services.helpers;

import java.util.StringTokenizer;
import java.util.Vector;

public class NodoHelper {

    public static Vector<String> getVectorNodosPadres(String codigoJerarquico) {
        Vector<String> v = new Vector<String>();
        if (codigoJerarquico == null)
            return v;
        // StringTokenizer skips empty tokens, so "1..2" gives "1" and "1.2".
        StringTokenizer sCodigos = new StringTokenizer(codigoJerarquico, ".");
        String aux = "";
        while (sCodigos.hasMoreElements()) {
            String sIn = sCodigos.nextToken();
            aux += sIn;
            v.add(aux);
            aux += ".";
        }
        return v;
    }

    public static String getCodigoJerarquicoDelPadre(String codigoJerarquico) {
        Vector<String> padres = getVectorNodosPadres(codigoJerarquico);
        if (padres.size() > 1) {
            return padres.get(padres.size() - 2);
        }
        // A single-segment code returns itself as its own parent; a null or empty code leaves the
        // vector empty, and lastElement throws NoSuchElementException.
        return padres.lastElement();
    }
}
