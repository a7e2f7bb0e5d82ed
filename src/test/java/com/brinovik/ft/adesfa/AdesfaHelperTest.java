/*
 * Round-trips an ADESFA message through AdesfaHelper. A request built from the model classes
 * becomes a DOM document rooted at MensajeADESFA, is serialized to text, and is read back into a
 * Mensaje with the same values. A second test parses a validator response from a string that holds
 * an extra CampoNuevo element, which must not stop the parse. It then checks how response codes
 * are classed as approved, warning or rejected.
 */
package com.brinovik.ft.adesfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.ItemReceta;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;

public class AdesfaHelperTest {

	@Test
	public void mensajeSerializadoSeLeeDeVuelta() throws Exception {
		Mensaje request = new Mensaje();
		request.setVersion("3.1.0");
		EncabezadoMensaje encabezado = new EncabezadoMensaje();
		encabezado.setTipoMsj("200");
		encabezado.setCodAccion("290020");
		FechaHora inicio = new FechaHora();
		inicio.setFecha("20240131");
		inicio.setHora("101500");
		encabezado.setInicioTrx(inicio);
		request.setEncabezadoMensaje(encabezado);
		Receta receta = new Receta();
		receta.setValidada(true);
		Credencial credencial = new Credencial();
		// These characters must be escaped in XML, so reading back the same value shows they were
		// escaped and restored.
		credencial.setNumero("123 & <456>");
		receta.setCredencial(credencial);
		// An empty string, which must come back empty rather than null.
		receta.setFechaReceta("");
		request.setEncabezadoReceta(receta);
		List<ItemReceta> items = new ArrayList<ItemReceta>();
		for (String troquel : new String[] { "1111111", "2222222" }) {
			ItemReceta item = new ItemReceta();
			item.setCodTroquel(troquel);
			// The occurrence number and the validated flag are left out of the XML, so neither
			// appears in the text and the item is read back with a null occurrence.
			item.setNumeroOcurrencia((short) 7);
			item.setReceta(receta);
			items.add(item);
		}
		DetalleReceta detalle = new DetalleReceta();
		detalle.setItems(items);
		request.setDetalleReceta(detalle);

		Document document = AdesfaHelper.mensaje2XMLDocument(request);
		StringWriter xml = new StringWriter();
		// Identity transform of the DOM into text, used only for the string checks below.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));

		assertEquals("MensajeADESFA", document.getDocumentElement().getTagName());
		assertEquals("3.1.0", document.getDocumentElement().getAttribute("version"));
		assertEquals(2, document.getElementsByTagName("Item").getLength());
		assertTrue(xml.toString().contains("<DetalleReceta>"));
		// Matching "alidada" catches the element whether its first letter is upper or lower case.
		assertFalse("transient fields stay out", xml.toString().contains("NumeroOcurrencia") || xml.toString().contains("alidada"));

		Mensaje leido = AdesfaHelper.nuevoMensaje(document);
		assertEquals("3.1.0", leido.getVersion());
		assertEquals("290020", leido.getEncabezadoMensaje().getCodAccion());
		assertEquals("101500", leido.getEncabezadoMensaje().getInicioTrx().getHora());
		assertEquals("123 & <456>", leido.getEncabezadoReceta().getCredencial().getNumero());
		assertEquals("", leido.getEncabezadoReceta().getFechaReceta());
		assertEquals(2, leido.obtenerItemsReceta().size());
		assertEquals("2222222", leido.obtenerItemsReceta().get(1).getCodTroquel());
		assertNull(leido.obtenerItemsReceta().get(0).getNumeroOcurrencia());
		// Coverages that were never set come back null, not as an empty list.
		assertNull(leido.getCoberturasAdicionales());
	}

	@Test
	public void respuestaDelValidadorSeLeeYSeClasifica() throws Exception {
		Mensaje response = AdesfaHelper.nuevoMensaje("<MensajeADESFA version=\"2.0\"><EncabezadoMensaje>"
				+ "<NroReferencia>998877</NroReferencia><CampoNuevo>x</CampoNuevo>"
				+ "<Rta><CodRtaGeneral>00</CodRtaGeneral><Descripcion>APROBADA</Descripcion></Rta>"
				+ "</EncabezadoMensaje></MensajeADESFA>");
		assertEquals("998877", response.getEncabezadoMensaje().getNroReferencia());
		assertNull(response.obtenerItemsReceta());
		assertFalse(response.isMostrarItems());
		String codigo = response.getEncabezadoMensaje().getRta().getCodRtaGeneral();
		assertTrue(AdesfaHelper.isAprobada(codigo));
		assertFalse(AdesfaHelper.isRechazada(codigo));

		// Short codes are classed as well: 0 approves and 1 does not, 2 is a warning but not a
		// rejection, 08 rejects, and a null code counts as rejected.
		assertTrue(AdesfaHelper.isAprobada("0"));
		assertFalse(AdesfaHelper.isAprobada("1"));
		assertTrue(AdesfaHelper.isAdvertencia("2"));
		assertFalse(AdesfaHelper.isRechazada("2"));
		assertTrue(AdesfaHelper.isRechazada("08"));
		assertTrue(AdesfaHelper.isRechazada(null));
		// A null Document gives a null message instead of an exception.
		assertNull(AdesfaHelper.nuevoMensaje((Document) null));
	}
}
