/*
 * Builds the Mach4 robot's stock check and dispense messages, turns them into wire text, either by
 * themselves or inside a Frame, and reads them back. The stock check and dispense tests check that
 * codes, quantities and article lists come back unchanged. The last test cuts the text short to
 * check that it is rejected.
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.plugin.preparacion.mach4.messages.StockCheckResponse.StockItem;

import java.util.Arrays;

import org.junit.Test;

/**
 * The stock check dialogue with the Mach4 robot, as it goes over the wire in a frame.
 */
public class StockCheckDialogueTest {

	@Test
	public void laRespuestaDeStockViajaEnUnFrameYSeLeeIgual() {
		StockCheckResponse enviada = new StockCheckResponse(7, "7791234567890",
				Arrays.asList(new StockItem("7791234567890", 12), new StockItem("7790000000001", 0)));

		String wire = new Frame(enviada).serialize();
		assertTrue(Frame.isFrame(wire));
		// The expected 78 characters are a fixed 28 plus 25 for each of the two stock items, so
		// adding or dropping an item changes the length by 25.
		assertEquals(2 + 26 + 2 * 25, wire.length());

		StockCheckResponse leida = (StockCheckResponse) new Frame(wire).getData();
		assertEquals(7, leida.getRequestLocationNumber());
		assertEquals("7791234567890", leida.getProductCode());
		assertEquals(2, leida.getItems().size());
		assertEquals("7790000000001", leida.getItems().get(1).getProductCode());
		assertEquals(12, leida.getItems().get(0).getQuantity());
	}

	@Test
	public void elPedidoDeStockSeDistingueDeLaRespuesta() {
		String wire = new StockCheckRequest(3, "ABC", 1).serialize();

		// The plain text alone decides the result: the same deserialize entry must give back a
		// request and not a response.
		StockCheckRequest leido = (StockCheckRequest) AbstractDialogue.deserialize(wire);
		// The numbers are zero-padded (3 becomes "003" and the line number 1 becomes "01") and the
		// product code is padded with spaces.
		assertEquals("K003ABC                 01", wire);
		assertEquals("ABC", leido.getProductCode());
		assertEquals(1, leido.getLineNumber());
	}

	@Test
	public void elPedidoYLaRespuestaDeDespachoSeLeenConSusArticulos() {
		DispenseRequest pedido = new DispenseRequest(42, 1, 2, DispenseRequest.PRIORITY_DEFAULT);
		pedido.addArticle(new DispenseRequest.Article("4001", 2));
		DispenseRequest leido = (DispenseRequest) AbstractDialogue.deserialize(pedido.serialize());
		assertEquals("4001", leido.getArticles().get(0).getProductCode());

		DispenseResponse respuesta = new DispenseResponse(42, 1, 2, DispenseResponse.ORDER_STATE_ACK, 1,
				Arrays.asList(new DispenseResponse.Article("4001", 2)));
		// Serializing the frame and building a new Frame from that text checks the dispense
		// response's articles across the framing too.
		DispenseResponse leida = (DispenseResponse) new Frame(new Frame(respuesta).serialize()).getData();
		assertEquals("4001", leida.getArticles().get(0).getProductCode());
		assertEquals(2, leida.getArticles().get(0).getDispensedQuantity());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unaRespuestaTruncadaSeRechaza() {
		String wire = new StockCheckResponse(7, "X", Arrays.asList(new StockItem("X", 1))).serialize();
		// Dropping only the final character is enough to make deserialize throw.
		AbstractDialogue.deserialize(wire.substring(0, wire.length() - 1));
	}
}
