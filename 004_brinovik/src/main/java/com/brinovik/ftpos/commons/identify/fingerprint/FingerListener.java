/*
 * Callback through which FingerUtils hands each captured fingerprint template to its listeners.
 */
package com.brinovik.ftpos.commons.identify.fingerprint;

import java.util.EventListener;

public interface FingerListener extends EventListener {
	void fingerTook(FingerEvent event);
}
