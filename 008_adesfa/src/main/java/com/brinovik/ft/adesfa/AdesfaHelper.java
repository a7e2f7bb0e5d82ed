package com.brinovik.ft.adesfa;

import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.BonoItem;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicionalItem;
import com.brinovik.ft.adesfa.modelo.Coseguro;
import com.brinovik.ft.adesfa.modelo.CoseguroItem;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.MensajeAdicional;
import com.brinovik.ft.adesfa.modelo.Proveedor;
import com.brinovik.ft.adesfa.modelo.ReferenciaRx;
import com.brinovik.ft.adesfa.modelo.ReqFabricantes;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomReader;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Conversion del Mensaje ADESFA a XML y de vuelta, y lectura de los codigos de respuesta.
 * Cada campo se escribe como un elemento con el nombre del campo (los campos transient quedan
 * afuera y los nulos se omiten). El elemento raiz es MensajeADESFA, con la version como atributo,
 * y los items del DetalleReceta van como elementos Item.
 */
public class AdesfaHelper {

	private static final XStream XSTREAM = crearXStream();

	private static XStream crearXStream() {
		XStream xstream = new XStream();
		xstream.setClassLoader(AdesfaHelper.class.getClassLoader());
		xstream.allowTypesByWildcard(new String[] { "com.brinovik.ft.adesfa.**" });
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.ignoreUnknownElements();
		xstream.alias("MensajeADESFA", Mensaje.class);
		xstream.useAttributeFor(Mensaje.class, "version");
		xstream.alias("Item", ItemReceta.class);
		xstream.alias("Receta", RecetaConsulta.class);
		xstream.alias("CoberturaAdicional", CoberturaAdicional.class);
		xstream.alias("CoberturaAdicionalItem", CoberturaAdicionalItem.class);
		xstream.alias("Coseguro", Coseguro.class);
		xstream.alias("CoseguroItem", CoseguroItem.class);
		xstream.alias("Bono", BonoEncabezado.class);
		xstream.alias("BonoItem", BonoItem.class);
		xstream.alias("Linea", Linea.class);
		xstream.alias("Proveedor", Proveedor.class);
		xstream.alias("ReqFabricantes", ReqFabricantes.class);
		xstream.alias("MensajeAdicional", MensajeAdicional.class);
		xstream.alias("ReferenciaRx", ReferenciaRx.class);
		xstream.addImplicitCollection(DetalleReceta.class, "Items", "Item", ItemReceta.class);
		xstream.addImplicitCollection(DetalleReceta.class, "ReferenciasRx", "ReferenciaRx", ReferenciaRx.class);
		xstream.addImplicitCollection(DetalleRecetaConsulta.class, "Items", "Item", String.class);
		xstream.addImplicitCollection(ReferenciaRx.class, "items", "Item", ItemReceta.class);
		return xstream;
	}

	/**
	 * El mensaje como documento XML, con la indentacion del texto generado (un elemento por
	 * linea).
	 */
	public static Document mensaje2XMLDocument(Mensaje mensaje) throws Exception {
		String xml = XSTREAM.toXML(mensaje);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Lee el mensaje de un documento MensajeADESFA. Sin documento devuelve null.
	 */
	public static Mensaje nuevoMensaje(Document document) {
		if (document == null) {
			return null;
		}
		return (Mensaje) XSTREAM.unmarshal(new DomReader(document));
	}

	/**
	 * Lee el mensaje del texto XML de un MensajeADESFA.
	 */
	public static Mensaje nuevoMensaje(String xml) {
		return (Mensaje) XSTREAM.fromXML(xml);
	}

	/**
	 * Aprueba el codigo cuyo numero es el de APROBADA: "00", y "0", el de las respuestas del servicio
	 * de la tarjeta (MediosDePagoWebServiceManager).
	 */
	public static boolean isAprobada(String codRta) {
		return codRta != null && codRta.matches("\\d{1,9}") && Integer.parseInt(codRta) == Respuesta.APROBADA_INT;
	}

	public static boolean isAdvertencia(String codRta) {
		return Respuesta.ADVERTENCIA.equals(codRta);
	}

	/**
	 * Todo codigo que no aprueba ni advierte rechaza, tambien uno nulo o invalido.
	 */
	public static boolean isRechazada(String codRta) {
		return !isAprobada(codRta) && !isAdvertencia(codRta);
	}

	/**
	 * Importes ADESFA: punto decimal y coma de miles, sea cual sea el locale. "1,234.50" da
	 * 1234.50.
	 */
	public static BigDecimal parseStringToBigDecimal(String numero) throws ParseException {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		symbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.0#", symbols);
		decimalFormat.setParseBigDecimal(true);
		return (BigDecimal) decimalFormat.parse(numero);
	}
}
