/*
 * Checked exception in the CMyExcepcion family whose copying constructor takes over another
 * exception's nested list and whose list can be emptied again.
 */
package com.brinovik.app.exception;

import java.util.Iterator;

public class CExcepcionNormal extends CMyExcepcion {

    public CExcepcionNormal() { super(); }
    public CExcepcionNormal(String _mensaje) { super(_mensaje); }
    public CExcepcionNormal(int _linea, String _mensaje) { super(_linea, _mensaje); }
    public CExcepcionNormal(CMyExcepcion _ex) {
        super((String) null); // Sin mensaje propio; solo se copian las excepciones anidadas.
        // A null source or one without nested exceptions leaves this empty.
        if (_ex != null) {
            Iterator iter = _ex.getNeestedException();
            if (iter != null) {
                while (iter.hasNext()) {
                    super.addException((CMyExcepcion) iter.next());
                }
            }
        }
    } // CExcepcionNormal().

    /**
     * Empties the nested list; the message and line stay.
     */
    public void clear() { super.clear(); }

}
