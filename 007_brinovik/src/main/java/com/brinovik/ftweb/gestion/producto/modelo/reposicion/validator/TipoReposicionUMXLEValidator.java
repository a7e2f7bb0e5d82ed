/*
 * Rules for the strict minimum-units-by-lot type, which requires a strictly positive stock minimum
 * and units per lot but no maximum. Invalid field names are gathered in getInvalidFields, and
 * validateFields passes only when none are found.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.util.ArrayList;
import java.util.List;

public final class TipoReposicionUMXLEValidator implements TipoReposicionValidator {

	public final static TipoReposicionEnum ID = TipoReposicionEnum.UNIDADES_MINIMAS_X_LOTE_ESTRICTO;

	@Override
	public String[] getRequiredFieldsDescription() {
		return new String[] { "Stock Mínimo - Mayor que cero", "Unidades por lote - Mayor que cero" };
	}

	@Override
	public boolean validateFields(NodoPorProductoReposicion nodoPorProductoReposicion) {
		return this.getInvalidFields(nodoPorProductoReposicion).isEmpty();
	}

	@Override
	public void limpiarCamposReposicionExtra(NodoPorProductoReposicion nodoPorProductoReposicion) {
		// Clears the stock maximum, both day counts and the minimum order. Stock minimum, lot and
		// units per lot remain for this type.
		nodoPorProductoReposicion.setStockMaximo(null);
		nodoPorProductoReposicion.setDiasMax(null);
		nodoPorProductoReposicion.setDiasMin(null);
		nodoPorProductoReposicion.setPedidoMinimo(null);
	}

	@Override
	public List<String> getInvalidFields(NodoPorProductoReposicion nodoPorProductoReposicion) {
		List<String> camposFaltantes = new ArrayList<String>();
		// Zero fails either check, so a node with minimum 0 and lot 0 gets two entries.
		if (!BigDecimalUtils.positive(nodoPorProductoReposicion.getStockMinimo())) {
			camposFaltantes.add("Stock Mínimo");
		}
		if (!BigDecimalUtils.positive(nodoPorProductoReposicion.getUnidadesLote())) {
			camposFaltantes.add("Unidades por Lote");
		}
		return camposFaltantes;
	}

	@Override
	public Long getId() {
		return ID.getId();
	}

}
