/*
 * Answers authorization and reversal requests from canned data: each builds its Mensaje through
 * AdesfaTestHelper from a fixed response file name and a file-system validator helper. It then
 * passes that message, with the validating entity node taken from the parent, to the inherited
 * postProcesoRespuesta before returning it. Whether this manager applies to an operation is also
 * decided by AdesfaTestHelper, which receives this instance.
 */
package com.brinovik.ftpos.commons.adesfa.test;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.issn.IssnManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

public class IssnTestManager extends IssnManager {

	public boolean isEnabled(OperacionValorAdapter aOva ) {
		return AdesfaTestHelper.isEnabled(this, aOva);
	}

	public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio) {
		IValidacionRecetasManager.TipoMensaje tipoMensaje = IValidacionRecetasManager.TipoMensaje.AUTORIZACION;
		// The cast requires createValidadorHelper to return a ValidadorFileSystemHelper for this
		// manager; any other helper type throws ClassCastException here.
		ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper)ValidadorHelper.createValidadorHelper(this, ovaConvenio);
		Mensaje response = AdesfaTestHelper.crearAutorizacion( ovaConvenio, helper, this, "ISSN_RTA_OK_TEST.txt" );
    	NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
    	// Post-processing runs only after the response exists, because it receives that response
    	// along with the node.
    	postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, tipoMensaje);	
		return response;
	}
	
	public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio) {
		IValidacionRecetasManager.TipoMensaje tipoMensaje = IValidacionRecetasManager.TipoMensaje.AUTORIZACION;
		ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper)ValidadorHelper.createValidadorHelper(this, ovaConvenio);
		Mensaje response = AdesfaTestHelper.crearReverso( ovaConvenio, helper, this,  "ISSN_RTA_CANC_OK_TEST.txt");
    	NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
    	// Same order as in autorizacion: the reversal response is built first, then post-processed
    	// with the entity node.
    	postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, tipoMensaje);	
		return response;
	}
}
