/*
 * Answers authorization and reversal requests from canned data: each builds its Mensaje through
 * AdesfaTestHelper from a fixed response file name and a file-system validator helper. It then
 * hands that message, with the validating entity node from the parent, to the inherited
 * postProcesoRespuesta and returns it. AdesfaTestHelper also decides whether the manager is
 * enabled for an operation.
 */
package com.brinovik.ftpos.commons.adesfa.test;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.osep.OsepManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

public class OsepTestManager extends OsepManager {

	public boolean isEnabled(OperacionValorAdapter aOva ) {
		return AdesfaTestHelper.isEnabled(this, aOva);
	}

	public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio) {
		IValidacionRecetasManager.TipoMensaje tipoMensaje = IValidacionRecetasManager.TipoMensaje.AUTORIZACION;
		// The cast requires createValidadorHelper to return a ValidadorFileSystemHelper here; any
		// other helper type throws ClassCastException.
		ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper)ValidadorHelper.createValidadorHelper(this, ovaConvenio);
		Mensaje response = AdesfaTestHelper.crearAutorizacion( ovaConvenio, helper, this, "OSEP_RTA_OK_TEST.txt" );
    	NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
    	// The response must already exist, since post-processing receives it together with the
    	// node.
    	postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, tipoMensaje);	
		return response;
	}
	
	public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio) {
		IValidacionRecetasManager.TipoMensaje tipoMensaje = IValidacionRecetasManager.TipoMensaje.AUTORIZACION;
		ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper)ValidadorHelper.createValidadorHelper(this, ovaConvenio);
		Mensaje response = AdesfaTestHelper.crearReverso( ovaConvenio, helper, this,  "OSEP_RTA_CANC_OK_TEST.txt");
    	NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
    	// Mirrors autorizacion: the reversal message is created from its file, then post-processed
    	// with the node.
    	postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, tipoMensaje);	
		return response;
	}
	

}
