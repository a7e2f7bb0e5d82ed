/*
 * Checked exception carrying only a message, declared by both calcularConcepto methods of
 * IConceptoManager.
 */
package com.brinovik.ftpos.conceptos.manager;

public class ConceptoNoCalculableException extends Exception {

    private static final long serialVersionUID = -7700069553788460500L;

    public ConceptoNoCalculableException(String message) {
        super(message);
    }

}
