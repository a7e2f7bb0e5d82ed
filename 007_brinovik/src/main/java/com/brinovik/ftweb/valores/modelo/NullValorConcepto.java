/*
 * Null object for ValorConcepto, shared as one lazily created instance. isNull returns true, and
 * getValor and getSubTipoValorCpto return their matching null objects instead of null, so callers
 * can chain calls.
 */
package com.brinovik.ftweb.valores.modelo;

import com.brinovik.ftweb.valores.conceptos.modelo.NullSubTipoValorCpto;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;

public class NullValorConcepto extends ValorConcepto {

	private static NullValorConcepto singleton;

	private NullValorConcepto() {

	}
	
	public static NullValorConcepto newNull() {
		if (singleton == null) {
			singleton = new NullValorConcepto();
		}

		return singleton;
	}
	
	@Override
	public boolean isNull() {
		return true;
	}
	
	@Override
	public ValorBase getValor() {
		return ValorBase.newNull();
	}
	
	@Override
	public SubTipoValorCpto getSubTipoValorCpto() {
		return NullSubTipoValorCpto.newNull();
	}

}
