/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. It finds one reader, the stand-in LectorStandIn, which also
 * extracts and compares the templates.
 */
package com.digitalpersona.uareu;

/** Entry point of the SDK. */
public class UareUGlobal {

	/** The connected readers: the reader stand-in. */
	public static ReaderCollection GetReaderCollection() throws UareUException {
		return new ReaderCollection();
	}

	public static Engine GetEngine() throws UareUException {
		return LectorStandIn.INSTANCE;
	}

	public static Importer GetImporter() throws UareUException {
		return LectorStandIn.INSTANCE;
	}
}
