package com.brinovik.ftpos.plugin.compras.webservice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;

/**
 * Logs each web service request (method, URI, headers, body) and its response (status, headers,
 * body) at debug level. The response body is read here, so the RestTemplate must use a
 * BufferingClientHttpRequestFactory for the converters to read it again.
 */
public class RequestResponseLoggingInterceptor implements ClientHttpRequestInterceptor {

	private final Logger logger = Logger.getLogger(getClass());

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("Request " + request.getMethodValue() + " " + request.getURI() + " headers: "
					+ request.getHeaders() + " body: " + new String(body, StandardCharsets.UTF_8));
		}
		ClientHttpResponse response = execution.execute(request, body);
		if (logger.isDebugEnabled()) {
			logger.debug("Response " + response.getRawStatusCode() + " " + response.getStatusText() + " headers: "
					+ response.getHeaders() + " body: "
					+ StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8));
		}
		return response;
	}
}
