/*
 * Plays the robot's side of a WWKS session with a ServerSocket on a free local port. The manager
 * connects by URL, and the test exchanges XML messages, each ending at its closing WWKS tag, on
 * the accepted socket. The first test runs hello and a stock request. The second checks that a
 * reconnect opens a new socket and that a reply sent in two parts is returned whole.
 */
package com.brinovik.ftpos.impl.robot.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftweb.wwks.model.WWKS;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A session with the Rowa robot: hello, then the stock of the asked articles.
 */
public class RowaCommunicationManagerTest {

	@Test
	public void saludaYPideElStockDeLosArticulos() throws Exception {
		// Set before the manager is created; the property turns off the JAXB runtime's accessor
		// optimization.
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		RowaCommunicationManager rowa = new RowaCommunicationManager();
		// Port 0 lets the system choose a free port.
		try (ServerSocket robot = new ServerSocket(0)) {
			// The listen backlog completes the TCP connection, so connecting can finish before
			// accept is called.
			rowa.connectBySocket(new URL("http://localhost:" + robot.getLocalPort())).get(10, TimeUnit.SECONDS);
			try (Socket session = robot.accept(); Reader in = new InputStreamReader(session.getInputStream(), StandardCharsets.UTF_8);
					OutputStream out = session.getOutputStream()) {
				rowa.sendRequestMessage().get(10, TimeUnit.SECONDS);
				assertTrue(mensaje(in).contains("<HelloRequest"));
				out.write("<WWKS Version=\"2.0\"><HelloResponse Id=\"1\"/></WWKS>".getBytes(StandardCharsets.UTF_8));
				assertTrue(rowa.waitForResponseMessage().get(10, TimeUnit.SECONDS).contains("<HelloResponse"));

				// The request must name article 4001. The reply is parsed into an id string "4001"
				// and an Integer quantity of 7.
				rowa.sendStockRequest(Arrays.asList(4001L)).get(10, TimeUnit.SECONDS);
				assertTrue(mensaje(in).contains("ArticleId=\"4001\""));
				out.write(("<WWKS Version=\"2.0\"><StockInfoResponse Id=\"2\" Source=\"1\" Destination=\"2\">"
						+ "<Article Id=\"4001\" Quantity=\"7\"/></StockInfoResponse></WWKS>").getBytes(StandardCharsets.UTF_8));
				WWKS stock = rowa.receiveStockResponse().get(10, TimeUnit.SECONDS);
				assertEquals("4001", stock.stockInfoResponse.articles.get(0).id);
				assertEquals(Integer.valueOf(7), stock.stockInfoResponse.articles.get(0).quantity);
			} finally {
				// Runs even when an assert fails, so the manager's socket is not left open.
				rowa.disconnectBySocket();
			}
		}
	}

	/** After a disconnect the next session opens a new socket, and a reply that comes in two parts is read whole. */
	@Test
	public void vuelveAConectarseYLeeLaRespuestaEntera() throws Exception {
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		RowaCommunicationManager rowa = new RowaCommunicationManager();
		try (ServerSocket robot = new ServerSocket(0)) {
			URL url = new URL("http://localhost:" + robot.getLocalPort());
			rowa.connectBySocket(url).get(10, TimeUnit.SECONDS);
			// The first connection is accepted and closed at once. The second accept below only
			// succeeds if the reconnect opened a new socket.
			robot.accept().close();
			rowa.disconnectBySocket();
			rowa.connectBySocket(url).get(10, TimeUnit.SECONDS);
			rowa.sendRequestMessage().get(10, TimeUnit.SECONDS);
			try (Socket session = robot.accept(); OutputStream out = session.getOutputStream()) {
				// The reply is split: the wait starts after the first half, and the second half
				// follows 500 ms later. The result must end with the closing tag, so the partial
				// fragment alone is not accepted as the reply.
				out.write("<WWKS Version=\"2.0\"><HelloResponse".getBytes(StandardCharsets.UTF_8));
				CompletableFuture<String> respuesta = rowa.waitForResponseMessage();
				Thread.sleep(500);
				out.write(" Id=\"1\"/></WWKS>".getBytes(StandardCharsets.UTF_8));
				String hello = respuesta.get(10, TimeUnit.SECONDS);
				assertTrue(hello, hello.endsWith("</WWKS>"));
			} finally {
				rowa.disconnectBySocket();
			}
		}
	}

	/**
	 * Reads one char at a time and stops as soon as the closing WWKS tag is in the buffer, so it
	 * returns exactly one message and reads nothing past it.
	 */
	private static String mensaje(Reader in) throws Exception {
		StringBuilder xml = new StringBuilder();
		while (xml.indexOf("</WWKS>") < 0) {
			xml.append((char) in.read());
		}
		return xml.toString();
	}
}
