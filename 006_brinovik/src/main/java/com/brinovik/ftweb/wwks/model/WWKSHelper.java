package com.brinovik.ftweb.wwks.model;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Turns WWKS messages into the XML text sent over the robot socket, and back.
 */
public class WWKSHelper {

	private static JAXBContext context;

	private static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(WWKS.class);
		}
		return context;
	}

	/** The message as XML, without the XML declaration. */
	public static String parseToString(WWKS wwks) {
		try {
			Marshaller marshaller = getContext().createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			StringWriter writer = new StringWriter();
			marshaller.marshal(wwks, writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new IllegalStateException("No se pudo generar el mensaje WWKS: " + wwks, e);
		}
	}

	/** Reads one complete &lt;WWKS&gt; message; NUL characters around it are dropped. */
	public static WWKS nuevoMensaje(String xml) {
		try {
			return (WWKS) getContext().createUnmarshaller().unmarshal(new StringReader(xml.replace("\u0000", "").trim()));
		} catch (JAXBException e) {
			throw new IllegalArgumentException("Mensaje WWKS invalido: " + xml, e);
		}
	}
}
