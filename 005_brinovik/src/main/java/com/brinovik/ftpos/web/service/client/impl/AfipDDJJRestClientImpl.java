/*
 * Posts DDJJ submissions and pings to a node's "/afip/" endpoint, using the inherited post that
 * picks the request style according to the authentication type. The endpoint name comes from
 * getWebServiceMethod, which is "uploadDDJJ" unless newForPing's subclass replaces it with
 * "pingDDJJ". Any failure during the post is logged and rethrown as a DDJJException built from the
 * HTTP status, and invalid input returns null without a call.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.app.manager.FTPosLocalSession;
import com.brinovik.ftpos.web.service.client.AfipDDJJRestClient;
import com.brinovik.ftpos.web.service.exceptions.DDJJException;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.ws.model.AbstractDDJJWS;
import com.brinovik.ftweb.ws.model.DDJJFileWS;
import com.brinovik.ftweb.ws.model.PingDDJJWS;
import com.brinovik.ftweb.ws.model.ResultadoDDJJWS;
import com.brinovik.seguridadHiber.model.SegUsuario;

public class AfipDDJJRestClientImpl extends AbstractAfipWebServiceClient implements AfipDDJJRestClient {
	
	public AfipDDJJRestClientImpl() {
		super(new FTPosLocalSession());
	}

	public AfipDDJJRestClientImpl(IBasicLocalSession localSession) {
		super(localSession);
	}
	
	/**
	 * The anonymous subclass changes only the method name, so getUrlWsDDJJ and the error texts
	 * target "pingDDJJ"; it uses the no-argument constructor and thus a new FTPosLocalSession.
	 */
	public static AfipDDJJRestClientImpl newForPing() {
		return new AfipDDJJRestClientImpl() {
			@Override
			protected String getWebServiceMethod() {
				return "pingDDJJ";
			}
		};
	}

	@Override
	public ResultadoDDJJWS execute(DDJJFileWS presentacion, Nodo nodo, SegUsuario usuario) throws Exception, DDJJException {
		String url = getUrlWsDDJJ(nodo);
		logger.debug(url);
		
		if (!datosEntradaValidos(usuario, url)) {
			return null;
		}
		
		ResultadoDDJJWS res = null;		
		try {
			// Invocamos al WS de AFIP
			res = realizarPostForObjectApropiadoSegunTipoAutenticacion(
					url, presentacion, ResultadoDDJJWS.class, usuario);			
		} catch (Exception e) {
			logger.error("Fallo al invocar el método " + getWebServiceMethod() + " del WS de FE con la url - "
					+ "URL utilizada: " + url+ " método: " + getWebServiceMethod(), e);
			// The finally block logs res, which is still null here, before this exception leaves
			// the method.
			throw DDJJException.newFromHttpStatus(e);
		} finally {
			logger.debug(res);
		}
		return res;		
	}
	
	/**
	 * Posts to the same getUrlWsDDJJ, so a ping reaches "pingDDJJ" only on an instance from
	 * newForPing.
	 */
	public ResultadoDDJJWS execute(PingDDJJWS ping, Nodo nodo, SegUsuario usuario) throws DDJJException, Exception {
		String url = getUrlWsDDJJ(nodo);
		logger.debug(url);		
		if (!datosEntradaValidos(usuario, url)) {
			return null;
		}
		
		ResultadoDDJJWS res = null;
		try {
			// Invocamos al WS de AFIP
			res = realizarPostForObjectApropiadoSegunTipoAutenticacion(
					url, ping, ResultadoDDJJWS.class, usuario);
			
		} catch (Exception e) {
			logger.error("Fallo al invocar el método " + getWebServiceMethod() + " del WS de FE con la url - "
					+ "URL utilizada: " + url+ " método: " + getWebServiceMethod(), e);
			System.out.println(e);
			throw DDJJException.newFromHttpStatus(e);
		} finally {
			logger.debug(res);
		}
		return res;
	}
	public String getUrlWsDDJJ(Nodo nodoSesion) {
		return getUrlApiRest() + nodoSesion.getId().toString() + "/afip/"
				+ getWebServiceMethod();
	}
	
	@Override
	protected String getWebServiceMethod() {
		return "uploadDDJJ";
	}

	/**
	 * This overload always throws UnsupportedOperationException.
	 */
	public ResultadoDDJJWS execute(AbstractDDJJWS presentacion) {
		throw new UnsupportedOperationException("No se debe implementar");
	}
	
	
	
}
