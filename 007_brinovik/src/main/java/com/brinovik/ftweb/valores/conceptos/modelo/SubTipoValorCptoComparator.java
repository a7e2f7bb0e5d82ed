/*
 * Sorts ValorConcepto items ascending by the orden of their SubTipoValorCpto; the first element's
 * orden must be non-null.
 */
package com.brinovik.ftweb.valores.conceptos.modelo;

import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.util.Comparator;

public class SubTipoValorCptoComparator implements Comparator<ValorConcepto> {

	@Override
	public int compare(ValorConcepto element1, ValorConcepto element2) {
		Long orden1 = element1.getSubTipoValorCpto().getOrden();
		Long orden2 = element2.getSubTipoValorCpto().getOrden();
		return orden1.compareTo(orden2);
	}

}
