package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the payment manager's REST API (API PM), which the POS's ApiPmPaymentClient calls
 * (the setting URL_API_PM points it here): POST payments creates a payment, GET payments/{id} reads
 * it, DELETE payments/{id} cancels it. A payment is approved with an authorization number computed
 * from its amount while the card brand's limit (VISA 50000, MASTER 2000, CABAL 4000) covers it, counted over the
 * payments approved here; an unknown brand or an amount over what is left is refused. POST payments/cashBack
 * loads a cash withdrawal (its cashBack amount) on the terminal under the same limits: refused at once
 * over them, else pending until the terminal has read the card (TERMINAL_MS later), when a GET finds it
 * approved; a DELETE does not withdraw it from the terminal. POST refunds gives back (part of) an approved payment,
 * named by its id or authorization code, up to what is left of its amount, and frees that much of the brand's limit;
 * POST settlements closes the terminal's batch of the payments approved since the last one, counted and summed;
 * GET and DELETE refunds/{id} and settlements/{id} read and cancel them as payments. And for the ICard
 * service, which ICardClient calls (the ICard validating entity's url points here): POST
 * api/transacciones answers a "compra" the same way (code 0 and an authorization number, or 05 and
 * the reason), and a "confirmacion" or "cancelacion" with code 0. And for the Wondersoft server, which
 * WondersoftManager reaches over TCP (its validating entity's url names the port): a WCCS_PP_SOLIC frame
 * answers the card the terminal reads (always AMEX, code AX), a WCCS_PP_TRANS frame authorizes the
 * amount as above (detail code 00, or 05 and the reason) and a WCCS_PP_CANCEL frame is acknowledged.
 * Not the real services: they run on this machine only, for ./pos.sh (API PM on port 18241, ICard on
 * 18242, Wondersoft on 18243, or the three arguments).
 */
public class PagosServer {

	static final Map<String, BigDecimal> LIMITES = new ConcurrentHashMap<>();
	static final Map<String, BigDecimal> USADO = new ConcurrentHashMap<>();
	static final Map<String, String> PAGOS = new ConcurrentHashMap<>();
	static final AtomicInteger NUMERO = new AtomicInteger();
	static final Map<String, Long> EN_TERMINAL = new ConcurrentHashMap<>();
	static final Map<String, BigDecimal> DEVUELTO = new ConcurrentHashMap<>();
	static final AtomicInteger LOTE = new AtomicInteger(1);
	static final java.util.Set<String> LIQUIDADOS = ConcurrentHashMap.newKeySet();
	static final long TERMINAL_MS = 3000;

	public static void main(String[] args) throws IOException {
		LIMITES.put("VISA", new BigDecimal("50000"));
		LIMITES.put("MASTER", new BigDecimal("2000"));
		LIMITES.put("CABAL", new BigDecimal("4000"));
		LIMITES.put("AX", new BigDecimal("5000"));
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18241;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api-pm/", PagosServer::pm);
		server.start();
		System.out.println("API PM stand-in on http://localhost:" + port + "/api-pm/");
		int portICard = args.length > 1 ? Integer.parseInt(args[1]) : 18242;
		HttpServer icard = HttpServer.create(new InetSocketAddress("localhost", portICard), 0);
		icard.createContext("/api/transacciones", PagosServer::icard);
		icard.start();
		System.out.println("ICard stand-in on http://localhost:" + portICard + "/api/transacciones");
		ServerSocket wondersoft = new ServerSocket(args.length > 2 ? Integer.parseInt(args[2]) : 18243, 50, InetAddress.getLoopbackAddress());
		Thread escucha = new Thread(() -> {
			while (true) {
				try {
					Socket conexion = wondersoft.accept();
					new Thread(() -> wondersoft(conexion)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		escucha.setDaemon(true);
		escucha.start();
		System.out.println("Wondersoft stand-in on localhost:" + wondersoft.getLocalPort());
	}

	static void pm(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replace("/test", "");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
		String[] parts = path.split("/");
		String id = parts.length > 3 ? parts[3] : null;
		if (path.startsWith("/api-pm/payments/cashBack") && "POST".equals(ex.getRequestMethod())) {
			answer(ex, 200, extraer(body));
		} else if (path.startsWith("/api-pm/payments") && "POST".equals(ex.getRequestMethod())) {
			answer(ex, 200, pagar(body));
		} else if (path.startsWith("/api-pm/refunds") && "POST".equals(ex.getRequestMethod())) {
			answer(ex, 200, devolver(body));
		} else if (path.startsWith("/api-pm/settlements") && "POST".equals(ex.getRequestMethod())) {
			answer(ex, 200, cerrarLote(body));
		} else if (path.matches("/api-pm/(payments|refunds|settlements)/.*") && id != null && PAGOS.containsKey(id)) {
			String pago = leido(id);
			if ("DELETE".equals(ex.getRequestMethod())) {
				pago = pago.replace("\"statusCode\":0", "\"statusCode\":1").replace("\"status\":\"approved\"", "\"status\":\"cancelled\"");
				PAGOS.put(id, pago);
			}
			answer(ex, 200, pago);
		} else {
			answer(ex, 404, "{\"message\":\"No existe " + path + "\"}");
		}
	}

	static synchronized void icard(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
		String transaccion = text(body, "transaccion");
		String numero = String.format("%08d", NUMERO.incrementAndGet());
		if (!"compra".equals(transaccion)) {
			answer(ex, 200, "{\"codigoRespuesta\":\"0\",\"glosaRta\":\"APROBADA\",\"numeroUnico\":\"" + numero + "\"}");
			return;
		}
		String marca = text(body, "codigoTarjeta");
		BigDecimal monto = new BigDecimal(number(body, "monto")).movePointLeft(2);
		BigDecimal limite = marca == null ? null : LIMITES.get(marca);
		String glosa = limite == null ? "Tarjeta desconocida: " + marca
				: USADO.getOrDefault(marca, BigDecimal.ZERO).add(monto).compareTo(limite) > 0 ? "Monto superior al limite de la tarjeta" : null;
		if (glosa != null) {
			answer(ex, 200, "{\"codigoRespuesta\":\"05\",\"glosaRta\":\"" + glosa + "\",\"numeroUnico\":\"" + numero + "\"}");
			return;
		}
		USADO.merge(marca, monto, BigDecimal::add);
		String autorizacion = String.format("%06d", monto.movePointRight(2).longValue() % 999983);
		answer(ex, 200, "{\"codigoRespuesta\":\"0\",\"glosaRta\":\"APROBADA\",\"codigoAutorizacion\":\"" + autorizacion
				+ "\",\"numeroUnico\":\"" + numero + "\",\"nroCupon\":\"" + numero.substring(4) + "\",\"nroLote\":\"001\","
				+ "\"nroDeTarjeta\":\"589657******" + autorizacion.substring(2) + "\",\"tarjeta\":\"" + marca + "\",\"codigo_tarjeta\":\""
				+ marca + "\",\"autorizador\":\"" + text(body, "autorizador") + "\",\"monto_original\":\"" + monto + "\"}");
	}

	static void wondersoft(Socket conexion) {
		try (Socket s = conexion; Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1)) {
			InputStream in = s.getInputStream();
			StringBuilder trama = new StringBuilder();
			int c;
			while ((c = in.read()) >= 0) {
				trama.append((char) c);
				if (trama.toString().endsWith("<ETX>")) {
					String respuesta = trama(trama.toString());
					System.out.println("TCP " + trama + "\n -> " + respuesta);
					out.write(respuesta + "\n");
					out.flush();
					trama.setLength(0);
				}
			}
		} catch (IOException e) {
			System.out.println("TCP " + e);
		}
	}

	static synchronized String trama(String trama) {
		String[] campos = trama.substring(trama.indexOf("<GS>") + 4, trama.lastIndexOf("<ETX>")).split("<FS>", -1);
		if (campos[0].equals("WCCS_PP_SOLIC")) {
			return "<STX>2058-000<FS>OK<GS>AX<FS>OPERADOR<FS>4<FS>00072<FS>BANCO DEL PLATA<FS>COMERCIO 1<FS>0<FS>0<FS>0<ETX>";
		}
		if (!campos[0].equals("WCCS_PP_TRANS")) {
			return "<STX>2058-000<FS>OK<ETX>";
		}
		String importe = campos[2];
		BigDecimal monto = new BigDecimal(importe).movePointLeft(2);
		String numero = String.format("%08d", NUMERO.incrementAndGet());
		boolean aprobado = USADO.getOrDefault("AX", BigDecimal.ZERO).add(monto).compareTo(LIMITES.get("AX")) <= 0;
		if (aprobado) {
			USADO.merge("AX", monto, BigDecimal::add);
		}
		String autorizacion = aprobado ? String.format("%06d", monto.movePointRight(2).longValue() % 999983) : "";
		String[] detalle = new String[41];
		Arrays.fill(detalle, "");
		detalle[2] = "T0001";
		detalle[4] = "0";
		detalle[5] = importe;
		detalle[7] = campos[3];
		detalle[9] = campos[1];
		detalle[12] = "376411*****" + numero.substring(4);
		detalle[13] = new java.text.SimpleDateFormat("dd/MM/yy").format(new java.util.Date());
		detalle[14] = new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date());
		detalle[15] = numero.substring(4);
		detalle[16] = autorizacion;
		detalle[18] = "AX";
		detalle[19] = "AMERICAN EXPRESS";
		detalle[22] = aprobado ? "00" : "05";
		detalle[23] = aprobado ? "APROBADA" : "Monto superior al limite de la tarjeta";
		detalle[35] = "001";
		return "<STX>2058-000<FS>OK<GS>" + String.join("<FS>", detalle) + "<ETX>";
	}

	static synchronized String pagar(String body) {
		String marca = text(body, "cardBrand");
		BigDecimal monto = new BigDecimal(number(body, "amount"));
		String referencia = text(body, "externalReference");
		String id = "PM" + String.format("%06d", NUMERO.incrementAndGet());
		BigDecimal limite = marca == null ? null : LIMITES.get(marca);
		String resultado;
		if (limite == null) {
			resultado = "\"statusCode\":1,\"status\":\"rejected\",\"statusDetail\":\"Tarjeta desconocida: " + marca + "\"";
		} else if (USADO.getOrDefault(marca, BigDecimal.ZERO).add(monto).compareTo(limite) > 0) {
			resultado = "\"statusCode\":1,\"status\":\"rejected\",\"statusDetail\":\"Monto superior al limite de la tarjeta\"";
		} else {
			USADO.merge(marca, monto, BigDecimal::add);
			String autorizacion = String.format("%06d", monto.movePointRight(2).longValue() % 999983);
			resultado = "\"statusCode\":0,\"status\":\"approved\",\"authorizationCode\":\"" + autorizacion
					+ "\",\"batchNumber\":\"001\",\"card\":{\"firstDigits\":\"450799\",\"lastDigits\":\"" + autorizacion.substring(2) + "\"}";
		}
		String pago = "{\"id\":\"" + id + "\",\"externalReference\":\"" + referencia + "\",\"amount\":" + monto
				+ (marca == null ? "" : ",\"cardBrand\":\"" + marca + "\"") + "," + resultado + "}";
		PAGOS.put(id, pago);
		return pago;
	}

	static synchronized String devolver(String body) {
		String pagoId = text(body, "paymentId");
		BigDecimal monto = new BigDecimal(number(body, "amount"));
		String pago = PAGOS.entrySet().stream().filter(p -> pagoId != null && p.getKey().startsWith("PM") && p.getValue().contains("\"status\":\"approved\"")
				&& (pagoId.equals(p.getKey()) || pagoId.equals(text(p.getValue(), "authorizationCode")))).map(Map.Entry::getValue).findFirst().orElse(null);
		String id = "RF" + String.format("%06d", NUMERO.incrementAndGet());
		String marca = pago == null ? text(body, "cardBrand") : text(pago, "cardBrand");
		String resultado;
		if (pago == null) {
			resultado = "\"statusCode\":1,\"status\":\"rejected\",\"statusDetail\":\"Pago inexistente: " + pagoId + "\"";
		} else if (DEVUELTO.getOrDefault(text(pago, "id"), BigDecimal.ZERO).add(monto).compareTo(new BigDecimal(number(pago, "amount"))) > 0) {
			resultado = "\"statusCode\":1,\"status\":\"rejected\",\"statusDetail\":\"Monto superior al del pago\"";
		} else {
			DEVUELTO.merge(text(pago, "id"), monto, BigDecimal::add);
			USADO.merge(marca, monto.negate(), BigDecimal::add);
			resultado = "\"statusCode\":0,\"status\":\"approved\",\"statusDetail\":\"Devolucion aprobada\"";
		}
		String devolucion = "{\"id\":\"" + id + "\",\"paymentId\":\"" + (pago == null ? pagoId : text(pago, "id")) + "\",\"externalReference\":\""
				+ text(body, "externalReference") + "\",\"amount\":" + monto + (marca == null ? "" : ",\"cardBrand\":\"" + marca + "\"") + "," + resultado + "}";
		PAGOS.put(id, devolucion);
		return devolucion;
	}

	static synchronized String cerrarLote(String body) {
		String id = "ST" + String.format("%06d", NUMERO.incrementAndGet());
		String lote = String.format("%03d", LOTE.getAndIncrement());
		BigDecimal total = BigDecimal.ZERO;
		int pagos = 0;
		for (Map.Entry<String, String> pago : PAGOS.entrySet()) {
			if (pago.getKey().startsWith("PM") && pago.getValue().contains("\"status\":\"approved\"") && LIQUIDADOS.add(pago.getKey())) {
				total = total.add(new BigDecimal(number(pago.getValue(), "amount")));
				pagos++;
			}
		}
		String cierre = "{\"id\":\"" + id + "\",\"externalReference\":\"" + text(body, "externalReference") + "\",\"amount\":" + total
				+ ",\"responseCode\":\"00\",\"statusCode\":0,\"status\":\"approved\",\"statusDetail\":\"Lote " + lote + " cerrado: " + pagos
				+ " pagos por " + total + "\",\"settlementDataDTO\":{\"settlementId\":\"" + id + "\",\"terminalId\":\"" + text(body, "terminalId")
				+ "\",\"settlementStatus\":\"approved\",\"settlementStatusDate\":\"" + java.time.LocalDateTime.now().withNano(0)
				+ "\",\"batchNumber\":\"" + lote + "\",\"merchantReceiptDetail\":\"" + pagos + " pagos por " + total + "\"}}";
		PAGOS.put(id, cierre);
		return cierre;
	}

	static synchronized String extraer(String body) {
		String pago = pagar(body.replace("\"cashBack\"", "\"amount\""));
		String id = text(pago, "id");
		if (pago.contains("\"statusCode\":0")) {
			pago = pago.replaceAll("\"statusCode\":0.*}$", "\"statusCode\":2,\"status\":\"pending\",\"statusDetail\":\"Esperando la tarjeta en la terminal "
					+ text(body, "terminalId") + "\"}");
			PAGOS.put(id, pago);
			EN_TERMINAL.put(id, System.currentTimeMillis() + TERMINAL_MS);
		}
		return pago;
	}

	static synchronized String leido(String id) {
		Long listo = EN_TERMINAL.get(id);
		if (listo != null && listo <= System.currentTimeMillis()) {
			EN_TERMINAL.remove(id);
			BigDecimal monto = new BigDecimal(number(PAGOS.get(id), "amount"));
			String autorizacion = String.format("%06d", monto.movePointRight(2).longValue() % 999983);
			PAGOS.put(id, PAGOS.get(id).replaceAll("\"statusCode\":2.*}$", "\"statusCode\":0,\"status\":\"approved\",\"authorizationCode\":\""
					+ autorizacion + "\",\"batchNumber\":\"001\"}"));
		}
		return PAGOS.get(id);
	}

	static String text(String json, String field) {
		Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static String number(String json, String field) {
		Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*(-?[0-9.]+)").matcher(json);
		return m.find() ? m.group(1) : "0";
	}

	static void answer(HttpExchange ex, int status, String json) throws IOException {
		System.out.println(" -> " + status + " " + json);
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
