package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

/**
 * Un item de un PrototipoListaValores: nombre es el valor que se guarda como dato
 * y descripcion el texto que se muestra.
 * @modulo Prototipos
 */
public class PrototipoListaValoresDetalle extends TipoBasic {

	private static final long serialVersionUID = 5523704883137425061L;

}
