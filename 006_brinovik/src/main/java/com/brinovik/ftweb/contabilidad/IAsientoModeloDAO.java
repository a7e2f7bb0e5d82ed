/*
 * DAO contract for finding the model entry tied to an operation type, entity and node. The generic
 * return lets each caller choose the subtype.
 */
package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontradoException;
import com.brinovik.ftweb.contabilidad.modelo.AsientoModeloBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

public interface IAsientoModeloDAO {
	public <T extends AsientoModeloBase> T obtenerAsientoModelo(TipoOperacionBase tipoOperacion, Entidad entidad,
			Nodo nodo) throws AsientoModeloNoEncontradoException, Exception;
}
