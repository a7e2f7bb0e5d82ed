/*
 * Has one boolean check, show, which takes no arguments.
 */
package com.brinovik.ftpos.grid;

public interface ShowColumnValidator {
	
	boolean show();

}
