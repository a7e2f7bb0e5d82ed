/*
 * Narrows the base value type so its sub-types come back as this module's SubTipoValor, and orders
 * value types by description.
 */
package com.brinovik.ftpos.valores.tipoValor.modelo;

import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.Comparator;
import java.util.Set;

public class TipoValor extends TipoValorBase
	implements Comparator<TipoValor>
{
	private static final long serialVersionUID = -1118618527744647101L;

	@SuppressWarnings("unchecked")
	@Override
	public Set<SubTipoValor> getSubTiposValor() {
    	// The unchecked cast checks no elements, so a wrong element type fails only when an
    	// element is read.
    	return (Set<SubTipoValor>) super.getSubTiposValor();
    }

	/**
	 * Compara tipos valor por descripción.-
	 */
	@Override
	public int compare(TipoValor o1, TipoValor o2) {
		return o1.getDescripcion().compareTo(o2.getDescripcion());
	}
}
