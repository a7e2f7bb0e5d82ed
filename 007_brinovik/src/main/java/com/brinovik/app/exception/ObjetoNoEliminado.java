/*
 * Message-only CMyExcepcion subtype; its line stays 0 and it starts with no nested exceptions.
 */
package com.brinovik.app.exception;

public class ObjetoNoEliminado extends CMyExcepcion {

   /* ==============================================================================
    *  Constructor con Parámetros
    */
   public ObjetoNoEliminado(String _mensaje) {
      super(_mensaje);
   } // ObjetoNoEliminado(String).

} // ObjetoNoEliminado
