/*
 * Prepares, as a FutureTask, the creation of a TarjetaBrinovikWebServiceClient for a URL. The task
 * passes along wsOrNull, a timeout raised to at least two minutes, a fixed name string and
 * Activator's version. If creating the client throws, the task logs the error and completes with
 * null, so get() returns null instead of throwing an ExecutionException and callers must check for
 * null.
 */
package com.brinovik.ftpos.commons.validaciononline.ccorriente;

import com.brinovik.ftpos.commons.Activator;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClient;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClientImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;

/**
 * Builds, but never runs, a task that creates a Tarjeta Brinovik web service client. Whoever receives
 * the FutureTask must run it; get() blocks until then.
 */
public class ConnectorHelper {

    protected final Logger logger = Logger.getLogger(getClass());

    /**
     * Floor for the client timeout in milliseconds; 120000 is two minutes, and the field is
     * static, so every instance shares it.
     */
    private static int MIN_TIMEOUT_MS = 120000;

	public ConnectorHelper() {
	}


    public FutureTask<TarjetaBrinovikWebServiceClient> conectarTarjetaBrinovikWebService(
			final TarjetaBrinovikWebServiceClient wsOrNull,
			final String url, final int timeoutms) {
		try {

			Callable<TarjetaBrinovikWebServiceClient> connector = new Callable<TarjetaBrinovikWebServiceClient>() {
				@Override
				public TarjetaBrinovikWebServiceClient call() {
					try {
						// Requests at or below the floor are raised to it, so 10000 becomes
						// 120000, while 180000 is kept as is.
						int tOut = timeoutms > MIN_TIMEOUT_MS ? timeoutms
								: MIN_TIMEOUT_MS;
                        logger.debug(new StringBuilder("Conectando al ws de Tarjeta Brinovik URL: ").append(url).toString());
                        TarjetaBrinovikWebServiceClient client = TarjetaBrinovikWebServiceClientImpl.tarjetaBrinovikWebServiceClient(url,
                                wsOrNull, tOut, "TOUCHANDSALE",
                                Activator.getVersion());
                        logger.debug(new StringBuilder("Finalizó conexión al ws de Tarjeta Brinovik URL: ").append(url).toString());
						return client;
					} catch (Exception e) {
						logger.error(new StringBuilder(
								"Error al intentar conectarse al ws de tarjeta brinovik url: ")
								.append(url).toString(), e);
						// Returning null instead of rethrowing makes FutureTask.get() complete
						// normally with null when the connection fails.
						return null;
					}
				}
			};

			FutureTask<TarjetaBrinovikWebServiceClient> futureWS = new FutureTask<TarjetaBrinovikWebServiceClient>(
					connector);

			return futureWS;
		} catch (Exception e) {
			logger.error(new StringBuilder(
					"Error al intentar conectarse al ws de tarjeta brinovik url: ")
					.append(url).toString(), e);
		}
		return null;
	}
}
