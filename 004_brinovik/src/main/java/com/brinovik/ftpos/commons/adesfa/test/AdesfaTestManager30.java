/*
 * Version 3.0 counterpart of AdesfaTestManager that extends Adesfa30Manager and passes
 * AdesfaTestHelper the _3.0 templates. When a loaded message's version begins with "3" and lists
 * additional coverages, crearAutorizacion also fills them with coseguro items. Only isEnabled,
 * autorizacion and reverso are overridden here, so declaracion is inherited from Adesfa30Manager.
 */
package com.brinovik.ftpos.commons.adesfa.test;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.adesfa.Adesfa30Manager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

public class AdesfaTestManager30 extends Adesfa30Manager
{
	@Override
	public boolean isEnabled(OperacionValorAdapter operacionValorAdapter)
	{
		// Uses the same debug-mode and dialog check as the other test managers, so its dialog
		// names this class.
		return AdesfaTestHelper.isEnabled(this, operacionValorAdapter);
	}

    @Override
    public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio)
    {
        ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);
        // This template is the only one here whose additional coverages crearAutorizacion clears
        // and refills, adding one 11.11 item per coverage for each occurrence.
        Mensaje response = AdesfaTestHelper.crearAutorizacion(ovaConvenio, helper, this, "RTA_OK_TEST_3.0.xml");

        /*
		 * realizo la post validacion
		 */
        NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
        postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
        
        return response;
    }

	@Override
	public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio)
	{
        ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);
        // Cancellation items are built exactly as in AdesfaTestManager; only the template file
        // differs.
        Mensaje response = AdesfaTestHelper.crearReverso(ovaConvenio, helper, this, "RTA_CANC_OK_TEST_3.0.xml");
        
        /*
		 * realizo la post validacion
		 */
        NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
        postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
		
        return response;
	}
}
