package com.brinovik.ftpos.plugin.spool.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.spool.listener.CierreActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.CierreActionListener;
import com.brinovik.ftpos.plugin.spool.views.CierreView;
import com.brinovik.ftpos.plugin.spool.views.DispositivoRow;
import com.brinovik.ftpos.plugin.spool.views.DispositivoView;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.spool.TipoDispositivo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Listens to closing actions from CierreView and to row selection in DispositivoView. Every
 * closing or reprint acts on the last device row selected.
 */
public class CierreController implements CierreActionListener, GridCellSelectionEventListener<DispositivoRow> {

	@Autowired
	private ICoreManager coreManager;

	@Autowired
	private ILocalSession localSession;

	@Autowired
	private IEntidadManager<Cliente, EntidadRelacionBase> clienteManager;

	@Autowired
	private DispositivoView dispositivoView;

	@Autowired
	private CierreView cierreView;

	/**
	 * Stays null until the first selection event. actionExecute refuses to act while it is null or
	 * while the row is named "***".
	 */
	private DispositivoRow lastDispositivoRow = null;

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public IEntidadManager<Cliente, EntidadRelacionBase> getClienteManager() {
		return clienteManager;
	}

	/**
	 * Both listeners must be registered before the views are used. Without the selection listener,
	 * lastDispositivoRow never leaves null and every action asks for a motor.
	 */
	public void init() throws Exception {
		cierreView.addCierreActionListener(this);
		dispositivoView.addSelectionEventListener(this);
	}

	@Override
	public void selection(GridCellSelectionEvent<DispositivoRow> event) {
		// Only the latest selection is kept. Both save methods read this row without a null check,
		// so they rely on the guard in actionExecute.
		lastDispositivoRow = event.getRow();
	}

	@Override
	public int actionExecute(CierreActionEvent event) {
		// Si hay resultado
		if (lastDispositivoRow != null && !"***".equals(lastDispositivoRow.getNombre())) {

			// Si se indico NroTIcket Desde y Hasta
			if (event.getReimpresionDesde() > 0 && event.getReimpresionHasta() > 0
					|| event.getReimpresionFechaDesde() != null && event.getReimpresionFechaHasta() != null) {
				// Salvo un tipo de operacion "Reimpresion de Informe Z, X o A"
				saveReimpresion(event.getTipoCierre(), event.getGlobal(), event.getPrioridad(),
						event.getReimpresionDesde(), event.getReimpresionHasta(), event.getReimpresionFechaDesde(),
						event.getReimpresionFechaHasta());

			} else { // Cierre
				// Si es un cierre Fiscal pero el motor es no es fiscal. No permito
				lastDispositivoRow.getSource().getTipoDispositivo();
				// The fiscal-device check applies only to closings. Reprints never reach it.
				if (!TipoDispositivo.esFiscal(lastDispositivoRow.getSource()
						.getTipoDispositivo().getCodigo())) {
					NotifierDialog.notify(
							"@@Attention",
							MessagesManager.tra("@@CannotIssueAFiscalClosinginNon-FiscalPrinters",
									new String[] { Character.toString(event.getTipoCierre()) }),
							NotificationType.ERROR);
					return 0;
				}

				// Salvo un tipo de operacion "Cierre Informe Z o X"
				saveCierreFiscal(event.getTipoCierre(), event.getPrioridad(), event.getFechaHora());
			}
		} else {
			// Pido que seleccione una fila
			NotifierDialog.notify("@@Motor", "@@SelectAMotor", NotificationType.WARN);
		}

		return 0;
	}

	/**
	 * Saves a reprint request as an operation whose comprobante carries the range. tipoCierre 'A'
	 * and 'Z' pick their own type, and any other char is treated as X. With only dates given, the
	 * ticket numbers are 0 and observaciones is "0-0". Tickets 15 to 20 give "15-20".
	 */
	public void saveReimpresion(char tipoCierre, boolean global, Short prioridad, int reimpresionDesde,
			int reimpresionHasta, Calendar reimpresionFechaDesde, Calendar reimpresionFechaHasta) {

		// Both start as null so the catch blocks can read describeOperacion. If the failure comes
		// before the type is chosen, the message receives null.
		Long tipoOperacionBase = null;
		String describeOperacion = null;

		try {
			// Cargo el motor base
			String idDispositivo = lastDispositivoRow.getSource().getId().toString();

			// Si es del tipo Impresion de Informe AFIP, Z o X
			if (tipoCierre == 'A') {
				tipoOperacionBase = TipoOperacionBase.ID_ARMAR_INFORME_AFIP;
				describeOperacion = "Informe AFIP";

			} else if (tipoCierre == 'Z') {
				tipoOperacionBase = TipoOperacionBase.ID_REIMPRIMIR_INFORMEZ;
				describeOperacion = "Informe Z";

			} else {
				tipoOperacionBase = TipoOperacionBase.ID_REIMPRIMIR_INFORMEX;
				describeOperacion = "Informe X";
			}

			// Cargo el TipoOperacion tipoCierre
			TipoOperacion tipoOperacion = getCoreManager()
					.getOperacionManager().getTipoOperacionManager()
					.findById(tipoOperacionBase);

			// Obtengo una Operacion
			Operacion operacion = getCoreManager()
					.getOperacionManager().obtenerOperacion(tipoOperacion, true);

			// Obtengo Valor
			Valor comprobante = operacion.getComprobante();
			// numeroResumen carries the selected device id, which ties the operation to that
			// motor.
			comprobante.setNumeroResumen(idDispositivo);

			// Entidad default del Sistema
			getCoreManager().getGenericEntidadManager()
					.setEntidadValor(comprobante, getClienteManager().getEntidadDefault());

			// Lo inicializo
			comprobante.setMontoPrincipal(BigDecimal.ZERO);
			// Si requerido le agrego nro de cpbte
			comprobante.setCodificacionNroCpbteDefault();
			// IN esta fecha vencimiento guardo la fecha hasta
			comprobante.setFechaVencimiento(reimpresionFechaHasta);
			// IN esta fecha emision guardo la fecha desde
			comprobante.setFechaEmision(reimpresionFechaDesde);
			// Guardo los desdes y los hasta en la observacion
			comprobante.setObservaciones(String.format("%d-%d", reimpresionDesde, reimpresionHasta));
			// En el numero de rendicion guardo si es global
			comprobante.setNumeroRendicion(Boolean.toString(global));

			// Usuario
			comprobante.setUsuarioCreacion(localSession.getUsuarioSecundario().getId());
			// Both the user id and the user object are set, on the comprobante here and on the
			// operation below.
			comprobante.setObjUsuarioCreacion(localSession.getUsuarioSecundario());

			// Asigno prioridad
			operacion.setPrioridad(prioridad);
			// Usuario
			operacion.setUsuarioCreacion(localSession.getUsuarioSecundario().getId());
			operacion.setObjUsuarioCreacion(localSession.getUsuarioSecundario());

			// Actualizo los valores por conceptos
			getCoreManager().getConceptoManager().recalcularValoresConcepto(comprobante);

			// Salvo la operacion
			getCoreManager().getOperacionManager().save(operacion);
			// save and flush run inside the try, so a write failure is reported as an error and
			// the success notice is skipped.
			getCoreManager().getOperacionManager().flush();

			// 'A' only builds reports in the print folder, so it gets its own message.
			if (tipoCierre == 'A') {
				NotifierDialog.notify("@@InformesEnviadosConExito", "@@SeCrearanReportesEnCarpetaImpresion",
						NotificationType.INFO);
			} else {
				NotifierDialog.notify(
						MessagesManager.tra("@@ImpressionOfThe", new String[] { describeOperacion }),
						"@@EnviadoConExito", NotificationType.INFO);
			}

		} catch (ValidationException ve) {
			// Caught before Exception so the validation errors are listed one by one.
			NotifierDialog.notify(
					MessagesManager.tra("@@CouldntPrintThe", new String[] { describeOperacion }),
					Arrays.toString(ve.getErrors().toArray()), NotificationType.ERROR);

		} catch (Exception e) {
			// Falls back to toString when the exception has no message.
			NotifierDialog.notify(
					MessagesManager.tra("@@CouldntPrintThe", new String[] { describeOperacion }),
					e.getMessage() == null ? e.toString() : e.getMessage(), NotificationType.ERROR);
		}

	}

	/**
	 * Saves an X or Z closing for the selected device. 'X' builds an X report and any other char
	 * builds a Z. The date given goes into fechaVencimiento.
	 */
	public void saveCierreFiscal(char tipoCierre, Short prioridad, Calendar modificaFecha) {
		try {
			String idDispositivo = lastDispositivoRow.getSource().getId().toString();

			// Cargo el TipoOperacion tipoCierre
			TipoOperacion tipoOperacion = getCoreManager()
					.getOperacionManager().getTipoOperacionManager()
					.findById(tipoCierre == 'X' ? TipoOperacionBase.ID_ARMAR_INFORMEX
							: TipoOperacionBase.ID_ARMAR_INFORMEZ);

			// Obtengo una Operacion
			Operacion operacion = getCoreManager()
					.getOperacionManager().obtenerOperacion(tipoOperacion, true);

			// Obtengo Valor
			Valor comprobante = operacion.getComprobante();
			// The device id in numeroResumen ties the closing to the selected motor.
			comprobante.setNumeroResumen(idDispositivo);

			// Entidad default del Sistema
			getCoreManager().getGenericEntidadManager()
					.setEntidadValor(comprobante, getClienteManager().getEntidadDefault());

			comprobante.setMontoPrincipal(BigDecimal.ZERO);

			// Si requerido le agrego nro de cpbte
			comprobante.setCodificacionNroCpbteDefault();

			// En la fecha vencimiento guardo la fecha indicada
			comprobante.setFechaVencimiento(modificaFecha);

			// Usuario
			comprobante.setUsuarioCreacion(localSession.getUsuarioSecundario().getId());
			comprobante.setObjUsuarioCreacion(localSession.getUsuarioSecundario());

			// Asigno prioridad
			operacion.setPrioridad(prioridad);
			// Usuario
			operacion.setUsuarioCreacion(localSession.getUsuarioSecundario().getId());
			operacion.setObjUsuarioCreacion(localSession.getUsuarioSecundario());

			// Si es para Cierre Z
			if (tipoCierre == 'Z') {
				// Dejo el comprobante en estado ingresado
				getCoreManager().getOperacionManager().getOperacionValorComprobante(operacion)
						.setEstado(getCoreManager().getEstadoValorManager().findById(EstadoValor.INGRESADO));
			}

			// Actualizo los valores por conceptos
			getCoreManager().getConceptoManager()
					.recalcularValoresConcepto(comprobante);

			// Salvo la operacion
			getCoreManager().getOperacionManager().save(operacion);
			getCoreManager().getOperacionManager().flush();

			NotifierDialog.notify(
					MessagesManager.tra("@@LockingI", new String[] { Character.toString(tipoCierre) }),
					"@@EnviadoConExito", NotificationType.INFO);

		} catch (ValidationException ve) {
			NotifierDialog.notify(
					MessagesManager.tra("@@ClosingCouldNotBeGenerated",
							new String[] { Character.toString(tipoCierre) }),
					Arrays.toString(ve.getErrors().toArray()), NotificationType.ERROR);

		} catch (Exception e) {
			// The stack trace is printed before the user is notified.
			e.printStackTrace();
			NotifierDialog.notify(
					MessagesManager.tra("@@ClosingCouldNotBeGenerated",
							new String[] { Character.toString(tipoCierre) }),
					e.getMessage(), NotificationType.ERROR);
		}

	}

}
