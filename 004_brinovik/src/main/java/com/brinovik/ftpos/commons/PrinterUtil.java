package com.brinovik.ftpos.commons;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * The printers installed on this machine.
 */
public class PrinterUtil {

	/**
	 * Names of all print services the system knows, in the order the lookup gives them.
	 */
	public static String[] getPrintNames() {
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String[] names = new String[services.length];
		for (int i = 0; i < services.length; i++) {
			names[i] = services[i].getName();
		}
		return names;
	}
}
