/*
 * Carries an OperacionValorAdapterConvenio in its own field, while the event source is always
 * null. Listeners therefore read the convenio through getOvaConvenio. The no-argument constructor
 * leaves it null until setOvaConvenio is called.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;

public class ConsultaRecetaElectronicaRequest extends Event<Object> {

	OperacionValorAdapterConvenio ovaConvenio;
	
	
	public OperacionValorAdapterConvenio getOvaConvenio() {
		return ovaConvenio;
	}

	public void setOvaConvenio(OperacionValorAdapterConvenio ovaConvenio) {
		this.ovaConvenio = ovaConvenio;
	}

	public ConsultaRecetaElectronicaRequest(OperacionValorAdapterConvenio ovaConvenio) {
		super(null);
		this.ovaConvenio = ovaConvenio;
	}

	public ConsultaRecetaElectronicaRequest() {
		super(null);
	}
}
