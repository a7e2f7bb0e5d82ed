/*
 * Multi-select search box for value states, built on the generic node multiple search box with the
 * plain node row type.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.tipo.multiple.TipoBasicNodoMultipleSearchBox;
import com.brinovik.ftpos.commons.search.tipo.multiple.TipoBasicNodoMultipleSearchGridRow;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class EstadoValorMultipleSearchBox extends TipoBasicNodoMultipleSearchBox<EstadoValor> {
	
	
	/**
	 * The raw cast lets the generic row class stand in for a row of EstadoValor; only the label is
	 * translated here, with a colon added, while the prompt key is passed on as it is.
	 */
	public EstadoValorMultipleSearchBox(Composite parent, int style,
			List<EstadoValor> list) {
		super((Class) TipoBasicNodoMultipleSearchGridRow.class, parent, style, list,MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.EstadoValor")+":", "@@brinovik.form.subtitle.searchestadovalor.SeleccionDeEstadoValor", "estados", 0);
	}

}
