package com.brinovik.ftpos.plugin.tef.util;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * String values of the Windows registry, for the registry-backed local counter. The root key is
 * given by its handle number, e.g. -2147483647 (0x80000001) for HKEY_CURRENT_USER.
 */
public class OSWindowsRegistry {

	/**
	 * The value's text, or null when the key or the value does not exist.
	 */
	public static String readString(int hkey, String key, String valueName) {
		WinReg.HKEY root = new WinReg.HKEY(hkey);
		if (!Advapi32Util.registryKeyExists(root, key) || !Advapi32Util.registryValueExists(root, key, valueName)) {
			return null;
		}
		return Advapi32Util.registryGetStringValue(root, key, valueName);
	}

	/**
	 * Creates the key with any missing parents; an existing key is left as it is.
	 */
	public static void createKey(int hkey, String key) {
		Advapi32Util.registryCreateKey(new WinReg.HKEY(hkey), key);
	}

	public static void writeStringValue(int hkey, String key, String valueName, String value) {
		Advapi32Util.registrySetStringValue(new WinReg.HKEY(hkey), key, valueName, value);
	}
}
