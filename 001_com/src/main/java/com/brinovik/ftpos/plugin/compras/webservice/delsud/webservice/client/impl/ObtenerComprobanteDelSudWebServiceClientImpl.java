/*
 * Fetches a voucher from the Del Sud REST service by posting an XML request with Basic
 * authentication. execute first reads node and user data from the injected session managers to
 * write a start log line. It then builds the URL from the caller's base plus the fixed method
 * name, prints the request XML to standard output, and posts it through a buffered template with a
 * logging interceptor. The parsed response is returned, or null when the call raises a
 * RestClientException.
 */
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.client.impl;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.plugin.compras.webservice.RequestResponseLoggingInterceptor;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.client.AbstractWebServiceComprasClient;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.client.ObtenerComprobanteDelSudWebServiceClient;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.request.PeticionFacturasPorNumeroComprobante;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.result.ComprobanteDelSudResultWS;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.util.ThreadAwareLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ObtenerComprobanteDelSudWebServiceClientImpl extends AbstractWebServiceComprasClient
		implements ObtenerComprobanteDelSudWebServiceClient {

	/**
	 * Both collaborators come only from the setters and must be set before execute, which
	 * dereferences them at once.
	 */
	private INodoManager nodoManager;
	private ILocalSession localSession;
	protected final Logger logger = Logger.getLogger(getClass());

	@Override
	protected String getWebServicesURL() {
		return null;
	}

	@Override
	public ComprobanteDelSudResultWS execute(PeticionFacturasPorNumeroComprobante peticion, String urlString, String usuario, String clave) {

		Map<String, String> params = new HashMap<>();
		// A null session node, user or point of sale throws here, outside the try, so the
		// exception reaches the caller.
		params.put("idNodo", nodoManager.getNodoSesion().getId().toString());
		params.put("aliasEmpresa", nodoManager.getNodoSesion().getNombre());
		params.put("idUsuario", localSession.getUsuarioSesion().getId().toString());
		params.put("aliasUsuario", localSession.getUsuarioSesion().getAlias());
		params.put("puestoVenta", localSession.getPuestoVenta().getNombre());

		ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, getWebServiceMethod()));

		// The caller's URL is used because getWebServicesURL returns null; no separator is
		// inserted before the method name.
		String url = new StringBuilder().append(urlString).append(getWebServiceMethod()).toString();
		logger.debug(url);

		ComprobanteDelSudResultWS response = null;

		try {

			HttpHeaders headers = createHttpHeaders(usuario, clave);
			headers.setContentType(MediaType.APPLICATION_XML);

			HttpEntity<PeticionFacturasPorNumeroComprobante> entity = new HttpEntity<>(peticion, headers);

			verXML(peticion);

			// Buffering lets the logging interceptor read the response body while RestTemplate can
			// still read it again for unmarshalling.
			ClientHttpRequestFactory factory = new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory());
			RestTemplate restTemplate = new RestTemplate(factory);
			restTemplate.setInterceptors(Collections.singletonList(new RequestResponseLoggingInterceptor()));
			
			// The template's message converters marshal the request to XML and unmarshal the reply
			// into the result type; HTTP error statuses surface as RestClientException subclasses.
			response = restTemplate.postForObject(url, entity, ComprobanteDelSudResultWS.class);

			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(getWebServiceMethod()));
			logger.debug(String.valueOf(response));

		} catch (RestClientException e) {
			logger.error("Fallo al invocar el método " + getWebServiceMethod()
					+ " del WS de Drogueria del Sud con la url - URL utilizada: " + urlString, e);
		}
		
		return response;
	}
	
	// Prints the request as formatted XML to standard output
	private void verXML(PeticionFacturasPorNumeroComprobante petxml) {
		try {
			// A new JAXB context is built on every call, and marshalling errors only print a stack
			// trace without stopping the request.
			JAXBContext context = JAXBContext.newInstance(petxml.getClass());
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(petxml, System.out);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected String getWebServiceMethod() {
		return "ObtenerFacturasPorNroComprobante";
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

}
