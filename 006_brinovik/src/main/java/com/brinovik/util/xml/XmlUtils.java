package com.brinovik.util.xml;

import com.brinovik.util.Util;

import java.io.File;
import java.io.InputStream;
import java.io.StringBufferInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtils {
	/**
	 * Este método crea en el 'dom' 'document' un elemento con id/etiqueta 'id'
	 * con el valor 'value'.
	 * 
	 * @param document
	 * @param id
	 * @param value
	 * @return una referencia al elemento contenedor
	 */
	public static Element appendChildNode(Document document, final String id,
			final String value) {
		// The element is created but not attached. The caller must append it to a parent.
		Element elem = document.createElement(id);
		elem.appendChild(document.createTextNode(Util.emptyIfNull(value)));
		return (elem);
	}
	
	/**
	 * Write the document to the file with the given name
	 * 
	 * @param doc
	 * @param filename
	 */
	public static void writeXmlFile(Document doc, String filename){
		writeXmlFile(doc, new File(filename));
	}

	/**
	 * Write the document to the given File
	 * 
	 * @param doc
	 * @param file
	 */
	public static void writeXmlFile(Document doc, File file) {
		try {
			Source source = new DOMSource(doc);

			Result result = new StreamResult(file);

			// This is an identity transform with default output settings. Configuration and
			// transform errors are rethrown as unchecked exceptions.
			Transformer xformer = TransformerFactory.newInstance()
					.newTransformer();

			xformer.transform(source, result);

		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}	
	/**
	 * Parses a XML string and returns a DOM document,
	 * or null if it can't be parsed.
	 */
	private static Document parseFromString(String str) {
		// Create a builder factory
		String contenidoXML = "<?xml version='1.0' encoding='iso-8859-1' ?>";
		// str must not carry its own XML declaration, because one is prepended here.
		contenidoXML += str;
		// StringBufferInputStream keeps only the low byte of each char, which the iso-8859-1
		// declaration reads back. Only chars up to U+00FF come through unchanged.
		InputStream is = new StringBufferInputStream(contenidoXML);
		DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();

		// Create the builder and parse the file
		try {
			// External entities are not resolved. Any failure here or while parsing returns null.
			dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = dBF.newDocumentBuilder();
			return builder.parse(is);
		} catch (Exception e) {
			return null;
		}
	}

	
}
