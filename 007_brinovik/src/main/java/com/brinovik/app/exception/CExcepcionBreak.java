/*
 * Checked exception in the CMyExcepcion family; its copying constructor builds an instance that
 * carries another exception's nested list.
 */
package com.brinovik.app.exception;

import java.util.Iterator;

public class CExcepcionBreak extends CMyExcepcion {

    public CExcepcionBreak() { super(); }
    public CExcepcionBreak(String _mensaje) { super(_mensaje); }
    public CExcepcionBreak(int _linea, String _mensaje) { super(_linea, _mensaje); }
    public CExcepcionBreak(CMyExcepcion _ex) {
        super((String) null); // Sin mensaje propio; solo se copian las excepciones anidadas.
        // A null source, or one with no nested list, leaves this instance empty; the source itself
        // is not added.
        if (_ex != null) {
            Iterator iter = _ex.getNeestedException();
            if (iter != null) {
                while (iter.hasNext()) {
                    super.addException((CMyExcepcion) iter.next());
                }
            }
        }
    } // CExcepcionBreak().

}
