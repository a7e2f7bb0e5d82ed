/*
 * Exposes the shared parameter provider through one static call, returning Parametro's manager
 * instance.
 */
package com.brinovik.ftpos.impl.xpath;

import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.parametro.manager.IParametroProvider;

public class Functions {
	
	public static IParametroProvider parametro() {
		return Parametro.getManagerInstance();
	}

}
