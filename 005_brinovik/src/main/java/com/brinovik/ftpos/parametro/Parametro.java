/*
 * Static entry point that hands out the shared parameter provider instance from ParametroProvider.
 */
package com.brinovik.ftpos.parametro;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.parametro.manager.IParametroProvider;

public class Parametro {

	public static IParametroProvider getManagerInstance(){
		return ParametroProvider.getInstance();
	}

}
