/*
 * Message-only CMyExcepcion subtype; line stays 0 and no nested exceptions exist until added.
 */
package com.brinovik.app.exception;

public class MuchosObjetosEncontrados extends CMyExcepcion {

   /* ==============================================================================
    *  Constructor con Parámetros
    */
   public MuchosObjetosEncontrados(String _mensaje) {
      super(_mensaje);
   } // MuchosObjetosEncontrados(String).

} // MuchosObjetosEncontrados
