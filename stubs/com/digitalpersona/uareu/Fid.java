/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. No reader is ever found, so the login falls back to user and
 * password.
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
