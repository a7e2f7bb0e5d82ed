/*
 * Declares a NodoPorProductoPrecio manager whose save and update also take a second node,
 * nodoRepricing, and may reject the record with a ValidationException.
 */
package com.brinovik.ftweb.gestion.producto;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;

public interface INodoPorProductoPrecioManager extends IBasicManager<NodoPorProductoPrecio> {

	void save(NodoPorProductoPrecio nodoPorProductoPrecio, Nodo nodoRepricing) throws ValidationException;

	void update(NodoPorProductoPrecio nodoPorProductoPrecio, Nodo nodoRepricing) throws ValidationException;
}
