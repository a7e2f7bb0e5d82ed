/*
 * Contract that each replenishment type implements: report a node's required and invalid fields,
 * validate it, clear the fields the type does not use, and expose the type id.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator;

import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;

import java.util.List;

public interface TipoReposicionValidator {

	boolean validateFields(NodoPorProductoReposicion nodoPorProductoReposicion);

	String[] getRequiredFieldsDescription();

	void limpiarCamposReposicionExtra(NodoPorProductoReposicion nodoPorProductoReposicion);

	Long getId();

	List<String> getInvalidFields(NodoPorProductoReposicion nodo);
}
