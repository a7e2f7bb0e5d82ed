/*
 * Edition event typed on Entidad, which carries the chosen Entidad as its source.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

public class TotalesFormaPagoEntidadSelected extends FormaDePagoEdition<Entidad> {

	public TotalesFormaPagoEntidadSelected(Entidad source) {
		super(source);
	}

}
