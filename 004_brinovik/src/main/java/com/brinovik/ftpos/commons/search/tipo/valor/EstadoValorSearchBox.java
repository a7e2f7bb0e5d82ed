/*
 * Single-select search box for value states; it opens an EstadoValorSearchDialog seeded with the
 * box text and converts plain values to rows before storing them.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchBox;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class EstadoValorSearchBox extends
		TipoBasicNodoSearchBox<EstadoValor> {

	public EstadoValorSearchBox(Composite parent, int style,
			List<EstadoValor> list) {
		super(EstadoValorSearchGridRow.class, parent, style, list,MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.EstadoValor")+":", "@@brinovik.form.subtitle.searchestadovalor.SeleccionDeEstadoValor", "tipos", 0);
	}
	
	/**
	 * Unlike the other constructor, this one passes titulo through untranslated and without a
	 * colon.
	 */
	public EstadoValorSearchBox(Composite parent, int style, String titulo, List<EstadoValor> list) {
		super(EstadoValorSearchGridRow.class, parent, style, list, titulo, "@@brinovik.form.subtitle.searchestadovalor.SeleccionDeEstadoValor", "tipos", 0);
	}
	
	@Override
	protected EstadoValorSearchDialog getNewDialog() {
		// The current box text becomes the dialog's filter.
		return new EstadoValorSearchDialog(getShell(), list,
				getText());
	}

	/**
	 * Passes fireEvent as true.
	 */
	@Override
	public void setValue(EstadoValor tipo) {
		setValue(tipo, true);
	}
	
	/**
	 * Overload that lets the caller choose fireEvent; the value is wrapped in an
	 * EstadoValorSearchGridRow first.
	 */
	public void setValue(EstadoValor tipo, boolean fireEvent) {
		setValue(new EstadoValorSearchGridRow(tipo), fireEvent);
	}
	

}
