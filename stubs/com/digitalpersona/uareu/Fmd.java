/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. No reader is ever found, so the login falls back to user and
 * password.
 */
package com.digitalpersona.uareu;

/** A fingerprint template. */
public interface Fmd {

	enum Format {
		ANSI_378_2004
	}

	byte[] getData();
}
