/*
 * Grid-row event carrying a ConvenioGridRow plus a soloInvalidos flag; the only constructor always
 * sets the flag, so its false default never survives.
 */
package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioGridRow;

public class ConvenioViewPrototipoSelection extends ConvenioViewGridRowEvent {

	private boolean soloInvalidos = false;

	public ConvenioViewPrototipoSelection(ConvenioGridRow source, boolean soloInvalidos) {
		super(source);
		this.soloInvalidos = soloInvalidos;
	}

	public boolean getSoloInvalidos() {
		return this.soloInvalidos;
	}

}
