/*
 * Rules for the replenish-sold-units type, which needs only a stock maximum. getInvalidFields
 * reports that field when BigDecimalUtils.positiveOrZero rejects it, so zero is accepted here,
 * unlike in the stricter types. validateFields passes when the list is empty.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.util.ArrayList;
import java.util.List;

public final class TipoReposicionSRUVValidator implements TipoReposicionValidator {

	public final static TipoReposicionEnum ID = TipoReposicionEnum.SE_REPONEN_UNIDADES_VENDIDAS;

	@Override
	public String[] getRequiredFieldsDescription() {
		return new String[] { "Stock Máximo - Mayor o igual que cero" };
	}

	@Override
	public boolean validateFields(NodoPorProductoReposicion nodoPorProductoReposicion) {
		return this.getInvalidFields(nodoPorProductoReposicion).isEmpty();
	}

	@Override
	public void limpiarCamposReposicionExtra(NodoPorProductoReposicion nodoPorProductoReposicion) {
		// Clears every replenishment field except the stock maximum, the single value this type
		// keeps.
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
		List<String> camposFaltantes = new ArrayList<String>();
		// Zero passes, so a maximum of 0 is valid, while a negative value adds Stock Máximo to the
		// list.
		if (!BigDecimalUtils.positiveOrZero(nodoPorProductoReposicion.getStockMaximo())) {
			camposFaltantes.add("Stock Máximo");
		}
		return camposFaltantes;
	}

}
