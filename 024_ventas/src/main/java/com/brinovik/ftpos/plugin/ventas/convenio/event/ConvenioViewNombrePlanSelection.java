/*
 * Grid-row event carrying the ConvenioGridRow passed in, adding no fields of its own.
 */
package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioGridRow;

public class ConvenioViewNombrePlanSelection extends ConvenioViewGridRowEvent {

	public ConvenioViewNombrePlanSelection(ConvenioGridRow source) {
		super(source);
	}

}
