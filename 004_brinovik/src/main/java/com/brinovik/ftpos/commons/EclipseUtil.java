package com.brinovik.ftpos.commons;

import com.brinovik.util.DebugUtils;

public class EclipseUtil {

	/**
	 * True when the program runs under a debugger, as the start-up's own debug mode decides.
	 */
	public static boolean isDebug() {
		return DebugUtils.isDebug();
	}
}
