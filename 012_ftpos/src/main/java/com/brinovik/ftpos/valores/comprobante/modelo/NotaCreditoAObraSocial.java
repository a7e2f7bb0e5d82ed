package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaCreditoAObraSocial extends Anulador {
	private static final long serialVersionUID = -1593045780557818855L;  
}
