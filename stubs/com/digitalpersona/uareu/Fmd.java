/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. It finds one reader, the stand-in LectorStandIn.
 */
package com.digitalpersona.uareu;

/** A fingerprint template. */
public interface Fmd {

	enum Format {
		ANSI_378_2004
	}

	byte[] getData();
}
