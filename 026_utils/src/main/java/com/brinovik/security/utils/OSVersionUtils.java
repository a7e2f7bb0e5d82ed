package com.brinovik.security.utils;

/**
 * OSVersionUtils provides information about the current operating system
 * version used to then create a simple hash of it
 */
public class OSVersionUtils extends AbstractSystemUtils {

	protected static AbstractSystemUtils instance = null;

	public static AbstractSystemUtils getInstance() {
		if (instance == null) {
			instance = new OSVersionUtils();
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
			// Unix and Mac run the same command.
			command = new String[] { "uname","-a" };
		}
		/* If mac */
		else if (isMac()) {
			command = new String[] { "uname","-a" };
		}
		/* If windows */
		else if (isWindows()) {
			command = new String[] { "cmd", "/C", "ver" };
		}
		else {
			throw new UnsupportedOperationException("Unsupported Operating System!");
		}

		return command;
	}
	
	/**
	 * Returns the line of the command output unchanged
	 * 
	 * @param aLine a line of the command output
	 * @return the same line
	 */
	protected String parseCommandResult(String aLine) {
		
		// Every trimmed line is passed through unchanged. Empty lines become "" and the caller
		// drops them.
		return aLine;
	}
}
