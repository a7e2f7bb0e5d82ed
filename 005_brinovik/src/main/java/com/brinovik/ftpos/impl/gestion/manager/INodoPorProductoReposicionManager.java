package com.brinovik.ftpos.impl.gestion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;

/**
 * Adds validating update and save to IBasicManager. Both declare ValidationException for rejected
 * input.
 */
public interface INodoPorProductoReposicionManager
	extends IBasicManager<NodoPorProductoReposicion>
{
	/**
	 * Valida y actualiza un NodoPorProductoReposicion
	 * @param n NodoPorProductoReposicion
	 */
    public void validateAndUpdate(NodoPorProductoReposicion n) throws ValidationException;
	/**
	 *	Valida y guarda un NodoPorProductoReposicion
	 * @param n NodoPorProductoReposicion
	 */
	public void validateAndSave(NodoPorProductoReposicion n) throws ValidationException;
}
