package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

/**
 * Common base for everything written to the wire, including frames and single article slices.
 */
public abstract class AbstractMach4Message {
	
	/**
	 * Get the serialized format of this message.
	 * @return serialized format of this message
	 */
	public abstract String serialize();

}
