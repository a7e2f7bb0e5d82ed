/*
 * Named stock-plugin action constants, each an ActionStock built with a name string equal to its
 * field name and typed for IActionListener listeners through the Action base class.
 */
package com.brinovik.ftpos.plugin.stock.actions;

import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.actions.IActionListener;

public class ActionStock extends Action<IActionListener> {

	public ActionStock(String name) {
		super(name);	
	}
	
	public static final ActionStock ACTIVATE_PROTOTYPE = new ActionStock("ACTIVATE_PROTOTYPE");
	public static final ActionStock CHANGE_OPERATION = new ActionStock("CHANGE_OPERATION");
	public static final ActionStock CONSULTAR_COMPROBANTE = new ActionStock("CONSULTAR_COMPROBANTE");
	public static final ActionStock OPEN_PRODUCT = new ActionStock("OPEN_PRODUCT");
	
}
