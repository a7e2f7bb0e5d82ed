/*
 * Checks a customer's card balance and validates a card receipt against a remote card web service,
 * then shows the outcome to the user. Both public operations get the card code from
 * obtenerCodigoTarjeta, which uses a stored client relation or asks the user through a dialog.
 * They then call useTySZwebURL on the client and send the request with the node code. The reply is
 * routed to an information or warning notice, and any exception goes to an error notice.
 * clienteManager, localSession and the web service client must be injected through the setters
 * before use. activeShell picks between a modal dialog and a popup attached to that shell, and
 * both the success and the exception paths reset it to null, so callers must set it again before
 * each call.
 */
package com.brinovik.ftpos.plugin.ventas.tarjeta;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.tarjeta.PedirCodigoDeTarjetaDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.web.service.client.FTPosTarjetaBrinovikWebServiceClient;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.ws.tarjeta.cliente.ConsultaDeSaldo;
import com.brinovik.ftweb.ws.tarjeta.cliente.Recibo;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class TarjetaValidacionView extends Object {

	private final Logger logger = Logger.getLogger(getClass());

	private IEntidadManager<Cliente, EntidadRelacion> clienteManager;

	private ILocalSession localSession;

	private FTPosTarjetaBrinovikWebServiceClient tarjetaBrinovikWebServiceClient;

	private Shell activeShell;

	public TarjetaValidacionView() {
		super();
	}

	public ConsultaDeSaldo consultarSaldo(Cliente cliente) {
		// Uses the session's current node, so localSession must be set before this overload is
		// called.
		return consultarSaldo(cliente, localSession.getNodoSesion());
	}
	
	public ConsultaDeSaldo consultarSaldo(Cliente cliente, Nodo nodo) {

		try {

			String tarjetaCodigo = obtenerCodigoTarjeta(cliente);

			// Runs before every request, so the client's endpoint is chosen here rather than
			// trusting whatever URL it held before.
			tarjetaBrinovikWebServiceClient.useTySZwebURL();

			ConsultaDeSaldo saldo = tarjetaBrinovikWebServiceClient
				.consultarSaldo(tarjetaCodigo, nodo.getCodigo());

			// Only the service's own response flag decides between the information notice with the
			// balance text and the warning notice with the service's description.
			if(saldo.isRespuestaOk()) {
				notificar(MessagesManager.tra("@@CustomerBalanceInquiry",
					new String[] { cliente.getNombresPropios() }),
					saldo.stringView());
			}
			else {
				notificarSrvError(MessagesManager.tra("@@ErrorWhenCheckingCardBalance"),
					saldo.descripcionRespuesta());
			}
			// Clearing the shell here and in the catch block means the next call falls back to
			// OptionDialog unless setActiveShell is called again.
			activeShell = null;
			return saldo;

		}
		catch(Exception exc) {
			// Any failure ends here, including a null reply or an unset client, and the method
			// then returns null instead of a result object.
			handleAndShowError(exc);
			activeShell = null;
			return null;
		}
	}

	public IEntidadManager<Cliente, EntidadRelacion> getClienteManager() {
		return clienteManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public FTPosTarjetaBrinovikWebServiceClient getTarjetaBrinovikWebServiceClient() {
		return tarjetaBrinovikWebServiceClient;
	}

	private void handleAndShowError(Exception exc) {

		// String concatenation prints "null" when the client was never injected, which is why the
		// URL is logged only inside the null check below.
		logger.error("tarjetaBrinovikWebServiceClient object: "
			+ tarjetaBrinovikWebServiceClient);

		if(tarjetaBrinovikWebServiceClient != null) {
			logger.error("url web service: "
				+ tarjetaBrinovikWebServiceClient.getUrl());
		}

		String message = "al conectar al servicio web: "
			+ exc.getMessage();
		String title = "Error";

		notificarError(title, message);
	}

	/**
	 * Returns the code of the first card relation found for the client; with no relation it opens
	 * a dialog and returns an empty string if the user does not confirm it.
	 */
	public String obtenerCodigoTarjeta(Cliente cliente) {

		String tarjetaCodigo;

		// relaciones del cliente con su tarjeta
		List<EntidadRelacion> listaRelacionesTarjetaCliente =
			clienteManager.findEntidadRelacionesEntidad(cliente, 37L);

		if(listaRelacionesTarjetaCliente.isEmpty()) {

			PedirCodigoDeTarjetaDialog dialog = new PedirCodigoDeTarjetaDialog();

			dialog.open();
			// The code is read before the OK check, but it is only returned when the dialog was
			// confirmed.
			tarjetaCodigo = dialog.getCodigoDeTarjeta();

			if(!dialog.isOk()) {
				return "";
			}

		}
		else {
			// When the client has several card relations, only the first one in the list returned
			// by the manager is used.
			tarjetaCodigo = listaRelacionesTarjetaCliente.get(0)
				.getCodigo();
		}

		return tarjetaCodigo;
	}

	public Recibo recibo(BigDecimal monto, Cliente cliente) {
		return recibo(monto, cliente, localSession.getNodoSesion());
	}
	
	public Recibo recibo(BigDecimal monto, Cliente cliente, Nodo nodo) {

		try {

			String tarjetaCodigo = obtenerCodigoTarjeta(cliente);

			tarjetaBrinovikWebServiceClient.useTySZwebURL();

			Recibo recibo = tarjetaBrinovikWebServiceClient
				.recibo(tarjetaCodigo, monto.toString(), nodo.getCodigo());

			if(recibo.isRespuestaOk()) {
				notificar(MessagesManager.tra("@@ReceiptForClient",
					new String[] { cliente.getNombresPropios() }),
					recibo.saldoDisponibleAsString());
			}
			else {
				// Unlike the balance path, this title key is passed without going through
				// MessagesManager.tra.
				notificarSrvError("@@ErrorWhenValidatingACardReceipt", 
					recibo.descripcionRespuesta());
			}
			activeShell = null;
			return recibo;

		}
		catch(Exception exc) {
			handleAndShowError(exc);
			activeShell = null;
			return null;
		}
	}

	/**
	 * Failures raised as exceptions use the ERROR type, while service-side rejections go through
	 * notificarSrvError with WARN.
	 */
	private void notificarError(String titulo, String mensaje) {

		if(activeShell == null) {

			OptionDialog.openError(titulo, mensaje);

		}
		else {

			NotifierDialog.notify(null, activeShell,
				titulo, mensaje, NotificationType.ERROR);

		}
	}

	private void notificarSrvError(String titulo, String mensaje) {
		if(activeShell == null) {
			OptionDialog.openWarning(titulo, mensaje);
		}
		else {
			NotifierDialog.notify(null, activeShell,
				titulo, mensaje, NotificationType.WARN);
		}
	}

	private void notificar(String titulo, String mensaje) {
		if(activeShell == null) {
			// Only the modal dialog path replaces a null message with a single space; the shell
			// notifier receives the message unchanged.
			OptionDialog.openInformation(titulo, (mensaje == null) ? " " : mensaje);
		}
		else {
			NotifierDialog.notify(null, activeShell, titulo, mensaje,
				NotificationType.INFO);
		}
	}

	public void setClienteManager(IEntidadManager<Cliente, EntidadRelacion> clienteManager) {
		this.clienteManager = clienteManager;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public void setTarjetaBrinovikWebServiceClient(FTPosTarjetaBrinovikWebServiceClient tarjetaBrinovikWebServiceClient) {
		this.tarjetaBrinovikWebServiceClient = tarjetaBrinovikWebServiceClient;
	}

	public void setActiveShell(Shell activeShell) {
		this.activeShell = activeShell;
	}

}
