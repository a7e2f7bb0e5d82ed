/*
 * Base for clients that delegate to a ZWebClient, which is built once in the constructor from the
 * session's parameter provider and then shared by every call on the instance.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.web.service.client.ZWebClient;
import com.brinovik.ftweb.app.IBasicLocalSession;

import org.apache.log4j.Logger;

public abstract class AbstractZWebWebServiceClient extends AbstractWebServiceClient {

	protected final Logger logger = Logger.getLogger(getClass());
	
	private ZWebClient zWebClient;

	public AbstractZWebWebServiceClient(IBasicLocalSession localSession) {
		super(localSession);
		// Here localSession must be non-null, unlike the base constructor, which accepts null.
		zWebClient = new ZWebClientImpl(localSession.getParametroProvider());
	}
	
	protected ZWebClient getZWebClient() {
		return zWebClient;
	}

}
