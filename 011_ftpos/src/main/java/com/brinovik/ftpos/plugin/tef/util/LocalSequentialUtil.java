/*
 * Contract for a persistent long counter: check that it exists, set it, advance it or read it.
 * Storage failures surface as ACException.
 */
package com.brinovik.ftpos.plugin.tef.util;

import com.brinovik.ftpos.plugin.tef.exception.ACException;

public interface LocalSequentialUtil {
    public abstract boolean exists();
    public abstract void initId(long valor) throws ACException;
    public abstract long nextId() throws ACException;
    public abstract long currentId() throws ACException;
}
