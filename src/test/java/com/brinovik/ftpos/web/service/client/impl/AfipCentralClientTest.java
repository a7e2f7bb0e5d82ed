/*
 * Starts a plain HTTP server on a free loopback port and rebuilds a PostgreSQL database from the
 * schema and seed scripts. It points parameter row 8004 at the server, then starts the Spring
 * context from an encrypted connection string in the system property key and opens a session.
 * answer records each request's method and path in llamadas and keeps the number from the last PUT
 * in cantidad. The tests can then check both what the client stored and which calls it made, in
 * order.
 */
package com.brinovik.ftpos.web.service.client.impl;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.app.manager.LocalEncrypter;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The AFIP client asks the central server, through its OAuth2 password grant, for the number of
 * vouchers a CAEA may cover and sets it, at api-rest/<node>/afip/. The central server is a small HTTP server of
 * this test that keeps the number it is given; the setting URL_SERVER_LOCAL points the client at it.
 */
public class AfipCentralClientTest {

	/**
	 * The system property comes first, then the environment variable, then a local default. A
	 * database name is appended to it, so it must end in "/".
	 */
	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));

	private static ClassPathXmlApplicationContext context;
	private static HttpServer central;
	private static final List<String> llamadas = new ArrayList<String>();
	/**
	 * Kept as text and put into the JSON as it stands; it is "0" until a PUT arrives.
	 */
	private static String cantidad = "0";

	@BeforeClass
	public static void startsTheSession() throws Exception {
		central = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		central.createContext("/", AfipCentralClientTest::answer);
		central.start();
		// The drop and create run from the postgres database, because a database cannot be dropped
		// while one is connected to it.
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS ftpos_central_test");
			sql.execute("CREATE DATABASE ftpos_central_test");
		}
		try (Connection database = DriverManager.getConnection(SERVER + "ftpos_central_test", "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
			// The base URL ends in "/", so the client's api-rest and oauth-server paths go under
			// it.
			sql.executeUpdate("UPDATE parametro SET valor = 'http://127.0.0.1:" + central.getAddress().getPort() + "/' WHERE id = 8004");
		}
		// Fields separated by "|": driver, database URL, user, an empty password and CASA_CENTRAL,
		// encrypted with LocalEncrypter.
		System.setProperty("key", LocalEncrypter.getInstance().encrypt(
				"org.postgresql.Driver|" + SERVER + "ftpos_central_test|postgres||CASA_CENTRAL"));
		// Reset before the context starts and again after it closes.
		ParametroProvider.setInstanceForTest(null);
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		ILocalSession session = context.getBean(ILocalSession.class);
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
	}

	@AfterClass
	public static void stopsTheSession() {
		if (context != null) {
			context.close();
		}
		central.stop(0);
		System.clearProperty("key");
		ParametroProvider.setInstanceForTest(null);
	}

	private static String resource(String path) throws Exception {
		try (InputStream in = AfipCentralClientTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The token to a password grant, then the number of vouchers: read, or kept from a PUT's body. */
	private static void answer(HttpExchange http) throws java.io.IOException {
		String body = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// Recorded before the answer, failed token requests included.
		llamadas.add(http.getRequestMethod() + " " + http.getRequestURI().getPath());
		String answer;
		if (http.getRequestURI().getPath().endsWith("/token")) {
			// A null answer marks a refused grant, sent as 401 with body "{}".
			answer = body.contains("username=ADMIN") ? "{\"access_token\":\"t\",\"token_type\":\"bearer\",\"expires_in\":3600}" : null;
		} else if (http.getRequestURI().getPath().endsWith("/pingDDJJ")) {
			// (?s) lets the pattern span lines, so a body holding
			// <ambiente>HOMOLOGACION</ambiente> gives {"mensaje":"DDJJ HOMOLOGACION"}. Without
			// that tag the whole body is kept.
			answer = "{\"mensaje\":\"DDJJ " + body.replaceAll("(?s).*<ambiente>(\\w+)</ambiente>.*", "$1") + "\"}";
		} else if ("PUT".equals(http.getRequestMethod())) {
			// Every non-digit is stripped, so a JSON body carrying 500 stores "500".
			cantidad = body.replaceAll("\\D", "");
			answer = "{}";
		} else {
			// Any other request, such as the GET, reads back the stored number.
			answer = "{\"cantidadAutorizada\":" + cantidad + "}";
		}
		byte[] bytes = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
		http.getResponseHeaders().set("Content-Type", "application/json");
		http.sendResponseHeaders(answer == null ? 401 : 200, bytes.length);
		http.getResponseBody().write(bytes);
		http.close();
	}

	/** The closings' DDJJ ping goes to the central server's DDJJ service of the session's node, in the environment set. */
	@Test
	public void pingsTheDdjjService() throws Exception {
		// The JAXB setting is made before the DDJJ manager is fetched and used.
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		com.brinovik.ftpos.commons.ws.ddjj.AfipDDJJWSManager ddjj = context.getBean(com.brinovik.ftpos.commons.ws.ddjj.AfipDDJJWSManager.class);
		assertEquals("ResultadoDDJJWS: DDJJ HOMOLOGACION", ddjj.ping().toString());
		// Only the latest call is checked, and it is removed from the shared list.
		assertEquals("POST /api-rest/10/afip/pingDDJJ", llamadas.remove(llamadas.size() - 1));
	}

	@Test
	public void setsAndReadsTheVouchersOfTheCaea() throws Exception {
		ILocalSession session = context.getBean(ILocalSession.class);
		AfipAutorizarComprobanteWebServiceClientImpl client = new AfipAutorizarComprobanteWebServiceClientImpl(session);
		// The PUT stores 500 in cantidad and the following GET returns it.
		client.setCantidadAutorizada(500, session);
		assertEquals(500, client.getCantidadAutorizada(session));
		// Each operation first asks for a token, which gives four calls in this order.
		assertEquals("[POST /oauth-server/oauth/token, PUT /api-rest/10/afip/receipts-for-caea, POST /oauth-server/oauth/token,"
				+ " GET /api-rest/10/afip/receipts-for-caea]", llamadas.toString());
	}
}
