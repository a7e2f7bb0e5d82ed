/*
 * Asks the ZWeb service for a token by sending the user id and company alias as parameters of the
 * generadortk method, and returns the client's result cast to String.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.web.service.client.TokenFromZWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class TokenFromZWebServiceClientImpl extends AbstractZWebWebServiceClient implements TokenFromZWebServiceClient {

	public TokenFromZWebServiceClientImpl(IBasicLocalSession localSession) {
		super(localSession);
	}

	@Override
	public String execute(Long idUsuario, String aliasEmpresa) throws ClientProtocolException, IOException {
		Map<String, String> params = new HashMap<>();
		// A null idUsuario throws NullPointerException here, before any call is made.
		params.put("idUsuario", idUsuario.toString());
		params.put("aliasEmpresa", aliasEmpresa);

		// A null result is returned as null; a non-String result fails the cast.
		String wsResult = (String)getZWebClient().callMethod("generadortk", params);

		return wsResult;

	}

	@Override
	protected String getWebServiceMethod() {
		return "generadortk";
	}

}
