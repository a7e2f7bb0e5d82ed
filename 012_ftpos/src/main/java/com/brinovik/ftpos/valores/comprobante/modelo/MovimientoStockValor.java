/*
 * A Valor subtype that adds nothing beyond a serialization version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;

/**
 * Valor movilizador de lotes.
 */
public class MovimientoStockValor extends Valor {

	private static final long serialVersionUID = 4636776996771864718L;

}
