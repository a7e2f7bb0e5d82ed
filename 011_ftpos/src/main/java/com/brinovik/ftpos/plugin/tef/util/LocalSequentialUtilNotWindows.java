/*
 * Keeps the counter in the user-root Java Preferences node. exists, initId and currentId all use
 * this class's fixed key field as the preference key. nextId reads the value, adds one and writes
 * it back. A stored -1 is treated as missing.
 */
package com.brinovik.ftpos.plugin.tef.util;

import com.brinovik.ftpos.plugin.tef.exception.ACException;

import java.util.prefs.Preferences;

public class LocalSequentialUtilNotWindows extends LocalSequentialUtilAbstract {
	private final Preferences pref = Preferences.userRoot();
	/**
	 * This is the preference name read and written by every method here; getKey() from the
	 * superclass is not used for storage.
	 */
	private final String key = "com.brinovik.ftpos.";
	
	public LocalSequentialUtilNotWindows(String modulo, String nomeChave) {
		super(modulo, nomeChave);
		
		@SuppressWarnings("unused")
		String pathChave  =  key.concat(getModule()).concat(".").concat(getKey());
	}	
	@Override
	public boolean exists() {
	    try {				
	    	// getLong returns the default -1 for a missing key, which the counter never holds.
	    	return pref.getLong(key, -1l) != -1l;
		} 
	    catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public void initId(long valor) throws ACException {
	    try {
	    	pref.putLong(key, valor);
		} catch (Exception e) {
			throw new ACException(e);
		}
	}
	
	@Override
	public long nextId() throws ACException {
		// Throws ACException when the counter was never set, so callers must call initId first.
		long ret = currentId();
		
		ret++;
		
		pref.putLong(key, ret);
		
		return ret;
	}
	
	@Override
	public long currentId() throws ACException {
		long ret = pref.getLong(key, -1l);
		
		// For example, after initId(0), currentId returns 0 and nextId returns 1.
		if(ret == -1l)
			throw new ACException("Impossível incrementar sequencial local na chave: ".concat(key));
		
		return ret;
	}
}
