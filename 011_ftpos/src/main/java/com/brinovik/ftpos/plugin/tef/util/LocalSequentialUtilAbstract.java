/*
 * Holds the module and key names given at construction for subclasses, which supply the actual
 * storage. The abstract overrides only restate the interface methods, so each subclass must
 * implement all three.
 */
package com.brinovik.ftpos.plugin.tef.util;

import com.brinovik.ftpos.plugin.tef.exception.ACException;

public abstract class LocalSequentialUtilAbstract implements LocalSequentialUtil {
	private final String module;
	private final String key;
	
	/**
	 * Both names are final and never validated, so null passes through to subclasses.
	 */
	public LocalSequentialUtilAbstract(String modulo, String nomeChave) {
		this.key = nomeChave;
		this.module = modulo;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getModule() {
		return module;
	}
	
	@Override
	public abstract void initId(long valor) throws ACException;
	
	@Override
	public abstract long nextId() throws ACException;
	
	@Override
	public abstract long currentId() throws ACException;
}
