package com.brinovik.ftpos.nfe;

import java.io.Serializable;

/**
 * Freight of an NFe.
 */
public class NFeFrete implements Serializable
{
    private static final long serialVersionUID = 1L;
}
