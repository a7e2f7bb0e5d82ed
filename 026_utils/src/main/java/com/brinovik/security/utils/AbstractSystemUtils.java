package com.brinovik.security.utils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SystemUtils provides System Information about the current hardware and software
 * used to then create a simple hash of it
 * 
 */
public abstract class AbstractSystemUtils {

	/** Cache the OperatingSystem */
	private static String osName = null;
	
	protected AbstractSystemUtils() {}
	
	/**
	 * This base version always returns null. Each subclass declares its own static getInstance,
	 * which hides this one, so call it through the subclass name.
	 */
	public static AbstractSystemUtils getInstance() {
		return null;
	}
	
	/**
	 * Reads os.name once and caches it for the life of the class. All the is* checks below share
	 * this value.
	 */
	private static String getOSName() {
		if (osName == null) {
			osName = System.getProperty("os.name");
		}
		return osName;
	}
	
    protected boolean isWindows() {
 
        String os = getOSName().toLowerCase();
 
        return (os.indexOf( "win" ) >= 0);
 
    }
 
    protected boolean isMac() {
 
        String os = getOSName().toLowerCase();
 
        return (os.indexOf( "mac" ) >= 0);
 
    }
 
    protected boolean isUnix() {
 
        String os = getOSName().toLowerCase();
 
        return (os.indexOf( "nix") >=0 || os.indexOf( "nux") >=0);
 
    }
 
    protected boolean isSolaris() {
 
        String os = getOSName().toLowerCase();
 
        return (os.indexOf( "sunos" ) >= 0);
 
    }
    
	/**
	 * List of serial numbers of the current hardware or software, each followed by its MD5 sum.
	 * 
	 * @return List<String>
	 */
	public List<String> getSerialsNumbers() {

		// Always returned, never null. It stays empty when the command fails, exits nonzero or
		// throws before any line is added.
		List<String> hashedSerialNumbers = new ArrayList<String>();

		try {
			/* Get command for all OS and process it */
	        String[] command = getCommand();
	        ProcessBuilderWrapper pbw = new ProcessBuilderWrapper(command);
	        // The wrapper's constructor has already waited for the process and its readers, so
	        // both outputs are complete here.
	        int exitValue = pbw.getStatus();
	        
	        /* Get results */
	        String out = pbw.getInfos();
	        String error = pbw.getErrors();
	        BufferedReader errorReader = new BufferedReader(new StringReader(error));
	        BufferedReader reader = new BufferedReader(new StringReader(out));
	        
	        /* Process results depending on the result */
			String line = null;
			// On a nonzero exit, standard output is ignored entirely, even if it has lines.
			if (exitValue != 0) {
                System.err.println("[ERROR] Error al ejecutar el comando " + Arrays.toString(command));
                while ((line = errorReader.readLine()) != null) {
                    System.err.println("[ERROR] " + line);
                }
                errorReader.close();
			} else {
				while ((line = reader.readLine()) != null) {
					
					// Lines are trimmed before parsing, so subclasses never see leading or
					// trailing whitespace.
					String serial = line.trim();
					String foundSerial = parseCommandResult(serial);
				
					// Null or empty results are skipped. Repeated serials are kept as separate
					// entries.
					if (null != foundSerial && !foundSerial.isEmpty()) {
						
						StringBuffer serialNumber = new StringBuffer();
						// For serial "ABC123" the entry is "ABC123:MD5:" followed by the MD5 of
						// "ABC123".
						serialNumber.append(foundSerial).append(":MD5:");
						serialNumber.append(EncriptionUtils.getMD5sum(foundSerial));
						
						hashedSerialNumbers.add(serialNumber.toString());
					}
				}
				reader.close();			
			}
		} catch (NoSuchAlgorithmException nsae) {
			System.err.println(nsae.getMessage());
			nsae.printStackTrace(System.err);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			e.printStackTrace(System.err);
		}

		return hashedSerialNumbers;
	}

	/**
	 * Each OS invoked diferent command and the response most be processed in a specific
	 * way by the children class.
	 * 
	 * @param aLine a trimmed line of the command output
	 * @return the serial found in the line, or null if none
	 */
	protected abstract String parseCommandResult(String aLine);

	/**
	 * Different OS gets command with diferent formats.
	 * 
	 * @return array of parameters
	 */
	protected abstract String [] getCommand();
	
}
