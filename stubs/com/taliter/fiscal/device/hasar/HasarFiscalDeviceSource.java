/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves:
 * only the members the spool's fiscal printer drivers call.
 */
package com.taliter.fiscal.device.hasar;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalDeviceSource;
import com.taliter.fiscal.port.serial.SerialFiscalPortSource;

/** Makes the device for a printer on the given serial port. */
public class HasarFiscalDeviceSource implements FiscalDeviceSource {

	private final SerialFiscalPortSource portSource;

	public HasarFiscalDeviceSource(SerialFiscalPortSource portSource) {
		this.portSource = portSource;
	}

	@Override
	public FiscalDevice getFiscalDevice() {
		return new BasicFiscalDevice(portSource.getPortName());
	}
}
