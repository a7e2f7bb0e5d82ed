/*
 * Lets a view receive toolbar button names from the toolbar handler.
 */
package com.brinovik.ftpos.plugin.employee.controls;

public interface IToolbarListener {
	public void fireToolbarEvent(String buttonName);
}
