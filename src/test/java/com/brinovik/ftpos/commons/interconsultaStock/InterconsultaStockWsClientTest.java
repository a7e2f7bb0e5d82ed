/*
 * Feeds transformJSAPI a list that Jackson reads from JSON with no element type, so its items are
 * maps rather than DetallesPorNodoJS. It then checks the stock and its text per product and node
 * in the result. Each node shows one shape of detail: visible, reserved and pending; a total only;
 * all zeros; or no detail at all. The last is in the input but not asserted.
 */
package com.brinovik.ftpos.commons.interconsultaStock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

public class InterconsultaStockWsClientTest {

    /**
     * Built with null; only transformJSAPI is used, which needs no connection.
     */
    private final InterconsultaStockWsClient client = new InterconsultaStockWsClient(null);

    @Test
    @SuppressWarnings("unchecked")
    public void stockPerBranchIsNetOfTheReservedStock() throws Exception {
        // the body as RestTemplate reads it into the untyped List the client asks for
        List<DetallesPorNodoJS> reply = Jackson2ObjectMapperBuilder.json().build().readValue("["
                + "{\"idNodo\":2,\"idProducto\":10,\"detalles\":{\"stockVisible\":12,\"stockReservado\":3,\"stockPendiente\":5}},"
                + "{\"idNodo\":3,\"idProducto\":10,\"detalles\":{\"stockTotal\":4}},"
                + "{\"idNodo\":4,\"idProducto\":10,\"detalles\":{\"stockVisible\":0,\"stockReservado\":0}},"
                + "{\"idNodo\":5,\"idProducto\":10}]", List.class);

        InterconsultaStockResult result = client.transformJSAPI(reply);

        // Node 2: visible 12 less reserved 3 gives 9. The text puts reserved in parentheses and
        // pending in braces: "12 (3) {5}".
        assertEquals(new BigDecimal("9"), result.getStock(10, 2));
        assertEquals("12 (3) {5}", result.getStockString(10, 2));
        // With only stockTotal given, the stock is that total, 4.
        assertEquals(new BigDecimal("4"), result.getStock(10, 3));
        // A node whose stocks are all zero gets an empty text.
        assertEquals("", result.getStockString(10, 4));
        // An empty reply yields a result with no stocks.
        assertFalse(client.transformJSAPI(List.of()).hasAnyStocks());
    }
}
