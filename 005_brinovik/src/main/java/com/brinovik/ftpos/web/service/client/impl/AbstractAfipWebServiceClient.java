/*
 * Sends AFIP validation POSTs and decides from the URL whether to authenticate: a URL containing
 * the afip-validations path goes through the inherited OAuth2 post for the given user, and any
 * other URL goes out on a plain RestTemplate.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.seguridadHiber.model.SegUsuario;

import org.apache.log4j.Logger;

public abstract class AbstractAfipWebServiceClient extends AbstractOAuth2WebServiceClient {
	
	protected final Logger logger = Logger.getLogger(getClass());
	
	public static final String AFIP_VALIDATIONS_WS_PATH = "afip-validations";

	public AbstractAfipWebServiceClient(IBasicLocalSession localSession) {
		super(localSession);
	}

	/**
	 * This is a plain substring test, so the path may appear anywhere in the URL, and a null URL
	 * gives false; for example ".../api-rest/afip-validations/x" gives true.
	 */
	protected boolean isConfiguredWithApiRest(String url) {
		if ((url != null) && url.contains(AFIP_VALIDATIONS_WS_PATH)) {
			return true;
		}
		return false;
	}
	
	protected <T> T realizarPostForObjectApropiadoSegunTipoAutenticacion(String url, Object request, Class<T> responseType,
			SegUsuario usuario) {
		if (isConfiguredWithApiRest(url)) {
			return post(url, request, responseType, usuario);
		}
		return postZWeb(url, request, responseType);
	}

	/**
	 * No token is attached here, so this path suits only endpoints that accept unauthenticated
	 * calls.
	 */
	protected <T> T postZWeb(String url, Object request, Class<T> responseType) {
		return getRestTemplate().postForObject(url, request, responseType);
	}
}
