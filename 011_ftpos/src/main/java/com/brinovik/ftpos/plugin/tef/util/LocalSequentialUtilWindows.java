/*
 * Keeps the counter as a decimal string under the HKEY_CURRENT_USER registry path below, with
 * getKey() as the value name. initId creates the path and then writes the value. currentId parses
 * the stored string. nextId reads the value, adds one and writes it back. Any failure, including
 * an unparsable value, is rethrown as ACException.
 */
package com.brinovik.ftpos.plugin.tef.util;

import com.brinovik.ftpos.plugin.tef.exception.ACException;

public class LocalSequentialUtilWindows extends LocalSequentialUtilAbstract {
	/**
	 * This is the registry path for every read and write; the module name is not part of it.
	 */
	private final String path = "SOFTWARE\\Zetti\\";
	
	public LocalSequentialUtilWindows(String modulo, String nomeChave) {
		super(modulo, nomeChave);
		
		@SuppressWarnings("unused")
		String pathChave  =  path.concat(getModule());
	}
	
	private long strToLong(String value) {		
		// Long.valueOf throws NumberFormatException on null or non-numeric text, which currentId
		// wraps as ACException.
		return Long.valueOf(value);
	}
	
	private String longToStr(long value) {		
		return String.valueOf(value);
	}
	
	// -2147483647 (0x80000001) = HKEY_CURRENT_USER
	@Override
	public boolean exists() {
	    try {
				if(OSWindowsRegistry.readString(-2147483647, path, getKey())!= null) {
					return true;
				}
				
				return false; 
			} 
	    catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public void initId(long valor) throws ACException {
	    try {

		    	// Creates the path before writing, so the first initId also works when the key is
		    	// absent.
		    	OSWindowsRegistry.createKey(-2147483647, path);
				OSWindowsRegistry.writeStringValue(-2147483647, path, getKey(), longToStr(valor));
		}
	    catch (Exception e) {
			throw new ACException(e);
		}
	}
	
	@Override
	public long nextId() throws ACException {
		try {
			// Not atomic: two callers that read the same value both write the same next number.
			long ret = currentId();
			
			ret++;
			
			// For example, a stored "41" becomes "42", and 42 is returned.
			OSWindowsRegistry.writeStringValue(-2147483647, path, getKey(), longToStr(ret));
			
			return ret;
		} 
		catch (Exception e) {
			throw new ACException(e);
		}
	}
	
	@Override
	public long currentId() throws ACException {
		String valor;
		try {
			valor = OSWindowsRegistry.readString(-2147483647, path, getKey());
			return strToLong(valor);
		} 
		catch (Exception e) {
			throw new ACException(e);
		}
	}
}
