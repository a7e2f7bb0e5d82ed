package com.brinovik.ftpos.commons.identify;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;

import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * Lectura de valores String del registro de Windows bajo HKEY_LOCAL_MACHINE. Va
 * por JNA a la API {@code Advapi32}.
 *
 * <h3>Vista de 64 bits</h3>
 * La clave se abre con {@code KEY_READ | KEY_WOW64_64KEY}, de modo que desde un
 * proceso de 32 bits se lee la vista nativa de 64 bits del registro.
 *
 * <h3>Solo lectura</h3>
 * La clave se abre únicamente con KEY_READ, sin permisos de escritura.
 */
class WindowsRegistry {

	private static final Logger logger = Logger.getLogger(WindowsRegistry.class);

	private interface Advapi32 extends StdCallLibrary {
		Advapi32 INSTANCE = Native.load("Advapi32", Advapi32.class);

		int RegOpenKeyExW(Pointer hKey, WString subKey, int options, int samDesired, PointerByReference result);

		int RegQueryValueExW(Pointer hKey, WString valueName, IntByReference reserved, IntByReference type,
				byte[] data, IntByReference dataLength);

		int RegCloseKey(Pointer hKey);
	}

	private static final Pointer HKEY_LOCAL_MACHINE = Pointer.createConstant(0x80000002L);

	/** KEY_READ: acceso de solo lectura, sin WRITE/CREATE/DELETE. */
	private static final int KEY_READ = 0x20019;

	/** Apunta la clave abierta a la vista nativa de 64 bits aun desde un proceso de 32. */
	private static final int KEY_WOW64_64KEY = 0x100;

	private static final int ERROR_SUCCESS = 0;

	/** Tamaño del buffer para el valor leído. */
	private static final int MAX_VALUE_BYTES = 512;

	private WindowsRegistry() {
	}

	/**
	 * Lee el valor String {@code valueName} de la clave {@code subKey} bajo
	 * HKEY_LOCAL_MACHINE, en la vista nativa de 64 bits. Null si no existe la clave
	 * o el valor, si el valor queda vacío, o si algo falla al cargar la librería
	 * nativa o al leer.
	 */
	static String readLocalMachineString(final String subKey, final String valueName) {
		try {
			return read(subKey, valueName);
		} catch (final LinkageError e) {
			logger.error("No se pudo cargar la librer\u00eda nativa de JNA para leer el registro de Windows", e);
		} catch (final RuntimeException e) {
			logger.error("Falló la lectura de HKLM\\" + subKey + "\\" + valueName, e);
		}
		return null;
	}

	private static String read(final String subKey, final String valueName) {
		final PointerByReference key = new PointerByReference();
		if (Advapi32.INSTANCE.RegOpenKeyExW(HKEY_LOCAL_MACHINE, new WString(subKey), 0,
				KEY_READ | KEY_WOW64_64KEY, key) != ERROR_SUCCESS) {
			return null;
		}
		try {
			final byte[] buffer = new byte[MAX_VALUE_BYTES];
			final IntByReference length = new IntByReference(buffer.length);
			if (Advapi32.INSTANCE.RegQueryValueExW(key.getValue(), new WString(valueName), null, null,
					buffer, length) != ERROR_SUCCESS) {
				return null;
			}
			return trimAtNul(new String(buffer, 0, length.getValue(), Charset.forName("UTF-16LE")));
		} finally {
			Advapi32.INSTANCE.RegCloseKey(key.getValue());
		}
	}

	/**
	 * Los valores del registro se almacenan NUL-terminados: se corta en el primer
	 * NUL y se recortan los espacios. Un resultado vacío da null.
	 */
	private static String trimAtNul(final String value) {
		final int nul = value.indexOf('\u0000');
		final String trimmed = (nul < 0 ? value : value.substring(0, nul)).trim();
		return trimmed.isEmpty() ? null : trimmed;
	}
}
