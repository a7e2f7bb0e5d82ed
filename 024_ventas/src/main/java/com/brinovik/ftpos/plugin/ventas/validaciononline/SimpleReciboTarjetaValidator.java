/*
 * Checks card receipt payments against a remote card web service. aplicaValidador decides whether
 * a value qualifies and starts an asynchronous connection; autorizar issues a receipt and stores
 * its ticket number on the value; revertir annuls that ticket. The card relation code and the
 * pending connection are instance state that aplicaValidador sets and the other two read, so
 * aplicaValidador must return true on the same instance first. coreManager, mdpWebServiceMan and
 * wsClient must be injected through their setters beforehand. Each service answer is shown to the
 * user, and the confirmation decides what is returned.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.commons.validaciononline.ccorriente.ConnectorHelper;
import com.brinovik.ftpos.commons.validaciononline.ccorriente.ConnectorHelperUIDecorator;
import com.brinovik.ftpos.commons.validaciononline.ccorriente.ICuentasCorrientesTarjetaBrinovikWebService;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.ws.tarjeta.cliente.AnularRecibo;
import com.brinovik.ftweb.ws.tarjeta.cliente.Recibo;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClient;
import com.brinovik.ftweb.ws.tarjeta.wrapper.MensajeAdesfaValidacionAdapter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SimpleReciboTarjetaValidator
extends AbstractValidadorOnline
{

	private TarjetaBrinovikWebServiceClient wsClient;
	/**
	 * Pending connection started in aplicaValidador; getWsClient waits on it to obtain the usable
	 * client.
	 */
	private FutureTask<TarjetaBrinovikWebServiceClient> futureWS;
	
	ICuentasCorrientesTarjetaBrinovikWebService mdpWebServiceMan;
	public ICuentasCorrientesTarjetaBrinovikWebService getMdpWebServiceMan() {
		return mdpWebServiceMan;
	}

	public void setMdpWebServiceMan( ICuentasCorrientesTarjetaBrinovikWebService mdpWebServiceMan ) {
		this.mdpWebServiceMan = mdpWebServiceMan;
	}

	private	ICoreManager coreManager;
	private String tarjetaComoEntidadRelacionCodigo;
	
	
	private final ConnectorHelper connectorHelper = new ConnectorHelperUIDecorator(new ConnectorHelper());
	private final int timeoutms;
	
	public SimpleReciboTarjetaValidator()
	{
		// The timeout is read once, at construction, and passed to every connection attempt this
		// instance makes.
		final Long timeoutParam = Parametro.getManagerInstance().getCCorrienteWSTimeOut();
		timeoutms = timeoutParam.intValue();
	}
	
	
	@Override
	public boolean aplicaValidador( final OperacionValorAdapter operacionValorAdapter ) 
	{
		// Only receipts to a client qualify, and convenio adapters are always excluded.
		if ( !operacionValorAdapter.getOperacionValorUnico().getOperacion().isReciboACliente() ||
				operacionValorAdapter instanceof OperacionValorAdapterConvenio )
			return false;
		
		// This check runs outside the try block, so an exception thrown here propagates instead of
		// yielding false.
		if( !mdpWebServiceMan.isEnabled( operacionValorAdapter ) )
			return false;
		
		try {
			// Filter map that limits the client's relations to entities of the card type.
			final Map<String, Object> map = coreManager.getClienteManager().map(
				new Object[]{ "entidadRelacion.tipoEntidad.id", Arrays.asList( new Long[]{ Tarjeta.TIPO_ENTIDAD } ) });

			Tarjeta tarjeta = (Tarjeta)operacionValorAdapter.getValorUnico().getEntidadSecundariaHeavy();
			Cliente cliente = (Cliente)operacionValorAdapter.getValorUnico().getEntidadHeavy();
			
			// relación de tipo 37 entre el cliente y la tarjeta del valor
			EntidadRelacion eRelacion = coreManager.getClienteManager()
			.findEntidadRelaciones( cliente, map).stream()
			.filter( er -> er.getTipoRelacion().getId().equals( 37L ) && er.getEntidadRelacion().getId().equals( tarjeta.getId() ) )
			.findAny().orElse( EntidadRelacion.newNull() );
			
			// Stored before the null check, so every call replaces the code left by the previous
			// value, even when no relation is found.
			tarjetaComoEntidadRelacionCodigo = eRelacion.getCodigo();
			if( eRelacion.isNull() ) 
				return false;
			
			// The connection is started only once a matching relation exists; any exception in
			// this block, such as a failed cast, makes the validator not apply.
			futureWS = connectorHelper.conectarTarjetaBrinovikWebService(
					wsClient,
					mdpWebServiceMan.getWSUrl( operacionValorAdapter ), // url
					timeoutms );
		} catch( Exception e ) {
			System.out.println("FSDAFAS");
			return false;
		}
		
		return true; 
	}

	@Override
	public IResultadoValidacion autorizar(OperacionValorAdapter ova, Respuesta problems) throws Exception 
	{
		// Blocks until the connection started in aplicaValidador completes, then requests a
		// receipt for the stored card relation code, the session node and the principal amount.
		Recibo recibo = getWsClient().recibo( 
				this.tarjetaComoEntidadRelacionCodigo, 
				coreManager.getNodoManager().getNodoSesion().getCodigoJerarquico(),
				ova.getMontoPrincipal() );
		
		// Stays null when the service rejects the receipt.
		List<OperacionValorAdapter> ovas = null;
		if( recibo.isRespuestaOk() ) {
			ovas = new LinkedList<>();
			ovas.add( ova );
			// The ticket number is kept on the value so that revertir can annul that exact
			// receipt.
			ova.getValor().setNumeroAutorizacion( recibo.nroDeTicket() );
		}
		
		MensajeAdesfaValidacionAdapter truchex = new MensajeAdesfaValidacionAdapter(recibo.getMensajeRespuesta());
		truchex.setMontoPedido( ova.getMontoPrincipal() );
		
		boolean confirm = showConfirmResultDialog(
				new ConfirmResultDialogData( recibo.getMensajeRespuesta() ),
				recibo.isRespuestaOk() );
		
		// When the user doesn't confirm, the issued receipt is annulled.
		if( !confirm && recibo.isRespuestaOk() ) 
			return revertir( ova, problems, ResultadoValidacion.autorizaciones( ovas ) );

		if( recibo.isRespuestaOk() ) 
			return ResultadoValidacion.autorizaciones( ovas );
		
		// Rejected by the service: no result.
		return null;
	}

	/**
	 * Obtiene el resultado del futuro del WebService.
	 * 
	 * Lanza excepción si hubo un problema, como una interrupción inesperada.
	 * 
	 * @return el cliente del WebService
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public TarjetaBrinovikWebServiceClient getWsClient() 
			throws InterruptedException, ExecutionException {
		// Blocks until the connection finishes; an ExecutionException carries any failure raised
		// while connecting.
		return futureWS.get();
	}


	@Override
	public IResultadoValidacion revertir(
			OperacionValorAdapter ova, Respuesta problems, IResultadoValidacion autorizacionPrevia ) throws Exception 
	{
		Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
		// Ticket number written by autorizar; the annulment refers to it.
		String nroticket = ova.getValor().getNumeroAutorizacion();
		AnularRecibo anularRecibo = getWsClient().anularRecibo( 
				this.tarjetaComoEntidadRelacionCodigo,
				nodoSesion.getCodigoJerarquico(),
				nroticket );
		
		List<OperacionValorAdapter> ovas = null;
		if( anularRecibo.isRespuestaOk() ) {
			ovas = new LinkedList<>();
			ovas.add( ova );
			// Cleared only on a successful annulment, so the value no longer carries the cancelled
			// ticket.
			ova.getValor().setNumeroAutorizacion( null );
		}
		
		new MensajeAdesfaValidacionAdapter(anularRecibo.getMensajeRespuesta());

		boolean confirm = showConfirmResultDialog(
				new ConfirmResultDialogData( anularRecibo.getMensajeRespuesta() ),
				anularRecibo.isRespuestaOk() );
		
		// A confirmed dialog returns a result even when the annulment was rejected, in which case
		// the reversiones list is null.
		if( confirm )
			return ResultadoValidacion.reversiones( ovas );
		
		return null;
	}

	@Override
	public boolean supportsPartialDevolutions() {
		// Only whole receipts are annulled, never part of an amount.
		return false;
	}

	@Override
	public void cancelar(OperacionValorAdapter operacionValorAdapter) {
		// Nothing is undone here; the pending connection and the stored relation code stay as they
		// are.
		return;
	}

	/**
	 * @return the coreManager
	 */
	public ICoreManager getCoreManager() {
		return coreManager;
	}

	/**
	 * @param coreManager the coreManager to set
	 */
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public void setWsClient(TarjetaBrinovikWebServiceClient wsClient) {
		this.wsClient = wsClient;
	}


	/**
	 * No activation and no format type are provided; both getters return null.
	 */
	@Override
	public NodoPorEntidad.Activacion getActivacion() {
		return null;
	}

	@Override
	public Long getIdTipoFormato() {
		return null;
	}

}
