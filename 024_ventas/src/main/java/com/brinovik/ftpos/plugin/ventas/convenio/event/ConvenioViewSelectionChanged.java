/*
 * Grid-row event whose only payload is the ConvenioGridRow handed to its constructor.
 */
package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioGridRow;

public class ConvenioViewSelectionChanged extends ConvenioViewGridRowEvent {

	public ConvenioViewSelectionChanged(ConvenioGridRow source) {
		super(source);
	}
}
