/*
 * Checked message-only exception that IConceptoManager's calcularConcepto methods declare.
 */
package com.brinovik.ftpos.conceptos.manager;

public class ConceptoSinScriptException extends Exception {

    private static final long serialVersionUID = -4593770475956613837L;

    public ConceptoSinScriptException(String message) {
        super(message);
    }

}
