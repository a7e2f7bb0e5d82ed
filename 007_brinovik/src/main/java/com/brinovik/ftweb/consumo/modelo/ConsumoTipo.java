/*
 * Kind of a Consumo, declaring nothing beyond what TipoBasic gives it.
 */
package com.brinovik.ftweb.consumo.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

/**
 * Kind of a Consumo.
 */
public class ConsumoTipo extends TipoBasic {

	private static final long serialVersionUID = -733001283471092830L;

}
