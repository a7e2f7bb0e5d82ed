/*
 * Search box for choosing a transmission type from a fixed list; it opens a
 * TipoTransmisionSearchDialog over that list and wraps plain values in grid rows before storing
 * them.
 */
package com.brinovik.ftpos.commons.search.tipo.transmision;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchBox;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TipoTransmisionSearchBox extends TipoBasicSearchBox<TipoTransmision> {

	
	/**
	 * Uses the default label and prompt message keys, both translated, and appends a colon to the
	 * translated label.
	 */
	public TipoTransmisionSearchBox(Composite parent, int style,
			List<TipoTransmision> list) {
		super(TipoTransmisionSearchGridRow.class, parent, style, list, MessagesManager.tra("@@brinovik.form.subtitle.searchtipotransmision.TipoDeTransmision")+":", 
				MessagesManager.tra("@@SeleccioneUnTipoMessageText"), "tipos", 0);
	}
	
	/**
	 * Takes message keys rather than text: titulo and mensaje both go through translation, and
	 * titulo also gets a trailing colon.
	 */
	public TipoTransmisionSearchBox(Composite parent, int style,
			List<TipoTransmision> list, String titulo, String mensaje,
			String descripcionElementos) {
				super(TipoTransmisionSearchGridRow.class, parent, style, list,MessagesManager.tra(titulo)+":",
						MessagesManager.tra(mensaje), descripcionElementos, 0);
	}

	
	

	/**
	 * The box's current text becomes the dialog's initial text, and the element description is
	 * always "tipos", whatever the constructor received.
	 */
	@Override
	protected TipoTransmisionSearchDialog getNewDialog() {
		return new TipoTransmisionSearchDialog(getShell(), list, "tipos",
				getText());
	}
	
	/**
	 * Wraps the plain value in a row so that the row-based setter of the base class handles the
	 * rest.
	 */
	@Override
	public void setValue(TipoTransmision tipo) {
		setValue(new TipoTransmisionSearchGridRow(tipo));
	}

	

}
