/*
 * Base for view events whose payload is a single ConvenioGridRow, passed straight to the
 * superclass.
 */
package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioGridRow;

public abstract class ConvenioViewGridRowEvent extends ConvenioViewEditionEvent<ConvenioGridRow> {

	public ConvenioViewGridRowEvent(ConvenioGridRow source) {
		super(source);
	}

}
