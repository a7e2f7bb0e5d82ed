package com.brinovik.ftpos.commons.views.map;

/**
 * Implemented by whoever handles map clicks; MapView registers it with the page.
 */
public interface MapClickListener {

	/**
	 * Notifies that an click in the map occurs and its parsed to a human
	 * readable address
	 * 
	 * @param address
	 *            the address found in the system
	 * @param formatted_address
	 *            the human address
	 */
	public void addressFound(String address, String formatted_address);
}
