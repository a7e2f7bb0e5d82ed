/*
 * Traces the command and publishes a PrintPreviewEvent whose closing form comes from
 * getFormaCierre, which returns FormaCierre.DEFINITIVA in this class.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.cliente.event.PrintPreviewEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class PrintPreviewHandler extends FTPosAbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new PrintPreviewEvent(getFormaCierre()));
		return null;
	}

	/**
	 * Hook for subclasses. PrintPreviewTemporalHandler overrides it to return TEMPORAL, so the
	 * same execute publishes a temporal preview event instead of a definitive one.
	 */
	protected TipoOperacion.FormaCierre getFormaCierre() {
		return TipoOperacion.FormaCierre.DEFINITIVA;
	}

	

}
