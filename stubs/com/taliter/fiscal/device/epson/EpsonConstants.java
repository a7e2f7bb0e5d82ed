/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves:
 * only the constant the spool's Epson drivers read.
 */
package com.taliter.fiscal.device.epson;

/** Epson protocol constants. */
public final class EpsonConstants {

	/** Sent as a header or trailer line's text, it deletes that line: the DEL character. */
	public static final String STRING_DEL_LINE_HEADER_TRAILER = "\u007F";

	private EpsonConstants() {
	}
}
