/*
 * Implements the receipt lookup by first checking that the node has a usable client code.
 */
package com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.manager.impl;

import com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.manager.IDrogueriaBrinovikWSManager;
import com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.result.ComprobanteBrinovikResultWS;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import org.apache.log4j.Logger;

public class DrogueriaBrinovikWSManager implements IDrogueriaBrinovikWSManager {

	private final Logger logger = Logger.getLogger(getClass());

	@Override
	public ComprobanteBrinovikResultWS obtenerComprobante(String letraComprobante, String nroCompWS, NodoPorEntidad nxe) {
		// An id that is null, zero or negative counts as an empty client code: it is logged as an
		// error and the method returns null. A null nxe throws before the check.
		if (nxe.getId() == null || nxe.getId() <= 0) {
			logger.error("Código cliente vacío (NodoPorEntidad.id)");
			return null;
		}

		return null;
	}

	@Override
	public ComprobanteBrinovikResultWS obtenerComprobante(String nroComprobante, NodoPorEntidad nxe) {
		// Same client-code guard as the overload that also takes a letter.
		if (nxe.getId() == null || nxe.getId() <= 0) {
			logger.error("Código cliente vacío (NodoPorEntidad.id)");
			return null;
		}

		return null;
	}

}
