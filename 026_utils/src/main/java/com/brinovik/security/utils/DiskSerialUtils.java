package com.brinovik.security.utils;

/**
 * DiskSerialUtils provides system Information about the current hardware and
 * software used to then create a simple hash of it
 */
public class DiskSerialUtils extends AbstractSystemUtils {

	protected static AbstractSystemUtils instance = null;

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static AbstractSystemUtils getInstance() {
		if (instance == null) {
			instance = new DiskSerialUtils();
		}
		return instance;
	}

	/**
	 * Get the command fot the current Operating System
	 * 
	 * @return array of parameters
	 */
	protected String[] getCommand() {

		/* If unix */
		if (isUnix()) {
			// Takes each symlink name under /dev/disk/by-*, reads its udev properties and keeps
			// only the ID_SERIAL values. uniq removes adjacent duplicates only.
			return new String[] { "/bin/bash", "-c",
					"for p in `ls -l /dev/disk/by-* | grep \"^lrwxrwxrwx\" | sed \"s/.*\\///\" | sort | uniq`; "
							+ "do udevadm info -q property -p `udevadm info -q path -n ${p}`; done | "
							+ "grep \"ID_SERIAL=\" | sed \"s/ID_SERIAL=//\" | uniq" };
		}
		/* If mac */
		else if (isMac()) {
			return new String[] { "/bin/sh", "-c",
					"system_profiler SPHardwareDataType | grep \"Serial\"" };
		}
		/* If windows */
		else if (isWindows()) {
			// Prints lines of the form "PNPDeviceID=value" between blank lines. The blank lines
			// yield null below.
			return new String[] { "wmic.exe", "diskdrive", "get", "PNPDeviceID", "/value" };
		}
		else {
			throw new UnsupportedOperationException("Unsupported Operating System!");
		}

	}
	
	/**
	 * Process the response into a simpler form
	 * 
	 * @param aLine
	 * @return simple form of the response, a serial number found in a very specific OS position
	 */
	protected String parseCommandResult(String aLine) {
		
		String foundSerial = null;
		
		/* If unix */
		if (isUnix()) {
			if (aLine.length() > 0) {
				foundSerial = aLine;
			}  
		}
		/* If windows */
		else if (isWindows()) {
			
			// Keeps only the text between the first and second '='. For example, "A=B=C" gives
			// "B".
			if (aLine.length() > 0 && aLine.toLowerCase().indexOf("=") > -1 ) {
				foundSerial = aLine.split("=")[1];
			} 
		}
		/* If mac */
		else if (isMac()) {
			
			// "Serial Number (system): XYZ" gives "XYZ".
			if (aLine.trim().length() > 0 && aLine.toLowerCase().indexOf(":") > -1) {
				foundSerial = aLine.split(":")[1].trim();
			}
		}
		
		return foundSerial;
	}
}
