/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves:
 * only the members the spool's fiscal printer drivers call. It names the serial port only; the
 * stand-in device never opens a real port.
 */
package com.taliter.fiscal.port.serial;

/** The serial port a fiscal printer is attached to, by name (COM1, /dev/ttyS0). */
public class SerialFiscalPortSource {

	private final String portName;

	public SerialFiscalPortSource(String portName) {
		this.portName = portName;
	}

	public String getPortName() {
		return portName;
	}
}
