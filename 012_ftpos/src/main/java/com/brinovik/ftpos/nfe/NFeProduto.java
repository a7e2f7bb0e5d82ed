package com.brinovik.ftpos.nfe;

import java.io.Serializable;

/**
 * One product line of an NFe.
 */
public class NFeProduto implements Serializable
{
    private static final long serialVersionUID = 1L;
}
