/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. It finds one reader, the stand-in LectorStandIn.
 */
package com.digitalpersona.uareu;

import java.util.ArrayList;

/** The fingerprint readers connected to this machine. */
public class ReaderCollection extends ArrayList<Reader> {

	private static final long serialVersionUID = 1L;

	/** Looks the connected readers up again: this stand-in finds the reader stand-in. */
	public void GetReaders() throws UareUException {
		clear();
		add(LectorStandIn.INSTANCE);
	}
}
