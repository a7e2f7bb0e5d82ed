/*
 * Traces the command and publishes a ClienteAltaModActionEvent tagged with
 * Acciones.MODIFICACIONCLIENTE. NuevoClienteHandler sends the same event type with
 * Acciones.ALTACLIENTE, so subscribers tell editing from creation by that value.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteAltaModActionEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ModificarClienteHandler extends FTPosAbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new ClienteAltaModActionEvent(Acciones.MODIFICACIONCLIENTE));
		return null;
	}
}
