package com.brinovik.security.utils;

/**
 * HardwareSerialUtils provides system Information about the current hardware and
 * software used to then create a simple hash of it
 */
public class HardwareSerialUtils extends AbstractSystemUtils {

	protected static AbstractSystemUtils instance = null;

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static AbstractSystemUtils getInstance() {
		if (instance == null) {
			instance = new HardwareSerialUtils();
		}
		return instance;
	}

	/**
	 * Get the command fot the current Operating System
	 * 
	 * @return array of parameters
	 */
	protected String[] getCommand() {

		String[] command = null;
		/* If unix */
		if (isUnix()) {
			// Same pipeline as DiskSerialUtils, so on Unix both classes report the same disk
			// serials.
			command = new String[] { "/bin/bash", "-c",
					"for p in `ls -l /dev/disk/by-* | grep \"^lrwxrwxrwx\" | sed \"s/.*\\///\" | sort | uniq`; "
							+ "do udevadm info -q property -p `udevadm info -q path -n ${p}`; done | "
							+ "grep \"ID_SERIAL=\" | sed \"s/ID_SERIAL=//\" | uniq" };
		}
		/* If mac */
		else if (isMac()) {
			command = new String[] { "/bin/sh", "-c",
					"system_profiler SPHardwareDataType | grep \"Serial\"" };
		}
		/* If windows */
		else if (isWindows()) {
			// Windows reports the processor id rather than a disk id. The output is one
			// "ProcessorId=value" line, with blank lines around it.
			command = new String[] { "wmic.exe", "cpu", "get", "processorid", "/value" };
		}
		else {
			throw new UnsupportedOperationException("Unsupported Operating System!");
		}

		return command;
	}
	
	/**
	 * Process the response into a simpler form
	 * 
	 * @param aLine a line of the command output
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
		/* If mac */
		else if (isMac()) {
			
			// The text after the first ':' is kept untrimmed. Anything after a second ':' is
			// dropped.
			if (aLine.trim().length() > 0 && aLine.toLowerCase().indexOf(":") > -1) {
				foundSerial = aLine.split(":", -1)[1];
			}
		}
		/* If windows */
		else if (isWindows()) {
			
			if (aLine.length() > 0 && aLine.toLowerCase().indexOf("=") > -1 ) {
				foundSerial = aLine.split("=", -1)[1];
			} 
		}
		else {
			// Unknown systems throw here, as getCommand does.
			throw new UnsupportedOperationException("Unsupported Operating System!");
		}
		
		return foundSerial;
	}
}
