package com.brinovik.ftpos.nfe;

import java.io.Serializable;

/**
 * One invoice (fatura) of an NFe.
 */
public class NFeFatura implements Serializable
{
    private static final long serialVersionUID = 1L;
}
