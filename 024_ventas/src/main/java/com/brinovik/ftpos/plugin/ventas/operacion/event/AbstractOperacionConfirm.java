/*
 * Base for events that confirm or save an operation: the source is the operation model and the
 * closing form is optional. runSync returns true for any subclass that does not override it.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

public abstract class AbstractOperacionConfirm extends Event<OperacionModel> {

	private final TipoOperacion.FormaCierre formaCierre;

	protected AbstractOperacionConfirm(OperacionModel source, TipoOperacion.FormaCierre formaCierre) {
		super(source);
		this.formaCierre = formaCierre;
	}

	/**
	 * Returns the declared form as given, possibly null, so OperacionPreConfirm.para can copy it
	 * without resolving the default.
	 */
	TipoOperacion.FormaCierre getFormaCierreDeclarada() {
		return formaCierre;
	}

	public TipoOperacion.FormaCierre getFormaCierre() {
		// Budget-issue operations close as DEFINITIVA whatever was declared. Otherwise a null form
		// falls back to the configured default, so OperacionSavePending yields PENDIENTE.
		if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(this.getSource().getOperacion().getTipoOperacion().getId()))
			return TipoOperacion.FormaCierre.DEFINITIVA;

		return formaCierre == null ? ApplicationConfigurations.getFormaCierre() : formaCierre;
	}

	public boolean runSync() {
		return true;
	}

}
