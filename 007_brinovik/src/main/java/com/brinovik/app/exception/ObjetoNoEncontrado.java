/*
 * Message-only CMyExcepcion subtype that keeps the message again in its own field, hiding the
 * parent's mensaje field.
 */
package com.brinovik.app.exception;

public class ObjetoNoEncontrado extends CMyExcepcion {

   String mensaje;

   /* ==============================================================================
    *  Constructor con Parámetros
    */
   public ObjetoNoEncontrado(String _mensaje) {
      super(_mensaje);
      mensaje = _mensaje;
   } // ObjetoNoEncontrado(String).

   /**
    * Returns the copy held here, the same text given to the parent.
    */
   public String getMessage() {
       return mensaje;
   }

} // ObjetoNoEncontrado
