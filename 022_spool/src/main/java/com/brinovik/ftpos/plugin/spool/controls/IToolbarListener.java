/*
 * Implemented by a view so that it receives toolbar button presses by name.
 */
package com.brinovik.ftpos.plugin.spool.controls;

public interface IToolbarListener {
	public void fireToolbarEvent(String button);
}
