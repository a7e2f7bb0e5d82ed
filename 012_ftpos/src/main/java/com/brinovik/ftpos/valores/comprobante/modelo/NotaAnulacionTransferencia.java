package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * An Anulador subtype that adds only a serialization version id.
 */
public class NotaAnulacionTransferencia extends Anulador{

	private static final long serialVersionUID = 1503628860144218276L;

}
