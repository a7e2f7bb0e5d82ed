/*
 * Pairs one Plantilla with one TipoValorBase in a plain bean on top of Basic; neither setter
 * checks its argument, so either reference may be null.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

/**
 * A kind of valor that a Plantilla prints.
 */
public class TipoValorPlantilla extends Basic {

	private static final long serialVersionUID = -4423138580296133379L;

	private Plantilla plantilla;
	private TipoValorBase tipoValor;

	public Plantilla getPlantilla() {
		return plantilla;
	}

	public void setPlantilla(Plantilla plantilla) {
		this.plantilla = plantilla;
	}

	public TipoValorBase getTipoValor() {
		return tipoValor;
	}

	public void setTipoValor(TipoValorBase tipoValor) {
		this.tipoValor = tipoValor;
	}
}
