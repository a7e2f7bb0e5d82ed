/*
 * Wraps one Cliente as a JFace selection that always reports itself non-empty, even when the
 * wrapped cliente is null.
 */
package com.brinovik.ftpos.plugin.ventas;

import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import org.eclipse.jface.viewers.ISelection;

public class ClienteSelection implements ISelection {

	public Cliente cliente;
	
	@Override
	public boolean isEmpty() {
		return false;
	}

	public ClienteSelection(Cliente c) {
		cliente = c;
	}
}
