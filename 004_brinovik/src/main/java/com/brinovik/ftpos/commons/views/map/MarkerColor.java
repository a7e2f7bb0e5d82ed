/*
 * Marker colours offered to the map; MapView maps each one to an icon.
 */
package com.brinovik.ftpos.commons.views.map;

public enum MarkerColor {

	BLUE,
	GREEN,
	ORANGE,
	PINK,
	PURPLE,
	RED,
	YELLOW;

}
