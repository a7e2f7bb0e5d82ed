/*
 * Grid-row event carrying the ConvenioGridRow given at construction, with no extra data.
 */
package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioGridRow;

public class ConvenioViewNombreEntidadChange extends ConvenioViewGridRowEvent {

	public ConvenioViewNombreEntidadChange(ConvenioGridRow source) {
		super(source);
	}
}
