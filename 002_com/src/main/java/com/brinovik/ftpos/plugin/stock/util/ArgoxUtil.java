/*
 * Runs the import and export batch scripts for two collector models and resolves the folders they
 * use. init() must run first: it sets PATH_BAT to the plugin bundle's folder and PATH_ROOT to the
 * folder two levels above it. The four execute methods pass a script name, a model and PATH_BAT to
 * externalExecute. That method picks a working directory, launches the script through cmd, waits
 * at most ten seconds, and returns the process's standard output. prepare and upgradeFiles share
 * copyFiles and differ only in its replace flag.
 */
package com.brinovik.ftpos.plugin.stock.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ArgoxUtil {
	private static Logger logger = Logger.getLogger(ArgoxUtil.class);

	/**
	 * Assigned only by init(); after a successful init both end with File.separator.
	 */
	private static String PATH_ROOT;//Directorio del servidor
    private static String PATH_BAT;//Path donde se encuentran los .bat y los archivos txt
    
    private static final String IMPORT_EXEC = "ARGOX_I.BAT";
	private static final String EXPORT_EXEC = "ARGOX_E.BAT";
	
	private static final String MODEL_PT10 = "PT10";
	private static final String MODEL_PT80 = "PT80";
	

    public static void init() {
        try {
			// A null bundle ends init early and leaves both paths unset.
			Bundle bundle = Platform.getBundle("com.brinovik.ftpos.plugin.stock");
			if (bundle == null) {
				logger.error("Error al inicializar InventarioHelper. No se podrán importar o exportar stocks de colectores.");
				return;
			}
			URL url =  bundle.getEntry("");
			// FileLocator resolves the bundle entry to a file: URL on the local disk, so its path
			// can be used as a File.
			URL fileUrl = FileLocator.toFileURL(url);
			File f = new File(fileUrl.getPath());
			PATH_BAT = f.getAbsolutePath();
			if(!PATH_BAT.endsWith(File.separator))
				PATH_BAT += File.separator;
			// For example, a bundle at C:\app\plugins\stock gives C:\app\plugins\stock\ for
			// PATH_BAT and C:\app\ for PATH_ROOT.
			PATH_ROOT = f.getParentFile().getParentFile().getAbsolutePath();
			if(!PATH_ROOT.endsWith(File.separator))
				PATH_ROOT += File.separator;

		} catch (Exception e) {
			logger.error("Imposible determinar path", e);
		}
    }
    
    /**
	 * Directorio de los .txt de exportacion
	 */
	public static String getExportDirectory() {
		return PATH_BAT+File.separator+"argox"+File.separator;
	}
	/**
	 * Directorio de los .txt de importacion
	 */
	public static String getImportDirectory() {
		// Returns the same path as getExportDirectory(), so import and export share one argox
		// folder.
		return PATH_BAT+File.separator+"argox"+File.separator;
	}
    /**
	 * Ejecuta el .bat de importacion para el modelo PT10
	 */
	public static String externalExecuteImportPT10(){
		return externalExecute(IMPORT_EXEC, MODEL_PT10,PATH_BAT);
	}
	/**
	 * Ejecuta el .bat de importacion para el modelo PT80
	 */
	public static String externalExecuteImportPT80(){
		return externalExecute(IMPORT_EXEC, MODEL_PT80,PATH_BAT);
	}
	/**
	 * Ejecuta el .bat de exportacion para el modelo PT10
	 */
	public static String externalExecuteExportPT10(){
		return externalExecute(EXPORT_EXEC, MODEL_PT10,PATH_BAT);
	}
	/**
	 * Ejecuta el .bat de exportacion para el modelo PT80
	 */
	public static String externalExecuteExportPT80(){
		return externalExecute(EXPORT_EXEC, MODEL_PT80, PATH_BAT);
	}
    private static String externalExecute(String exec, String model, String directory)
	{
    	if(directory.contains(" "))
    		logger.warn("La carpeta " + directory + " contiene espacios, es probable que se produzcan errores.");
    	if(!directory.endsWith(File.separator))
    		directory+=File.separator;
    	// A src subfolder marks a development tree, and scripts then run from its resources
    	// folder. Otherwise the folder two levels up is used, so C:\app\plugins\stock\ becomes
    	// C:\app with no trailing separator.
    	File f = new File(directory + "src");
    	if(f.isDirectory())//Entorno de desarrollo
    		directory += "resources"+File.separator;
    	else//Ejecutable
    		directory = new File(directory).getParentFile().getParentFile().getAbsolutePath();
    	
		// start treats the first quoted argument as the window title, and /D sets the script's
		// start folder. A typical command is cmd /c start "Touch & Sale" /D "C:\app" ARGOX_I.BAT
		// PT10.
		String[] command = {"cmd","/c","start","\"Touch & Sale\"", "/D", "\"" + directory + "\"", exec , model };
		    
		logger.info( StringUtils.join(command, " "));
	    
		ProcessBuilder pb = new ProcessBuilder();
		pb.directory(new File(directory));
		pb.command(command);
	    StringBuilder out = new StringBuilder();
        String result = null;
	    try {
		    Process p = pb.start();

			// join(10000) caps the wait at ten seconds. If the waiter is still alive, timeOut()
			// interrupts it, waitFor() throws InterruptedException, and run() then destroys the
			// process.
			ProcessWaiter pw = new ProcessWaiter(p);
			pw.start();
			pw.join(10000);
			if (pw.isAlive()) pw.timeOut();
			
	        BufferedReader stdInput = new BufferedReader(new
	        	InputStreamReader(p.getInputStream()));
	
	        // Each output line is kept with a trailing newline. If nothing is read, the method
	        // returns an empty string.
	        while ((result = stdInput.readLine()) != null) {
	            out.append(result);
	            out.append("\n");
	        }
	        stdInput.close();
	    } catch (Exception e) {
	    	// On failure the output collected so far is still logged and returned.
	    	logger.error(e.getMessage(), e);
	    	e.printStackTrace();
	    }
	    logger.info(out.toString());
	    return out.toString();
	}

    /**
     * Helper thread that blocks on waitFor() so the caller can bound the wait with join().
     */
    private static class ProcessWaiter extends Thread {
		Process _process = null;
		public ProcessWaiter(Process process) { _process = process; }
		public synchronized void timeOut() { interrupt(); }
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
    
	public static void prepare(String pluginPath) {
		copyFiles(pluginPath, false);
	}
	public static void upgradeFiles(String pluginPath) {
		copyFiles(pluginPath, true);
	}
	
	private static void copyFiles(String pluginPath, boolean replace) {
		File source = new File(pluginPath+File.separator+"resources"+File.separator);
		File target = null;
		try {
			// If pluginPath has too few parent folders, getParentFile() returns null and the next
			// call throws. The catch then logs the arguments and returns.
			target = (new File(pluginPath)).getParentFile().getParentFile();
        } catch(Exception e) {
        	String copyFilesError = "pluginPath = " +pluginPath+ " replace = " +replace;
        	logger.error(copyFilesError);
        	logger.error(e);
	        return;
        }
		File src = new File(pluginPath + File.separator + "src");
		// In a development tree, marked by a src folder, no files are processed.
		if(src.isDirectory())//Entorno de desarrollo
			return;
		
		String files[] = source.list();
		for(String file : files) {			
			File srcFile  = new File(source.getAbsolutePath() + File.separator + file);
			if (srcFile.isDirectory()) continue;
			File destFile = new File(target.getAbsolutePath() + File.separator + srcFile.getName());
			// Without replace, a file already present at the destination is skipped, so prepare
			// leaves existing files as they are.
			if((!replace) && destFile.exists()) continue;
	    }
	}
	 
	private static boolean isLinux() {
	    return Platform.getOS().equalsIgnoreCase("linux");
    }
}
