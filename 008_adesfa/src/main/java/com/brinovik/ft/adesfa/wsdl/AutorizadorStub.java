/*
 * Builds a SOAP 1.1 envelope as a DOM tree and serialises it to bytes. It POSTs the envelope to
 * the endpoint and parses the reply with a namespace-aware parser. It then turns either a SOAP
 * Fault or a missing result into a RemoteException. The endpoint is fixed at construction. Each
 * call opens its own connection and disconnects it once the reply is parsed.
 */
package com.brinovik.ft.adesfa.wsdl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * AutorizadorStub: cliente SOAP 1.1 del servicio Autorizador de ADESFA. La operacion autorizar
 * envia usuario, clave y el texto del MensajeADESFA, y devuelve el texto del mensaje de respuesta.
 * Sin URL, el endpoint es la propiedad de sistema adesfa.autorizador.url.
 */
public class AutorizadorStub {

	/**
	 * Namespace of the operation and its parameters, and also the prefix of the SOAPAction header.
	 */
	public static final String NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String endpoint;

	public AutorizadorStub() {
		// When the property is not set, a local default address is used, so construction never
		// leaves the endpoint null.
		this(System.getProperty("adesfa.autorizador.url", "http://localhost/Autorizador.asmx"));
	}

	public AutorizadorStub(String targetEndpoint) {
		this.endpoint = targetEndpoint;
	}

	/**
	 * Envia el pedido y espera la respuesta. Un error HTTP o un SOAP Fault se informan como
	 * RemoteException.
	 */
	public AutorizarResponse autorizar(Autorizar autorizar) throws RemoteException {
		try {
			Document envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// Envelope and Body are in the SOAP envelope namespace. The operation element and its
			// three children are in NAMESPACE.
			Element env = (Element) envelope.appendChild(envelope.createElementNS(SOAP_ENV, "soap:Envelope"));
			Element body = (Element) env.appendChild(envelope.createElementNS(SOAP_ENV, "soap:Body"));
			Element op = (Element) body.appendChild(envelope.createElementNS(NAMESPACE, "autorizar"));
			op.appendChild(envelope.createElementNS(NAMESPACE, "user")).setTextContent(autorizar.getUser());
			op.appendChild(envelope.createElementNS(NAMESPACE, "pass")).setTextContent(autorizar.getPass());
			op.appendChild(envelope.createElementNS(NAMESPACE, "mensaje")).setTextContent(autorizar.getMensaje());
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			// The identity transformer writes the tree into the request bytes. Its default output
			// encoding is UTF-8, which matches the Content-Type header below.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(envelope), new StreamResult(request));

			HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "autorizar\"");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(request.toByteArray());
			}
			int status = conn.getResponseCode();
			// From 400 up, the body is read from the error stream, because getInputStream throws
			// there and a SOAP fault usually arrives with an error status.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			// getErrorStream gives null when the server sent no body, so only the status can be
			// reported.
			if (in == null) {
				throw new RemoteException("HTTP " + status + " desde " + endpoint);
			}
			Document answer;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Namespace awareness is needed for the getElementsByTagNameNS lookups below to
				// match anything.
				factory.setNamespaceAware(true);
				answer = factory.newDocumentBuilder().parse(in);
			} finally {
				// Runs even when parsing fails, so the stream is closed and the connection
				// released on every path.
				in.close();
				conn.disconnect();
			}
			NodeList fault = answer.getElementsByTagNameNS(SOAP_ENV, "Fault");
			if (fault.getLength() > 0) {
				// The message is the whole text of the Fault trimmed, so fault code and fault
				// string appear run together.
				throw new RemoteException(fault.item(0).getTextContent().trim());
			}
			// The wildcard accepts autorizarResult in any namespace. Only the first match is read.
			NodeList result = answer.getElementsByTagNameNS("*", "autorizarResult");
			if (result.getLength() == 0) {
				throw new RemoteException("HTTP " + status + ": respuesta sin autorizarResult");
			}
			AutorizarResponse response = new AutorizarResponse();
			response.setAutorizarResult(result.item(0).getTextContent());
			return response;
		} catch (RemoteException e) {
			// RemoteExceptions raised above are passed through as they are, so they are not
			// wrapped a second time by the catch below.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a bad URL, an I/O error or a parser or transformer error,
			// is wrapped with the endpoint in the message.
			throw new RemoteException("Error invocando autorizar en " + endpoint, e);
		}
	}

	/**
	 * Pedido de la operacion autorizar.
	 */
	public static class Autorizar {
		private String user;
		private String pass;
		private String mensaje;

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getPass() {
			return pass;
		}

		public void setPass(String pass) {
			this.pass = pass;
		}

		public String getMensaje() {
			return mensaje;
		}

		public void setMensaje(String mensaje) {
			this.mensaje = mensaje;
		}
	}

	/**
	 * Respuesta de la operacion autorizar: el texto del MensajeADESFA de respuesta.
	 */
	public static class AutorizarResponse {
		private String autorizarResult;

		public String getAutorizarResult() {
			return autorizarResult;
		}

		public void setAutorizarResult(String autorizarResult) {
			this.autorizarResult = autorizarResult;
		}
	}
}
