/*
 * A catalogue node whose tipo field separates purchases, 1 as in TIPO_COMPRAS, from sales, 2 as in
 * TIPO_VENTAS; DROGUERIA is a name constant.
 */
package com.brinovik.ftweb.valores.comprobante.modelo;

import com.brinovik.ftweb.app.manager.TipoBasicNodo;

public class TipoPedido extends TipoBasicNodo {
	private static final long serialVersionUID = -3554235243309599400L;
	
	public static final String DROGUERIA = "Droguería";

	public static short TIPO_COMPRAS = 1;
	public static short TIPO_VENTAS = 2;

	private Short tipo;

	public Short getTipo() {
		return tipo;
	}

	public void setTipo(Short tipo) {
		this.tipo = tipo;
	}

}
