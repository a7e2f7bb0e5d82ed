/*
 * Rules for the minimum-units-by-one-lot-maximum type. Stock minimum, stock maximum and units per
 * lot must each be strictly positive. getInvalidFields names every field that fails, in that
 * order, and validateFields succeeds only on an empty list.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.util.ArrayList;
import java.util.List;

public final class TipoReposicionUMX1LMValidator implements TipoReposicionValidator {

	public final static TipoReposicionEnum ID = TipoReposicionEnum.UNIDADES_MINIMAS_X_1_LOTE_MAXIMO;

	@Override
	public String[] getRequiredFieldsDescription() {
		return new String[] { "Stock Mínimo - Mayor que cero", "Stock Máximo - Mayor que cero", "Unidades por lote - Mayor que cero" };
	}

	@Override
	public boolean validateFields(NodoPorProductoReposicion nodoPorProductoReposicion) {
		return this.getInvalidFields(nodoPorProductoReposicion).isEmpty();
	}

	@Override
	public void limpiarCamposReposicionExtra(NodoPorProductoReposicion nodoPorProductoReposicion) {
		// Only the day counts are cleared; the stock limits, lot, units per lot and minimum order
		// stay as set.
		nodoPorProductoReposicion.setDiasMax(null);
		nodoPorProductoReposicion.setDiasMin(null);
	}

	@Override
	public Long getId() {
		return ID.getId();
	}

	@Override
	public List<String> getInvalidFields(NodoPorProductoReposicion nodoPorProductoReposicion) {
		List<String> camposFaltantes = new ArrayList<String>();
		// These are strict checks: a value of zero is reported as invalid, unlike the stock
		// maximum check of the sold-units type.
		if (!BigDecimalUtils.positive(nodoPorProductoReposicion.getStockMinimo())) {
			camposFaltantes.add("Stock Mínimo");
		}
		if (!BigDecimalUtils.positive(nodoPorProductoReposicion.getStockMaximo())) {
			camposFaltantes.add("Stock Máximo");
		}
		if (!BigDecimalUtils.positive(nodoPorProductoReposicion.getUnidadesLote())) {
			camposFaltantes.add("Unidades por Lote");
		}
		return camposFaltantes;
	}

}
