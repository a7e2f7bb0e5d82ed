package com.brinovik.ftpos.commons.ws.pami;

import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.ws.model.pami.ResponsePamiWS;

/**
 * PamiWsClient never returns null and always sets a mensaje, so callers can read it without null
 * checks.
 */
public interface IPamiWsClient {

	/**
	 * Realiza un llamado al servicio web para consultar una receta electrónica
	 * 
	 * @param mensaje Mensaje de la consulta
	 * @param localSession Sesión Local
	 * @param nodoPorEntidadValidadora Configuración del WS 
	 * 
	 * @return ResponsePamiWS
	 */
	public ResponsePamiWS consultarRecetaElectronica(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora);
}
