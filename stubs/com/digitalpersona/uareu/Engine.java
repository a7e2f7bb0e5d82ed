/*
 * Stand-in for the DigitalPersona U.are.U fingerprint SDK, which no package registry serves: only
 * the members FingerUtils calls. It finds one reader, the stand-in LectorStandIn.
 */
package com.digitalpersona.uareu;

/** Extracts templates from images and compares them. */
public interface Engine {

	Fmd CreateFmd(Fid image, Fmd.Format format) throws UareUException;

	/** Dissimilarity of two views; lower means more alike. */
	int Compare(Fmd fmd1, int view1, Fmd fmd2, int view2) throws UareUException;
}
