/*
 * Validates and tidies a product node's replenishment settings for the strict
 * days-of-stock-by-needed-lots type. getInvalidFields requires minimum days of zero or more,
 * maximum days above zero and units per lot above zero. validateFields passes only when that list
 * is empty.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.validator;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.IntegerUtils;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.util.ArrayList;
import java.util.List;

public final class TipoReposicionDSXLNEValidator implements TipoReposicionValidator {

	public static TipoReposicionEnum ID = TipoReposicionEnum.DIAS_STOCK_X_LOTES_NECESARIO_ESTRICTO;

	@Override
	public String[] getRequiredFieldsDescription() {
		return new String[] { "Días de Máxima - Mayor que cero", "Días de Mínima - Mayor o igual que cero", "Unidades por lote - Mayor que cero" };
	}

	@Override
	public boolean validateFields(NodoPorProductoReposicion nodoPorProductoReposicion) {
		return this.getInvalidFields(nodoPorProductoReposicion).isEmpty();
	}

	@Override
	public void limpiarCamposReposicionExtra(NodoPorProductoReposicion nodoPorProductoReposicion) {
		// Clears the stock maximum and the minimum order, which this type does not check. Stock
		// minimum, day counts, lot and units per lot are kept.
		nodoPorProductoReposicion.setStockMaximo(null);
		nodoPorProductoReposicion.setPedidoMinimo(null);
	}

	@Override
	public Long getId() {
		return ID.getId();
	}

	@Override
	public List<String> getInvalidFields(NodoPorProductoReposicion nodoPorProductoReposicion) {
		List<String> camposFaltantes = new ArrayList<String>();
		// Failing field names are collected in this order, so a node with all three wrong yields
		// three entries.
		if (!IntegerUtils.positiveOrZero(nodoPorProductoReposicion.getDiasMin())) {
			camposFaltantes.add("Días de Mínima");
		}

		if (!IntegerUtils.positive(nodoPorProductoReposicion.getDiasMax())) {
			camposFaltantes.add("Días de Máxima");
		}

		if (!BigDecimalUtils.positive(nodoPorProductoReposicion.getUnidadesLote())) {
			camposFaltantes.add("Unidades por Lote");
		}
		return camposFaltantes;
	}

}
