/*
 * ShowColumnValidator whose show method answers true unconditionally.
 */
package com.brinovik.ftpos.grid;

public class DefaultShowColumnValidator implements ShowColumnValidator {

	@Override
	public boolean show() {
		return true;
	}
	
}
