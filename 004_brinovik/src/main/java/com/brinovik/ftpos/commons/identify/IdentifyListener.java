/*
 * Callback that receives each IdentifyEvent along with its byte sample.
 */
package com.brinovik.ftpos.commons.identify;

public interface IdentifyListener {
	public void executeAction(IdentifyEvent event);
}
