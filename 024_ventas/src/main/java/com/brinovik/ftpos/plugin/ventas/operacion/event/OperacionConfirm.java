/*
 * Confirmation event for an operation. The public constructor leaves the closing form unset, so
 * the configured default applies. Subclasses pass a fixed form through the protected constructor,
 * always with guardarEventosAInformar true.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

public class OperacionConfirm extends AbstractOperacionConfirm {

	private final boolean guardarEventosAInformar;

	public OperacionConfirm(OperacionModel source, boolean guardarEventosAInformar) {
		this(source, guardarEventosAInformar, null);
	}

	protected OperacionConfirm(OperacionModel source, boolean guardarEventosAInformar, TipoOperacion.FormaCierre formaCierre) {
		super(source, formaCierre);
		this.guardarEventosAInformar = guardarEventosAInformar;
	}

	public boolean isGuardarEventosAInformar() {
		return this.guardarEventosAInformar;
	}
}
