/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves:
 * only the members the spool's fiscal printer drivers call.
 */
package com.taliter.fiscal.device;

/** Makes the device that talks to one printer. */
public interface FiscalDeviceSource {

	FiscalDevice getFiscalDevice() throws Exception;
}
