/*
 * Command handler that also exposes a readable and settable string id.
 */
package com.brinovik.ftpos.commons.views;

import org.eclipse.core.commands.IHandler;

public interface IGenericHandler extends IHandler {
	public String getId();
	public void setId(String id);
}
