/*
 * Rules for the mode in which sold units are not replenished: no field is required, validateFields
 * always returns true and getInvalidFields returns a fresh empty list.
 * limpiarCamposReposicionExtra clears all seven replenishment fields of the node.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator;

import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.util.ArrayList;
import java.util.List;

public final class TipoReposicionNSRUVValidator implements TipoReposicionValidator {

	public final static TipoReposicionEnum ID = TipoReposicionEnum.NO_SE_REPONEN_UNIDADES_VENDIDAS;

	@Override
	public String[] getRequiredFieldsDescription() {
		return new String[] {};
	}

	@Override
	public boolean validateFields(NodoPorProductoReposicion nodoPorProductoReposicion) {
		return true;
	}

	@Override
	public void limpiarCamposReposicionExtra(NodoPorProductoReposicion nodoPorProductoReposicion) {
		// Every setting is nulled because this type validates none of them, so a node switched to
		// it keeps no leftover minimums, day counts or lots.
		nodoPorProductoReposicion.setStockMaximo(null);
		nodoPorProductoReposicion.setStockMinimo(null);
		nodoPorProductoReposicion.setDiasMax(null);
		nodoPorProductoReposicion.setDiasMin(null);
		nodoPorProductoReposicion.setLote(null);
		nodoPorProductoReposicion.setUnidadesLote(null);
		nodoPorProductoReposicion.setPedidoMinimo(null);
	}

	@Override
	public Long getId() {
		return ID.getId();
	}

	@Override
	public List<String> getInvalidFields(NodoPorProductoReposicion nodoPorProductoReposicion) {
		return new ArrayList<String>();
	}

}
