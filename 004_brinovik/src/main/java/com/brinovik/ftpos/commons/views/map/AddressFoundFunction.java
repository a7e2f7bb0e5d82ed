package com.brinovik.ftpos.commons.views.map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Escucha el click en el mapa y convierte la posicion
 * a una direccion real que presenta
 * 
 */
class AddressFoundFunction extends BrowserFunction {

	private MapClickListener mapClickListener;

	AddressFoundFunction(Browser browser, MapClickListener mapClickListener) {
		super(browser, "addressFound");
		this.mapClickListener = mapClickListener;
	}

	@Override
	public Object function(Object[] arguments) {

        String address           = (String) arguments[0];
        String formatted_address = (String) arguments[1];
        
        // With no listener the click result is dropped.
        if (mapClickListener != null) {
        	mapClickListener.addressFound(address, formatted_address);
        }

		return null;
	}
}
