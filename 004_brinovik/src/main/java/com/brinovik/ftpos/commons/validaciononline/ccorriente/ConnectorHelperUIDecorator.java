/*
 * Wraps another ConnectorHelper so that the connection task it builds is run at once, under an SWT
 * busy indicator.
 */
package com.brinovik.ftpos.commons.validaciononline.ccorriente;

import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClient;

import java.util.concurrent.FutureTask;

import org.eclipse.swt.custom.BusyIndicator;

public class ConnectorHelperUIDecorator extends ConnectorHelper {

	ConnectorHelper decoratedConnector;

	public ConnectorHelperUIDecorator(ConnectorHelper decorated) {
		decoratedConnector = decorated;
	}

	@Override
	public FutureTask<TarjetaBrinovikWebServiceClient> conectarTarjetaBrinovikWebService(
			final TarjetaBrinovikWebServiceClient wsOrNull,
			final String url, final int timeoutms) {

		FutureTask<TarjetaBrinovikWebServiceClient> fc = decoratedConnector
				.conectarTarjetaBrinovikWebService(wsOrNull, url,
						timeoutms);

		// showWhile runs the task before it returns, so the caller gets a task that is already
		// done and whose get() does not wait.
		BusyIndicator.showWhile(null, fc);

		return fc;
	}
}
