/*
 * Builds each SOAP 1.1 request as a string, with the operation element in the default tempuri
 * namespace so its parameter children inherit it. It POSTs the request in UTF-8, reads the whole
 * reply into memory, and then parses it for a Fault or for the operation's Result element. Both
 * public operations go through call, which gets its parameters as a flat name/value list. Any
 * failure reaches the caller as a RemoteException.
 */
package org.tempuri;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SOAP 1.1 client of {@link SngpcSoap} (document/literal, namespace http://tempuri.org/). The
 * endpoint is the one given, or else the system property {@value #ENDPOINT_PROPERTY}. A SOAP fault
 * or a transport failure comes back as a RemoteException.
 */
public class SngpcSoapProxy implements SngpcSoap {

	public static final String ENDPOINT_PROPERTY = "org.tempuri.SngpcSoap.endpoint";

	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String endpoint;

	/**
	 * If the property is absent the endpoint is null. Construction still succeeds, but every call
	 * then fails with a RemoteException.
	 */
	public SngpcSoapProxy() {
		this(System.getProperty(ENDPOINT_PROPERTY));
	}

	public SngpcSoapProxy(String endpoint) {
		this.endpoint = endpoint;
	}

	@Override
	public String enviaArquivoSNGPC(String email, String senha, byte[] arq, String hashIdentificacao) throws RemoteException {
		// The file bytes travel Base64-encoded. A null arq leaves the arq element out of the
		// request.
		return call("EnviaArquivoSNGPC", "email", email, "senha", senha, "arq",
				arq == null ? null : Base64.getEncoder().encodeToString(arq), "hashIdentificacao", hashIdentificacao);
	}

	@Override
	public String consultaDadosArquivoSNGPC(String email, String senha, String cnpj, String hashIdentificacao) throws RemoteException {
		return call("ConsultaDadosArquivoSNGPC", "email", email, "senha", senha, "cnpj", cnpj, "hashIdentificacao", hashIdentificacao);
	}

	/**
	 * Posts one operation with its parameters given as name, value pairs (a null value is left
	 * out) and returns the text of the operation's Result element.
	 */
	private String call(String operation, String... params) throws RemoteException {
		// Checked before any work, so a missing endpoint fails the same way as a remote error.
		if (endpoint == null) {
			throw new RemoteException("SNGPC: no endpoint (" + ENDPOINT_PROPERTY + ")");
		}
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>")
				.append("<").append(operation).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// params must come in pairs: index i holds a name and i + 1 its value. An odd count would
		// read past the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			// A null value drops the whole element rather than sending it empty.
			if (params[i + 1] != null) {
				body.append("<").append(params[i]).append(">").append(escape(params[i + 1]))
						.append("</").append(params[i]).append(">");
			}
		}
		body.append("</").append(operation).append("></soap:Body></soap:Envelope>");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(endpoint).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + NAMESPACE + operation + "\"");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			int status = con.getResponseCode();
			// From 400 up, the body is read from the error stream, because a SOAP fault usually
			// arrives with an error status and getInputStream would throw.
			InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in == null) {
				throw new RemoteException("SNGPC: HTTP " + status);
			}
			byte[] reply;
			try {
				reply = in.readAllBytes();
			} finally {
				in.close();
			}
			// The result element is the operation name plus "Result", e.g.
			// ConsultaDadosArquivoSNGPCResult.
			return readResult(reply, operation + "Result", status);
		} catch (RemoteException e) {
			// Passes this class's own RemoteExceptions through unwrapped.
			throw e;
		} catch (Exception e) {
			throw new RemoteException("SNGPC: " + operation + " failed", e);
		}
	}

	private static String readResult(byte[] reply, String resultElement, int status) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, the Fault and Result lookups by namespace would find
		// nothing.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
		NodeList faults = doc.getElementsByTagNameNS(SOAP_ENV, "Fault");
		if (faults.getLength() > 0) {
			// Only the faultstring child is reported. If it is missing, the message reads "SNGPC:
			// null".
			throw new RemoteException("SNGPC: " + text(faults.item(0), "faultstring"));
		}
		// Unlike the fault, the result must be in the tempuri namespace. Only its first occurrence
		// is returned.
		NodeList result = doc.getElementsByTagNameNS(NAMESPACE, resultElement);
		if (result.getLength() == 0) {
			throw new RemoteException("SNGPC: HTTP " + status + " without " + resultElement);
		}
		return result.item(0).getTextContent();
	}

	/**
	 * Looks only at direct children and matches by local name, so any prefix or namespace is
	 * accepted. The result is null when no child matches.
	 */
	private static String text(Node parent, String child) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (child.equals(n.getLocalName())) {
				return n.getTextContent();
			}
		}
		return null;
	}

	private static String escape(String s) {
		// The ampersand is replaced first, so the entities produced by the later replacements are
		// not escaped again. Quotes are left alone because values only go into element text.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
