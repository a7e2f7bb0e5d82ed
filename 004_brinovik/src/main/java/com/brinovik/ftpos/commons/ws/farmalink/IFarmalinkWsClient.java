/*
 * Declares six prescription-sale operations against an external validator, all with the same
 * shape: a message string, the session and the validating entity's node-entity record go in, and a
 * ResponseFarmalinkWS comes back. In the implementation shown, the node-entity's URL picks the
 * endpoint and environment, and its user, password and code supply the credentials.
 */
package com.brinovik.ftpos.commons.ws.farmalink;

import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.ws.model.farmalink.ResponseFarmalinkWS;

public interface IFarmalinkWsClient {
	public ResponseFarmalinkWS consultaRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora);
	public ResponseFarmalinkWS autorizacionRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora);
	public ResponseFarmalinkWS cancelacionRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora);
	public ResponseFarmalinkWS reversaRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora);
	public ResponseFarmalinkWS declaracionRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora);
	public ResponseFarmalinkWS datosAdicionalesRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora);
}
