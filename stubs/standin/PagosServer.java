package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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
 * from its amount while the card brand's limit (VISA 50000, MASTER 2000) covers it, counted over the
 * payments approved here; an unknown brand or an amount over what is left is refused. Not the real
 * service: it runs on this machine only, for ./pos.sh (port 18241, or the first argument).
 */
public class PagosServer {

	static final Map<String, BigDecimal> LIMITES = new ConcurrentHashMap<>();
	static final Map<String, BigDecimal> USADO = new ConcurrentHashMap<>();
	static final Map<String, String> PAGOS = new ConcurrentHashMap<>();
	static final AtomicInteger NUMERO = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		LIMITES.put("VISA", new BigDecimal("50000"));
		LIMITES.put("MASTER", new BigDecimal("2000"));
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18241;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api-pm/", PagosServer::pm);
		server.start();
		System.out.println("API PM stand-in on http://localhost:" + port + "/api-pm/");
	}

	static void pm(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replace("/test", "");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
		String[] parts = path.split("/");
		String id = parts.length > 3 ? parts[3] : null;
		if (path.startsWith("/api-pm/payments") && "POST".equals(ex.getRequestMethod())) {
			answer(ex, 200, pagar(body));
		} else if (path.startsWith("/api-pm/payments") && id != null && PAGOS.containsKey(id)) {
			String pago = PAGOS.get(id);
			if ("DELETE".equals(ex.getRequestMethod())) {
				pago = pago.replace("\"statusCode\":0", "\"statusCode\":1").replace("\"status\":\"approved\"", "\"status\":\"cancelled\"");
				PAGOS.put(id, pago);
			}
			answer(ex, 200, pago);
		} else {
			answer(ex, 404, "{\"message\":\"No existe " + path + "\"}");
		}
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
