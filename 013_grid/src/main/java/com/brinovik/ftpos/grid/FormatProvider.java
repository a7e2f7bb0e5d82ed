/*
 * Gives a column the java.text.Format used to render or parse its values.
 */
package com.brinovik.ftpos.grid;

import java.text.Format;

public interface FormatProvider {
	
	public Format getFormat();

}
