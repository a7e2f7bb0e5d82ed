/*
 * Wraps a TipoValor in the shared basic search grid row without adding any columns.
 */
package com.brinovik.ftpos.commons.search.tipo.operacion;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

public class TipoValorSearchGridRow extends TipoBasicSearchGridRow<TipoValor>{

	public TipoValorSearchGridRow(TipoValor tipo) {
		super(tipo);
	}
}
