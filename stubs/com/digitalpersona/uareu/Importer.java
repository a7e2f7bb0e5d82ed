/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. It finds one reader, the stand-in LectorStandIn.
 */
package com.digitalpersona.uareu;

/** Reads stored fingerprint templates. */
public interface Importer {

	Fmd ImportFmd(byte[] data, Fmd.Format from, Fmd.Format to) throws UareUException;
}
