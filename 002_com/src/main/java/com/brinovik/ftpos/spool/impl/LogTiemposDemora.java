/*
 * Logs at debug level the seconds since the previous call, or since class loading on the first
 * call; for example, 2500 ms prints "2.5 segundos". The shared static start time is reset
 * afterwards even when debug logging is off.
 */
package com.brinovik.ftpos.spool.impl;

import org.apache.log4j.Logger;

public class LogTiemposDemora {
	private static transient Logger logger = Logger.getLogger(LogTiemposDemora.class);
	private static long inicioTarea = System.currentTimeMillis();

	public static void inicio(String mensaje) {
		long finTarea = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug(mensaje + ": " + ((finTarea - inicioTarea) / 1000.0f) + " segundos.");
		}

		inicioTarea = System.currentTimeMillis();
	}
}
