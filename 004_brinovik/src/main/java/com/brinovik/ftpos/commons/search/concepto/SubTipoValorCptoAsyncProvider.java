/*
 * Builds concept rows for the concept search dialog from a list given at construction. Unlike the
 * address and phone providers, search() starts from the inherited findByDescription() instead of
 * iterating the raw list.
 */
package com.brinovik.ftpos.commons.search.concepto;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;

import java.util.ArrayList;
import java.util.List;

/**
 * Proveedor de Conceptos para la busqueda asincrona. 
 * Se muestra con {@link SubTipoValorCptoSearchBox}.
 * @see SubTipoValorCptoSearchDialog
 *
 */
public class SubTipoValorCptoAsyncProvider extends ExistingListAsyncProvider<SubTipoValorCpto,SubTipoValorCptoSearchGridRow>{

	
	public SubTipoValorCptoAsyncProvider(List<SubTipoValorCpto> tipos) {
		super(tipos);
	}


	@Override
	public List<SubTipoValorCptoSearchGridRow> search() {
		// Each entry returned is wrapped one-to-one in a row in the same order, and an empty
		// result gives an empty list.
		List<SubTipoValorCpto> elementos = findByDescription();
		ArrayList<SubTipoValorCptoSearchGridRow> result=new ArrayList<SubTipoValorCptoSearchGridRow>();
		for (SubTipoValorCpto elem:elementos) {
			SubTipoValorCptoSearchGridRow row=new SubTipoValorCptoSearchGridRow(elem);
		  result.add(row);
		}
		return result;
	}
	


}
