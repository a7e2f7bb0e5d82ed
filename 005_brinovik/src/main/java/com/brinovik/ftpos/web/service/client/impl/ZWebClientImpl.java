/*
 * Calls methods of the ZWeb web service over HTTP and unmarshals their XML replies. callMethod
 * builds a form body whose first field is "method", followed by the caller's parameters. It posts
 * that body to the services URL, reads the reply as text and lets the shared XStream turn it into
 * an object. The URL is built once from the parameter provider's ZWeb address plus "ws" and is
 * then cached in the instance. Every failure, including a non-200 status, reaches the caller as a
 * RuntimeException with the message "Web Service error".
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.brinovik.ftpos.web.service.client.ZWebClient;
import com.brinovik.parametro.manager.IParametroProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class ZWebClientImpl implements ZWebClient {

	/**
	 * Shared by all instances. Default security plus the wildcard allows unmarshalling only of
	 * XStream's default types and types under com.brinovik.
	 */
	private static final XStream xstream = createXStream();
	private static final String METHOD_PARAMETER_NAME = "method";

	private static String WEB_SERVICES_PATH = "ws";

	private final Logger logger = Logger.getLogger(ZWebClient.class);

	private String webServicesURL;
	private IParametroProvider parametroProvider;

	public ZWebClientImpl(IParametroProvider parametroProvider) {
		this.parametroProvider = parametroProvider;
	}

	private static XStream createXStream() {
		XStream xs = new XStream(new StaxDriver());
		XStream.setupDefaultSecurity(xs);
		xs.allowTypesByWildcard(new String[] { "com.brinovik.**" });
		return xs;
	}

	@Override
	public Object callMethod(String method, Map<String, String> params) {

		try {
			List<NameValuePair> nameValuePairs = getNameValuePairs(method, params);

			String webServicesURL = getWebServicesURL();
			HttpPost post = new HttpPost(webServicesURL);
			logger.debug("calling web service method " + method + " URL:" + webServicesURL);

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// A new client is created on every call, so no connection state is shared between
			// calls; its connections are shut down once the reply is read.
			HttpClient client = new DefaultHttpClient();

			String xmlResponse;
			try {
				HttpResponse response = client.execute(post);

				xmlResponse = parseResponse(response);
			} finally {
				// Runs in finally so the connections are closed even when execute or parseResponse
				// throws.
				client.getConnectionManager().shutdown();
			}

			// An empty reply body returns null instead of being passed to XStream.
			if (xmlResponse == null || xmlResponse.isEmpty())
				return null;

			return xstream.fromXML(xmlResponse);

		} catch (Exception e) {
			logger.error("Error calling web service method " + method, e);
			throw new RuntimeException("Web Service error", e);
		}
	}

	private String parseResponse(HttpResponse response) throws IllegalStateException, IOException {
		StatusLine statusLine = response.getStatusLine();
		StringBuilder result = new StringBuilder();
		// The body is read before the status is checked, so that an error reply's content can go
		// into the log.
		BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		String line = "";
		while ((line = rd.readLine()) != null) {
			// Line breaks are dropped, so the returned text is the whole body on a single line.
			result.append(line);
		}

		if (statusLine.getStatusCode() != 200) {
			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append("Response error. Status: ");
			errorMessage.append(statusLine.toString());
			errorMessage.append(" response message:");
			errorMessage.append(result);
			logger.error(errorMessage.toString());
			throw new RuntimeException("Response error. Status: " + statusLine.toString());
		}

		return result.toString();
	}

	private List<NameValuePair> getNameValuePairs(String method, Map<String, String> params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// The method name always goes first; a null params map sends only this field.
		BasicNameValuePair methodNameValuePair = new BasicNameValuePair(METHOD_PARAMETER_NAME, method);
		nameValuePairs.add(methodNameValuePair);

		if (params != null) {
			for (Map.Entry<String, String> paramEntry : params.entrySet()) {
				BasicNameValuePair nameValuePair = new BasicNameValuePair(paramEntry.getKey(), paramEntry.getValue());
				nameValuePairs.add(nameValuePair);
			}

		}

		return nameValuePairs;
	}

	public String getWebServicesURL() {
		// Built on first use only, so later changes to the provider's ZWeb address are not seen by
		// this instance. For example, "app" becomes "app/ws", and "app/" also becomes "app/ws".
		if (webServicesURL == null) {
			String zWebURL = parametroProvider.getUrlFtweb();
			if (!zWebURL.endsWith("/")) {
				zWebURL = zWebURL + "/";
			}
			webServicesURL = zWebURL + WEB_SERVICES_PATH;
		}
		return webServicesURL;
	}
}
