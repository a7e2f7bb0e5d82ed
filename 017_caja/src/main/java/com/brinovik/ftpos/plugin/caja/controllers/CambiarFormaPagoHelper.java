/*
 * Runs the change-of-payment-method flow at the till. generarOperacionCambiarFormaDePago first
 * asks for an authorized user, then opens a dialog for the operation type, amount, card entity and
 * payment plan. Only after both succeed does crearOperacionCambiarFormaDePago build and save the
 * operation. The operation holds a zero-amount voucher plus one cash value and one card value for
 * the same amount, with one of them flagged "R" according to the type. Its cash box and settlement
 * number come from the model or the local session, and results and failures are reported through
 * notifications and dialogs rather than thrown.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validadores.api.pm.token.IApiPmTokenCache;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.caja.models.CajaModel;
import com.brinovik.ftpos.plugin.caja.search.CambiarFormaPagoDialog;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.ICuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.josql.JoSQL;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class CambiarFormaPagoHelper {

	private transient Logger logger = Logger.getLogger(EnvioADomicilioHelper.class);

	private final ICoreManager coreManager;
	ValidadorHelper validadorHelper;

	private final CajaModel model;
	
	private final ILocalSession localSession;
	
	private final IApiPmTokenCache apiPmTokenCache;

	public CambiarFormaPagoHelper(ICoreManager coreManager, CajaModel model, ILocalSession localSession, IApiPmTokenCache apiPmTokenCache) {
		this.coreManager = coreManager;
		this.localSession = localSession;
		this.model = model;
		this.apiPmTokenCache = apiPmTokenCache;
	}

	public void generarOperacionCambiarFormaDePago() {

		String title = "Cambiar Forma de Pago";

		SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), title,
				Acciones.CAMBIAR_FORMA_PAGO.toString(), true);
		// A null user stops the flow with an error notice before the dialog opens.
		if (usuarioAutorizado == null) {
			NotifierDialog.notify(title, "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
			return;
		}

		CambiarFormaPagoDialog dialog = new CambiarFormaPagoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				coreManager, localSession, true, apiPmTokenCache);
		// Cancelling the dialog ends the flow with only a debug log, and no operation is created.
		if (IDialogConstants.CANCEL_ID == dialog.open()) {
			logger.debug("Se cancel\u00f3 la ventana de selecci\u00f3n de datos para cambiar la forma de pago.");
			return;
		}

		crearOperacionCambiarFormaDePago(usuarioAutorizado, dialog);
	}

	@SuppressWarnings("unchecked")
	private void crearOperacionCambiarFormaDePago(final SegUsuario usuarioAutorizado, CambiarFormaPagoDialog dialog) {
		final TipoOperacion tipoOperacion = dialog.getTipoOperacion();
		final PlanPago planPago = dialog.getPlanPago();
		final List<CuotaPlanPago> entidadCuotas = dialog.getEntidadCuotas();

		try {
			IOperacionManager operacionManager = coreManager.getOperacionManager();
			// The operation is obtained for the chosen type and then filled in. Nothing is
			// persisted until the save call further down.
			Operacion operacionCambiarFormaDePago = operacionManager.obtenerOperacion(tipoOperacion, true);

			operacionCambiarFormaDePago.setUsuarioCreacion(usuarioAutorizado.getId());
			final Valor comprobante = operacionCambiarFormaDePago.getComprobante();
			// The voucher's own principal amount is zero; the amounts live on the two values added
			// next.
			comprobante.getValorConceptoPrincipal().setMonto(BigDecimal.ZERO);
			comprobante.setTipoEnvio(ValorBase.TipoEnvio.MOSTRADOR.toString());

			// Both values get the dialog's final amount, so with an amount of 1000 the operation
			// holds 1000 in cash and 1000 on the card.
			final Valor billete = crearValor(TipoValor.ID_BILLETE, dialog, operacionCambiarFormaDePago);
			final Valor tarjeta = crearValor(TipoValor.ID_CUOTA_TARJETA, dialog, operacionCambiarFormaDePago);

			// For cash-for-card and integrated cash withdrawal the cash value is flagged "R".
			// Every other type flags the card value instead, so exactly one of the two carries the
			// flag.
			if (TipoOperacion.ID_CAMBIAR_EFECTIVO_POR_TARJETA.equals(tipoOperacion.getId())
					|| TipoOperacion.ID_RETIRO_DE_EFECTIVO_INTEGRADO.equals(tipoOperacion.getId())) {
				billete.setAnulacion("R");
			} else {
				tarjeta.setAnulacion("R");
			}

			// Seteo el comprobante
			coreManager.getGenericEntidadManager().setEntidadValor(comprobante, billete.getEntidad());

			setNumRendicion(comprobante, operacionCambiarFormaDePago);

			// Cuotas are attached only when the dialog returned both a cuota list and a plan;
			// otherwise the card value keeps the entities set in crearValor.
			if (entidadCuotas != null && planPago != null) {
				final List<CuotaPlanPago> cuotasACrear = filtrarYOrdenarCuotas(entidadCuotas, planPago);
				if (cuotasACrear != null && cuotasACrear.size() > 0) {
					// The first cuota after sorting is set as the card value's secondary entity,
					// after crearValor had set the card entity there.
					coreManager.getGenericEntidadManager().setEntidadSecundariaValor(tarjeta, (Entidad) cuotasACrear.get(0));
				}
			}

			// Declining the print question only clears the flag on this operation before it is
			// saved; answering yes keeps it.
			if (operacionCambiarFormaDePago.isImprimeNoFiscales()) {
				if (!OptionDialog.openQuestion("Imprime cup\u00f3n de Cambio de Forma de Pago", "\u00bfDesea imprimir el comprobante?")) {
					operacionCambiarFormaDePago.setImprimeNoFiscales(false);
				}
			}
			// Guardo la operacion
			operacionManager.save(operacionCambiarFormaDePago);

			StringBuilder msgW = new StringBuilder();
			StringBuilder msgWPop = new StringBuilder();

			// Warnings on the saved operation are joined one per line into a notification, while
			// pop-up warnings are joined the same way into a warning dialog.
			if (operacionCambiarFormaDePago.getWarning().size() > 0) {
				for (String w : operacionCambiarFormaDePago.getWarning())
					msgW.append(w).append("\n");
				NotifierDialog.notify("@@Operation", msgW.toString(), NotificationType.WARN);
			}

			if (operacionCambiarFormaDePago.getWarningPopUp().size() > 0) {
				for (String w : operacionCambiarFormaDePago.getWarningPopUp())
					msgWPop.append(w).append("\n");
				OptionDialog.openWarning("@@Operation", msgWPop.toString());
			}

			NotifierDialog.notify("@@ChangePaymentMethod", "@@SuccessfulOperation",
					NotificationType.SUCCESS);
		} catch (Exception e) {
			// For validation failures, the top message is followed by the message of each nested
			// error and shown in a dialog. Any exception then ends with the stack trace and an
			// error notification.
			if (e instanceof ValidationException) {
				ValidationException ve = (ValidationException) e;
				String serror = ve.getMessage() != null ? ve.getMessage() : "";
				for (Object obj : ve.getErrors()) {
					serror += ((ValidationException) obj).getMessage();
				}
				OptionDialog.openWarning("Errores", serror);
			}
			e.printStackTrace();
			NotifierDialog.notify("@@ChangePaymentMethod", "@@ErrorWhenTryingToGenerateTheOperation",
					NotificationType.ERROR);
		}
	}

	/**
	 * Crea un valor
	 * 
	 * @param idValor
	 * @param dialog
	 * @param operacion
	 * @return valor generado
	 */
	private Valor crearValor(Long idValor, CambiarFormaPagoDialog dialog, final Operacion operacion) {
		Valor valor = coreManager.getValorManager().crearValor(idValor);

		BigDecimal monto = dialog.getImporteFinal();
		Entidad entidad = dialog.getEntidadTarjeta();

		// Only the card value gets the card entity, as both primary and secondary entity, together
		// with the online authorization data; the cash value skips this block.
		if (TipoValor.ID_CUOTA_TARJETA.equals(idValor)) {
			coreManager.getGenericEntidadManager().setEntidadValor(valor, entidad);
			coreManager.getGenericEntidadManager().setEntidadSecundariaValor(valor, entidad);
			handleOnlineValidation(dialog, valor);
		}

		final IConceptoManager conceptoManager = coreManager.getConceptoManager();
		conceptoManager.fillValoresConcepto(valor);
		conceptoManager.recalcularValoresConcepto(operacion, valor);
		// The amount is set after the concepts are filled and recalculated, so the dialog's amount
		// is what stays on the value and its principal concept.
		valor.setMontoPrincipal(monto);

		valor.getValorConceptoPrincipal().setMonto(monto);

		// Agrega el valor a la operación
		coreManager.getOperacionManager().addOperacionValor(operacion, valor);
		return valor;
	}

	/**
	 * Guarda los datos de la validación online de la tarjeta en el valor
	 */
	private void handleOnlineValidation(CambiarFormaPagoDialog dialog, Valor tarjeta) {
		// A null authorization id leaves the card value without an authorization number or a
		// validating entity.
		if (dialog.getAuthID() == null) return; //Es una validación offline, no tiene datos para guardar

		tarjeta.setNumeroAutorizacion(dialog.getAuthID());
		// The tertiary entity is the entity of the node that validated the card.
		coreManager.getGenericEntidadManager().setEntidadTerciariaValor(tarjeta, dialog.getEntidadTarjeta().getNodoPorEntidadValidadora().getEntidad());
	}
	
	private void setNumRendicion(Valor valor,	Operacion operacion) {
		Valor rendicion = model.getRendicion();
		
		EntidadThin caja = null;
		// With a settlement in the model, voucher and operation both take its code and the cash
		// box comes from the session's settlement. Without one, only the cash box is set, from the
		// point of sale.
		if (rendicion != null) {
			valor.setNumeroRendicion(rendicion.getCodificacion());
			operacion.setNumeroRendicion(rendicion.getCodificacion());
			caja = localSession.getRendicion().getEntidadThin();
		} else {
			caja = localSession.getPuestoVenta().getCajaThin();
		}
		
		operacion.setCajaThin(caja);
	}
	
	private <C extends ICuotaPlanPago> List<C> filtrarYOrdenarCuotas(Collection<C> entidadCuotas, PlanPago planPago) {
		// Keeps only the cuotas whose plan id matches the chosen plan.
		final List<C> cuotasACrear = JoSQL.<C>filter(entidadCuotas, "cuotaPlanPago.planPago.id = ?", new Object[] {planPago.getId()});
		// Since the filter leaves a single plan id, ordering falls to the cuota plan id. Ids 7, 3
		// and 5 come out as 3, 5, 7, and the caller uses the one with id 3.
		Collections.sort(cuotasACrear, new Comparator<C>() {

			@Override
			public int compare(C o1, C o2) {
				int comparePlanPago = o1.getCuotaPlanPago().getPlanPago().getId().compareTo(o2.getCuotaPlanPago().getPlanPago().getId());

				if (comparePlanPago != 0) return comparePlanPago;
				return o1.getCuotaPlanPago().getId().compareTo(o2.getCuotaPlanPago().getId());
			}
		});

		return cuotasACrear;
	}
}
