/*
 * Exercises ApiPmClient and PaymentResponseAdapter: the request body the client serializes, the
 * failed response it builds from an error body or from a reply it cannot read, and the Mensaje an
 * approved payment becomes. One test starts a local HTTP server so executeRequest runs a real
 * exchange; the others call the parsing and serializing methods directly.
 */
package com.brinovik.ftpos.commons.validadores.api.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.validadores.api.pm.constants.StatusCode;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.Item;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.services.PaymentResponseAdapter;

import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

public class ApiPmClientTest {

    /**
     * executeRequest and parseException below both return PaymentResponseDTO, the class passed
     * here.
     */
    private final ApiPmClient<PaymentRequestDTO, PaymentResponseDTO> client = new ApiPmClient<>(PaymentResponseDTO.class);

    @Test
    public void requestBodyCarriesTheSetFieldsOnly() throws Exception {
        PaymentRequestDTO request = new PaymentRequestDTO();
        request.setExternalReference("20250101120000000");
        request.setAmount(new BigDecimal("150.25"));
        request.setTerminalId("T01");
        Item item = new Item();
        item.setUnitPrice(new BigDecimal("150.25"));
        request.setItems(Collections.singletonList(item));
        // Only reference, amount, terminal, one item and the operation method are set, so id and
        // cashBack must be absent from the body rather than written as null.
        request.setTerminalOperationMethod(PaymentRequestDTO.TerminalOperationMethod.DEBIT_CARD);

        JsonNode json = new ObjectMapper().readTree(client.serializeRequest(request));
        assertEquals("20250101120000000", json.get("externalReference").asText());
        // Comparing toPlainString checks the exact digits, so 150.25 must not come out rounded or
        // in exponent form.
        assertEquals("150.25", json.get("amount").decimalValue().toPlainString());
        // The enum constant DEBIT_CARD goes into the body in lower case as debit_card.
        assertEquals("debit_card", json.get("terminalOperationMethod").asText());
        assertEquals("150.25", json.get("items").get(0).get("unitPrice").decimalValue().toPlainString());
        assertFalse(json.has("id"));
        assertFalse(json.has("cashBack"));
    }

    @Test
    public void errorBodyBecomesAFailedResponse() {
        PaymentResponseDTO response = client.parseException(
                "{\"timestamp\":\"2025-01-01T12:00:00\",\"status\":409,\"error\":\"Conflict\",\"message\":\"Terminal ocupada\"}");
        assertEquals("Terminal ocupada", response.getStatusDetail());
        // An error body gives response code "1" and the NO_SATISFACTORIO status, with the body's
        // message as the status detail.
        assertEquals("1", response.getResponseCode());
        assertEquals(StatusCode.NO_SATISFACTORIO.getCode(), response.getStatusCode());

        // A body that is not JSON, like an HTML proxy page, yields null, unlike the unreadable 200
        // reply in the next test.
        assertNull(client.parseException("<html>Bad Gateway</html>"));
    }

    /** A 200 reply whose body is not a payment (any other unexpected error) is a failed response too, not null. */
    @Test
    public void unreadableReplyBecomesAFailedResponse() throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress, so the test
        // never clashes with a running service.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A JSON array is valid JSON that cannot be read as a payment object.
            byte[] body = "[1]".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            PaymentResponseDTO response = client.executeRequest("http://localhost:" + server.getAddress().getPort() + "/payments",
                    HttpMethod.GET, new HttpEntity<>(client.createHeaders(null)));
            assertEquals("1", response.getResponseCode());
            assertEquals(StatusCode.NO_SATISFACTORIO.getCode(), response.getStatusCode());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no wait for
            // open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void approvedPaymentReplyBecomesTheMensaje() throws Exception {
        // read as RestTemplate's JSON converter reads it
        PaymentResponseDTO response = Jackson2ObjectMapperBuilder.json().build().readValue(
                "{\"id\":\"987\",\"externalReference\":\"REF1\",\"status\":\"approved\",\"statusCode\":0,"
                        + "\"responseCode\":\"00\",\"cardBrand\":\"VISA\",\"authorizationCode\":\"A55\",\"batchNumber\":\"012\","
                        + "\"card\":{\"firstDigits\":\"450799\",\"lastDigits\":\"1234\"},\"installments\":3}",
                PaymentResponseDTO.class);

        Mensaje mensaje = new PaymentResponseAdapter().responseToMensaje(response, "SRV");

        assertEquals("00", mensaje.getEncabezadoMensaje().getRta().getCodRtaGeneral());
        // Payment fields land in Mensaje header fields of other names: id as the reference,
        // authorization code as the cancel reference, batch number as the message version.
        assertEquals("987", mensaje.getEncabezadoMensaje().getNroReferencia());
        assertEquals("A55", mensaje.getEncabezadoMensaje().getNroReferenciaCancel());
        assertEquals("012", mensaje.getEncabezadoMensaje().getVersionMsj());
        // The card shows as its first six and last four digits joined by four asterisks.
        assertEquals("450799****1234", mensaje.getEncabezadoMensaje().getTipoMsj());
        // Card brand and external reference become the first two additional reply lines, in that
        // order.
        assertEquals("VISA", mensaje.getEncabezadoReceta().getRtaAdicional().get(0).getMensaje());
        assertEquals("REF1", mensaje.getEncabezadoReceta().getRtaAdicional().get(1).getMensaje());
    }
}
