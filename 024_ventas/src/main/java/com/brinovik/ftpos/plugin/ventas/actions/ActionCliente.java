/*
 * Identifiers for client actions: three shared ActionCliente constants, each built from a string
 * id, which the insert, node-insert and delete handlers carry inside a ClienteActionEvent.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.actions.IActionListener;

public class ActionCliente  extends Action<IActionListener>{
	public ActionCliente(String id) {
		super(id);
	}
	public static final ActionCliente INSERTNODE = new ActionCliente("INSERTNODE");
	public static final ActionCliente DELETE = new ActionCliente("DELETE");
	public static final ActionCliente INSERT = new ActionCliente("INSERT");
}
