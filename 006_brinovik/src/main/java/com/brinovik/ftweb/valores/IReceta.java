/*
 * Lets callers read the TipoReceta of an object through one getter.
 */
package com.brinovik.ftweb.valores;

import com.brinovik.ftweb.valores.receta.modelo.TipoReceta;

public interface IReceta {
	TipoReceta getTipoReceta();
}
