/*
 * Declares a single lookup of a padron person by CUIT within a local session.
 */
package com.brinovik.ftpos.commons.arca;

import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.ws.model.afip.padron.PadronA13PersonaWS;

public interface IArcaPadronPersonasWsManager {
	public PadronA13PersonaWS obtenerPersonaPadronArca(String cuit, IBasicLocalSession session);
}
