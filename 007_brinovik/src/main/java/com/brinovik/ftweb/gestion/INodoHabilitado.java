/*
 * Contract for reading and writing a Boolean habilitado value on an implementing object.
 */
package com.brinovik.ftweb.gestion;

public interface INodoHabilitado {
	public Boolean getHabilitado();
	public void setHabilitado(Boolean habilitado);
}
