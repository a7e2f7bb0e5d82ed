package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.json.afip.FECredObligadoJS;
import com.brinovik.ftweb.ws.model.AbstractAFipWS;
import com.brinovik.ftweb.ws.model.FacturaElectronicaWS;
import com.brinovik.ftweb.ws.model.ResultadoFEAvailableWS;
import com.brinovik.ftweb.ws.model.ResultadoWS;

/**
 * Every operation takes the ILocalSession it runs under. The CUIT is passed as a String here,
 * while TokenFromZWebServiceClient takes it as a Long.
 */
public interface AfipAutorizarComprobanteWebServiceClient {

	/**
	 * Consulta si el servicio está disponible para autorizar comprobantes
	 *
	 * @param servicio
	 */
	ResultadoFEAvailableWS isServiceAvailable(AbstractAFipWS servicio, ILocalSession sesion);

	/**
	 * Intenta autorizar un comprobante desde el punto de venta
	 *
	 * @param facturaElectronicaWS
	 */
	ResultadoWS autorizar(FacturaElectronicaWS facturaElectronicaWS, ILocalSession sesion);

	/**
	 * setear la cantidad autorizada por AFIP a la máquina
	 * @param cantidadAutorizada
	 */
	void setCantidadAutorizada(final int cantidadAutorizada, ILocalSession sesion);

	/**
	 * devolver la cantidad autorizada a la máquina
	 */
	int getCantidadAutorizada(ILocalSession sesion);

	/**
	 * Consulta si un CUIT es Obligado a Recepcionar Facturas de Crédito Electrónica
	 *
	 * @param cuit
	 */
	FECredObligadoJS getMontoObligadoRecepcionFCE(String cuit, ILocalSession session);

}
