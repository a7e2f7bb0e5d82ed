/*
 * Checked exception declared by obtenerValorConceptoDeCpto. Its message names the requested
 * subtipoValorCpto id.
 */
package com.brinovik.ftpos.conceptos.manager;

public class SubtipoValorCptoInExistenteException extends Exception {

    private static final long serialVersionUID = 8472375979244398203L;

    public SubtipoValorCptoInExistenteException(Long idSubtipoValorCpto) {
        // An id of 7 gives "No existe el subtipoValorCpto id 7", and a null id gives "... id
        // null".
        super(new StringBuilder("No existe el subtipoValorCpto id ").append(idSubtipoValorCpto).toString());
    }

}
