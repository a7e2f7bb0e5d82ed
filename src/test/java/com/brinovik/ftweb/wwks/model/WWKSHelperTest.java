package com.brinovik.ftweb.wwks.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Messages to and from the dispensing robot travel as WWKS 2.0 XML over the socket. */
public class WWKSHelperTest {

	/** The JAXB 2.1 runtime that CXF 2.7 brings needs this on Java 9+; so does the program at run time. */
	@BeforeClass
	public static void sinOptimizacionDeJaxb() {
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
	}

	@Test
	public void escribeElPedidoYLeeLaRespuestaDelRobot() {
		StockInfoRequest pedido = new StockInfoRequest();
		pedido.setId("5");
		pedido.setSource(100);
		pedido.setDestination(999);
		pedido.setIncludePacks(false);
		Criteria criterio = new Criteria();
		criterio.articleId = "975212";
		pedido.setCriteria(Arrays.asList(criterio));

		String xml = WWKSHelper.parseToString(new WWKS(pedido));
		assertTrue(xml, xml.startsWith("<WWKS Version=\"2.0\""));
		assertTrue(xml, xml.contains("<StockInfoRequest") && xml.contains("Id=\"5\"") && xml.contains("Source=\"100\"")
				&& xml.contains("IncludePacks=\"false\"") && xml.contains("<Criteria ArticleId=\"975212\"/>"));

		WWKS respuesta = WWKSHelper.nuevoMensaje("\u0000<WWKS Version=\"2.0\" TimeStamp=\"2024-01-01T10:00:00Z\">"
				+ "<StockInfoResponse Id=\"5\" Source=\"999\" Destination=\"100\">"
				+ "<Article Id=\"975212\" Name=\"X\" Quantity=\"3\"/></StockInfoResponse></WWKS>\u0000");
		StockInfoResponse stock = (StockInfoResponse) respuesta.getDialogue();
		assertEquals("5", stock.getId());
		assertEquals(999, stock.getSource());
		assertEquals(Integer.valueOf(3), stock.articles.get(0).quantity);
	}

	@Test
	public void laSesionDeclaraLasCapacidades() {
		HelloRequest hello = new HelloRequest();
		hello.setId("1");
		hello.subscriber = new Subscriber();
		hello.subscriber.setCapabilities(new String[] { "KeepAlive", "StockInfo" });

		HelloRequest leido = WWKSHelper.nuevoMensaje(WWKSHelper.parseToString(new WWKS(hello))).helloRequest;
		assertEquals(Arrays.asList("KeepAlive", "StockInfo"), leido.subscriber.getCapabilityNames());
	}
}
