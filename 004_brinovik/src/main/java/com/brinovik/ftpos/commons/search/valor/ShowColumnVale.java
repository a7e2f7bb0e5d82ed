/*
 * Column-visibility check that hides its column when the Brazil Touch and Sale parameter is set,
 * and shows it otherwise.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.parametro.Parametro;

public class ShowColumnVale implements ShowColumnValidator {

	/**
	 * Read once when the class loads, so show() never sees later changes to the parameter.
	 */
	private static final boolean USA_TNS_BRASIL = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();

	public boolean show() {
		if( USA_TNS_BRASIL ) {
			return false;
		}
		return true;
	}

}
