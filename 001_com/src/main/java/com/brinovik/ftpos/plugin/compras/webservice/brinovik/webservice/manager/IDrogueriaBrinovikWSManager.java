/*
 * Contract for fetching a receipt from the supplier web service, by letter and number or by number
 * alone, for one client node.
 */
package com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.manager;

import com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.result.ComprobanteBrinovikResultWS;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

public interface IDrogueriaBrinovikWSManager {

	/**
	 * The NodoPorEntidad gives the client code that the implementation checks.
	 */
	public ComprobanteBrinovikResultWS obtenerComprobante(String letraComprobante, String nroComprobante,
			NodoPorEntidad nxe);

	public ComprobanteBrinovikResultWS obtenerComprobante(String nroComprobante, NodoPorEntidad nxe);

}
