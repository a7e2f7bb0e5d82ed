/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. It finds one reader, the stand-in LectorStandIn.
 */
package com.digitalpersona.uareu;

/** A captured fingerprint image. */
public interface Fid {

	enum Format {
		ANSI_381_2004
	}

	/** One view: 8-bit gray pixels, one byte each. */
	interface Fiv {

		int getWidth();

		int getHeight();

		byte[] getImageData();
	}

	Fiv[] getViews();
}
