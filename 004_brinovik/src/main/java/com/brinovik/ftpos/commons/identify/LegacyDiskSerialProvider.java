package com.brinovik.ftpos.commons.identify;

import com.brinovik.ftpos.commons.os.OsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Esta clase implementa el algoritmo anterior para generar
 * identificadores de los equipos leyendo los números de serie de los discos duros,
 * agregando a cada uno su MD5.
 * <p>
 * Ejecuta el proceso externo con un timeout y realiza la lectura del stdout/stderr en threads
 * separados.
 */
class LegacyDiskSerialProvider {
	
	static final Logger logger = Logger.getLogger(LegacyDiskSerialProvider.class);
	private static final String MD5_SEPARATOR = ":MD5:";
	private static final long COMMAND_TIMEOUT_SECONDS = 30;

	private LegacyDiskSerialProvider() {
		// Utilitaria.
	}

	/**
	 * Ejecuta el comando del sistema operativo y parsea su salida.
	 * @return Una lista con los números de serie de los discos. Si ocurre algún error, devuelve
	 * una lista vacía.
	 */
	static List<String> getSerialsNumbers() {
		String[] command = getCommand();
		// On an unrecognised OS nothing is run and the list is empty.
		if (command == null) return Collections.emptyList();
		try {
			return runAndParse(command);
		} catch (IOException e) {
			logger.info("No se pudo ejecutar el identificador anterior de hardware: " + e.getMessage());
		} catch (InterruptedException e) {
			// Restaurar el flag de interrupción y continuar devolviendo una lista vacía.
			Thread.currentThread().interrupt();
			logger.warn("Se interrumpió la ejecución del identificador anterior de hardware", e);
		}
		return Collections.emptyList();
	}

	private static List<String> runAndParse(String[] command) throws IOException, InterruptedException {
		List<String> serials = new ArrayList<String>();
		Process process = new ProcessBuilder(command).start();
		// El comando no debería requerir input, pero por las dudas cerrar stdin para evitar que quede esperando.
		process.getOutputStream().close();
		// Both streams are drained from the start in separate threads, so a full pipe cannot stall
		// the process before waitFor returns.
		StreamCollector output = new StreamCollector(process.getInputStream(), "salida");
		StreamCollector error = new StreamCollector(process.getErrorStream(), "salida de error");
		try {
			// On timeout the list is returned empty; the finally block destroys the process on
			// every path.
			if (!process.waitFor(COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				logger.warn("El identificador anterior de hardware no terminó en " + COMMAND_TIMEOUT_SECONDS + " segundos; se abandona.");
				return serials;
			}
			long plazo = TimeUnit.SECONDS.toMillis(COMMAND_TIMEOUT_SECONDS);
			// Output is used only after both readers reached EOF; the join in awaitEnd also makes
			// their lines visible to this thread.
			if (!output.awaitEnd(plazo) || !error.awaitEnd(plazo)) return serials;
			// A non-zero exit discards whatever output was read.
			if (process.exitValue() != 0) {
				logger.info("El identificador anterior de hardware terminó con código " + process.exitValue());
				return serials;
			}
			serials.addAll(parseLines(output.getLines()));
		} finally {
			process.destroy();
		}
		return serials;
	}

	/**
	 * Parsear cada línea del output (con {@link #parseCommandResult(String)}), agregarle el
	 * separador y el MD5. Las líneas que no se pueden parsear se descartan.
	 */
	private static List<String> parseLines(List<String> outputLines) {
		List<String> serials = new ArrayList<String>();
		for (String outputLine : outputLines) {
			// Each entry takes the form "<serial>:MD5:<md5 of serial>"; lines that parse to null
			// or empty are dropped.
			String parsed = parseCommandResult(outputLine.trim());
			if (parsed == null || parsed.isEmpty()) continue;
			serials.add(parsed + MD5_SEPARATOR + md5sum(parsed));
		}
		return serials;
	}

	static String[] getCommand() {
		if (OsHelper.isUnix()) return unixCommand();
		if (OsHelper.isMac()) return macCommand();
		if (OsHelper.isWindows()) return windowsCommand();
		return null;
	}

	static String[] unixCommand() {
		return new String[] {
			"/bin/bash",
			"-c",
			"for p in `ls -l /dev/disk/by-* | grep \"^lrwxrwxrwx\" | sed \"s/.*\\///\" | sort | uniq`; do udevadm info "+
			"-q property -p `udevadm info -q path -n ${p}`; done | grep \"ID_SERIAL=\" | sed \"s/ID_SERIAL=//\" | uniq" };
	}

	static String[] macCommand() {
		return new String[] { "/bin/sh", "-c", "system_profiler SPHardwareDataType | grep \"Serial\"" };
	}

	static String[] windowsCommand() {
		return new String[] { "wmic.exe", "diskdrive", "get", "PNPDeviceID", "/value" };
	}

	static String parseCommandResult(String commandResult) {
		if (OsHelper.isUnix()) return parseUnixLine(commandResult);
		if (OsHelper.isWindows()) return parseWindowsLine(commandResult);
		if (OsHelper.isMac()) return parseMacLine(commandResult);
		return null;
	}

	static String parseUnixLine(String commandResult) {
		return commandResult.length() > 0 ? commandResult : null;
	}

	static String parseWindowsLine(String commandResult) {
		// A line such as "PNPDeviceID=value" yields "value". Only the text between the first and
		// second '=' is kept, and a line without '=' yields null.
		String[] partes = commandResult.split("=");
		return partes.length > 1 ? partes[1] : null;
	}

	static String parseMacLine(String commandResult) {
		// "Serial Number (system): ABC" yields "ABC"; any text after a second ':' is lost.
		String[] partes = commandResult.split(":");
		return partes.length > 1 ? partes[1].trim() : null;
	}
	
	/**
	 * Obtener el MD5 de un String.
	 * @param message El texto cuyo MD5 se quiere calcular.
	 * @return el MD5.
	 * @throws IllegalStateException En el caso (casi teórico) de que el JRE no provea el
	 * algoritmo MD5.
	 */
	static String md5sum(String message) {
		MessageDigest mdAlgorithm;
		try {
			mdAlgorithm = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("El JRE no provee el algoritmo MD5.", e);
		}

		mdAlgorithm.reset();
        // getBytes uses the platform default charset. Each byte is written without a leading zero,
        // so 0x0A gives "a" and the result can be shorter than 32 characters; changing this format
        // changes every identifier produced.
        byte[] digest = mdAlgorithm.digest(message.getBytes());
        StringBuilder hexString = new StringBuilder();

        for (byte b : digest) {
            hexString.append(Integer.toHexString(0xFF & b));
        }

        return hexString.toString();
    }

	static List<String> readLines(InputStream stream) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		try {
			String line;
			while ((line = reader.readLine()) != null) lines.add(line);
			return lines;
		} finally {
			reader.close();
		}
	}

	/** Drena un stream en un thread aparte hasta EOF, con un timeout para que no quede trabado. */
	static final class StreamCollector {
		private final Thread drainer;
		final String descripcion;
		/**
		 * Stays empty until the reader finishes; read it only after awaitEnd has returned true.
		 */
		List<String> lines = Collections.emptyList();

		StreamCollector(final InputStream stream, String descripcion) {
			this.descripcion = descripcion;
			this.drainer = new Thread(new Runnable() {
				public void run() {
					try {
						lines = readLines(stream);
					} catch (IOException e) {
						logger.debug("No se pudo leer la " + StreamCollector.this.descripcion + " del identificador anterior", e);
					}
				}
			});
			// A daemon thread, so a reader stuck on an abandoned process does not keep the JVM
			// alive.
			this.drainer.setDaemon(true);
			this.drainer.start();
		}

		boolean awaitEnd(long millis) throws InterruptedException {
			drainer.join(millis);
			// Returns false while the thread is still reading after the wait; the thread is left
			// running.
			if (!drainer.isAlive()) return true;
			logger.warn("No se pudo leer la " + descripcion + " del identificador anterior de hardware en " + millis + " ms; se abandona.");
			return false;
		}

		List<String> getLines() { return lines; }
	}

}
