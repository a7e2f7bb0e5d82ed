/*
 * Column-visibility check that shows its column only when the reserved-stock parameter is on.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.parametro.Parametro;

public class ShowColumnStockReservado implements ShowColumnValidator {

	/**
	 * Read once when the class loads, so show() never sees later changes to the parameter.
	 */
	private static final boolean USO_STOCK_RESERVADO = Parametro.getManagerInstance().getUsoStockReservado();

	public boolean show() {
		if( USO_STOCK_RESERVADO ) {
			return true;
		}
		return false;
	}

}
