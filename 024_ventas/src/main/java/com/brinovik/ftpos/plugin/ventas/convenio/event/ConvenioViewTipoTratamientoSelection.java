/*
 * Grid-row event for the given ConvenioGridRow; it adds no state beyond the inherited source.
 */
package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioGridRow;

public class ConvenioViewTipoTratamientoSelection extends ConvenioViewGridRowEvent {

	public ConvenioViewTipoTratamientoSelection(ConvenioGridRow source) {
		super(source);
	}

}
