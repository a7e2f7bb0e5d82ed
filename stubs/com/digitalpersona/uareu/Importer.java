/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. No reader is ever found, so the login falls back to user and
 * password.
 */
package com.digitalpersona.uareu;

/** Reads stored fingerprint templates. */
public interface Importer {

	Fmd ImportFmd(byte[] data, Fmd.Format from, Fmd.Format to) throws UareUException;
}
