/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. It finds one reader, the stand-in LectorStandIn.
 */
package com.digitalpersona.uareu;

/** Error of the fingerprint SDK. */
public class UareUException extends Exception {

	private static final long serialVersionUID = 1L;

	public UareUException(String message) {
		super(message);
	}
}
