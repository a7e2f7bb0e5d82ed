/*
 * Narrows the base sub-type to this module's TipoValor and orders sub-types two ways: by name, or
 * by the parent type's quick code.
 */
package com.brinovik.ftpos.valores.tipoValor.modelo;

import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;

import java.util.Comparator;

public class SubTipoValor extends SubTipoValorBase
	implements Comparator<SubTipoValor>
{
	private static final long serialVersionUID = 6087907958411383138L;

	@Override
	public TipoValor getTipoValor() {
    	return (TipoValor) super.getTipoValor();
    }

	/**
	 * Compara sub tipos valor por su nombre.-
	 */
	@Override
	public int compare(SubTipoValor o1, SubTipoValor o2) {
		// The receiver is ignored; the order is the case-sensitive String order of the two names.
		return o1.getNombre()
				 .compareTo(o2.getNombre());
	}
	
	/**
	 * Devuelve un comparador que compara SubTipoValor
	 * según su código rápido.
	 */
	public static Comparator<SubTipoValor> getCodigoRapidoComparator()
	{
		return new Comparator<SubTipoValor>() {
			@Override
			public int compare(SubTipoValor o1, SubTipoValor o2) {
				String cr1 = o1.getTipoValor().getCodigoRapido();
				String cr2 = o2.getTipoValor().getCodigoRapido();
				
				// Null codes become ten nines and are compared as strings, so "12" sorts before
				// them and "A" sorts after them.
				if (cr1==null) {
					cr1 = "9999999999";
				}
				if (cr2==null) {
					cr2 = "9999999999";
				}
				
				return cr1.compareTo(cr2);
			}
		};
	}
}
