/*
 * Action type for the product plugin, with FILTER_PRODUCTS as one shared instance built from its
 * name.
 */
package com.brinovik.ftpos.plugin.productos.actions;

import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.actions.IActionListener;

public class ActionProductos extends Action<IActionListener> {
	
	public static final ActionProductos FILTER_PRODUCTS = new ActionProductos("FILTER_PRODUCTS");
		
	public ActionProductos(String name) {
		super(name);
	}

}
