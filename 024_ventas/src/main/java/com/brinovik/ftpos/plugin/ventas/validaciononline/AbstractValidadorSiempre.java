/*
 * Base for validators that authorise, query and cancel a convenio through an ISiempreOperation.
 * aplicaValidador finds the entity node for the payment value and stores it in nxev, and
 * autorizar, consultar and revertir all execute their operation against that stored node, so
 * aplicaValidador must run first on the same instance. Subclasses supply the authorisation
 * operation and may hook in after authorisation or cancellation. Results are written back onto the
 * first convenio (observations, authorisation number, date) and shown in confirm or cancel
 * dialogs. The managers, factory and model are injected through setters and must be set before
 * use.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.ISiempreOperation;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.ISiempreOperationFactory;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public abstract class AbstractValidadorSiempre extends AbstractValidadorOnline
		implements IValidadorPagamentoOnline {
	private static final Logger logger = Logger
			.getLogger(AbstractValidadorSiempre.class);

	protected ICoreManager coreManager;

	protected IConvenioManager convenioManager;

	protected ILocalSession localSession;

	protected ISiempreOperationFactory operationFactory;

	protected OperacionModel model;

	/**
	 * Shared mutable state: overwritten on every aplicaValidador call, including with null, and
	 * read by every later operation on this instance.
	 */
	protected NodoPorEntidad nxev;

	/**
	 * Returns true only when a node is found whose tipoFormato id equals getIdTipoFormato() and
	 * activacion allows it. In that case, as a side effect, the node's entity is also saved on the
	 * value's convenio as its EnteValidador.
	 */
	@Override
	public boolean aplicaValidador(final OperacionValorAdapter operacionValorAdapter) {

       Valor valor = operacionValorAdapter.getValorUnico();
       nxev = ValidadorHelper
       		.getNodoPorEntidadValidadora(valor, getIdTipoFormato(), convenioManager);

		if (nxev != null && nxev.getTipoFormato() != null) {
		
			if (getIdTipoFormato().equals(nxev.getTipoFormato().getId())
					&& activacion(nxev)) {
				ValidadorHelper.guardarEnteValidadorEnConvenio(
						operacionValorAdapter.getValorUnico(), (EnteValidador) nxev.getEntidad());
				return true;
			}
		}
		return false;
	}

	@Override
	public NodoPorEntidad.Activacion getActivacion() {
		if (nxev != null && nxev.getActivacion() != null) {
			return NodoPorEntidad.Activacion.getById(nxev.getActivacion());
		} else {

			return NodoPorEntidad.Activacion.DEFAULT;
		}
	}

	/**
	 * The authorisation number and observations are written before approval is known. If the
	 * result is approved but the confirm dialog returns false, the authorisation is cancelled at
	 * once through revertir and that outcome is returned instead. Otherwise an approval runs
	 * processPostAuthorization and returns this adapter as authorised, while a rejection returns
	 * an authorisation result with a null list.
	 */
	@Override
	public IResultadoValidacion autorizar(
			final OperacionValorAdapterConvenio ovaConvenio,
			final Respuesta problems) throws Exception {

		final String saleId = model.getOrCreateSaleSessionId();
		final ISiempreOperation operation = createAuthorizationOperation(ovaConvenio, saleId);

		final Mensaje result = operation.execute(ovaConvenio, nxev);

		setObservacionValor(ovaConvenio, result);
		setAuthorizationNumber(ovaConvenio, result, false);

		final boolean itemsPagados = showConfirmResultDialog(
				new ConfirmResultDialogData(ovaConvenio.getConvenioUnico(), result),
				true);

		final boolean ok = isApproved(result);

		if (ok && !itemsPagados) {
			return revertir(ovaConvenio, problems, ResultadoValidacion.autorizaciones(null));
		}
			

		if (ok) {
			processPostAuthorization(ovaConvenio, result);
		}

		final List<OperacionValorAdapter> ovas = ok ? Collections.singletonList(ovaConvenio)
				: null;
		return ResultadoValidacion.autorizaciones(ovas);
	}

	@Override
	public IResultadoValidacion consultar(
			final OperacionValorAdapterConvenio ovaConvenio,
			final Respuesta problems) throws Exception {
		// The client code is the external code of the voucher's entity, or null when there is
		// none. The summary is only shown, and the method always returns an authorisation result
		// with a null list.
		final Cliente cliente = (Cliente) ovaConvenio.getValorUnico()
				.getComprobante().getEntidadHeavy();

		final String clientId = cliente != null ? cliente.getCodigoExterno()
				: null;

		final ISiempreOperation operation = operationFactory
				.createSummaryOperation(clientId);

		final Mensaje result = operation.execute(ovaConvenio, nxev);

		showConfirmResultDialog(new ConfirmResultDialogData(
				ovaConvenio.getConvenioUnico(), result), true);

		return ResultadoValidacion.autorizaciones(null);
	}

	@Override
	public IResultadoValidacion revertir(final OperacionValorAdapterConvenio ovaConvenio,
			final Respuesta problems, final IResultadoValidacion autorizacionPrevia) {

		final ISiempreOperation cancelOperation = operationFactory
				.createCancelOperation();
		Mensaje result;
		// Any exception during cancellation, including one from the hook, becomes Mensaje.ERROR,
		// so the cancel dialog still appears and the result counts as not approved.
		try {		

			result = cancelOperation
					.execute(ovaConvenio, nxev);

			final Valor comprobante = ovaConvenio.getOperacion()
					.getComprobante();

			final Valor ventaOriginal = comprobante
					.getComprobante();
			// On an approved cancel, authorization codes are cleared only when the voucher has no original sale.
			// Otherwise the cancel response's reference number replaces them.
			final boolean deleteAuthCodes = ventaOriginal == null;

			setObservacionValor(ovaConvenio, result);
			if (isApproved(result)) {
				setAuthorizationNumber(ovaConvenio, result, deleteAuthCodes);
			}

			processAfterCancelExecution(ovaConvenio, result);
		} catch (final Exception e) {
			logger.error("Error al revertir operación Siempre", e);

			result = Mensaje.ERROR;
		}

		showCancelResultDialog(new ConfirmResultDialogData(
				ovaConvenio.getConvenioUnico(), result), true);

		final boolean ok = isApproved(result);

		// Reseteamos los atributos asociados a la autorizacion del convenio. En
		// caso que la reversión no haya sido exitosa dejamos lo relacionado a la
		// autorizacion original.
		if(ok) {			
			resetItemDiscounts(ovaConvenio);
		}

		final List<OperacionValorAdapter> ovas = Collections
				.singletonList(ovaConvenio);

		// An approved cancel reports a reversal; a failed one reports the convenio as still
		// authorised, matching the authorisation data left unchanged.
		return ok ? ResultadoValidacion.reversiones(ovas) : ResultadoValidacion.autorizaciones(ovas);
	}
	
	@Override
	public void cancelar(final OperacionValorAdapter operacion) {
		/* no se realiza ninguna acción de cancelación */
	}

	@Override
	public boolean supportsPartialDevolutions() {
		return false;
	}

	protected abstract ISiempreOperation createAuthorizationOperation(
			final OperacionValorAdapterConvenio ovaConvenio, final String saleId);

	protected void processPostAuthorization(
			final OperacionValorAdapterConvenio ovaConvenio,
			final Mensaje result) {

	}

	protected void processAfterCancelExecution(final OperacionValorAdapterConvenio ovaConvenio,
			final Mensaje result) {

	}

	/**
	 * Writes the response's reference number, or null when deleteAuthCodes is set, to the convenio
	 * and to every item. The authorisation date is stamped with the current time in both cases.
	 */
	protected void setAuthorizationNumber(
			final OperacionValorAdapterConvenio ovaConvenio,
			final Mensaje result, final boolean deleteAuthCodes) {

		final Convenio convenio = ovaConvenio.getPrimerConvenio();

		final String codAutorizacion = deleteAuthCodes ? null : result
				.getEncabezadoMensaje().getNroReferencia();

		convenio.setNumeroAutorizacion(codAutorizacion);

		if (convenio.getItemsConvenio() != null) {
			convenio.getItemsConvenio().forEach(
					item -> item.setCodigoAutorizacion(codAutorizacion));
		}

		convenio.setFechaAutorizacion(Calendar.getInstance());
		

	}

	protected void setObservacionValor(final OperacionValorAdapterConvenio ovaConvenio,
			final Mensaje mensaje) {

		if (mensaje.getEncabezadoReceta() != null
				&& mensaje.getEncabezadoReceta().getRtaAdicional() != null) {
			ovaConvenio.getPrimerConvenio().setObservaciones(
					concatenarMensajes(mensaje.getEncabezadoReceta()
							.getRtaAdicional()));
		}	
	}

	/**
	 * Joins non-blank messages with the platform line separator, skipping null lines and null or
	 * blank messages. For example, lines "Linea 1", null, "  ", "Linea 2" give "Linea 1" +
	 * separator + "Linea 2". A null or empty list gives an empty string.
	 */
	protected static String concatenarMensajes(final List<Linea> lineas) {
		if (lineas == null || lineas.isEmpty()) {
			return "";
		}

		return lineas.stream().filter(Objects::nonNull).map(Linea::getMensaje)
				.filter(m -> m != null && !m.trim().isEmpty())
				.collect(Collectors.joining(System.lineSeparator()));
	}

	/**
	 * Approval means the general response code is exactly "00"; a null result, a null header or a
	 * null code counts as not approved.
	 */
	protected boolean isApproved(final Mensaje result) {		
		if (result != null	&& result.getEncabezadoMensaje() != null 
						&& result.getEncabezadoMensaje().getRta().getCodRtaGeneral() != null
						&& "00".equals(result.getEncabezadoMensaje().getRta().getCodRtaGeneral())){
			
			return true;
		}
		return false;
	}

	/**
	 * Zeroes the affiliate discount of every item in the single convenio; a null item set leaves
	 * nothing to reset.
	 */
	protected void resetItemDiscounts(final OperacionValorAdapterConvenio ovaConvenio) {		
			final Set<ItemConvenio> items = ovaConvenio
					.getConvenioUnico().getItemsConvenio();
			
			if (items == null) {
				return;
			}
						
			for (final ItemConvenio itemC : items) {				
				itemC.setDescuentoAfiliado(BigDecimal.ZERO);
			}			
	}	
	
	

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(final ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public IConvenioManager getConvenioManager() {
		return convenioManager;
	}

	public void setConvenioManager(final IConvenioManager convenioManager) {
		this.convenioManager = convenioManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(final ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ISiempreOperationFactory getOperationFactory() {
		return operationFactory;
	}

	public void setOperationFactory(
			final ISiempreOperationFactory operationFactory) {
		this.operationFactory = operationFactory;
	}

	public void setModel(final OperacionModel model) {
		this.model = model;
	}


}
