package com.brinovik.ftpos.commons;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.app.manager.LocalEncrypter;
import com.brinovik.ftpos.commons.ws.facturaelectronica.AfipFacturaElectronicaWSManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.web.service.client.impl.AfipAutorizarComprobanteWebServiceClientImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The background services that talk to the central server, as the electronic invoice controller runs them,
 * on a database made from the schema and seed, logged in as ADMIN at PUESTO 2 (electronic issuing center). The
 * central server is a small HTTP server of this test (URL_SERVER_LOCAL points at it).
 */
public class ServiciosCentralesDatabaseTest {

	private static final String SERVER = System.getProperty("ftpos.test.db",
			System.getenv().getOrDefault("FTPOS_TEST_DB", "jdbc:postgresql://localhost:54329/"));
	private static final String DB = "ftpos_servicios_test";

	private static ClassPathXmlApplicationContext context;
	private static HttpServer central;
	private static final List<String> llamadas = new ArrayList<String>();
	private static final List<String> mails = new ArrayList<String>();
	private static final java.io.File IRSA = new java.io.File(System.getProperty("java.io.tmpdir"), "ftpos-irsa-test");

	@BeforeClass
	public static void startsTheSession() throws Exception {
		IRSA.mkdirs();
		new java.io.File(IRSA, "irsa.txt").delete();
		central = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		central.createContext("/", ServiciosCentralesDatabaseTest::answer);
		central.start();
		try (Connection server = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement sql = server.createStatement()) {
			sql.execute("DROP DATABASE IF EXISTS " + DB);
			sql.execute("CREATE DATABASE " + DB);
		}
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement sql = database.createStatement()) {
			sql.execute(resource("/db/schema.sql"));
			sql.execute(resource("/db/seed.sql"));
			sql.executeUpdate("UPDATE parametro SET valor = 'http://127.0.0.1:" + central.getAddress().getPort() + "/' WHERE id IN (8004, 6001)");
			sql.executeUpdate("UPDATE nodo_por_entidad SET mensaje_ida = '" + IRSA.getPath() + "/' WHERE id = 27030");
		}
		System.setProperty("key", LocalEncrypter.getInstance().encrypt(
				"org.postgresql.Driver|" + SERVER + DB + "|postgres||CASA_CENTRAL"));
		ParametroProvider.setInstanceForTest(null);
		context = new ClassPathXmlApplicationContext("META-INF/spring/ftpos-persistence.xml", "META-INF/spring/ftpos-context.xml");
		ILocalSession session = context.getBean(ILocalSession.class);
		session.identify("ADMIN", "1234");
		session.setUsuarioSesion(session.getUsuarioSecundario());
		session.setPuestoVenta(session.getPuestoVentaManager().findById(27001L));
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
		try (InputStream in = ServiciosCentralesDatabaseTest.class.getResourceAsStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String query(String sql) throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", "");
				Statement st = database.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			StringBuilder rows = new StringBuilder();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					rows.append(i > 1 ? "|" : rows.length() > 0 ? "\n" : "").append(rs.getString(i));
				}
			}
			return rows.toString();
		}
	}

	/** The token to a password grant; the branches of node 10; a mail to a .invalid address is refused (400), others are kept; an authorization gives the voucher it is sent the CAE 7 and its number. */
	private static void answer(HttpExchange http) throws java.io.IOException {
		String body = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = http.getRequestURI().getPath();
		llamadas.add(http.getRequestMethod() + " " + path);
		String answer;
		if (path.endsWith("/token")) {
			answer = "{\"access_token\":\"t\",\"token_type\":\"bearer\",\"expires_in\":3600}";
		} else if (path.endsWith("/authorize-receipt")) {
			answer = "{\"ok\":true,\"errors\":[],\"facturaElectronica\":" + body.substring(0, body.lastIndexOf('}'))
					+ ",\"cae\":\"7" + body.replaceAll(".*\"numero\":\"\\d{4}-(\\d{8})\".*", "$1")
					+ "\",\"fechaVencimientoCAE\":\"2030-01-10\"}}";
		} else if (path.endsWith("/sales-receipts/create-multiple")) {
			answer = "[{\"id\":1}]";
		} else if (path.startsWith("/zws/sucursal/")) {
			answer = path.endsWith("/10") ? "{\"sucursales\":[{\"id\":27020,\"nombre\":\"SUCURSAL_NORTE\"}]}" : null;
		} else if (path.endsWith("/nodes/stores/10")) {
			answer = "[{\"id\":27020,\"name\":\"SUCURSAL_NORTE\"}]";
		} else if (path.endsWith("/products/details-per-nodes/")) {
			answer = body.replace(" ", "").contains("\"idsNodos\":[27020],\"idsProductos\":[1,2]") ? "[{\"idNodo\":27020,\"idProducto\":1,"
					+ "\"detalles\":{\"stockVisible\":14,\"stockReservado\":2,\"stockPendiente\":6}}]" : "[]";
		} else if (path.contains("/adesfa/documents/")) {
			answer = path.equals("/api-rest/27020/adesfa/documents/FC-A-0002-00000601") && "27011".equals(http.getRequestHeaders().getFirst("idEmpresa"))
					? "{\"Comprobante\":{\"Cabecera\":{\"tipo\":\"FC\",\"letra\":\"A\",\"punto_de_venta\":\"0002\",\"numero\":\"00000601\"},"
					+ "\"Detalle\":{\"arrayItems\":[{\"producto_id\":1,\"unidades\":2,\"neto\":1760.0}]},\"Total\":{\"neto\":1760.0,\"total\":2129.6}}}" : null;
		} else if (path.endsWith("/emails/send")) {
			mails.add(body);
			answer = body.contains(".invalid") ? null : "{\"id\":" + mails.size() + "}";
		} else {
			answer = "{}";
		}
		byte[] bytes = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
		http.getResponseHeaders().set("Content-Type", "application/json");
		http.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
		http.getResponseBody().write(bytes);
		http.close();
	}

	/** PUESTO 2's pending electronic invoices get their CAE; the one whose voucher had one is skipped. */
	@Test
	public void authorizesThePendingElectronicInvoices() throws Exception {
		ILocalSession session = context.getBean(ILocalSession.class);
		context.getBeanFactory().registerSingleton("afipAutorizarComprobanteWebServiceClient",
				new AfipAutorizarComprobanteWebServiceClientImpl(session));
		AfipFacturaElectronicaWSManager manager = new AfipFacturaElectronicaWSManager();
		context.getAutowireCapableBeanFactory().autowireBean(manager);
		manager.setCoreManager(context.getBean(com.brinovik.ftpos.core.manager.ICoreManager.class));
		manager.autorizarComprobantesPendientes();
		assertEquals("27001|I|700000001|null\n27002|I|700000002|null\n"
				+ "27003|I|70000000027003|El comprobante ya tenía CAE, se ignora autorización AFIP.",
				query("SELECT id, estado, cae, mensaje_respuesta FROM factura_electronica WHERE id IN (27001, 27002, 27003) ORDER BY id"));
		// each authorized invoice is kept as its print operation (POS_VALIDA_AFIP_FACTURA)
		assertEquals("27001\n27002", query("SELECT ov.valor FROM operacion o JOIN operacion_valor ov ON ov.operacion = o.id"
				+ " WHERE o.tipo_operacion = 419 AND ov.valor IN (27001, 27002, 27003) ORDER BY 1"));
	}

	/** At PUESTO 2's electronic issuing center, FE_FACTURADOR PREGUNTA makes the electronic invoice always issued (was never, the center's kind compared as a string). */
	@Test
	public void anElectronicCenterIssuesElectronicInvoicesWhenTheSettingAsks() throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement sql = database.createStatement()) {
			sql.execute("INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES"
					+ " (95001, 'FE_FACTURADOR', 'Facturador electrónico', 1, false, NULL) ON CONFLICT DO NOTHING");
			sql.execute("INSERT INTO parametro (id, tipo_parametro, nodo, valor) SELECT 95001, id, 1, 'PREGUNTA' FROM tipo_parametro WHERE clave = 'FE_FACTURADOR'");
		}

		assertEquals(true, context.getBean("parametroProvider", ParametroProvider.class).isFEFacturadorSIEMPRE());
	}

	/** The retry (F3) takes the refused events of the session's sale point, all or those of the selected row's motor. */
	@Test
	public void findsTheRefusedEventsToRetry() throws Exception {
		ILocalSession session = context.getBean(ILocalSession.class);
		var controller = new com.brinovik.ftpos.plugin.facturaelectronica.controller.FacturaElectronicaController() {
			List<Long> rechazados(Short motor) {
				List<Long> ids = new ArrayList<Long>();
				findFailedEvents(motor).forEach(fe -> ids.add(fe.getId()));
				return ids;
			}
		};
		for (String campo : new String[] { "localSession", "facturaElectronicaManager" }) {
			java.lang.reflect.Field f = controller.getClass().getSuperclass().getDeclaredField(campo);
			f.setAccessible(true);
			f.set(controller, campo.equals("localSession") ? session : context.getBean(campo));
		}
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		try {
			assertEquals(true, controller.rechazados(null).contains(8002L));
			assertEquals(false, controller.rechazados((short) 1).contains(8002L));
		} finally {
			session.setPuestoVenta(session.getPuestoVentaManager().findById(27001L));
		}
	}

	/** PUESTO 1's pending IRSA events go to SiTef as TLV through the CliSiTef library; a voucher not yet numbered waits. */
	@Test
	public void sendsTheIrsaEventsThroughCliSiTef() throws Exception {
		ILocalSession session = context.getBean(ILocalSession.class);
		com.brinovik.ftpos.irsa.manager.IIrsaManager irsa = context.getBean(com.brinovik.ftpos.irsa.manager.IIrsaManager.class);
		List<String> tlvs = new ArrayList<String>();
		irsa.setCliSiTef(new com.brinovik.softwareexpress.sitef.ICliSiTef() {
			public int ConfiguraIntSiTefInterativoEx(String ip, String storeId, String terminalId, short reservado, String adic) {
				return 0;
			}
			public int EnviaInformacoesSiTef(String tlv, String adicParam) {
				tlvs.add(tlv);
				return tlv.contains("ANF") ? 0 : -2;
			}
			public int ObtemVersao(byte[] out, byte[] out2) {
				return 0;
			}
			public int TestaConexao() {
				return 0;
			}
		});
		session.setPuestoVenta(session.getPuestoVentaManager().findById(2L));
		try {
			assertEquals(true, irsa.isValidadorIrsaConfigurado());
			irsa.generarArchivo();
		} finally {
			session.setPuestoVenta(session.getPuestoVentaManager().findById(27001L));
		}
		assertEquals("27041|I\n27042|I\n27043|A", query("SELECT id, estado FROM factura_electronica WHERE id IN (27041, 27042, 27043) ORDER BY id"));
		assertEquals(2, tlvs.size());
		// the store's CUIT (tag 002), then the invoice's point of sale and number (tag 004) of each sale
		assertEquals(true, String.join(" ", tlvs).contains("0020001130710000006004000130000100008001"));
		assertEquals(true, String.join(" ", tlvs).contains("0020001130710000006004000130000100008002"));
	}

	/** A sale paid with a bono (the NEXUS card's) goes to SiTef with the payment type of a bono, and the bono is its forma de pago. */
	@Test
	public void sendsTheBonoOfASaleToSiTefAsABono() throws Exception {
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement sql = database.createStatement()) {
			sql.execute("INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,"
					+ " usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion) SELECT 27151, puesto_venta, discriminador, tipo_operacion,"
					+ " fecha, observaciones, caja, nodo_creacion, nodo_modificacion, usuario_creacion, usuario_modificacion, fecha_creacion,"
					+ " fecha_modificacion FROM operacion WHERE id = 8002");
			sql.execute("INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,"
					+ " situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,"
					+ " tipo_envio, orden, centro_emision) SELECT 27151, '0001-00027151', tipo_valor, estado, entidad, nodo_creacion, usuario_creacion,"
					+ " fecha_creacion, fecha_modificacion, situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal,"
					+ " cod_jerarquico_nodo, es_fiscal, repuesto, tipo_envio, orden, centro_emision FROM valor WHERE id = 8002");
			sql.execute("INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,"
					+ " discriminador, subtipo_valor, moneda, comprobante, fecha_emision, monto_principal, cod_jerarquico_nodo, repuesto, orden,"
					+ " force_local_validation) VALUES (27152, '6054000001', 1, 17, 54001, 10, 1, now(), now(), 1, 54000, 1, 27151, now(), 1500, '000.001',"
					+ " false, '1', false)");
			sql.execute("INSERT INTO valor_concepto (id, valor, concepto, monto) VALUES (271520, 27152, 54000, 1500)");
			sql.execute("INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (27151, 27151, 27151, true, 4),"
					+ " (27152, 27151, 27152, false, 17)");
		}
		com.brinovik.ftpos.core.manager.ICoreManager core = context.getBean("coreManager", com.brinovik.ftpos.core.manager.ICoreManager.class);
		com.brinovik.ftpos.operaciones.modelo.Operacion venta = core.getOperacionManager().findById(27151L);
		core.getOperacionManager().initializeAll(venta);
		com.brinovik.softwareexpress.sitef.dto.InvoiceDTO factura = new com.brinovik.softwareexpress.sitef.InvoiceRequestAdapter(
				new com.brinovik.ftpos.operacion.manager.OperacionAdapter(venta, core), context.getBean(ILocalSession.class).getNodoSesion(), "S0001",
				"T0001", new java.util.HashMap<Long, String>()).toDto().getInvoices().get(0);
		assertEquals("Bono|1500.00", factura.getPaymentValues().get(0).getType() + "|" + factura.getPaymentValues().get(0).getAmount());
		// the bono is the sale's forma de pago, as the caja's column and the total paid read it
		assertEquals(new java.math.BigDecimal("1500.00"), venta.getTotalFormasDePago());
	}

	/** A sale's invoice as the central API's JSON (SalesInvoiceDTO) carries the general discount of its items. */
	@Test
	public void theSalesInvoiceOfTheCentralApiCarriesItsGeneralDiscount() throws Exception {
		com.brinovik.ftpos.core.manager.ICoreManager core = context.getBean("coreManager", com.brinovik.ftpos.core.manager.ICoreManager.class);
		com.brinovik.ftpos.operaciones.modelo.Operacion venta = core.getOperacionManager().findById(8002L);
		core.getOperacionManager().initializeAll(venta);
		venta.getComprobante().getItemsValor().iterator().next().setDescuentoGeneral(new java.math.BigDecimal("150.00"));
		assertEquals(new java.math.BigDecimal("150.00"), new com.brinovik.ftpos.json.dto.SalesInvoiceDTO(
				(com.brinovik.ftpos.valores.comprobante.modelo.Factura) venta.getComprobante()).getGeneralDiscount());
	}

	/** A mail goes to the central API as a multipart form with its attachment; a refusal comes back as 500, a mail without subject is not sent. */
	@Test
	public void sendsAMailThroughTheCentralApi() throws Exception {
		com.brinovik.ftpos.web.service.client.impl.EmailsWebServiceClient client = new com.brinovik.ftpos.web.service.client.impl.EmailsWebServiceClient(
				context.getBean(ILocalSession.class), com.brinovik.ftweb.app.manager.Parametros.Server.LOCAL);
		java.io.File adjunto = java.io.File.createTempFile("FC-A-0002-00000009_", ".pdf");
		java.nio.file.Files.writeString(adjunto.toPath(), "%PDF-1.4");
		int enviados = mails.size();
		assertEquals(200, client.send("farmacia@casacentral.example", java.util.Arrays.asList("compras@farmaciadelcentro.example"), null,
				null, "FC-A-0002-00000009", "Se envía el comprobante", java.util.Arrays.asList(adjunto)).getStatusCodeValue());
		String mail = mails.get(enviados);
		assertEquals(true, mail.contains("name=\"to\"") && mail.contains("compras@farmaciadelcentro.example")
				&& mail.contains("filename=\"" + adjunto.getName() + "\"") && mail.contains("%PDF-1.4"));
		assertEquals(500, client.send("farmacia@casacentral.example", java.util.Arrays.asList("compras@farmacia.invalid"), null, null,
				"FC-A-0002-00000009", "Se envía el comprobante", null).getStatusCodeValue());
		try {
			client.send("farmacia@casacentral.example", java.util.Arrays.asList("compras@farmaciadelcentro.example"), null, null, " ", "x", null);
			org.junit.Assert.fail();
		} catch (IllegalArgumentException e) {
			assertEquals("El asunto del mensaje es obligatorio para el envio de mail", e.getMessage());
		}
	}

	/** PUESTO 2's invoices are rendered with the device's template as PDFs and mailed; the one not yet numbered waits;
	 * so is a credit note A of its invoice 0002-00000001, numbered by AFIP (was 'Error al crear PDF, verificar mail del cliente'). */
	@Test
	public void mailsTheElectronicInvoicesToTheCustomer() throws Exception {
		// the PDF's text font, which the build copies into the POS (pom.xml), here onto the test class path
		java.nio.file.Path fuente = java.nio.file.Paths.get(com.brinovik.ftpos.spool.fiscal.util.SerializePDF.class.getProtectionDomain()
				.getCodeSource().getLocation().toURI()).resolve("com/brinovik/ftpos/spool/fiscal/util/NotoMono-Regular.ttf");
		java.nio.file.Files.copy(java.nio.file.Paths.get("/usr/share/fonts/truetype/noto/NotoMono-Regular.ttf"), fuente,
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		if (!context.containsBean("reportManager")) {
			context.getBeanFactory().registerSingleton("reportManager", new com.brinovik.ftpos.commons.report.ReportManager());
		}
		com.brinovik.ftpos.plugin.correoelectronico.EnvioMailManager manager = new com.brinovik.ftpos.plugin.correoelectronico.EnvioMailManager();
		context.getAutowireCapableBeanFactory().autowireBean(manager);
		try (Connection database = DriverManager.getConnection(SERVER + DB, "postgres", ""); Statement sql = database.createStatement()) {
			sql.execute("INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, caja, nodo_creacion, usuario_creacion,"
					+ " usuario_modificacion, fecha_creacion) SELECT 58420, puesto_venta, 702, 702, now(), caja, nodo_creacion, usuario_creacion,"
					+ " usuario_modificacion, now() FROM operacion WHERE id = 27001;"
					+ " INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, discriminador, estado, entidad, comprobante, letra_factura,"
					+ " nodo_creacion, usuario_creacion, fecha_creacion, situacion_iva, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo,"
					+ " es_fiscal, repuesto, tipo_envio, orden, centro_emision) SELECT 58420, '0002-00000001', 173, 2001, 173, estado, entidad, id, letra_factura,"
					+ " nodo_creacion, usuario_creacion, now(), situacion_iva, moneda, now(), monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,"
					+ " tipo_envio, orden, centro_emision FROM valor WHERE id = 27001;"
					+ " INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (58420, 58420, 58420, true, 4);"
					+ " INSERT INTO factura_electronica (id, version, operacion_valor, estado, codigo_motor_de_eventos, nodo_creacion, usuario_creacion,"
					+ " fecha_creacion, fecha_modificacion) VALUES (58420, 0, 58420, 'A', 8, 10, 1, now(), now())");
		}
		int enviados = mails.size();
		manager.envioMailCliente();
		assertEquals("27051|I|Se envió mail al cliente\n27052|I|Se envió mail al cliente\n27094|A|null\n58420|I|Se envió mail al cliente",
				query("SELECT id, estado, mensaje_respuesta FROM factura_electronica WHERE id IN (27051, 27052, 27094, 58420) ORDER BY id"));
		assertEquals(enviados + 3, mails.size());
		assertEquals(true, mails.get(enviados).contains("compras@farmaciadelcentro.example") && mails.get(enviados).contains("%PDF"));
		// every face of the layout was found, down to the last one it loads
		assertEquals(true, com.brinovik.ftpos.spool.fiscal.util.SerializePDF.getFontEAN13() != null);
		// and the company logo, the node's image
		assertEquals(true, com.brinovik.ftpos.spool.fiscal.util.SerializePDF.getLogo1Empresa() != null);
	}

	/** The session node's branches come from the central server as the program's nodes; a node it does not know has none. */
	@Test
	public void fetchesTheBranchesOfTheNode() throws Exception {
		com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate sucursales = context.getBean(
				com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate.class);
		List<com.brinovik.ftweb.gestion.entidad.modelo.Nodo> nodos = sucursales.getSucursales();
		assertEquals(1, nodos.size());
		assertEquals("SUCURSAL_NORTE", nodos.get(0).getNombre());
		com.brinovik.ftweb.gestion.entidad.modelo.Nodo otro = new com.brinovik.ftweb.gestion.entidad.modelo.Nodo();
		otro.setId(27020L);
		assertEquals(null, sucursales.getSucursales(otro));
		assertEquals(com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial.TransferenciaSucursal.SIEMPRE, nodos.get(0).getTransferenciaSucursalEnum());
	}

	/** A branch's invoice (format FACWEB_BRINOVIK) is a document of the central server, asked by node, number and customer; an unknown number gives none and keeps the error. */
	@Test
	public void fetchesTheInvoiceOfABranchFromTheCentralServer() throws Exception {
		com.brinovik.ftpos.web.service.client.impl.AdesfaDocumentsWSClient documentos = new com.brinovik.ftpos.web.service.client.impl.AdesfaDocumentsWSClient(
				context.getBean(ILocalSession.class));
		com.brinovik.ftpos.json.dto.apipr.InvoiceDTO factura = documentos.searchInvoiceAdesfaDocumentOne("A", "0002-00000601", 27020L, "27011").getInvoice();
		assertEquals("00000601", factura.getHeader().getNumber());
		assertEquals(Long.valueOf(1), factura.getDetail().getItems().get(0).getProductId());
		assertEquals(null, documentos.searchInvoiceAdesfaDocumentOne("A", "0002-00000999", 27020L, "27011"));
		assertEquals(true, documentos.getRetError()[0].endsWith("/api-rest/27020/adesfa/documents/FC-A-0002-00000999"));
	}

	/** The order to the branch that is a supplier node is created there; the one to a plain supplier is refused. */
	@Test
	public void runsThePendingCrossBranchOperations() throws Exception {
		context.getBean(com.brinovik.ftpos.commons.operacioncruzada.IOperacionCruzadaWsManager.class).invocarWSOperacionesCruzadasPendientes();
		assertEquals("27021|I|null\n27022|R|Error al crear el comprobante en el nodo proveedor: el proveedor del pedido no es un nodo"
				+ " del grupo (falta la relación NODO-PROVEEDOR en entidad_relacion).",
				query("SELECT id, estado, mensaje_respuesta FROM factura_electronica WHERE id IN (27021, 27022) ORDER BY id"));
	}

	/** The IRSA file of a day holds a line per sale voucher of the node, once however many operations hold it; a day without sales writes none. */
	@Test
	public void writesTheIrsaFileOfAPeriod() throws Exception {
		com.brinovik.ftpos.irsa.manager.IIrsaManager irsa = context.getBean(com.brinovik.ftpos.irsa.manager.IIrsaManager.class);
		assertEquals(true, irsa.isValidadorIrsaConfigurado());
		// the day of the seed's invoice (made 50 minutes before the database, so yesterday just after midnight)
		java.util.Date hoy = java.sql.Date.valueOf(query("SELECT fecha_emision::date FROM valor WHERE id = 27001"));
		irsa.generarArchivo(new java.util.Date(hoy.getTime() - 400L * 86400000), new java.util.Date(hoy.getTime() - 399L * 86400000));
		java.io.File archivo = new java.io.File(IRSA, "irsa.txt");
		assertEquals(false, archivo.exists());
		// the invoice validated as well (the ANMAT validation's operation holds it too)
		query("WITH o AS (INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, nodo_creacion) SELECT 52500, puesto_venta, 0,"
				+ " 414, fecha, nodo_creacion FROM operacion WHERE id = 27001 RETURNING id) INSERT INTO operacion_valor (id, operacion, valor, comprobante,"
				+ " estado) SELECT id, id, 27001, true, 4 FROM o RETURNING id");
		irsa.generarArchivo(hoy, hoy);
		List<String> lineas = java.nio.file.Files.readAllLines(archivo.toPath());
		assertEquals(1, java.util.Collections.frequency(lineas,
				query("SELECT to_char(fecha_emision, 'YYYYMMDD') FROM valor WHERE id = 27001") + ";197;0002-00000001;2050.00;430.50;2480.50"));
	}

	/** The sale asks the central server for the branches of its node, then for their stock of its products, reserved and pending (ordered) units too; a product no branch holds has none. */
	@Test
	public void consultsTheStockOfTheBranches() throws Exception {
		ILocalSession session = context.getBean(ILocalSession.class);
		List<?> sucursales = new com.brinovik.ftpos.commons.consultaSucursales.ConsultaSucursalesWsClient(session).consultaSucursales(10L);
		assertEquals("27020", String.valueOf(((java.util.Map<?, ?>) sucursales.get(0)).get("id")));
		List<com.brinovik.ftpos.gestion.producto.modelo.Producto> productos = new ArrayList<>();
		for (long id = 1; id <= 2; id++) {
			productos.add(new com.brinovik.ftpos.gestion.producto.modelo.Producto());
			productos.get(productos.size() - 1).setId(id);
		}
		com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsClient cliente = new com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsClient(session);
		com.brinovik.ftpos.web.service.client.InterconsultaStockResult stock = cliente.transformJSAPI(
				cliente.interconsultaStockConApiIds(session.getNodoSesion(), productos, java.util.Arrays.asList(27020L)));
		assertEquals("14 (2) {6}", stock.getStockString(1, 27020));
		assertEquals(0, stock.getStock(2, 27020).signum());
	}
}
