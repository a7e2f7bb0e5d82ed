/*
 * Manager-level contract for the same model-entry lookup, with the subtype fixed by the class
 * parameter.
 */
package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontradoException;
import com.brinovik.ftweb.contabilidad.modelo.AsientoModeloBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

public interface IAsientoModeloManager<T extends AsientoModeloBase> {
	public T obtenerAsientoModelo(TipoOperacionBase tipoOperacion,
			Entidad entidad, Nodo nodo)
			throws AsientoModeloNoEncontradoException, Exception;
}
