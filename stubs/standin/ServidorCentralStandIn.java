package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN of the central server (the "concentrador") of the POS's REST clients: it is no part of
 * the program. It answers, on http://localhost:18023/ (first argument: another port), just the calls the
 * program's clients make, computed from the request:
 * <ul>
 * <li>POST /oauth-server/oauth/token: the OAuth2 password grant; a bearer token for any user that sends a
 * password, "invalid_grant" (400) for a blank one;</li>
 * <li>POST /api-rest/{node}/customers[?ignoreConflicts=true] (ClienteWsManager.crearCliente): gives the
 * customer the next central id and its name (its business name, else surname and first names) and keeps it;
 * a customer whose document or CUIT another one already has is a
 * conflict (409) unless ignoreConflicts;</li>
 * <li>PUT and GET /api-rest/{node}/customers/{id} (ClienteWsManager.modificarCliente): keeps and returns it;
 * an unknown id is 404;</li>
 * <li>GET /api-rest/{node}/afip/ws/person-registered?cuit= (ArcaPadronPersonasWsManager): the ARCA registry
 * from a small table of its own; an unknown CUIT answers an empty person;</li>
 * <li>POST /api-rest/v2/{node}/sales-receipts/search (HistoricoVentasWsClient): the sales receipts of the
 * customer idEntity of the request, from a small table of its own (customer 112); none for another one;</li>
 * <li>POST /api-rest/v2/{node}/sales-receipts/create-multiple (PedidoWSClientApi.crearComprobanteNoCreado):
 * creates each receipt of the list at the node, giving it the next id (from 1 on); one without items is 400;</li>
 * <li>POST /api-rest/{node}/centralized-purchases/statistics-by-node (HistoricoMovimientosWebServiceClientImpl):
 * the units bought and sold in each month from fechaDesde to fechaHasta (dd/MM/yyyy) of each product and node of
 * the request, from a small table of its own (MOVIMIENTOS); none for a product it does not hold;</li>
 * <li>GET /api-rest/v2/{node}/nodes/stores/{node} (ConsultaSucursalesWsClient): the branches of the node, from
 * SUCURSALES; none for an unknown node;</li>
 * <li>POST /api-rest/{node}/products/details-per-nodes/ (InterconsultaStockWsClient): the stock (visible,
 * reserved, pending) of each product and node of the request, from a small table of its own (STOCK); none for a
 * pair it does not hold.</li>
 * <li>POST /api-rest/v2/{node}/tokens/resolve and tokens/retrieve (ZwebApiPmTokenWsClient): the payment manager's
 * token of the entity and client of the request, issued for an hour (source TOKEN); an entity it administers no payment
 * manager for (PAYMENT_MANAGERS) or a blank client is 422.</li>
 * <li>POST /ws method=historicoCliente (the older sales history, ZWebClientImpl): no purchases, an empty
 * XStream list.</li>
 * <li>GET /zws/sucursal/{node} (SucursalWebServiceClientImpl): the branches of the node, from a small table of
 * its own (CASA_CENTRAL, 10: SUCURSAL_NORTE); an unknown node is 404.</li>
 * <li>POST /zws/interconsultaStock (InterConsultaStockWebServiceClientRestImpl; XML, no token): the stock of
 * each product of the request in each node it filters, from STOCK (0 for a pair it does not hold).</li>
 * <li>GET /api-rest/{node}/adesfa/documents/FC-{letter}-{sale point}-{number} (AdesfaDocumentsWSClient): the
 * invoice of that number that the node issued to the customer of the idEmpresa header, from a small table of its
 * own (DOCUMENTOS: date and items), its IVA (21%) and totals summed from the items; another number or customer is
 * 404.</li>
 * <li>GET / (the back-office web, ZWeb, that the POS's browser opens): its home page, the customers it
 * keeps.</li>
 * <li>POST /api-rest/{node}/afip/pingDDJJ and uploadDDJJ (AfipDDJJRestClientImpl): the DDJJ service's ping, and the
 * upload of a declaration, numbered in sequence (no token: the client posts them without one).</li>
 * <li>GET /tarjetaws/ValidarTarjeta?wsdl (FTPosTarjetaBrinovikWebServiceClientImpl): handed on to the
 * current-account card server's stand-in (stubs/servicios/tarjeta.py, port 18244), whose WSDL names its own
 * address for the calls.</li>
 * </ul>
 * The customers are kept as JSON files in /tmp/ftpos-central/customers (-Dftpos.central.dir names another
 * folder), the last id given in its file "ultimoId" (ids from 7000001 on).
 */
public class ServidorCentralStandIn {

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
	private static final java.util.concurrent.atomic.AtomicLong RECIBOS = new java.util.concurrent.atomic.AtomicLong();
	private static final java.util.concurrent.atomic.AtomicLong DDJJ = new java.util.concurrent.atomic.AtomicLong();
	private static final Map<String, String> PADRON = new HashMap<>();
	static {
		PADRON.put("20123456786", "{\"apellido\":\"PEREZ\",\"nombre\":\"JUAN CARLOS\",\"tipoPersona\":\"FISICA\","
				+ "\"tipoDocumento\":{\"id\":\"12345678\",\"descripcion\":\"DNI\"},\"estadoClave\":\"ACTIVO\","
				+ "\"domicilios\":[{\"calle\":\"SAN MARTIN\",\"numero\":\"1234\",\"codigoPostal\":\"1000\"}]}");
		PADRON.put("27234567891", "{\"apellido\":\"GOMEZ\",\"nombre\":\"MARIA LAURA\",\"tipoPersona\":\"FISICA\","
				+ "\"tipoDocumento\":{\"id\":\"23456789\",\"descripcion\":\"DNI\"},\"estadoClave\":\"ACTIVO\","
				+ "\"domicilios\":[{\"calle\":\"BELGRANO\",\"numero\":\"560\",\"piso\":\"2\",\"departamento\":\"B\",\"codigoPostal\":\"5500\"}]}");
		PADRON.put("30712345671", "{\"razonSocial\":\"FARMACIA DEL CENTRO SRL\",\"tipoPersona\":\"JURIDICA\","
				+ "\"estadoClave\":\"ACTIVO\",\"domicilios\":[{\"calle\":\"RIVADAVIA\",\"numero\":\"100\",\"codigoPostal\":\"1000\"}]}");
	}

	private static final Map<String, String> COMPRAS = new HashMap<>();
	static {
		COMPRAS.put("112", "[{\"creationDate\":%d,\"creationUser\":{\"alias\":\"ADMIN\"},"
				+ "\"creationNode\":{\"id\":10,\"name\":\"CASA_CENTRAL\"},\"status\":{\"description\":\"EMITIDO\"},"
				+ "\"valueType\":{\"description\":\"FACTURA DE VENTA\"},\"codification\":\"0001-00000007\",\"letter\":\"A\","
				+ "\"items\":[{\"product\":{\"id\":1,\"name\":\"IBUPROFENO 400 MG X 10 COMP\"},\"quantity\":2,\"unitPrice\":1500.00},"
				+ "{\"product\":{\"id\":2,\"name\":\"PARACETAMOL 500 MG X 20 COMP\"},\"quantity\":1,\"unitPrice\":980.00}]},"
				+ "{\"creationDate\":%d,\"creationUser\":{\"alias\":\"ADMIN\"},"
				+ "\"creationNode\":{\"id\":10,\"name\":\"CASA_CENTRAL\"},\"status\":{\"description\":\"EMITIDO\"},"
				+ "\"valueType\":{\"description\":\"FACTURA DE VENTA\"},\"codification\":\"0001-00000011\",\"letter\":\"A\","
				+ "\"items\":[{\"product\":{\"id\":3,\"name\":\"ALCOHOL EN GEL 250 ML\"},\"quantity\":3,\"unitPrice\":750.00}]}]");
	}

	private static final Map<String, String> SUCURSALES = new HashMap<>();
	static {
		SUCURSALES.put("10", "{\"sucursales\":[{\"id\":27020,\"nombre\":\"SUCURSAL_NORTE\"}]}");
	}

	/** The invoices a node issued to a customer (node/customer/number): date, then items (product id, barcode, name, units, unit price). */
	private static final Map<String, Object[]> DOCUMENTOS = new HashMap<>();
	static {
		DOCUMENTOS.put("27020/27011/FC-A-0002-00000601", new Object[] { "2026-12-16 09:30:00",
				new Object[] { 1L, "7790001", "IBUPROFENO 400 MG X 10 COMP", 2, 880.0 }, new Object[] { 2L, "7790002", "PARACETAMOL 500 MG X 20 COMP", 2, 700.0 } });
		DOCUMENTOS.put("27020/27011/FC-A-0002-00000602", new Object[] { "2026-12-17 08:00:00",
				new Object[] { 3L, "7790003", "ALCOHOL EN GEL 250 ML", 3, 750.0 } });
	}

	/** The stock of a product at a branch: visible, reserved and pending (ordered, not yet received) units. */
	private static final Map<String, int[]> STOCK = new HashMap<>();
	static {
		STOCK.put("27020/1", new int[] { 14, 2, 6 });
		STOCK.put("27020/2", new int[] { 5, 0, 12 });
	}

	/** The units of a product bought (first row) and sold (second) by a node in each of the last 13 months, the current one last. */
	private static final Map<Long, int[][]> MOVIMIENTOS = new HashMap<>();
	static {
		MOVIMIENTOS.put(1L, new int[][] { { 10, 0, 12, 0, 8, 10, 0, 12, 6, 0, 10, 4, 4 }, { 9, 11, 10, 8, 9, 12, 10, 11, 9, 8, 10, 9, 6 } });
		MOVIMIENTOS.put(2L, new int[][] { { 0, 6, 0, 6, 0, 5, 0, 6, 0, 6, 0, 4, 0 }, { 5, 6, 4, 6, 5, 5, 6, 4, 5, 6, 5, 4, 2 } });
		MOVIMIENTOS.put(3L, new int[][] { { 5, 0, 0, 5, 0, 0, 6, 0, 0, 5, 0, 0, 5 }, { 2, 1, 2, 3, 2, 1, 2, 3, 2, 2, 1, 2, 3 } });
	}

	/** The entities the central server administers a payment manager for (the seed's PAYMENT MANAGER), and the tokens it gave. */
	private static final Set<Long> PAYMENT_MANAGERS = Set.of(7010L);
	private static final Map<String, Object[]> TOKENS_PM = new HashMap<>();

	private final File clientes;

	public ServidorCentralStandIn(File dir) {
		this.clientes = new File(dir, "customers");
		clientes.mkdirs();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18023;
		start(port, new File(System.getProperty("ftpos.central.dir", "/tmp/ftpos-central")));
		System.out.println("central server stand-in on port " + port);
	}

	public static HttpServer start(int port, File dir) throws IOException {
		ServidorCentralStandIn central = new ServidorCentralStandIn(dir);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", central::atender);
		server.start();
		return server;
	}

	private void atender(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String metodo = ex.getRequestMethod();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(metodo + " " + ex.getRequestURI());
			if (path.endsWith("/oauth/token")) {
				Map<String, String> form = parametros(body);
				if (form.get("password") == null || form.get("password").isEmpty()) {
					responder(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}");
					return;
				}
				String token = UUID.randomUUID().toString();
				TOKENS.add(token);
				responder(ex, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":3600,\"scope\":\"read\"}");
				return;
			}
			if (path.equals("/tarjetaws/ValidarTarjeta")) {
				try (java.io.InputStream wsdl = new java.net.URL("http://localhost:18244/ftweb/tarjetaws/ValidarTarjeta?wsdl").openStream()) {
					responder(ex, 200, new String(wsdl.readAllBytes(), StandardCharsets.UTF_8));
				}
				return;
			}
			if (path.equals("/ws") && "historicoCliente".equals(parametros(body).get("method"))) {
				responder(ex, 200, "<list/>");
				return;
			}
			if (path.equals("/") && "GET".equals(metodo)) {
				zweb(ex);
				return;
			}
			if (path.equals("/zws/interconsultaStock") && "POST".equals(metodo)) {
				interconsultaStock(ex, body);
				return;
			}
			Matcher sucursal = Pattern.compile("/zws/sucursal/(\\d+)").matcher(path);
			if (sucursal.matches()) {
				String sucursales = SUCURSALES.get(sucursal.group(1));
				responder(ex, sucursales == null ? 404 : 200, sucursales == null ? "{\"message\":\"Nodo inexistente|\"}" : sucursales);
				return;
			}
			if (path.matches("/api-rest/\\d+/afip/(pingDDJJ|uploadDDJJ)") && "POST".equals(metodo)) {
				ddjj(ex, path.endsWith("pingDDJJ"), body);
				return;
			}
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !TOKENS.contains(auth.replaceFirst("(?i)^bearer ", ""))) {
				responder(ex, 401, "{\"error\":\"unauthorized\"}");
				return;
			}
			if (path.matches("/api-rest/v2/\\d+/tokens/(resolve|retrieve)") && "POST".equals(metodo)) {
				credencialApiPm(ex, path.endsWith("/resolve"), JSON.readTree(body));
				return;
			}
			Matcher m;
			if ((m = Pattern.compile("/api-rest/\\d+/afip/ws/person-registered").matcher(path)).matches()) {
				String cuit = parametros(query).getOrDefault("cuit", "");
				responder(ex, 200, PADRON.getOrDefault(cuit, "{}"));
			} else if (path.matches("/api-rest/v2/\\d+/sales-receipts/search") && "POST".equals(metodo)) {
				// the receipts of the last days the request asks for: 20 and 5 days ago
				String compras = COMPRAS.getOrDefault(JSON.readTree(body).path("idEntity").asText(), "[]");
				long dia = 24L * 3600 * 1000, ahora = System.currentTimeMillis();
				responder(ex, 200, String.format(compras, ahora - 20 * dia, ahora - 5 * dia));
			} else if (path.matches("/api-rest/\\d+/centralized-purchases/statistics-by-node") && "POST".equals(metodo)) {
				responder(ex, 200, estadisticas(JSON.readTree(body)));
			} else if ((m = Pattern.compile("/api-rest/v2/\\d+/nodes/stores/(\\d+)").matcher(path)).matches()) {
				StringBuilder tiendas = new StringBuilder();
				for (com.fasterxml.jackson.databind.JsonNode n : JSON.readTree(SUCURSALES.getOrDefault(m.group(1), "{}")).path("sucursales")) {
					tiendas.append(tiendas.length() == 0 ? "" : ",").append("{\"id\":").append(n.path("id")).append(",\"name\":").append(n.path("nombre")).append('}');
				}
				responder(ex, 200, "[" + tiendas + "]");
			} else if (path.matches("/api-rest/\\d+/products/details-per-nodes/?") && "POST".equals(metodo)) {
				com.fasterxml.jackson.databind.JsonNode pedido = JSON.readTree(body);
				StringBuilder detalles = new StringBuilder();
				for (com.fasterxml.jackson.databind.JsonNode nodo : pedido.path("idsNodos")) {
					for (com.fasterxml.jackson.databind.JsonNode producto : pedido.path("idsProductos")) {
						int[] s = STOCK.get(nodo.asText() + "/" + producto.asText());
						if (s != null) {
							detalles.append(detalles.length() == 0 ? "" : ",").append(String.format("{\"idNodo\":%s,\"idProducto\":%s,"
									+ "\"detalles\":{\"stockVisible\":%d,\"stockReservado\":%d,\"stockPendiente\":%d}}", nodo, producto, s[0], s[1], s[2]));
						}
					}
				}
				responder(ex, 200, "[" + detalles + "]");
			} else if ((m = Pattern.compile("/api-rest/(\\d+)/adesfa/documents/(FC-(\\w)-(\\d{4})-(\\d{8}))").matcher(path)).matches()) {
				Object[] documento = DOCUMENTOS.get(m.group(1) + "/" + ex.getRequestHeaders().getFirst("idEmpresa") + "/" + m.group(2));
				if (documento == null) {
					responder(ex, 404, "{\"message\":\"Comprobante " + m.group(2) + " inexistente|\"}");
					return;
				}
				ObjectNode comprobante = JSON.createObjectNode(), factura = comprobante.putObject("Comprobante");
				factura.putObject("Cabecera").put("fecha", (String) documento[0]).put("tipo", "FC").put("letra", m.group(3))
						.put("punto_de_venta", m.group(4)).put("numero", m.group(5)).put("moneda", "PES");
				com.fasterxml.jackson.databind.node.ArrayNode items = factura.putObject("Detalle").putArray("arrayItems");
				double neto = 0;
				for (int i = 1; i < documento.length; i++) {
					Object[] l = (Object[]) documento[i];
					double monto = (Integer) l[3] * (Double) l[4];
					neto += monto;
					ObjectNode item = items.addObject().put("item_id", i).put("producto_id", (Long) l[0]).put("codigo_barra", (String) l[1])
							.put("descripcion", (String) l[2]).put("unidades", (Integer) l[3]).put("bruto", monto).put("neto", monto)
							.put("descuento", 0).put("total", Math.round(monto * 121) / 100.0);
					item.putArray("arrayImpuestos").addObject().put("tipo", "IVA").put("tasa", 21).put("importe", Math.round(monto * 21) / 100.0);
				}
				ObjectNode total = factura.putObject("Total").put("lineas", documento.length - 1).put("bruto", neto).put("gravado", neto)
						.put("neto", neto).put("total", Math.round(neto * 121) / 100.0);
				total.putArray("arrayImpuestos").addObject().put("tipo", "IVA").put("descripcion", "IVA 21%").put("jurisdiccion", "NAC")
						.put("tasa", 21).put("importe", Math.round(neto * 21) / 100.0);
				responder(ex, 200, JSON.writeValueAsString(comprobante));
			} else if (path.matches("/api-rest/v2/\\d+/sales-receipts/create-multiple") && "POST".equals(metodo)) {
				// each receipt of the list, with its items, is created NO CREADO at the node: its id in sequence
				StringBuilder creados = new StringBuilder();
				for (com.fasterxml.jackson.databind.JsonNode r : JSON.readTree(body)) {
					if (r.path("items").size() == 0) {
						responder(ex, 400, "{\"message\":\"Comprobante sin ítems|\"}");
						return;
					}
					creados.append(creados.length() == 0 ? "" : ",").append("{\"id\":").append(RECIBOS.incrementAndGet()).append('}');
				}
				responder(ex, 200, "[" + creados + "]");
			} else if ((m = Pattern.compile("/api-rest/\\d+/customers").matcher(path)).matches() && "POST".equals(metodo)) {
				crearCliente(ex, (ObjectNode) JSON.readTree(body), query != null && query.contains("ignoreConflicts=true"));
			} else if ((m = Pattern.compile("/api-rest/\\d+/customers/(\\d+)").matcher(path)).matches()) {
				File f = new File(clientes, m.group(1) + ".json");
				if (!f.exists()) {
					responder(ex, 404, "{\"message\":\"Cliente " + m.group(1) + " inexistente|\"}");
				} else if ("PUT".equals(metodo)) {
					ObjectNode cliente = (ObjectNode) JSON.readTree(body);
					cliente.put("id", m.group(1));
					nombrar(cliente);
					JSON.writeValue(f, cliente);
					responder(ex, 200, "");
				} else {
					responder(ex, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				}
			} else {
				responder(ex, 404, "{\"message\":\"" + metodo + " " + path + " no existe|\"}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			responder(ex, 500, "{\"message\":\"" + e + "|\"}");
		}
	}

	/**
	 * The DDJJ service (AfipDDJJRestClientImpl), whose requests come as XML: pingDDJJ answers that the service of the
	 * request's environment is up; uploadDDJJ takes the declaration (its file's bytes, base64, for the represented CUIT)
	 * and answers its transaction number, in sequence; a request without environment, or an upload without CUIT or
	 * bytes, is refused (400).
	 */
	private static void ddjj(HttpExchange ex, boolean ping, String pedido) throws IOException {
		String ambiente = elemento(pedido, "ambiente"), cuit = elemento(pedido, "representadoCuit");
		byte[] archivo = java.util.Base64.getMimeDecoder().decode(elemento(pedido, "fileBytes"));
		if (ambiente.isEmpty() || !ping && (cuit.isEmpty() || archivo.length == 0)) {
			responder(ex, 400, "{\"message\":\"DDJJ: faltan el ambiente, el CUIT o el archivo|\"}");
		} else if (ping) {
			responder(ex, 200, JSON.createObjectNode().putNull("numeroDeTransaccion").put("mensaje", "Servicio DDJJ disponible en "
					+ ambiente + " (certificado " + elemento(pedido, "aliasCertificado") + ")").toString());
		} else {
			responder(ex, 200, JSON.createObjectNode().put("numeroDeTransaccion", DDJJ.incrementAndGet()).put("mensaje", "DDJJ "
					+ elemento(pedido, "fileName") + " de " + cuit + " recibida: " + archivo.length + " bytes").toString());
		}
	}

	/** The text of an XML element of the request, "" when it has none. */
	private static String elemento(String xml, String nombre) {
		Matcher m = Pattern.compile("<" + nombre + ">([^<]*)</" + nombre + ">").matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	/**
	 * The payment manager's credential of an entity and its client (tokens/resolve: source TOKEN, the token and its
	 * seconds left; tokens/retrieve: the token and its seconds left): a token is issued for an hour and given again
	 * until it expires. An entity the central server holds no payment manager for, or a blank client, is 422.
	 */
	private static synchronized void credencialApiPm(HttpExchange ex, boolean resolver, com.fasterxml.jackson.databind.JsonNode pedido) throws IOException {
		String cliente = pedido.path("externalClientId").asText("");
		if (!PAYMENT_MANAGERS.contains(pedido.path("entityId").asLong()) || cliente.isEmpty()) {
			responder(ex, 422, "{\"message\":\"Sin administrador de pagos para " + pedido.path("entityId") + "/" + cliente + "|\"}");
			return;
		}
		String clave = pedido.path("entityId").asLong() + "/" + cliente;
		Object[] token = TOKENS_PM.get(clave);
		if (token == null || (Long) token[1] <= System.currentTimeMillis()) {
			token = new Object[] { UUID.randomUUID().toString(), System.currentTimeMillis() + 3600 * 1000L };
			TOKENS_PM.put(clave, token);
		}
		ObjectNode respuesta = JSON.createObjectNode().put("token", (String) token[0])
				.put("expiresIn", ((Long) token[1] - System.currentTimeMillis()) / 1000);
		responder(ex, 200, JSON.writeValueAsString(resolver ? respuesta.put("source", "TOKEN") : respuesta));
	}

	/** Each month of the request's range, of each of its nodes and products, with the units the table holds for it. */
	/** The stock of each product and node of an InterconsultaStockRequestWS (XML), as an InterconsultaStockResponseWS. */
	private static void interconsultaStock(HttpExchange ex, String pedido) throws IOException {
		StringBuilder res = new StringBuilder("<interconsultaStockResponseWS><ok>true</ok>");
		Matcher nodo = Pattern.compile("<idsNodosAFiltrar>(\\d+)</idsNodosAFiltrar>").matcher(pedido);
		while (nodo.find()) {
			Matcher producto = Pattern.compile("<idsProductos>(\\d+)</idsProductos>").matcher(pedido);
			while (producto.find()) {
				int[] s = STOCK.getOrDefault(nodo.group(1) + "/" + producto.group(1), new int[3]);
				res.append(String.format("<stockProductosSucursales><sucursalID>%s</sucursalID><productoID>%s</productoID><stock>%d</stock>"
						+ "<stockReservado>%d</stockReservado><stockPendiente>%d</stockPendiente><stockString>%s</stockString></stockProductosSucursales>",
						nodo.group(1), producto.group(1), s[0], s[1], s[2],
						s[0] + (s[1] != 0 ? " (" + s[1] + ")" : "") + (s[2] != 0 ? " {" + s[2] + "}" : "")));
			}
		}
		byte[] bytes = res.append("</interconsultaStockResponseWS>").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/xml;charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static String estadisticas(com.fasterxml.jackson.databind.JsonNode pedido) throws Exception {
		java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
		java.time.YearMonth desde = java.time.YearMonth.from(f.parse(pedido.path("fechaDesde").asText()));
		java.time.YearMonth hasta = java.time.YearMonth.from(f.parse(pedido.path("fechaHasta").asText()));
		java.time.YearMonth actual = java.time.YearMonth.now();
		com.fasterxml.jackson.databind.node.ArrayNode lista = JSON.createArrayNode();
		for (com.fasterxml.jackson.databind.JsonNode nodo : pedido.path("idsNodos")) {
			for (com.fasterxml.jackson.databind.JsonNode producto : pedido.path("idsProductos")) {
				int[][] movimientos = MOVIMIENTOS.get(producto.asLong());
				for (java.time.YearMonth mes = desde; movimientos != null && !mes.isAfter(hasta); mes = mes.plusMonths(1)) {
					int i = 12 - (int) mes.until(actual, java.time.temporal.ChronoUnit.MONTHS);
					if (i < 0 || i > 12) {
						continue;
					}
					lista.addObject().put("idNodo", nodo.asText()).put("anio", mes.getYear()).put("mes", mes.getMonthValue())
							.put("idProducto", producto.asText()).put("comprasProductoNodoPorMes", movimientos[0][i])
							.put("ventasProductoNodoPorMes", movimientos[1][i]);
				}
			}
		}
		return JSON.writeValueAsString(lista);
	}

	private synchronized void crearCliente(HttpExchange ex, ObjectNode cliente, boolean ignorarConflictos) throws IOException {
		if (!ignorarConflictos) {
			StringBuilder conflictos = new StringBuilder();
			for (File f : clientes.listFiles((d, n) -> n.endsWith(".json"))) {
				ObjectNode otro = (ObjectNode) JSON.readTree(f);
				for (String campo : new String[] { "documento", "cuit" }) {
					String valor = cliente.path(campo).asText("");
					if (!valor.isEmpty() && !"1".equals(valor) && valor.equals(otro.path(campo).asText(""))) {
						conflictos.append("El ").append(campo).append(' ').append(valor).append(" ya es del cliente ")
								.append(otro.path("id").asText()).append(' ').append(otro.path("nombre").asText()).append('|');
					}
				}
			}
			if (conflictos.length() > 0) {
				responder(ex, 409, "{\"message\":\"" + conflictos + "\"}");
				return;
			}
		}
		File ultimo = new File(clientes, "ultimoId");
		long id = ultimo.exists() ? Long.parseLong(new String(Files.readAllBytes(ultimo.toPath())).trim()) + 1 : 7000001L;
		Files.write(ultimo.toPath(), String.valueOf(id).getBytes());
		cliente.put("id", String.valueOf(id));
		nombrar(cliente);
		JSON.writeValue(new File(clientes, id + ".json"), cliente);
		responder(ex, 200, JSON.writeValueAsString(cliente));
	}

	/**
	 * The back-office web (ZWeb) at this address, which the POS's browser opens with Alt+Z with nothing but a
	 * GET of it: its home page, with the customers this server keeps.
	 */
	private void zweb(HttpExchange ex) throws IOException {
		StringBuilder filas = new StringBuilder();
		File[] guardados = clientes.listFiles((d, n) -> n.endsWith(".json"));
		for (File f : guardados) {
			ObjectNode cliente = (ObjectNode) JSON.readTree(f);
			filas.append("<tr><td>").append(cliente.path("id").asText()).append("</td><td>")
					.append(cliente.path("nombre").asText().replace("&", "&amp;").replace("<", "&lt;")).append("</td></tr>");
		}
		byte[] html = ("<html><head><meta charset=\"UTF-8\"><title>T&amp;S Web</title></head><body><h1>T&amp;S Web</h1>"
				+ "<p>Servidor central: " + guardados.length + " clientes</p><table>" + filas + "</table></body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
		ex.sendResponseHeaders(200, html.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(html);
		}
	}

	/** The name a customer is known by: its business name, else its surname and first names. */
	private static void nombrar(ObjectNode cliente) {
		if (cliente.path("nombre").asText("").trim().isEmpty()) {
			String razonSocial = cliente.path("razonSocial").asText("").trim();
			cliente.put("nombre", !razonSocial.isEmpty() ? razonSocial
					: (cliente.path("apellido").asText("") + " " + cliente.path("nombresPropios").asText("")).trim());
		}
	}

	private static Map<String, String> parametros(String texto) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (texto != null) {
			for (String par : texto.split("&")) {
				String[] kv = par.split("=", 2);
				map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return map;
	}

	private static void responder(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
