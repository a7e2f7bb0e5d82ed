package com.brinovik.ftpos.domain.dao.imagen;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorImagen;

/**
 * Long-keyed mutable persistence for NodoPorImagen, plus lookup by node.
 */
public interface INodoPorImagenDAO extends BaseMutableDAO<Long, NodoPorImagen>{

	/**
	 * Dado un nodo, busca y devuelve el <code>NodoPorImagen</code> asociado.
	 * @param nodo Nodo para el que se debe buscar el <code>NodoPorImagen</code> asociado.
	 * @param soloActivos Indica si se excluyen los NodoPorImagen inactivos.
	 * @return El <code>NodoPorImagen</code> asociado al nodo.
	 */
	NodoPorImagen findByNodo (Nodo nodo, boolean soloActivos);
	/**
	 * Entity class this DAO manages, exposed through the interface.
	 */
	public Class<NodoPorImagen> getPersistentClass();
}
