/*
 * Runs the A-122R client end to end against an HTTPS server on a free loopback port, whose key
 * pair keytool generates fresh for each test. setUp replaces the JVM-wide default HTTPS socket
 * factory with one that trusts that key, and tearDown puts the saved factory back. responder keeps
 * the declarations created by POST in a map keyed by the same text the client's GET query carries,
 * so a second lookup of the same period finds the first id. The test logs in, finds or opens the
 * declaration, enters two withholdings and then expects a login with a wrong CIT to fail.
 */
package com.brinovik.ftpos.web.service.client.arba.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinovik.ftpos.web.service.client.arba.ArbaA122RClient;
import com.brinovik.ftpos.web.service.client.arba.ArbaA122RException;
import com.brinovik.ftpos.web.service.client.arba.ArbaCredentials;
import com.brinovik.ftpos.web.service.client.arba.PeriodoArba;
import com.brinovik.ftpos.web.service.client.arba.dto.ComprobanteRequestDTO;
import com.brinovik.ftpos.web.service.client.arba.dto.ComprobanteResponseDTO;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.parametro.manager.IParametroProvider;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The agent's withholdings of a fortnight go to ARBA A-122R. The client logs in with the OAuth2 password
 * flow (CUIT and CIT of the agent), opens or finds the period's sworn declaration and enters each withholding in it.
 * ARBA is a small HTTPS server of this test (the client refuses plain http), with a certificate made by keytool and
 * trusted for the test's connections; the parameter provider points the client at it.
 */
public class ArbaA122RClientTest {

	/**
	 * Reading the client's JSON numbers as BigDecimal keeps their scale, so an echoed amount such
	 * as 175.00 goes back unchanged instead of as the double 175.0.
	 */
	private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

	private HttpsServer arba;
	private SSLSocketFactory confiable;
	/**
	 * Declaration ids by "cuitAgente=…&anio=…&mes=…&quincena=…". POST fills it and GET reads it,
	 * and JUnit gives each test a new instance, so it starts empty.
	 */
	private final Map<String, Integer> declaraciones = new HashMap<String, Integer>();
	/**
	 * Count of accepted withholdings; it sets their ids and issue numbers.
	 */
	private int comprobantes;

	@Before
	public void setUp() throws Exception {
		// A fresh temporary directory, so keytool never finds an existing alias in the store.
		File almacen = new File(Files.createTempDirectory("arba").toFile(), "arba.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "arba",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", almacen.getPath(), "-storepass", "secreto", "-keypass", "secreto").inheritIO().start();
		// A non-zero exit leaves no keystore, so the test fails here and not at load.
		assertEquals(0, keytool.waitFor());
		KeyStore claves = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(almacen)) {
			claves.load(in, "secreto".toCharArray());
		}
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(claves, "secreto".toCharArray());
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store is both the server's key and the client's trust, which makes the client
		// accept this self-signed certificate.
		tm.init(claves);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		// Port 0 lets the system choose a free port; cliente reads it back from getAddress.
		arba = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		arba.setHttpsConfigurator(new HttpsConfigurator(tls));
		arba.createContext("/", this::responder);
		arba.start();
		// The default factory is global to the JVM, so it is saved here and restored in tearDown
		// to keep it from leaking into other tests.
		confiable = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		ArbaA122RClientImpl.limpiarCacheDeTokens();
	}

	@After
	public void tearDown() {
		arba.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(confiable);
	}

	/**
	 * ARBA: a token for the app's client and the agent's CUIT and CIT (else OAuth2's 400 invalid_grant), the DJ of a
	 * period, the withholding of a known DJ echoed with an id and an issue number.
	 */
	@SuppressWarnings("unchecked")
	private void responder(HttpExchange pedido) throws java.io.IOException {
		String cuerpo = new String(pedido.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String ruta = pedido.getRequestURI().getPath();
		String query = pedido.getRequestURI().getQuery();
		int estado = 200;
		Object respuesta;
		// The token endpoint is matched before the bearer check, because a login has no token yet.
		if (ruta.equals("/oauth/token")) {
			Map<String, String> form = new HashMap<String, String>();
			// Each pair splits at the first "=" and only the value is URL-decoded.
			for (String par : cuerpo.split("&")) {
				String[] kv = par.split("=", 2);
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			// All five fields must match, and the CUIT must be undashed. The test logs in with
			// "30-71111111-2" and expects success, so the client has to send 30711111112.
			if ("password".equals(form.get("grant_type")) && "ftpos".equals(form.get("client_id")) && "app-secret".equals(form.get("client_secret"))
					&& "30711111112".equals(form.get("username")) && "cit-1234".equals(form.get("password"))) {
				// The token is "tk-" plus the username, and the bearer check below accepts only
				// that value.
				respuesta = Map.of("access_token", "tk-" + form.get("username"), "expires_in", 300);
			} else {
				estado = 400;
				respuesta = Map.of("error", "invalid_grant", "error_description", "CUIT o CIT incorrectos");
			}
		} else if (!"Bearer tk-30711111112".equals(pedido.getRequestHeaders().getFirst("Authorization"))) {
			// Any other path without that exact bearer header gets 401.
			estado = 401;
			respuesta = Map.of("error", "invalid_token");
		} else if (ruta.equals("/a122r/external/declaracionJurada") && pedido.getRequestMethod().equals("GET")) {
			// Dropping the activity parameter leaves the text the POST stored as its key. An empty
			// array means no declaration exists yet.
			Integer id = declaraciones.get(query.replace("actividadId=6&", ""));
			respuesta = id == null ? new Object[0] : new Object[] { Map.of("id", id) };
		} else if (ruta.equals("/a122r/external/declaracionJurada")) {
			Map<String, Object> dj = JSON.readValue(cuerpo, Map.class);
			// Ids start at 700 and grow by one with each new declaration.
			int id = 700 + declaraciones.size();
			declaraciones.put("cuitAgente=" + dj.get("cuitAgente") + "&anio=" + dj.get("anio") + "&mes=" + dj.get("mes")
					+ "&quincena=" + dj.get("quincena"), id);
			respuesta = Map.of("id", id);
		} else if (ruta.equals("/a122r/external/comprobante") && declaraciones.containsValue(JSON.readValue(cuerpo, Map.class).get("idDj"))) {
			// A LinkedHashMap copy, so fields can be added and renamed in the request's order.
			Map<String, Object> comprobante = new LinkedHashMap<String, Object>(JSON.readValue(cuerpo, Map.class));
			comprobantes++;
			comprobante.put("id", 9000 + comprobantes);
			// Branch, a dash, and the counter padded to eight digits: the first withholding gives
			// 0001-00000001.
			comprobante.put("nroEmision", comprobante.get("sucursal") + "-" + String.format("%08d", comprobantes));
			// The field comes back as ntransaccionAgente, yet the test reads "OP-1" through
			// getNTransaccionAgente.
			comprobante.put("ntransaccionAgente", comprobante.remove("nTransaccionAgente"));
			comprobante.put("valido", true);
			respuesta = comprobante;
		} else {
			estado = 400;
			respuesta = Map.of("error", "DDJJ_NO_ENCONTRADA", "message", "No existe la DJ");
		}
		byte[] salida = JSON.writeValueAsBytes(respuesta);
		pedido.getResponseHeaders().set("Content-Type", "application/json");
		// The headers, with the fixed body length, have to go out before the body is written.
		pedido.sendResponseHeaders(estado, salida.length);
		try (OutputStream out = pedido.getResponseBody()) {
			out.write(salida);
		}
	}

	private ArbaA122RClient cliente() {
		String base = "https://127.0.0.1:" + arba.getAddress().getPort();
		// The client's request paths land under /a122r/, where responder expects them.
		Map<String, String> parametros = Map.of("getArbaA122RTokenUrl", base + "/oauth/token", "getArbaA122RApiUrl", base + "/a122r/",
				"getArbaA122RClientId", "ftpos", "getArbaA122RClientSecret", "app-secret");
		// The proxy answers each provider method by its name from the map, so any getter not
		// listed returns null.
		IParametroProvider provider = (IParametroProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IParametroProvider.class }, (p, m, a) -> parametros.get(m.getName()));
		return new ArbaA122RClientImpl(provider, new Nodo());
	}

	/**
	 * Every withholding is for agent 30711111112, the only CUIT the server gives a token to.
	 * Amounts are strings so their scale is kept.
	 */
	private static ComprobanteRequestDTO retencion(int idDj, long cuit, String razonSocial, String base, String alicuota, String importe, String transaccion) {
		ComprobanteRequestDTO comprobante = new ComprobanteRequestDTO();
		comprobante.setIdDj(idDj);
		comprobante.setCuitAgente(30711111112L);
		comprobante.setCuitContribuyente(cuit);
		comprobante.setRazonSocialContribuyente(razonSocial);
		comprobante.setSucursal(ArbaA122RClient.SUCURSAL_UNICA);
		comprobante.setBaseImponible(new BigDecimal(base));
		comprobante.setAlicuota(new BigDecimal(alicuota));
		comprobante.setImporteRetencion(new BigDecimal(importe));
		// GregorianCalendar months are zero-based. The 10:30 comes back in the response as
		// T10:30:00.000.
		comprobante.setFechaOperacionDesde(new GregorianCalendar(2026, 11, 3, 10, 30));
		comprobante.setNTransaccionAgente(transaccion);
		return comprobante;
	}

	@Test
	public void lasRetencionesDeLaQuincenaEntranEnSuDeclaracionJuradaYUnCitErradoSeRechaza() {
		ArbaA122RClient cliente = cliente();
		ArbaCredentials agente = new ArbaCredentials("30-71111111-2", "cit-1234");
		PeriodoArba periodo = PeriodoArba.desde(new GregorianCalendar(2026, 11, 3));

		// The first call finds nothing by GET, so it creates declaration 700 by POST.
		int dj = cliente.obtenerOIniciarDeclaracionJurada(agente, ArbaA122RClient.ACTIVIDAD_REGIMEN_GENERAL, periodo).getId();
		assertEquals(700, dj);
		// The second call for the same period finds 700 by GET and does not create 701.
		assertEquals(700, cliente.obtenerOIniciarDeclaracionJurada(agente, ArbaA122RClient.ACTIVIDAD_REGIMEN_GENERAL, periodo).getId().intValue());

		// 10000.00 at 1.75% is 175.00 and 4000.00 at 2.50% is 100.00; the server echoes the
		// amounts as given.
		ComprobanteResponseDTO primera = cliente.altaComprobante(agente, retencion(dj, 20123456786L, "DROGUERIA SUR SA", "10000.00", "1.75", "175.00", "OP-1"));
		ComprobanteResponseDTO segunda = cliente.altaComprobante(agente, retencion(dj, 30712345671L, "LABORATORIO NORTE SRL", "4000.00", "2.50", "100.00", "OP-2"));
		assertEquals(9001, primera.getId().intValue());
		assertEquals("0001-00000001", primera.getNroEmision());
		assertEquals(new BigDecimal("175.00"), primera.getImporteRetencion());
		assertEquals("OP-1", primera.getNTransaccionAgente());
		assertEquals("2026-12-03T10:30:00.000", primera.getFechaOperacion());
		assertEquals("0001-00000002", segunda.getNroEmision());
		assertEquals(Long.valueOf(30712345671L), segunda.getCuitContribuyente());

		try {
			// An undashed CUIT with a wrong CIT makes the token endpoint answer 400 invalid_grant.
			cliente.obtenerOIniciarDeclaracionJurada(new ArbaCredentials("30711111112", "cit-9999"), ArbaA122RClient.ACTIVIDAD_REGIMEN_GENERAL, periodo);
			fail("ARBA no da token para un CIT errado");
		} catch (ArbaA122RException e) {
			assertEquals(Integer.valueOf(400), e.getHttpStatus());
			assertTrue(e.getMessage(), e.isError("invalid_grant"));
			// The message gives the status, the error code in brackets, then error_description.
			assertEquals("ARBA A-122R respondió 400 [invalid_grant]: CUIT o CIT incorrectos", e.getMessage());
		}
	}
}
