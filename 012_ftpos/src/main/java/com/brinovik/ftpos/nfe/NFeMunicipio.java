package com.brinovik.ftpos.nfe;

import java.io.Serializable;

/**
 * Municipality of a person (NFePessoa) on the note.
 */
public class NFeMunicipio implements Serializable
{
    private static final long serialVersionUID = 1L;
}
