/*
 * DAO contract for node-scoped accounting defaults: default value subtypes for an operation type,
 * entity and node, and the node's imbalance margin.
 */
package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;

import java.math.BigDecimal;

public interface IContabilidadDAO {
	public SubTipoValorBase obtenerSubtipoValorCDCPorDefecto(
			TipoOperacionBase tipoOperacion, Entidad entidad, Nodo nodo)
			throws Exception;

	public SubTipoValorBase obtenerSubtipoValorProrrateoPorDefecto(
			TipoOperacionBase tipoOperacion, Entidad entidad, Nodo nodo)
			throws Exception;

	public BigDecimal getMargenDesbalanceo(Nodo nodo) throws Exception;
}
