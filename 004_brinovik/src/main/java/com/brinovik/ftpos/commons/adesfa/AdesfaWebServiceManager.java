/*
 * Sends ADESFA authorization and reversal requests to a SOAP authorizer through AutorizadorStub,
 * with the whole message reused from ValidacionRecetasTySManager builders. Each request goes
 * through the same steps: resolve the validator node, store the validator on the value, build the
 * header, prescription and items, serialize, call autorizar, and parse the reply. Any failure
 * after building ends as Mensaje.EMPTY. The manager reports itself as disabled for every operation
 * and as not supporting returns.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.wsdl.AutorizadorStub;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;

public class AdesfaWebServiceManager extends ValidacionRecetasTySManager {

	@Override public boolean supportsDevolutions() { return false;}

	/**
	 * Returns false for any adapter, whatever its contents.
	 */
	@Override
	public boolean isEnabled(OperacionValorAdapter operacionValorAdapter) {
		return false;
	}
    
	@Override
	public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio) {

		Convenio convenio = ovaConvenio.getConvenioUnico();
		// A null node means ADESFA is not configured. Mensaje.EMPTY is returned before anything is
		// stored on the value or sent.
		NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(convenio);
		if (nodoPorEntidadValidadora == null) {
			logger.warn("ADESFA no configurado");
			return Mensaje.EMPTY;
		}

		/* Se guarda el ente validador en el convenio */
		ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), (EnteValidador) nodoPorEntidadValidadora.getEntidad());

		Mensaje request = new Mensaje();
		Mensaje response = null;

		// Header, prescription header and items are all built for TipoMensaje.AUTORIZACION, so the
		// three parts describe the same kind of message.
		request.setEncabezadoMensaje(super.fillEncabezadoMensajeValidacion(convenio, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.AUTORIZACION));

		EnteValidador enteValidador = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
		Receta receta = super.fillEncabezadoRecetaAutorizacion(ovaConvenio, enteValidador, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
		request.setEncabezadoReceta(receta);
		
		// The detail must be attached before the items are set through request.getDetalleReceta();
		// otherwise that getter would return no object to fill.
		DetalleReceta detalleReceta = new DetalleReceta();
		request.setDetalleReceta(detalleReceta);
		
		request.getDetalleReceta().setItems(super.crearDetalleRecetaValidacion(ovaConvenio, enteValidador, receta, IValidacionRecetasManager.TipoMensaje.AUTORIZACION));

		// Errors in serialization, transport or response parsing are logged and turned into
		// Mensaje.EMPTY. That is the same result as an unconfigured node, so callers cannot tell
		// the two apart.
		try {
			AutorizadorStub.Autorizar wsReq = new AutorizadorStub.Autorizar();
			wsReq.setUser("USER_PLACEHOLDER");
			wsReq.setPass("PASSWORD_PLACEHOLDER");
			wsReq.setMensaje(toString(request));

			// A node without a URL uses the stub's no-argument constructor and its built-in
			// endpoint.
			AutorizadorStub ws = (nodoPorEntidadValidadora.getUrl() == null)?new AutorizadorStub():new AutorizadorStub(nodoPorEntidadValidadora.getUrl());
			AutorizadorStub.AutorizarResponse wsRes = ws.autorizar(wsReq);
			response = toMensaje(wsRes.getAutorizarResult());
		} catch (Exception e) {
			logger.error("Error en la autorizacion ADESFA", e);
			response = Mensaje.EMPTY;
		}

		return response;
	}

	@Override
	public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio) {

		Convenio convenio = ovaConvenio.getConvenioUnico();
		NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(convenio);
		if (nodoPorEntidadValidadora == null) {
			logger.warn("ADESFA no configurado");
			return Mensaje.EMPTY;
		}

		/* Se guarda el ente validador en el convenio */
		ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), (EnteValidador) nodoPorEntidadValidadora.getEntidad());

		Mensaje request = new Mensaje();
		Mensaje response = null;

		// Uses the cancellation builders for header, prescription and items, so the reversal
		// content comes from the message itself.
		request.setEncabezadoMensaje(super.fillEncabezadoMensajeCancelacion(convenio, nodoPorEntidadValidadora));

		EnteValidador enteValidador = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
		Receta receta = super.fillEncabezadoRecetaCancelacion(ovaConvenio, enteValidador);
		request.setEncabezadoReceta(receta);
		
		DetalleReceta detalleReceta = new DetalleReceta();
		request.setDetalleReceta(detalleReceta);

		request.getDetalleReceta().setItems(super.crearDetalleRecetaCancelacion(ovaConvenio, enteValidador, receta));

		try {
			AutorizadorStub.Autorizar wsReq = new AutorizadorStub.Autorizar();
			wsReq.setUser("USER_PLACEHOLDER");
			wsReq.setPass("PASSWORD_PLACEHOLDER");
			wsReq.setMensaje(toString(request));

			// The reversal is sent through the same autorizar operation and endpoint choice as an
			// authorization. Only the message content differs.
			AutorizadorStub ws = (nodoPorEntidadValidadora.getUrl() == null)?new AutorizadorStub():new AutorizadorStub(nodoPorEntidadValidadora.getUrl());
			AutorizadorStub.AutorizarResponse wsRes = ws.autorizar(wsReq);
			response = toMensaje(wsRes.getAutorizarResult());
		} catch (Exception e) {
			logger.error("Error en el reverso ADESFA", e);
			response = Mensaje.EMPTY;
		}

		return response;
	}
}
