package com.brinovik.ftpos.spool.impl.hasar;

/**
 * ASCII control characters that start the ESC/POS commands of the non-fiscal ticket printers.
 */
public final class StringConstants {

	public static final String STX = "\u0002";
	public static final String DC2 = "\u0012";
	public static final String ESC = "\u001B";
	public static final String GS = "\u001D";

	private StringConstants() {
	}
}
