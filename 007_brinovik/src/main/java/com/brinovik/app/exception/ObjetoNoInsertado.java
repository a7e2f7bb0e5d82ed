/*
 * Message-only CMyExcepcion subtype; its line stays 0 and it starts with no nested exceptions.
 */
package com.brinovik.app.exception;

public class ObjetoNoInsertado extends CMyExcepcion {

   /* ==============================================================================
    *  Constructor con Parámetros
    */
   public ObjetoNoInsertado(String _mensaje) {
      super(_mensaje);
   } // ObjetoNoInsertado(String).

} // ObjetoNoInsertado
