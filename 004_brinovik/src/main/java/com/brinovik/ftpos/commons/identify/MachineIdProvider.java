package com.brinovik.ftpos.commons.identify;

import com.brinovik.ftpos.commons.os.OsHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Identificador estable de la máquina.
 *
 * <h3>Fuente del identificador</h3>
 * <ul>
 *   <li><b>Windows</b>: {@code HKLM\SOFTWARE\Microsoft\Cryptography\MachineGuid},
 *       leído por JNA.</li>
 *   <li><b>Unix</b>: {@code /etc/machine-id} o, si no se puede leer,
 *       {@code /var/lib/dbus/machine-id}.</li>
 * </ul>
 *
 * <h3>Formato del valor emitido</h3>
 * El identificador crudo, seguido de {@code :MD5:} y del MD5 hex del crudo.
 *
 * @see LegacyDiskSerialProvider
 */
public class MachineIdProvider {

	private static final Logger logger = Logger.getLogger(MachineIdProvider.class);
	private static final String MD5_SEPARATOR = ":MD5:";

	/** Clave de registro bajo HKLM que guarda el MachineGuid. */
	private static final String WINDOWS_CRYPTOGRAPHY_KEY = "SOFTWARE\\Microsoft\\Cryptography";

	/** Nombre del valor del MachineGuid dentro de {@value #WINDOWS_CRYPTOGRAPHY_KEY}. */
	private static final String WINDOWS_MACHINE_GUID_VALUE = "MachineGuid";

	/** Rutas del machine-id en orden de preferencia. */
	private static final String[] UNIX_MACHINE_ID_PATHS = {"/etc/machine-id", "/var/lib/dbus/machine-id"};

	private MachineIdProvider() {}

	/**
	 * Devuelve una lista con el identificador de la máquina, o una lista vacía si no
	 * existe una identificación confiable de la máquina en el sistema operativo.
	 */
	public static List<String> getSerialsNumbers() {
		final String machineId = getMachineId();
		if (machineId == null) {
			return Collections.emptyList();
		}
		final List<String> serials = new ArrayList<>(1);
		serials.add(machineId);
		return serials;
	}

	/**
	 * Devuelve el identificador de la máquina junto con su MD5. Null si no existe una
	 * identificación confiable de la máquina en el sistema operativo.
	 */
	public static String getMachineId() {
		final String rawMachineId = readRawMachineId();
		// A missing raw id stays null instead of hashing an empty value, so UtilsNet can fall back
		// to the legacy serial.
		return (rawMachineId == null) ? null : hash(rawMachineId);
	}

	/**
	 * Concatena el identificador crudo, el separador {@code :MD5:} y el MD5 hex del
	 * identificador crudo.
	 */
	static String hash(final String rawMachineId) {
		// The value always ends in 32 hex characters. For example "abc" gives "abc:MD5:" followed
		// by 32 hex, so the 31-character truncation in UtilsNet keeps only hash characters.
		return rawMachineId + MD5_SEPARATOR + md5Hex(rawMachineId);
	}

	/**
	 * MD5 hex en minúsculas sobre los bytes UTF-8 del valor.
	 */
	static String md5Hex(final String value) {
		try {
			final MessageDigest md5 = MessageDigest.getInstance("MD5");
			// A fixed UTF-8 encoding keeps the digest independent of the platform default charset.
			final byte[] digest = md5.digest(value.getBytes(Charset.forName("UTF-8")));
			final StringBuilder builder = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// %02x keeps leading zeros and prints each byte unsigned (byte -1 gives "ff"), so
				// the 16 digest bytes give exactly 32 characters.
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (final NoSuchAlgorithmException e) {
			// MD5 es obligatorio en toda implementación de Java.
			throw new IllegalStateException("El JRE no provee el algoritmo MD5.", e);
		}
	}

	/** Identificador crudo de la máquina sin hashear, según la plataforma; null si no hay fuente confiable. */
	static String readRawMachineId() {
		// Windows is checked first. An OS that is neither Windows nor Unix yields null.
		if (OsHelper.isWindows()) {
			return readWindowsMachineGuid();
		}
		if (OsHelper.isUnix()) {
			return readFirstReadableFile(UNIX_MACHINE_ID_PATHS);
		}
		logger.error("No hay forma de identificar la máquina en el sistema operativo " + System.getProperty("os.name"));
		return null;
	}

	private static String readWindowsMachineGuid() {
		final String machineGuid = WindowsRegistry.readLocalMachineString(WINDOWS_CRYPTOGRAPHY_KEY, WINDOWS_MACHINE_GUID_VALUE);
		if (machineGuid == null) {
			logger.error("No se pudo leer HKLM\\" + WINDOWS_CRYPTOGRAPHY_KEY + "\\" + WINDOWS_MACHINE_GUID_VALUE);
		}
		return machineGuid;
	}

	/**
	 * Lee el primer archivo legible y no vacío de la lista, recortado de espacios.
	 * Package-private para testearlo con archivos temporales.
	 */
	static String readFirstReadableFile(final String... paths) {
		for (final String path : paths) {
			final File file = new File(path);
			// Unreadable paths are skipped without logging. Only the final failure is logged.
			if (file.canRead()) {
				try {
					// trim drops a trailing newline, which would otherwise become part of the
					// hashed value.
					final String content = new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8")).trim();
					// An empty or whitespace-only file does not count, and the next path is tried.
					if (!content.isEmpty()) {
						return content;
					}
				} catch (final IOException e) {
					// A read error is only logged, and the loop moves on to the next path.
					logger.error("No se pudo leer " + path, e);
				}
			}
		}
		logger.error("Ninguno de los archivos de identificación de la máquina result\u00f3 legible");
		return null;
	}
}
