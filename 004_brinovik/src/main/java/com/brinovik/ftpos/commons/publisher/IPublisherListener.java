package com.brinovik.ftpos.commons.publisher;

/**
 * Listeners are dropped before done is called, so one must register again to be told about the
 * next time the queue empties.
 */
public interface IPublisherListener {
	/**
	 * Se llama cuando todos los procesos de eventos terminó
	 */
	public void done();
}
