/*
 * Starts a client connection task once a payment is found to be enabled, and makes later client
 * lookups wait for that task. isEnabled must have returned true before getWSImpl is called,
 * because futureWS stays null until then.
 */
package com.brinovik.ftpos.commons.validaciononline.ccorriente;

import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClient;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class MedioDePagoConnectOnEnabledDecorator extends
		CuentasCorrientesTarjetaBrinovikWebServiceDecorator implements
		IValidacionRecetasManager, ICuentasCorrientesTarjetaBrinovikWebService {

	private ConnectorHelper connectorHelper;

	public MedioDePagoConnectOnEnabledDecorator(
			ICuentasCorrientesTarjetaBrinovikWebService decorated,
			ConnectorHelper connector, Integer timeoutms) {
		super(decorated);
		// Unboxing means a null timeout throws NullPointerException; the value replaces the
		// field's 10000 default.
		this.timeoutms = timeoutms;
		this.connectorHelper = connector;
	}

	private FutureTask<TarjetaBrinovikWebServiceClient> futureWS;

	protected int timeoutms = 10000;

	@Override
	public boolean isEnabled(OperacionValorAdapter ova) {
		if (super.isEnabled(ova)) {
			// The task reuses the wrapped instance's current client and this operation's URL;
			// whether it runs here depends on connectorHelper.
			this.futureWS = connectorHelper.conectarTarjetaBrinovikWebService(
					decorated.getWSImpl(), decorated.getWSUrl(ova), timeoutms);
			return true;
		}
		return false;
	}

	@Override
	public TarjetaBrinovikWebServiceClient getWSImpl() {
		try {
			// Waits for the task; an interruption or a failure is printed and gives null.
			return futureWS.get();
		} catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
		}
		return null;
	}
}
