package com.brinovik.util;

import java.lang.management.ManagementFactory;

/**
 * Tells whether this JVM was started for debugging (a JDWP agent on its command line).
 */
public class DebugUtils {

	private static Boolean debug;

	public static boolean isDebug() {
		if (debug == null) {
			String args = ManagementFactory.getRuntimeMXBean().getInputArguments().toString();
			debug = args.contains("-agentlib:jdwp") || args.contains("-Xrunjdwp");
		}
		return debug;
	}
}
