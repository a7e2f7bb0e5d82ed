/*
 * Event sent before an operation is confirmed. Handlers can cancel it, as ProblemController does
 * when error markers exist. It also carries whether the promotions popup should be shown.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

public class OperacionPreConfirm extends AbstractOperacionConfirm {

	private final boolean mostrarPopupPromociones;

	/**
	 * Copies the source and the declared form, possibly null, from a confirm or save event. A null
	 * form still resolves to the configured default later, and a PENDIENTE save stays PENDIENTE.
	 */
	public static OperacionPreConfirm para(AbstractOperacionConfirm grabado, boolean mostrarPopupPromociones) {
		return new OperacionPreConfirm(grabado.getSource(), mostrarPopupPromociones, grabado.getFormaCierreDeclarada());
	}

	public OperacionPreConfirm(OperacionModel source, boolean mostrarPopupPromociones) {
		this(source, mostrarPopupPromociones, null);
	}

	public OperacionPreConfirm(OperacionModel source, boolean mostrarPopupPromociones, TipoOperacion.FormaCierre formaCierre) {
		super(source, formaCierre);
		this.mostrarPopupPromociones = mostrarPopupPromociones;
	}

	public boolean isMostrarPopupPromociones() {
		return mostrarPopupPromociones;
	}
	
}
