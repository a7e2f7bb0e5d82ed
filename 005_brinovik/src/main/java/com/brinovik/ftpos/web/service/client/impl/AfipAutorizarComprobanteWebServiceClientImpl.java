/*
 * Calls a node-scoped AFIP REST API to check whether electronic invoicing is available, authorize
 * a receipt, read or change the count of receipts allowed under CAEA, and fetch the mandatory FCE
 * reception amount for a tax id. Every URL is the base REST URL, the node id from the given
 * session, "/afip/" and an operation path from the getWebServiceMethod* methods. Requests go
 * through the inherited post, get and put helpers, each given a user from the session. autorizar
 * catches exceptions and returns null, while the other operations leave exceptions to the caller
 * and map an empty result to null or 0.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.app.manager.FTPosLocalSession;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.json.afip.FECredObligadoJS;
import com.brinovik.ftpos.web.service.client.AfipAutorizarComprobanteWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.ws.model.AbstractAFipWS;
import com.brinovik.ftweb.ws.model.FacturaElectronicaWS;
import com.brinovik.ftweb.ws.model.ResultadoFEAvailableWS;
import com.brinovik.ftweb.ws.model.ResultadoWS;
import com.brinovik.util.ThreadAwareLogger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestClientException;

/**
 *         Implementación del cliente web service de autenticación y autorización de
 *         comprobante AFIP. Este cliente es responsable de invocar un web service
 *         REST. Es ésta clase quien sabe cómo se arma la URL, cuál es el tipo de
 *         mensaje a enviar y recibir, y la serialización/deserialización de los
 *         mismos. La implementación de este cliente encapsula el armado del mensaje
 *         request a la invocación al web service y el análisis del mensaje
 *         response.
 */
public class AfipAutorizarComprobanteWebServiceClientImpl extends AbstractAfipWebServiceClient implements AfipAutorizarComprobanteWebServiceClient {
	
	/**
	 * Creates its own FTPosLocalSession for the base class instead of taking one from the caller.
	 */
	public AfipAutorizarComprobanteWebServiceClientImpl() {
		super(new FTPosLocalSession());
	}
	
	public AfipAutorizarComprobanteWebServiceClientImpl(IBasicLocalSession localSession) {
		super(localSession);
	}

	@Override
	public ResultadoFEAvailableWS isServiceAvailable(AbstractAFipWS datosConexion, ILocalSession localSession) {
		String url = getUrlIsServiceAvailable(localSession);

		// Builds a probe document that copies only environment, service and certificate alias from
		// datosConexion, with a fixed RECIBO_C type and the current time as CAE expiry.
		FacturaElectronicaWS fews = new FacturaElectronicaWS();
	    fews.setAmbiente(datosConexion.getAmbiente());
	    fews.setServicio(datosConexion.getServicio());
	    fews.setAliasCertificado(datosConexion.getAliasCertificado());
	    fews.setTipoComprobante(FacturaElectronicaWS.TipoComprobanteEnum.RECIBO_C);
	    fews.setFechaVencimientoCAE(Calendar.getInstance());

		logger.debug("Llamando a la URL " + url);

		// Invocamos al WS de AFIP
		ResultadoFEAvailableWS res = post(url, fews, ResultadoFEAvailableWS.class, localSession.getUsuarioSesion());
		if (res == null) {
			logger.error("No devolvió resultado para isServiceFEAvailable.");
			return null;
		}
		logger.debug("Se obtuvo respuesta para isServiceFEAvailable: " + res);

		return res;
	}

	@Override
	public ResultadoWS autorizar(FacturaElectronicaWS comprobante, ILocalSession localSession) {
		String url = getUrlAuthorizeReceipt(localSession);
		logger.debug(url);

		// Returns null without calling the service when the inherited check rejects the session
		// user or the URL.
		if (!datosEntradaValidos(localSession.getUsuarioSesion(), url)) {
			return null;
		}

		ResultadoWS res = null;
		
		// Used only for the timestamped execution log; the request body is the comprobante alone.
		Map<String, String> params = new HashMap<>();
		params.put("idNodo", getNodeId(localSession));
		params.put("aliasEmpresa", localSession.getNodoSesion().getNombre());
		params.put("idUsuario", localSession.getUsuarioSesion().getId().toString());
		params.put("aliasUsuario", localSession.getUsuarioSesion().getAlias());
		params.put("puestoVenta", localSession.getPuestoVenta().getNombre());
		
		String metodo = getWebServiceMethod();
		ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodo));
		
		// Any exception is logged and swallowed, so a null result can mean failed validation, a
		// failed call or an empty response.
		try {
			// Invocamos al WS de AFIP
			res = post(url, comprobante, ResultadoWS.class, localSession.getUsuarioSesion());
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodo));
			logger.debug(res);

		} catch (RestClientException e) {
			logger.error("Fallo al invocar el método " + getWebServiceMethod() + " del WS de FE con la url - "
					+ "URL utilizada: " + url+ " método: " + getWebServiceMethod(), e);

		} catch (Exception e) {
			logger.error("Error inesperado al invocar el método " + getWebServiceMethod() + " del WS de FE - "
					+ "URL utilizada: " + url, e);
		}
		return res;
	}

	protected String getWebServiceMethodIsServiceAvailable() {
		return "isServiceFEAvailable";
	}

	@Override
	protected String getWebServiceMethod() {
		// Also serves as the method name in the execution and finish log lines.
		return "authorize-receipt";
	}

	protected String getWebServiceMethodReceiptsForCaea() {
		return "receipts-for-caea";
	}

	protected String getWebServiceMethodMandatoryReceptionAmount() {
		return "fce/required";
	}

	/**
	 * For node id 12 this yields the base URL followed by "12/afip/", to which each operation path
	 * is appended, e.g. "12/afip/authorize-receipt".
	 */
	private String getUrlAfipWithNode(ILocalSession localSession) {
		return getUrlApiRest() + getNodeId(localSession) + "/afip/";
	}

	public String getUrlIsServiceAvailable(ILocalSession localSession) {
		return getUrlAfipWithNode(localSession) + getWebServiceMethodIsServiceAvailable();
	}

	public String getUrlAuthorizeReceipt(ILocalSession localSession) {
		return getUrlAfipWithNode(localSession) + getWebServiceMethod();
	}

	public String getUrlReceiptsForCaea(ILocalSession localSession) {
		return getUrlAfipWithNode(localSession) + getWebServiceMethodReceiptsForCaea();
	}

	public String getUrlMandatoryReceptionAmount(ILocalSession localSession) {
		return getUrlAfipWithNode(localSession) + getWebServiceMethodMandatoryReceptionAmount();
	}

	@Override
	public void setCantidadAutorizada(int cantidad, ILocalSession localSession) {
		String url = getUrlReceiptsForCaea(localSession);
		logger.debug("Llamando a la URL " + url);

		ReceiptsForCAEA rec4CAEA = new ReceiptsForCAEA();
		rec4CAEA.setCantidadAutorizada(cantidad);
		logger.debug("Cambiando la Cantidad Autorizada de Comprobantes con CAEA a: " + cantidad);
		
		// Invocamos al WS de AFIP
		put(url, rec4CAEA, localSession.getUsuarioCreacion());
	}

	@Override
	public int getCantidadAutorizada(ILocalSession localSession) {
		String url = getUrlReceiptsForCaea(localSession);
		logger.debug("Llamando a la URL " + url);

		// Invocamos al WS de AFIP
		ReceiptsForCAEA rec4CAEA = get(url, ReceiptsForCAEA.class, localSession.getUsuarioSesion());
		if (rec4CAEA == null) {
			logger.error("No se pudo obtener la cantidad autorizada para CAEA.");
			return 0;
		}
		logger.debug("Se obtuvo la Cantidad Autorizada de Comprobantes con CAEA: " + rec4CAEA.getCantidadAutorizada());
		return rec4CAEA.getCantidadAutorizada();
	}

	@Override
	public FECredObligadoJS getMontoObligadoRecepcionFCE(String cuit, ILocalSession localSession) {
		// The cuit is appended to the query string as is.
		String url = getUrlMandatoryReceptionAmount(localSession) + "?cuit=" + cuit;
		logger.debug("Llamando a la URL " + url);

		// Invocamos al WS de AFIP
		FECredObligadoJS res = get(url, FECredObligadoJS.class, localSession.getUsuarioSesion());
		if (res == null) {
			logger.error("No se pudo obtener monto obligado recepción FCE.");
			return null;
		}
		logger.debug("Se obtuvo monto obligado recepción FCE: " + res);

		return res;
	}

	// Cantidad Autorizada de Comprobantes con CAEA
	@SuppressWarnings("unused")
	private static class ReceiptsForCAEA {
		private int cantidadAutorizada;
		public void setCantidadAutorizada(int cantidadAutorizada) {
			this.cantidadAutorizada = cantidadAutorizada;
		}
		public int getCantidadAutorizada() {
			return cantidadAutorizada;
		}
	}
}
