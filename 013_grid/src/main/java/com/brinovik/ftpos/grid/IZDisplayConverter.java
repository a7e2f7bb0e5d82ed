/*
 * NatTable display converter with an extra canonical-to-display conversion used for editing.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;

public interface IZDisplayConverter extends IDisplayConverter {
	
	Object canonicalToDisplayValueForEdition(Object canonicalValue);

}
