/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves:
 * only the constants the spool's Hasar drivers read.
 */
package com.taliter.fiscal.device.hasar;

/** Texts for the Hasar status fields and the header/trailer line codes. */
public final class HasarConstants {

	/** Sent as a header or trailer line's text, it deletes that line: the DEL character. */
	public static final String STRING_DEL_LINE_HEADER_TRAILER = "\u007F";

	/**
	 * Document states, each a two-character state code followed by its text. The stand-in device
	 * reports no document state, so none is listed.
	 */
	public static final String[] ESTADO_DOCUMENTO = {};

	/** The auxiliary status texts, by the status value (00 to FF). */
	public static final String[] ESTADO_AUXILIAR = new String[256];

	static {
		for (int i = 0; i < ESTADO_AUXILIAR.length; i++) {
			ESTADO_AUXILIAR[i] = String.format("Estado auxiliar %02X", i);
		}
	}

	private HasarConstants() {
	}
}
