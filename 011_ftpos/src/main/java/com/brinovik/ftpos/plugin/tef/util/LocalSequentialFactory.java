/*
 * Chooses the counter store by operating system: names that SystemaOP counts as Windows get the
 * registry version, and all others get Preferences.
 */
package com.brinovik.ftpos.plugin.tef.util;

public class LocalSequentialFactory {
	public LocalSequentialUtil create(String modulo, String nomeChave) {
		
		if(SystemaOP.isWindowsType()) {
			return new LocalSequentialUtilWindows(modulo, nomeChave);
		}
		
		return new LocalSequentialUtilNotWindows(modulo, nomeChave);
	}
}
