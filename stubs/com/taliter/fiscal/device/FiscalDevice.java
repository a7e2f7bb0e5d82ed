/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves:
 * only the members the spool's fiscal printer drivers call.
 */
package com.taliter.fiscal.device;

/** A fiscal printer on a port: it takes command packets and answers with response packets. */
public interface FiscalDevice {

	void open() throws Exception;

	void close() throws Exception;

	boolean isOpen();

	/** An empty packet to fill with a command. */
	FiscalPacket createFiscalPacket();

	/** Sends the command and returns the printer's answer. */
	FiscalPacket execute(FiscalPacket request) throws Exception;
}
