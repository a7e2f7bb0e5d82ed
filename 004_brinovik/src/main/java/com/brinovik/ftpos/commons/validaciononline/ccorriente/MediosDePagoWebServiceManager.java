/*
 * Connects point-of-sale card operations to a card web service client. Authorization (a sale),
 * reversal and refund (a credit note) each build their arguments from the operation adapter and
 * the session node's hierarchical code, then call the client stored through setWSImpl. When a
 * validating node is found for the value, its entity is saved on that value, and the returned
 * message then goes through postProcesoRespuesta. An entity counts as enabled only when it is a
 * Tarjeta whose validating node, looked up for the format id from getIdTipoFormato, has a
 * non-empty URL. Each of the three remote calls also sends an observation text built by
 * obtenerObservacion.
 */
package com.brinovik.ftpos.commons.validaciononline.ccorriente;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.adesfa.ValidacionRecetasTySManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.ws.tarjeta.cliente.AccionesDelClienteTarjetaBrinovikWebService;
import com.brinovik.ftweb.ws.tarjeta.cliente.NotaDeCredito;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClient;
import com.brinovik.ftweb.ws.tarjeta.wrapper.MensajeAdesfaValidacionAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * SERVICIO WEB DE MEDIOS DE PAGO
 *
 */
public class MediosDePagoWebServiceManager extends ValidacionRecetasTySManager implements ICuentasCorrientesTarjetaBrinovikWebService{

    /**
	 * Tarjeta BrinovikWebService
	 */
	private TarjetaBrinovikWebServiceClient tarjetaBrinovikWebServiceClient;

	/**
	 * Resolves the entity tied to the operation's single value and defers to the entity overload.
	 * A subclass that changes only this resolution, as the receipt manager does, keeps the same
	 * URL rule.
	 */
	@Override
	public boolean isEnabled(final OperacionValorAdapter operacionValorAdapter) {
		return isEnabled(ValidadorHelper.getEntidadPorValor(operacionValorAdapter.getValorUnico(), getConvenioManager()));
	}

	/**
	 * Only Tarjeta instances qualify; any other entity, or null, returns false without a URL
	 * lookup. An empty URL is treated the same as a missing one.
	 */
	public boolean isEnabled(final Entidad tarjeta) {
	    if (tarjeta instanceof Tarjeta) {
	        String url = getWSUrl(tarjeta);
	        if (url!=null && !url.isEmpty()) return true;
	    }
	    return false;
	}

	@Override
	public String getWSUrl(final OperacionValorAdapter operacionValorAdapter) {
		return getWSUrl(ValidadorHelper.getEntidadPorValor(operacionValorAdapter.getValorUnico(), getConvenioManager()));
	}

    /**
     * Uses the node found for getIdTipoFormato, so overriding that id changes which URL is
     * returned. The result is null when no node is found.
     */
    @Override
	public String getWSUrl(final Entidad entidad) {
		final NodoPorEntidad nEV = ValidadorHelper.getNodoPorEntidadValidadora(entidad, getIdTipoFormato(), getConvenioManager());
		String url = null;
		if (nEV!=null) url = nEV.getUrl();
		return url;
	}

	@Override
	public Mensaje autorizacion(final OperacionValorAdapterConvenio ovaConvenio) throws Exception{

		// The client code sent to the service comes from this entity, which may be the voucher's
		// secondary entity (see getEntidadComprobante).
		final Entidad entidadComprobante = getEntidadComprobante(ovaConvenio);

        // The purchase-authorization code stored as additional data on the single agreement is
        // sent to the service as codigoDeMontoExcedido.
        final String codigoDeMontoExcedido = ovaConvenio.getConvenioUnico().buscarDatoAdicional(PrototipoDatoCodificado.CODIGO_AUTORIZACION_COMPRA);

		AccionesDelClienteTarjetaBrinovikWebService accionOnLine = null;
		// The remote sale is requested before the validating node is looked up, so that lookup
		// cannot stop the call.
		accionOnLine = 	accionAutorizarWS(getOperationData(ovaConvenio), entidadComprobante, codigoDeMontoExcedido, obtenerObservacion());

		// When a node exists, its entity is cast to EnteValidador and stored on the value, so that
		// entity must be of that type.
		final NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio.getValorUnico());
        if (nodoPorEntidadValidadora != null){
        	ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), (EnteValidador)nodoPorEntidadValidadora.getEntidad());
        }

        // The message carried by the service action is what gets post-processed.
        final Mensaje msj = accionOnLine.getMensajeRespuesta();

        return postProcesoRespuesta(ovaConvenio, msj, nodoPorEntidadValidadora,IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
	}

	/**
	 * Recupera del adaptador, los datos relacionados a la tarjeta.
	 * @param ova el valor - operacion adaptador
	 * @return Los datos requeridos para invocar al servicio web.
	 */
	protected TarjetaOperacionData getOperationData(final OperacionValorAdapter ova){
		// Requires ova to be an OperacionValorAdapterConvenio. The card code is the coding of its
		// first agreement, and the installments from the payment plan are narrowed to a short.
		final String tarjetaComoEntidadRelacionCodigo = ((OperacionValorAdapterConvenio)ova).getPrimerConvenio().getCodificacion();
		final Short cuotas = ova.getPlanPago().getCuotas().shortValue();
		final BigDecimal monto = ova.getMontoPrincipal();
		return new TarjetaOperacionData(tarjetaComoEntidadRelacionCodigo, monto, cuotas);
	}

	/**
	 * Prefers the voucher's main entity but switches to the secondary one only when the main one
	 * is not a client and the secondary one is. For example, a non-client main entity with a
	 * client secondary returns the secondary; a client main entity is always kept.
	 */
	protected Entidad getEntidadComprobante(final OperacionValorAdapter ova){
        final Valor comprobante = ova.getOperacionAdapter().getComprobante();
        Entidad entidadComprobante = comprobante.getEntidadHeavy();
        final Entidad entidadSecundaria = comprobante.getEntidadSecundaria();
        if (entidadComprobante!=null && !entidadComprobante.isTipoEntidadCliente() &&  entidadSecundaria!=null && entidadSecundaria.isTipoEntidadCliente()) entidadComprobante = entidadSecundaria;
        return entidadComprobante;
	}

	/**
	 * Requests a sale with observation. It sends the purchase-authorization code, card code,
	 * client entity code, session node hierarchical code, amount, installments and observation
	 * text. Subclasses override this to call a different operation.
	 */
	protected AccionesDelClienteTarjetaBrinovikWebService accionAutorizarWS(TarjetaOperacionData tarOpDat, Entidad entidadComprobante, String codigoDeMontoExcedido, String observaciones){
		return getWSImpl().ventaConTarjetaConObservacion(codigoDeMontoExcedido, tarOpDat.getTarjetaCodigo(), entidadComprobante.getCodigo(),
				coreManager.getNodoManager().getNodoSesion().getCodigoJerarquico(), tarOpDat.getMonto(), tarOpDat.getCuotas(), observaciones);
	}
	
    /**
     * Replaces the response's recipe detail with a fresh one. Its items are built from the
     * response's recipe header and the validating entity, which is null when there is no node.
     * Because the items are set before the inherited post-processing runs, that processing
     * receives the filled detail. Its result is then wrapped so autorizarItems can run before the
     * message is returned.
     */
    @Override
    protected Mensaje postProcesoRespuesta(OperacionValorAdapterConvenio ovaConvenio, Mensaje response, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
	    DetalleReceta detalleReceta= new DetalleReceta();
	    response.setDetalleReceta(detalleReceta);
        final EnteValidador enteValidador = nodoPorEntidadValidadora != null ? nodoPorEntidadValidadora.getEntidadValidadora() : null;
        response.getDetalleReceta().setItems(crearDetalleRecetaValidacion(ovaConvenio, enteValidador, response.getEncabezadoReceta(), tipoMensaje));
	    MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter (super.postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, tipoMensaje));
	    wrp.autorizarItems();
	    return wrp.getMensaje();
    }
    
    /**
     * Builds on the inherited item list, clears the coverage percentage and unit amount on each
     * item, and returns the same list instance.
     */
    @Override
    protected ArrayList<ItemReceta> crearDetalleRecetaValidacion(OperacionValorAdapter ova, EnteValidador enteValidador, Receta receta, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        final ArrayList<ItemReceta> detalleReceta = super.crearDetalleRecetaValidacion(ova, enteValidador, receta, tipoMensaje);
        for (final ItemReceta it : detalleReceta) {
        	// se anulan el porcentaje de cobertura y el importe unitario de cada item
        	it.setPorcentajeCobertura(null);
        	it.setImporteUnitario(null);
        }
        return detalleReceta;
    }

	@Override
	public Mensaje reverso(final OperacionValorAdapterConvenio convenioR) throws Exception {

		// The card code comes from the reversal's own agreement.
		final String tarjetaComoEntidadRelacionCodigo = convenioR.getConvenioUnico().getCodificacion();

		final OperacionValorAdapterConvenio convenio = convenioR.getOperacionValorAdapterARevertir();
        // The ticket reference is the authorization number stored on the original operation being
        // reverted.
        final String nroDeReferenciaATicket = convenio.getConvenioUnico().getNumeroAutorizacion();
		final String nodoCodigoJerarquico =	coreManager.getNodoManager().getNodoSesion().getCodigoJerarquico();

		AccionesDelClienteTarjetaBrinovikWebService anulacionOnline = null;

		// The observation text is built at call time, so it carries the current date and time of
		// the reversal.
		anulacionOnline = accionReversoWS (tarjetaComoEntidadRelacionCodigo, nroDeReferenciaATicket, nodoCodigoJerarquico, obtenerObservacion());

		final NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(convenioR.getValorUnico());
        if (nodoPorEntidadValidadora != null){
        	ValidadorHelper.guardarEnteValidadorEnConvenio(convenioR.getValorUnico(), (EnteValidador)nodoPorEntidadValidadora.getEntidad());
        }

        final Mensaje msj = anulacionOnline.getMensajeRespuesta();

		// Reversal responses are post-processed with the AUTORIZACION message type, the same one
		// used for sales and refunds.
		return postProcesoRespuesta(convenioR, msj, nodoPorEntidadValidadora,IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
	}

	protected AccionesDelClienteTarjetaBrinovikWebService accionReversoWS(final String tarjetaComoEntidadRelacionCodigo, final String nroDeReferenciaATicket, final String nodoCodigoJerarquico, final String observaciones){
	    // The client receives the node code before the ticket reference, which is a different
	    // order from this method's own parameters.
	    return getWSImpl().anularVentaConTarjetaConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodigoJerarquico, nroDeReferenciaATicket, observaciones);
	}

	@Override
	public Long getIdTipoFormato() {
	    // This format id decides which validating node getWSUrl reads.
	    return TipoFormato.ADESFA_MEDIOS_DE_PAGO_2;
	}

    /**
     * Indica que el manager admite devoluciones.
     */
    @Override
    public boolean supportsDevolutions(){
        return true;
    }

    @Override
    public Mensaje devolucion(final OperacionValorAdapterConvenio ovaConvenioARevertir) {

        // Unlike a reversal, the card code comes from the agreement being reverted itself, and no
        // authorization number is sent.
        final String tarjetaComoEntidadRelacionCodigo = ovaConvenioARevertir.getConvenioUnico().getCodificacion();

        // The credit note covers the full principal amount, sent as a string from
        // BigDecimal.toString. For example, 150.50 is sent as "150.50".
        final NotaDeCredito devolucionOnline = getWSImpl().notaDeCreditoConObservacion(tarjetaComoEntidadRelacionCodigo,
                coreManager.getNodoManager().getNodoSesion().getCodigoJerarquico(),
                ovaConvenioARevertir.getMontoPrincipal().toString(), obtenerObservacion());

        final NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenioARevertir.getValorUnico());
        if (nodoPorEntidadValidadora != null){
            ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenioARevertir.getValorUnico(), (EnteValidador)nodoPorEntidadValidadora.getEntidad());
        }

        final Mensaje msj = devolucionOnline.getMensajeRespuesta();

        // Uses the same node lookup and post-processing as authorization, so refund items are also
        // cleared and marked authorized.
        return postProcesoRespuesta(ovaConvenioARevertir, msj, nodoPorEntidadValidadora,IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
    }

    /**
     * Devuelve el tarjetaBrinovikWebServiceClient actual.
     *
     * @return the tarjetaBrinovikWebServiceClient
     */
    @Override
    public TarjetaBrinovikWebServiceClient getWSImpl() {
        return tarjetaBrinovikWebServiceClient;
    }

    /**
     * Asigna el cliente del servicio web.
     *
     * @param ws the tarjetaBrinovikWebServiceClient to set
     */
    @Override
    public void setWSImpl(final TarjetaBrinovikWebServiceClient ws) {
        // This client is used by every remote call in this class and its subclasses, so it has to
        // be set before those calls run.
        tarjetaBrinovikWebServiceClient = ws;
    }

    /**
     * Builds newline-separated lines: a seller line (alias and description passed through
     * notNullString) only when a closing user exists, then the branch and sales version, then the
     * current date and time. With no closing user, the text starts at the point-of-sale line.
     */
    private String obtenerObservacion() {
        String observaciones = "";
        if (localSession.getUsuarioCierre() != null)
                observaciones = new StringBuilder().append("Código y Nombre del vendedor: ")
                                .append(notNullString((localSession.getUsuarioCierre().getAlias())))
                                .append(" ")
                                .append(notNullString(localSession.getUsuarioCierre().getDescripcion()))
                                .append("\n")
                                .toString();
        observaciones = new StringBuilder().append(observaciones).append("Nombre y Versión del punto de venta: ")
                        .append(Aplicacion.getBranch())
                        .append(" - ")
                        .append(RCPUtils.getVentasVersion())
                        .append("\n")
                        .toString();
        // The date line gets no trailing newline, so it ends the text.
        observaciones = new StringBuilder().append(observaciones).append("Fecha y hora del punto de venta: ")
                        .append(Util.formatDate(new GregorianCalendar(), false))
                        .toString();
        return observaciones;
    }

}
