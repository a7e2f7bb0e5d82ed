package com.brinovik.ftpos.commons.validaciononline.ccorriente;

import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClient;

/**
 * Adds access to the Tarjeta Brinovik web service client and its URL to a validation manager.
 */
public interface ICuentasCorrientesTarjetaBrinovikWebService extends
		IValidacionRecetasManager  {

	TarjetaBrinovikWebServiceClient getWSImpl();

	void setWSImpl(TarjetaBrinovikWebServiceClient ws);

	/**
	 * The URL can be resolved from the card entity or from the payment operation.
	 */
	String getWSUrl(Entidad tarjeta);

	String getWSUrl(OperacionValorAdapter operacionValorAdapter);


}
