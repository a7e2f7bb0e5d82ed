/*
 * Has the same shape as ConsultaRecetaElectronicaRequest but can only be built empty. The event
 * source is null, and the convenio stays null until setOvaConvenio is called.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

public class RecetasElectronicasBeneficiarioRequest extends Event<Object> {

	public OperacionValorAdapterConvenio getOvaConvenio() {
		return ovaConvenio;
	}

	public void setOvaConvenio(OperacionValorAdapterConvenio ovaConvenio) {
		this.ovaConvenio = ovaConvenio;
	}

	OperacionValorAdapterConvenio ovaConvenio;

	public RecetasElectronicasBeneficiarioRequest() {
		super(null);
	}
}
