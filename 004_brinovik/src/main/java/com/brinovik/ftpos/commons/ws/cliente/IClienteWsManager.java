package com.brinovik.ftpos.commons.ws.cliente;

import com.brinovik.ftpos.json.ClienteJS;
import com.brinovik.ftweb.app.IBasicLocalSession;

/**
 * Web service de clientes
 * 
 *
 */
public interface IClienteWsManager {
	
	/**
	 * Crear un cliente.
	 * 
	 * @param clienteJS
	 * @param session
	 * @param ignoreConflicts Indica si se deben ignorar los posibles errores de validaciones o no.
	 * @return el resultado del alta
	 */
	ResultadoABMCliente crearCliente(ClienteJS clienteJS, IBasicLocalSession session, boolean ignoreConflicts);

	/**
	 * Modificar un cliente.
	 * 
	 * @param clienteJS
	 * @param session
	 * @param ignoreConflicts Indica si se deben ignorar los posibles errores de validaciones o no.
	 * @return el resultado de la modificación
	 */
	ResultadoABMCliente modificarCliente(ClienteJS clienteJS, IBasicLocalSession session, boolean ignoreConflicts);

}
