/*
 * Runs the SOAP stub against a local HttpServer that records each request body together with its
 * SOAPAction header and answers with a fixed status and envelope. One test checks that the request
 * carries the message escaped inside the mensaje element with the tempuri action, and that the
 * escaped result comes back as plain text. The other checks that a SOAP fault sent with status 500
 * surfaces as a RemoteException holding the fault string.
 */
package com.brinovik.ft.adesfa.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

public class AutorizadorStubTest {

	private HttpServer server;
	private String recibido;

	private String servir(final int status, final String body) throws Exception {
		// Port 0 lets the system pick a free port; the returned URL reads the real one back from
		// the server.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/Autorizador.asmx", exchange -> {
			// Body and SOAPAction are joined into one string, so the action is checked with
			// endsWith.
			recibido = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)
					+ exchange.getRequestHeaders().getFirst("SOAPAction");
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/Autorizador.asmx";
	}

	@After
	public void detener() {
		server.stop(0);
	}

	private AutorizadorStub.Autorizar pedido() {
		AutorizadorStub.Autorizar pedido = new AutorizadorStub.Autorizar();
		pedido.setUser("u");
		pedido.setPass("p");
		pedido.setMensaje("<MensajeADESFA version=\"3.1.0\"/>");
		return pedido;
	}

	@Test
	public void autorizarEnviaElMensajeYDevuelveLaRespuesta() throws Exception {
		String url = servir(200, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<autorizarResponse xmlns=\"http://tempuri.org/\"><autorizarResult>&lt;MensajeADESFA&gt;ok&lt;/MensajeADESFA&gt;"
				+ "</autorizarResult></autorizarResponse></soap:Body></soap:Envelope>");

		AutorizadorStub.AutorizarResponse respuesta = new AutorizadorStub(url).autorizar(pedido());

		assertEquals("<MensajeADESFA>ok</MensajeADESFA>", respuesta.getAutorizarResult());
		assertTrue(recibido, recibido.contains("<mensaje>&lt;MensajeADESFA version=\"3.1.0\"/&gt;</mensaje>"));
		// The SOAPAction value is sent quoted, hence the quote characters at the end.
		assertTrue(recibido, recibido.endsWith("\"http://tempuri.org/autorizar\""));
	}

	@Test
	public void unSoapFaultEsRemoteException() throws Exception {
		String url = servir(500, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Usuario invalido</faultstring></soap:Fault>"
				+ "</soap:Body></soap:Envelope>");
		try {
			new AutorizadorStub(url).autorizar(pedido());
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Usuario invalido"));
		}
	}
}
