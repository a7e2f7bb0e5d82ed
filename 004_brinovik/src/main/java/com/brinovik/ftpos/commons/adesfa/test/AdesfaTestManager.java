/*
 * Replaces the online validation of ValidacionRecetasTySManager with replies built by
 * AdesfaTestHelper from this package's authorization, cancellation and declaration templates. Each
 * operation creates a file-system helper and has AdesfaTestHelper build the reply. It then runs
 * postProcesoRespuesta with the validating node before returning, so the rest of the flow receives
 * a Mensaje shaped like a validator's answer.
 */
package com.brinovik.ftpos.commons.adesfa.test;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.adesfa.ValidacionRecetasTySManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

public class AdesfaTestManager extends ValidacionRecetasTySManager
{
	@Override
	public boolean isEnabled(OperacionValorAdapter operacionValorAdapter)
	{
		// Active only when AdesfaTestHelper.isEnabled agrees, which requires debug mode, an
		// enabled helper and the developer's yes.
		return AdesfaTestHelper.isEnabled(this, operacionValorAdapter);
	}

    @Override
    public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio)
    {
        ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);
        // crearAutorizacion returns null on any failure, and that null reaches
        // postProcesoRespuesta and then the caller unchanged.
        Mensaje response = AdesfaTestHelper.crearAutorizacion(ovaConvenio, helper, this, "RTA_OK_TEST.xml");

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
        // crearReverso returns Mensaje.EMPTY rather than null on failure, so post-processing then
        // works on that empty message.
        Mensaje response = AdesfaTestHelper.crearReverso(ovaConvenio, helper, this, "RTA_CANC_OK_TEST.xml");
        
        /*
		 * realizo la post validacion
		 */
        NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
        postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
		
        return response;
	}

	@Override
	public Mensaje declaracion(OperacionValorAdapterConvenio ovaConvenio)
	{
        ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);
        // The declaration has its own template and is post-processed as DECLARACION, and
        // crearDeclaracion has already removed its item detail.
        Mensaje response = AdesfaTestHelper.crearDeclaracion(ovaConvenio, helper, this, "RTA_DECL_OK_TEST.xml");
        
        /*
		 * realizo la post validacion
		 */
        NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
        postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.DECLARACION);
		
        return response;
	}
}
