package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

/**
 * This is the base class for modelling a message that can be sent to and received from CONSIS.
 */
public abstract class AbstractConsisMessage
{
	/**
	 * Serialize the CONSIS message into a string.
	 *
	 * @return string with satisfied format
	 */
	public abstract String serialize();
}
