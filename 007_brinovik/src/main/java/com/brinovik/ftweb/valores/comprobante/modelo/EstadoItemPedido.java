/*
 * A serializable TipoBasic catalogue type with a no-argument constructor and no fields of its own.
 */
package com.brinovik.ftweb.valores.comprobante.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;

public class EstadoItemPedido extends TipoBasic implements Serializable {
	private static final long serialVersionUID = -4161435965673174925L;

	public EstadoItemPedido(){}
}
