/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. No reader is ever found, so the login falls back to user and
 * password.
 */
package com.digitalpersona.uareu;

/** Entry point of the SDK. */
public class UareUGlobal {

	/** The connected readers: always none. */
	public static ReaderCollection GetReaderCollection() throws UareUException {
		return new ReaderCollection();
	}

	/** Feature extraction and matching are not part of this stand-in. */
	public static Engine GetEngine() throws UareUException {
		throw new UareUException("U.are.U engine not available");
	}

	public static Importer GetImporter() throws UareUException {
		throw new UareUException("U.are.U importer not available");
	}
}
