/*
 * Minimal event contract: source access and a reversible cancel flag.
 */
package com.brinovik.ftpos.commons.publisher;

public interface IEvent<T> {
	public T getSource();
	public boolean cancelado();
	public void cancelar();
	public void continuar();
}
