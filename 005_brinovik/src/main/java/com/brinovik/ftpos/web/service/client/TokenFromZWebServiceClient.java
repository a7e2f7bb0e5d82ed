package com.brinovik.ftpos.web.service.client;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Cliente para obtener un token de brinovik
 */
public interface TokenFromZWebServiceClient
{
	/**
	 * The CUIT goes as a Long, so it holds digits only, with no separators.
	 */
	String execute(final Long cuit, final String clave) throws ClientProtocolException, IOException;
}
