package com.brinovik.app.exception;

import java.util.Iterator;
import java.util.Vector;

/**
 *  Clase encagada de de guardar una lista con todos los errores y sus mensajes.
 *  Pero solo debe contener el mensaje y mas errores anidados.
 *
 */
public class CMyExcepcion extends Exception {

    /**
     * Stays 0 unless the constructor that takes a line is used.
     */
    protected int linea = 0;
    /**
     * Created lazily by addException. Null means nothing was ever added.
     */
    protected Vector neestedExceptions;
    protected String mensaje = null;
    protected int cantidadErrores;

    /* ==============================================================================
     *  Constructor
     */
    protected CMyExcepcion() {
        super();
    } // CMyExcepcion().

    /* ==============================================================================
     *  Constructor con Parámetros
     */
    public CMyExcepcion(String _mensaje) {
        super(_mensaje);
        mensaje = _mensaje;
    } // CMyExcepcion(String).

    /* ==============================================================================
     *  Constructor con Parámetros
     */
    public CMyExcepcion(int _linea, String _mensaje) {
        super(_mensaje);
        linea = _linea;
        mensaje = _mensaje;
    } // CMyExcepcion(int, String).

    /* ==============================================================================
     *  getNeestedException().
     */
    public Iterator getNeestedException() {
        // Returns null rather than an empty iterator when nothing was added, so callers must check
        // for null.
        if (neestedExceptions == null) return null;
        return neestedExceptions.iterator();
    } // getNeestedException().

    /* ==============================================================================
     *  addException().
     */
    public void addException(CMyExcepcion _myException) {
        // Null and duplicate entries are stored as given.
        if (neestedExceptions == null) neestedExceptions = new Vector();
        neestedExceptions.add(_myException);
    } // addException(_myException).

    /* ==============================================================================
     *  getLinea().
     */
    public int getLinea() {
        return linea;
    } // getLinea().

    /* ==============================================================================
     *  getCantidadErrores()
     */
    public int getCantidadErrores() {
        // Returns 0 both when nothing was ever added and after clear.
        if (neestedExceptions == null) return 0;
        return neestedExceptions.size();
    } // getCantidadErrores().

    /* ==============================================================================
     *  clear().
     */
    public void clear() {
        // clear keeps the list, so afterwards getNeestedException returns an empty iterator
        // instead of null.
        if (neestedExceptions == null) return;
        neestedExceptions.clear();
    } // clear().

} // CMyExcepcion
