package com.brinovik.ftpos.plugin.spool.controllers;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.springframework.util.FileCopyUtils;

/**
 * Runs the external service scripts for a device plugin and copies the files they need next to the
 * plugin folder.
 */
public class ServiceUtil {

	private static Logger logger = Logger.getLogger(ServiceUtil.class);

	private static final String JAVAX_COMM_PROPERTIES = "javax.comm.properties";

	private static final String LINUX_EXEC = "service.sh";
	private static final String WIN32_EXEC = "service.bat";
	
	private static final String LINUX_SUFIX = ".linux";
	private static final String WIN32_SUFIX = ".win32";
	
	/**
	 * Waits on an external process so the caller can bound the wait with join; interrupting it
	 * makes waitFor throw, and the process is then destroyed.
	 */
	private static class ProcessWaiter extends Thread {
		
		Process _process = null;
		
		public ProcessWaiter(Process process) {
			super();
			_process = process;
		}
		
		synchronized public void timeOut(){
			this.interrupt();
		}

		@Override
		public void run() {
			try {
				try {
					_process.waitFor();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					_process.destroy();
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		
	}
	
	/**
	 * Metodo que levanta los procesos externos que se encargan de la
	 * administracion de los procesos (instalar, arrancar, parar, desinstalar,
	 * config_javax)
	 * 
	 * @param actionParam
	 *            accion a ejecutar (install, start, stop, uninstall, config_javax)
	 * @param userService
	 *            usuario del servicio.
	 * @param idDispositivo
	 *            Id dispositivo.
	 * @param directory
	 *            carpeta del plugin del dispositivo.
	 * @return salida del proceso externo
	 */
	public static String externalExecute(String actionParam, String userService, String idDispositivo, String directory) {

		// Only a warning; execution goes on with the path as given.
		if (directory.contains(" ")) {
			logger.warn("La carpeta " + directory + " contiene espacios, es probable que se produzcan errores.");
		}				

		
		// key de instalacion
		String key = System.getProperty("key");
		
		// codigo de puesto donde se instala
		String codigoPuesto = System.getProperty("codigoPuesto");
		//si esta nulo, setearlo como vacio
		codigoPuesto = StringUtils.isBlank(codigoPuesto) ? "" : codigoPuesto;
		
		// si existe la carpeta src estamos en el entorno de desarrollo
		if (new File(directory + File.separator + "src").isDirectory()) {
			directory += File.separator + "resources" + File.separator;
		} else {

			// Outside development, scripts live two levels above the plugin folder, where
			// copyFiles puts them, e.g. /opt/app/plugins/spool becomes /opt/app/.
			directory = new File(directory + File.separator).getParentFile().getParentFile().getAbsolutePath();
			if (!directory.endsWith(File.separator)) {
				directory += File.separator;
			}
		}

		String cmds[] = null;

		if (isLinux()) {
			// If the key property is unset, the null element makes pb.start() throw; that is
			// logged and an empty string is returned.
			cmds = new String[] { directory + LINUX_EXEC, actionParam, idDispositivo, userService, key, codigoPuesto};
		} else {
			// On Windows the script is named without a path, so cmd resolves it against the
			// working directory set below.
			cmds = new String[] { "cmd", "/c",
					String.format("%s %s %s %s %s %s", WIN32_EXEC, actionParam, idDispositivo, userService, key, codigoPuesto) };
		}

		logger.info(StringUtils.join(cmds, " "));

		ProcessBuilder pb = new ProcessBuilder();

		pb.directory(new File(directory));
		pb.command(cmds);

		StringBuilder output = new StringBuilder();

		Process process = null;
		try {

			process = pb.start();

			// Only standard output is collected; each line is added with a trailing newline.
			final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Thread readerThread = new Thread() {
				@Override
				public void run() {
					try {
						String line = null;
						while ((line = reader.readLine()) != null) {
							output.append(line);
							output.append("\n");
						}
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
			};
			readerThread.start();

			// si se excede el tiempo, interrumpir la espera
			ProcessWaiter waiter = new ProcessWaiter(process);
			waiter.start();
			// Waits at most 10 * 1000 ms = 10 s for the process to end.
			waiter.join(10 * 1000);
			
			if (waiter.isAlive()){
				// Interrupts the waiter, which then destroys the process.
				waiter.timeOut();
			}

			readerThread.join();

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (process != null) {
				closeQuietly(process.getInputStream());
				closeQuietly(process.getErrorStream());
				closeQuietly(process.getOutputStream());
			}
		}

		logger.info(output.toString());

		// Never null; empty when the process could not start or printed nothing.
		return output.toString();
	}

	/**
	 * Copia los archivos necesarios para levantar el dispositivo
	 * 
	 * @param pluginPath
	 *            path de la carpeta del plugin
	 */
	public static void prepare(String pluginPath) {
		// Keeps files that already exist in the target.
		copyFiles(pluginPath, false);
	}
	
	/**
	 * Copia los archivos necesarios para instalar un componente,
	 * reemplazando los existentes.
	 * 
	 * @param pluginPath
	 *            path de la carpeta del plugin
	 */
	public static void upgradeFiles(String pluginPath){
		// Overwrites files that already exist in the target.
		copyFiles(pluginPath, true);
	}

	private static void copyFiles(String pluginPath, boolean replace) {

		File source = new File(pluginPath + File.separator + "resources" + File.separator);
		File target = null;
		// If the plugin path has no parent two levels up, the error is logged and nothing is
		// copied.
		try {
			target = new File(pluginPath).getParentFile().getParentFile();	
		}catch (Exception e) {
			String copyFilesError = "pluginPath = " + pluginPath + " replace = " + replace;
			logger.error(copyFilesError);
			logger.error(e);
			return;
		}

		try {
			// The platform variant is always copied and overwritten, even in development, and is
			// renamed without its suffix.
			File sourceJavax = new File(source.getAbsolutePath() + File.separator + JAVAX_COMM_PROPERTIES
					+ (isLinux() ? LINUX_SUFIX : WIN32_SUFIX));
			File targetJavax = new File(target.getAbsolutePath() + File.separator + JAVAX_COMM_PROPERTIES);
			logger.info(String.format("copy \"%s\" to \"%s\"", sourceJavax.getAbsolutePath(), targetJavax.getAbsolutePath()));
			FileCopyUtils.copy(sourceJavax, targetJavax);
		} catch (Exception e) {
			logger.error(e);
		}

		// si hay una carpeta src en el directorio del plugin,
		// esta corriendo en al eclipse y no es necesario copiar
		// los archivos desde la carpeta resource
		if (new File(pluginPath + File.separator + "src").isDirectory()) {
			return;
		}

		for (String fileName : source.list()) {

			// Skips every javax.comm.properties variant, already handled above.
			if (!fileName.startsWith(JAVAX_COMM_PROPERTIES)) {

				File sourceFile = new File(source.getAbsolutePath() + File.separator + fileName);
				// Subfolders are not copied.
				if (!sourceFile.isDirectory()) {

					File targetFile = new File(target.getAbsolutePath() + File.separator + sourceFile.getName());

					// Si el archivo no existe o se quiere hacer un upgrade
					// sobre los componentes instalados
					if (!targetFile.exists() || replace) {
						try {
							logger.info(String.format("copy \"%s\" to \"%s\"", sourceFile.getAbsolutePath(), targetFile.getAbsolutePath()));
							FileCopyUtils.copy(sourceFile, targetFile);
							// dar permiso de ejecucion si es que corresponde
							if (targetFile.getName().endsWith(".sh") || targetFile.getName().equalsIgnoreCase("wrapper")) {
								targetFile.setExecutable(true);
							}
						} catch (Exception e) {
							logger.error(e);
						}
					}
				}
			}
		}
	}


	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private static boolean isLinux() {
		// Any OS other than Linux is treated as Windows.
		return Platform.getOS().equalsIgnoreCase("linux");
	}

}
