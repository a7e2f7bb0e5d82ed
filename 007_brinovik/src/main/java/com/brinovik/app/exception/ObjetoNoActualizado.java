/*
 * Message-only CMyExcepcion subtype; its line stays 0 and it starts with no nested exceptions.
 */
package com.brinovik.app.exception;

public class ObjetoNoActualizado extends CMyExcepcion {

   /* ==============================================================================
    *  Constructor con Parámetros
    */
   public ObjetoNoActualizado(String _mensaje) {
      super(_mensaje);
   } // ObjetoNoActualizado(String).

} // ObjetoNoActualizado
