package com.brinovik.ftpos.plugin.ventas.operacion;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia.PostCMPOrigen;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteSearchDialog;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteSearchResult;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteTemporalConVueltoSearchDialog;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteTemporalSearchDialog;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class OperacionController {

	private transient Logger logger = Logger.getLogger(OperacionController.class);
	private OperacionModel modelFacturador;
	private ICoreManager coreManager;
	private IPuestoVentaManager puestoVentaManager;
	private TipoOperacionVentaProvider tipoOperacionProvider;
	private ILocalSession localSession;
	private IEntidadManager<Caja, EntidadRelacion> cajaManager;
	private List<AccionPendiente> operacionesPendientes;

	// ---------------------------------------------------------------------------
	//  ENUM: RutaConfirmacionMasiva
	// ---------------------------------------------------------------------------

	/**
	 * Cuál ruta de acción debe ejecutarse tras el filtro de incompatibilidades
	 * en {@link #confirmacionMasiva(ComprobanteSearchResult)}.
	 */
	enum RutaConfirmacionMasiva {
		/** Hay TEMPORALs que se deben controlar de mercadería. */
		CONTROL_DE_MERCADERIA,
		/**
		 * No se deben controlar, pero al menos una operación tiene tipo de
		 * operación definitiva nulo → se rescata una a una.
		 */
		RESCATE_SIN_TIPO_DEFINITIVO,
		/** Todas las operaciones están listas para confirmación masiva directa. */
		CONFIRMACION_MASIVA
	}

	// ---------------------------------------------------------------------------
	//  CONSULTA / BÚSQUEDA DE COMPROBANTES
	// ---------------------------------------------------------------------------

	/**
	 * Abre el diálogo de búsqueda de comprobantes y delega la acción elegida
	 * por el usuario al flujo correspondiente.
	 *
	 * <p>Si {@code opVta} es {@code null} se toma el último comprobante guardado
	 * del modelo; si no, se considera leída por código de barras y, cuando es
	 * TEMPORAL, se abre el diálogo de comprobantes temporales.
	 *
	 * @param opVta operación a consultar, o {@code null}
	 */
	private void consultarComprobantes(Operacion opVta) {
		OperacionModel model = modelFacturador;

		boolean codBarras = false;
		// Se siguen los flujos para la búsqueda de valores.
		if (opVta == null) {
			// En este caso la operacion fue creada y guardada con
			// anterioridad. Se obtiene a partir del modelo
			// de FTPos.
			if (model.getUltimoComprobanteGuardado() != null) {
				Long idOperacion = model.getUltimoComprobanteGuardado().getId();
				if (idOperacion != null) {
					// Without an id, the saved voucher is not reloaded and opVta stays null.
					opVta = coreManager.getOperacionManager().findById(idOperacion);
				}
			}
		} else {
			// Se recupera la operacion-valor y los Items-Valor.
			List<? extends OperacionValor> operacionesValor = coreManager.getOperacionValorManager().find(opVta);
			// A LinkedHashSet keeps the order returned by find and drops entries that are equal.
			opVta.setOperacionesValor(new LinkedHashSet<OperacionValor>(operacionesValor));
			coreManager.getOperacionManager().initialize(opVta.getComprobante(), opVta.getComprobante().getItemsValor());
			codBarras = true;
		}
		// The model keeps whatever was found. When the last saved voucher has no id, it is set to
		// null, and the general dialog opens with no initial operation.
		model.setUltimoComprobanteGuardado(opVta);
		ComprobanteSearchResult res;
		// The temporal dialog is used only for an operation read by barcode. One taken from the
		// model always goes to the general dialog, even when it is TEMPORAL.
		if (opVta != null && opVta.getComprobante().isEstadoTEMPORAL() && codBarras) {


			ComprobanteTemporalSearchDialog dialog = obtenerComprobanteTemporalSearchDialog();
			dialog.setOperacionSelected(opVta);
			dialog.setCodigoBarras(true);
			res = dialog.show(opVta.getComprobante().getSubTipoValor());
		} else {
			ComprobanteSearchDialog dialog = obtenerComprobanteSearchDialog();
			dialog.setOperacionInicial(model.getUltimoComprobanteGuardado());
			res = dialog.showDialog();
		}
		if (facturarJuntos(res)) {
			return;
		}
		if (ComprobanteSearchAccion.CONFIRMACION_MASIVA.equals(res.getAction())) {
			// The single-row condition keeps a multi-row selection from being confirmed twice. For
			// two or more rows, facturarJuntos has already run confirmacionMasiva and returned
			// false, so this branch confirms only a lone row and otherwise just ends the flow.
			if (!CollectionUtils.isEmpty(res.getRows()) && res.getRows().size() == 1) {
				confirmacionMasiva(res);
			}
			return;
		}

		if(esAccionControlProductosMultiple(res)) {
			// A rescue action uses the INDIVIDUAL origin; any other action uses AMBOS.
			PostCMPOrigen  origenAccion = esAccionRescate(res.getAction())? PostCMPOrigen.INDIVIDUAL : PostCMPOrigen.AMBOS;
			realizarAccionComprobanteControlProductosMultiple(res.getRows(), esAccionRescate(res.getAction()), origenAccion);
			return;
		}

        final ComprobanteSearchAccion accionRes = res.getAction();
        // This replaces any earlier queue with one entry per selected row, all carrying the same
        // action, so three rows give three entries. Only the first starts here; the rest wait for
        // later calls to procesarSiguienteOperacionPendiente. An empty selection queues nothing.
        operacionesPendientes = res.getRows().stream()
                                           .map(row -> new AccionPendiente(row, accionRes))
                                           .collect(Collectors.toList());

		procesarSiguienteOperacionPendiente();
	}

	/**
	 * Intenta rescatar juntos los comprobantes seleccionados.
	 *
	 * <p>Con dos o más filas: si la acción es de confirmación masiva, la
	 * ejecuta y retorna {@code false}; si es RESCATAR y todos los comprobantes
	 * son remitos a cliente del mismo tipo, del mismo cliente y del mismo
	 * presupuesto, los rescata en conjunto. Si no, avisa (cuando corresponde)
	 * y deja seguir el flujo uno a uno.
	 *
	 * @param res resultado del diálogo de búsqueda
	 * @return {@code true} si el rescate conjunto se realizó; {@code false} si
	 *         debe continuar la ruta normal
	 */
	private boolean facturarJuntos(ComprobanteSearchResult res) {

		// With null rows or a single row, this returns false and leaves the caller's normal flow
		// untouched.
		if (res.getRows() != null && res.getRows().size() >= 2) {
			if (ComprobanteSearchAccion.CONFIRMACION_MASIVA.equals(res.getAction())) {
				confirmacionMasiva(res);
				// Returning false lets the caller reach its own CONFIRMACION_MASIVA check. That
				// check acts only on exactly one row, so it ends the flow here without repeating
				// the confirmation.
				return false;
			}
			if (ComprobanteSearchAccion.RESCATAR.equals(res.getAction())) {
				ComprobanteSearchGridRow row1 = res.getRows().get(0);
				Valor valor1 = ((OperacionValor) row1.getBaseEntity()).getValor();
				Long idTV1 = valor1.getTipoValor().getId();
				// Rescate agrupado solo para remito a cliente.
				// Los demás tipos caen al flujo individual sin mostrar ningún aviso.
				if (!TipoValor.ID_REMITO_A_CLIENTE.equals(idTV1)) {
					return false;
				}
				// The first row's client is the reference. The loop also checks the first row
				// against itself, which always matches.
				Long idCliente = valor1.getEntidad().getId();
				Valor presupuesto = null;
				for (ComprobanteSearchGridRow row : res.getRows()) {
					if (!idTV1.equals(((OperacionValor) row.getBaseEntity()).getValor().getTipoValor().getId())) {
						NotifierDialog.notify("@@MultipleRescue",
								"@@ReceiptsOfDifferentTypesWereSelectedTheyWillBeProcessedOneByOne",
								NotificationType.WARN);
						return false;
					}
					if (!idCliente.equals(((OperacionValor) row.getBaseEntity()).getValor().getEntidad().getId())) {
						NotifierDialog.notify("@@MultipleRescue",
								"@@SelectedVouchersFromDifferentClientsWillBeProcessedOneByOne",
								NotificationType.WARN);
						return false;
					}
					Valor nuevoPR = (Valor) ((OperacionValor) row.getBaseEntity()).getOperacion()
							.getValor(TipoValor.ID_PRESUPUESTO);
					// Rows without a budget never split the group. The first budget found becomes
					// the reference, and only a later row with a different budget id stops the
					// joint rescue. Budget ids null, 7, null, 7 stay together; 7 then 9 are split.
					if (presupuesto == null) {
						presupuesto = nuevoPR;
					} else if (nuevoPR != null && !presupuesto.getId().equals(nuevoPR.getId())) {
						NotifierDialog.notify("@@MultipleRescue",
								"@@SelectedRemittancesFromDifferentBudgetsWillBeProcessedOneByOne",
								NotificationType.WARN);
						return false;
					}
				}
				List<Operacion> operaciones = new ArrayList<>(res.getRows().size());
				coreManager.getOperacionManager().clear();
				// Operations are reloaded by id and fully initialized, rather than taken from the
				// grid rows, before the joint rescue.
				for (ComprobanteSearchGridRow row : res.getRows()) {
					Operacion operacion = coreManager.getOperacionManager().findById(row.getOperacion().getId());
					coreManager.getOperacionManager().initializeAll(operacion);
					operaciones.add(operacion);
				}
				try {
					realizarAccionComprobanteRescatar(operaciones);
					return true;
				} catch (Exception e) {
					// A failure is only logged. The method then returns false, so
					// consultarComprobantes goes on to process the same selection row by row.
					logger.error(e.getMessage(), e);
				}
			}
		}
		return false;

	}

	// ---------------------------------------------------------------------------
	//  CONFIRMACIÓN MASIVA: helpers y resolución de ruta de acción
	// ---------------------------------------------------------------------------

	/**
	 * Ejecuta una confirmación masiva de los comprobantes seleccionados.
	 *
	 * <p>El flujo es:
	 * <ol>
	 *   <li>Si hay tipos de comprobantes incompatibles, pregunta al usuario si
	 *       desea continuar uno a uno. Si cancela, reinicia la operación y
	 *       retorna; si acepta, rescata las operaciones por separado.</li>
	 *   <li>Si hay clientes incompatibles y el usuario cancela, retorna.</li>
	 *   <li>Inicializa las operaciones completas en el core.</li>
	 *   <li>Resuelve la ruta con {@link #resolverRutaConfirmacionMasiva}:
	 *       <ul>
	 *         <li><b>CONTROL_DE_MERCADERIA</b>: delega
	 *             {@code abrirControlProductosMultiple}.</li>
	 *         <li><b>RESCATE_SIN_TIPO_DEFINITIVO</b>: delega
	 *             {@code realizarAccionComprobanteRescatar}.</li>
	 *         <li><b>CONFIRMACION_MASIVA</b>: delega
	 *             {@code realizarAccionComprobanteConfirmacionMasiva}.</li>
	 *       </ul>
	 *   </li>
	 * </ol>
	 *
	 * @param res resultado del grid de búsqueda con una o más filas seleccionadas;
	 *            si no tiene filas, retorna {@code false} de inmediato
	 * @return {@code true} si alguna de las ramas de procesamiento se completó con
	 *         éxito; {@code false} si el usuario canceló o si hubo un error
	 */
	private boolean confirmacionMasiva(ComprobanteSearchResult res) {
		if (CollectionUtils.isEmpty(res.getRows())) {
			return false;
		}
		// Query statistics restart with a label carrying the row count, for example "Inicio V-CMP
		// confirmacionMasiva 3 comprobante(s)" for three rows.
		QueryStats.reset("Inicio V-CMP confirmacionMasiva " + res.getRows().size() + " comprobante(s)");
		final ComprobanteSearchGridRow row1 = res.getRows().get(0);
		final Valor valor1 = ((OperacionValor) row1.getBaseEntity()).getValor();
		// The first row's type and client are the reference for both compatibility checks.
		final Long idTV1 = valor1.getTipoValor().getId();
		final Long idCliente = valor1.getEntidad().getId();
		// Types are checked before clients, so when types clash the client question is never
		// asked.
		if (hayTiposIncompatibles(res.getRows(), idTV1)) {
			if (!OptionDialog.openQuestion("@@MassConfirmation", "@@DifferentTypesSelectedContinueOneByOne")) {
				Publisher.pushEvent(new OperacionReset());
				return false;
			}
			// El usuario aceptó: se rescatan los temporales uno a uno en vez de
			// confirmarlos masivamente.
			coreManager.getOperacionManager().clear();
			List<Operacion> operaciones = new ArrayList<>(res.getRows().size());
			for (ComprobanteSearchGridRow row : res.getRows()) {
				Operacion operacion = coreManager.getOperacionManager().findById(row.getOperacion().getId());
				if (operacion == null) {
					logger.warn("No se encontró operación con id " + row.getOperacion().getId());
					continue;
				}
				coreManager.getOperacionManager().initializeAll(operacion);
				operaciones.add(operacion);
			}
			try {
				realizarAccionComprobanteRescatar(operaciones);
				return true;
			} catch (Exception e) {
				logger.error("Error al rescatar temporales uno a uno", e);
				// On failure, an OperacionReset is published and false returned.
				Publisher.pushEvent(new OperacionReset());
				return false;
			}
		}
		// Varios clientes: advertir y preguntar si se continúa.
		if (hayClientesIncompatibles(res.getRows(), idCliente)) {
			boolean continuar = OptionDialog.openQuestion("@@MassConfirmation",
					"@@SelectedVouchersFromDifferentClientsDoYouWantToContinue");
			if (!continuar) {
				// Unlike declining the type question, declining here returns without publishing
				// OperacionReset.
				return false;
			}
		}
		// Se recuperan las operaciones completas.
		List<Operacion> operaciones = new ArrayList<>(res.getRows().size());
		coreManager.getOperacionManager().clear();
		// Each row's operation is reloaded by id and fully initialized. The route checks below
		// read these operations, not the grid entities.
		for (ComprobanteSearchGridRow row : res.getRows()) {
			Operacion operacion = coreManager.getOperacionManager().findById(row.getOperacion().getId());
			coreManager.getOperacionManager().initializeAll(operacion);
			operaciones.add(operacion);
		}

		// Resolución de la ruta de confirmación masiva, en orden de prioridad:
		//   1. CONTROL_DE_MERCADERIA
		//   2. RESCATE_SIN_TIPO_DEFINITIVO
		//   3. CONFIRMACION_MASIVA (default)
		switch (resolverRutaConfirmacionMasiva(operaciones, Parametro.getManagerInstance().forzarControlMercaderia(), tipoOperacionProvider)) {
			case CONTROL_DE_MERCADERIA:
				abrirControlProductosMultiple(operaciones, true, PostCMPOrigen.CMT, true);
				return true;
			case RESCATE_SIN_TIPO_DEFINITIVO:
				try {
					realizarAccionComprobanteRescatar(operaciones);
					return true;
				} catch (Exception e) {
					logger.error("Error al rescatar operaciones sin tipo definitivo", e);
					Publisher.pushEvent(new OperacionReset());
					return false;
				}
			default:
				return realizarAccionComprobanteConfirmacionMasiva(operaciones);
		}
	}

	/**
	 * Determina cuál ruta de acción aplicar en la confirmación masiva, evaluando
	 * los predicados en orden de prioridad y devolviendo la primera que resulte
	 * {@code true}.
	 *
	 * <p>Orden de evaluación: primero se comprueba si alguna operación debe pasar
	 * por el control de mercadería; si no, se comprueba si alguna no tiene tipo de
	 * operación definitiva; por último se devuelve la confirmación masiva directa.
	 *
	 * @param operaciones              operaciones completas que participan en
	 *                                 la confirmación masiva
	 * @param configControlProductos   si se fuerza el control de mercadería
	 * @param tipoOperacionProvider    provee el tipo de operación definitiva de
	 *                                 cada operación
	 * @return la ruta de confirmación masiva que debe ejecutarse
	 */
	static RutaConfirmacionMasiva resolverRutaConfirmacionMasiva(
			List<Operacion> operaciones,
			boolean configControlProductos,
			TipoOperacionVentaProvider tipoOperacionProvider) {
		// The order of these checks decides the route when several apply. A list holding both a
		// TEMPORAL that must be controlled and an operation without definitive type goes to
		// CONTROL_DE_MERCADERIA. An empty list matches neither check and yields
		// CONFIRMACION_MASIVA.
		if (requiereControlDeMercaderia(operaciones, configControlProductos)) {
			return RutaConfirmacionMasiva.CONTROL_DE_MERCADERIA;
		}
		if (algunaSinTipoDefinitivo(operaciones, tipoOperacionProvider)) {
			return RutaConfirmacionMasiva.RESCATE_SIN_TIPO_DEFINITIVO;
		}
		return RutaConfirmacionMasiva.CONFIRMACION_MASIVA;
	}

	/**
	 * Indica si al menos una operación de la lista es un TEMPORAL que debe pasar
	 * por el flujo de control de mercadería en la confirmación masiva.
	 *
	 * @param operaciones              operaciones completas a evaluar
	 * @param configControlProductos   si se fuerza el control de mercadería
	 * @return {@code true} si el control está forzado y al menos una operación
	 *         TEMPORAL debe controlarse
	 */
	static boolean requiereControlDeMercaderia(List<Operacion> operaciones, boolean configControlProductos) {
		// This short-circuits: when control is not forced, debeControlar is never called. An empty
		// list gives false.
		return configControlProductos
				&& operaciones.stream().anyMatch(op -> op.getComprobante().isEstadoTEMPORAL() && debeControlar(op));
	}

	/**
	 * Indica si al menos una operación de la lista no tiene tipo de
	 * operación definitiva.
	 *
	 * @param operaciones              operaciones completas a evaluar
	 * @param tipoOperacionProvider    provee el tipo de operación definitiva
	 * @return {@code true} si al menos una operación necesita rescate individual
	 */
	static boolean algunaSinTipoDefinitivo(
			List<Operacion> operaciones,
			TipoOperacionVentaProvider tipoOperacionProvider) {
		return operaciones.stream().anyMatch(
				op -> tipoOperacionProvider.getTipoOperacionDefinitiva(op.getTipoOperacion().getId()) == null);
	}

	/**
	 * Decide el origen del post-control para una selección de control de
	 * productos múltiple.
	 *
	 * <p>Si alguna operación exige tratarse una a una en F10 (ver
	 * {@link #exigeBotonIndividualEnF10}), devuelve
	 * {@link PostCMPOrigen#INDIVIDUAL_F10}; si no, el origen propuesto.
	 *
	 * @param operaciones           operaciones que participan en el control
	 * @param origenPropuesto       origen que propone la acción
	 * @param tipoOperacionProvider provee el tipo de operación definitiva
	 * @return el origen con el que se invocará el post-control
	 */
	static PostCMPOrigen origenDelControl(
			List<Operacion> operaciones,
			PostCMPOrigen origenPropuesto,
			TipoOperacionVentaProvider tipoOperacionProvider) {
		// The first operation that needs individual treatment decides the result. An empty list
		// keeps the proposed origin.
		for (Operacion operacion : operaciones) {
			if (exigeBotonIndividualEnF10(operacion, tipoOperacionProvider)) {
				return PostCMPOrigen.INDIVIDUAL_F10;
			}
		}
		return origenPropuesto;
	}

	/**
	 * Indica si una operación obliga a que la selección se trate, en F10, una a una:
	 * es una operación cruzada, está PENDIENTE o no tiene tipo de operación definitiva.
	 */
	private static boolean exigeBotonIndividualEnF10(Operacion operacion,
			TipoOperacionVentaProvider tipoOperacionProvider) {
		Valor comprobante = operacion.getComprobante();
		// The conditions are evaluated in this order, so the provider is consulted only for
		// operations that are neither crossed nor PENDIENTE.
		return comprobante.isOperacionCruzada()
				|| comprobante.isEstadoPENDIENTE()
				|| tipoOperacionProvider.getTipoOperacionDefinitiva(operacion.getTipoOperacion().getId()) == null;
	}

	/**
	 * Indica si las operaciones contienen tipos de comprobantes que no pueden
	 * procesarse juntos. Son compatibles los del mismo tipo, y los que son ambos
	 * de venta caja CMT o ambos de transferencia CMT.
	 *
	 * @param operaciones lista de operaciones a validar
	 * @return {@code true} si alguna operación tiene un tipo incompatible con
	 *         el de la primera
	 */
	private boolean hayTiposIncompatiblesEnOperaciones(List<Operacion> operaciones) {
		if (operaciones.isEmpty()) {
			return false;
		}
		// Every operation is compared only with the first, not with each other. Two different
		// types still count as compatible when both this one and the first are venta caja CMT, or
		// both are transferencia CMT.
		Long idTV1 = operaciones.get(0).getComprobante().getTipoValor().getId();
		for (Operacion op : operaciones) {
			Long idTV = op.getComprobante().getTipoValor().getId();
			boolean mismoTipo = idTV1.equals(idTV);
			boolean ambosVentaCaja = TipoValorBase.isTipoValorVentaCajaCMT(idTV1)
					&& TipoValorBase.isTipoValorVentaCajaCMT(idTV);
			boolean ambosTransferencia = TipoValorBase.isTipoValorTransferenciaCMT(idTV1)
					&& TipoValorBase.isTipoValorTransferenciaCMT(idTV);
			if (!mismoTipo && !ambosVentaCaja && !ambosTransferencia) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indica si las operaciones pertenecen a más de una entidad.
	 *
	 * @param operaciones lista de operaciones a validar
	 * @return {@code true} si hay operaciones de distintas entidades
	 *         o si alguna operación no tiene entidad asignada
	 */
	private boolean hayClientesIncompatiblesEnOperaciones(List<Operacion> operaciones) {
		if (operaciones.isEmpty()) {
			return false;
		}
		Entidad entidad0 = operaciones.get(0).getComprobante().getEntidad();
		// A first operation without entity makes even a one-element list count as incompatible.
		if (entidad0 == null) {
			return true;
		}
		Long idCliente = entidad0.getId();
		for (Operacion op : operaciones) {
			Entidad entidad = op.getComprobante().getEntidad();
			if (entidad == null || !idCliente.equals(entidad.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indica si alguna fila pertenece a un cliente distinto de {@code idCliente}.
	 */
	private boolean hayClientesIncompatibles(List<ComprobanteSearchGridRow> rows, Long idCliente) {
		// The client id comes from the caller, taken from the first row. An empty list gives
		// false.
		for (ComprobanteSearchGridRow row : rows) {
			if (!idCliente.equals(((OperacionValor) row.getBaseEntity()).getValor().getEntidad().getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indica si alguna fila tiene un tipo de comprobante incompatible con
	 * {@code idTV1}, con el mismo criterio que
	 * {@link #hayTiposIncompatiblesEnOperaciones(List)}.
	 */
	private boolean hayTiposIncompatibles(List<ComprobanteSearchGridRow> rows, Long idTV1) {
		// An empty list gives false. The reference row also passes through the loop and always
		// matches itself.
		for (ComprobanteSearchGridRow row : rows) {
			Long idTV = ((OperacionValor) row.getBaseEntity()).getValor().getTipoValor().getId();
			boolean mismoTipo = idTV1.equals(idTV);
			boolean ambosVentaCaja = TipoValorBase.isTipoValorVentaCajaCMT(idTV1)
					&& TipoValorBase.isTipoValorVentaCajaCMT(idTV);
			boolean ambosTransferencia = TipoValorBase.isTipoValorTransferenciaCMT(idTV1)
					&& TipoValorBase.isTipoValorTransferenciaCMT(idTV);
			if (!mismoTipo && !ambosVentaCaja && !ambosTransferencia) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------
	//  OPERACIONES PENDIENTES
	// ---------------------------------------------------------------------------

	/**
	 * Indica si la lista de operaciones pendientes todavía tiene
	 * elementos para procesar.
	 */
        private boolean hayOperacionesPendientes() {
			// The queue is null before the first search and empty after its last entry. Both mean
			// there is nothing to process.
			if(operacionesPendientes != null && !operacionesPendientes.isEmpty())
				return true;
			else
				return false;
	}

	/**
	 * Quita la primera operación pendiente y realiza su acción.
	 * Si no hay más pendientes, no hace nada.
	 */
	private void procesarSiguienteOperacionPendiente() {
		if(hayOperacionesPendientes()) {
		    // The entry is removed before its action runs. A call back into this method from that
		    // action therefore starts the next row instead of repeating this one, and rows run in
		    // grid order.
		    AccionPendiente siguiente = operacionesPendientes.remove(0);
		    realizarAccionComprobante(siguiente);
		}
	}

	// ---------------------------------------------------------------------------
	//  DIÁLOGOS DE BÚSQUEDA Y HELPERS DE PROVEEDOR DE DATOS
	// ---------------------------------------------------------------------------

	/** Crea e inicializa un nuevo {@link ComprobanteSearchDialog} con el puesto y usuario actuales. */
	private ComprobanteSearchDialog obtenerComprobanteSearchDialog() {
		PuestoVentaThin puestoVenta = getLocalSession().getPuestoVenta();
		IFTPosUsuarioManager usuarioManager = getLocalSession().getUsuarioManager();
		ComprobanteSearchDialog dialog = new ComprobanteSearchDialog(
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager,
			puestoVentaManager, usuarioManager, puestoVenta,
			getSubTiposValorComprobante(), tipoOperacionProvider, localSession, cajaManager);
		return dialog;
	}

	/**
	 * Devuelve la lista de subtipos de valor que se usan como filtro en
	 * el diálogo de búsqueda de comprobantes.
	 *
	 * <p>La lista se obtiene la primera vez desde el manager de operaciones
	 * a partir de los tipos de operación disponibles y queda cacheada en el
	 * modelo. Las llamadas posteriores retornan directamente el caché.
	 *
	 * @return lista de subtipos de valor para el filtro de búsqueda
	 */
	private List<SubTipoValor> getSubTiposValorComprobante() {
		OperacionModel model = modelFacturador;
		// Only a null cache triggers the load. If the manager returns null, the load repeats on
		// every call.
		if (model.getSubTiposValorComprobante() == null) {
			List<TipoOperacion> tiposOperacionTyS = tipoOperacionProvider.getTiposOperaciones();
			model.setSubTiposValorComprobante(
				coreManager.getOperacionManager().getTipoOperacionManager().getSubTiposValorComprobante(tiposOperacionTyS));
		}
		return model.getSubTiposValorComprobante();
	}

	/**
	 * Crea e inicializa un nuevo {@link ComprobanteTemporalSearchDialog}.
	 *
	 * <p>Si el puesto de venta pide el importe abonado, se instancia la
	 * variante {@link ComprobanteTemporalConVueltoSearchDialog}.
	 *
	 * @return instancia lista para mostrar
	 */
	private ComprobanteTemporalSearchDialog obtenerComprobanteTemporalSearchDialog() {
		PuestoVentaThin puestoVenta = getLocalSession().getPuestoVenta();
		IFTPosUsuarioManager usuarioManager = getLocalSession().getUsuarioManager();

		ComprobanteTemporalSearchDialog dialog;
		// A null flag counts as false and gives the plain temporal dialog.
		if(BooleanUtils.isTrue(localSession.getPuestoVenta().getPideImporteAbonado())) {
			dialog = new ComprobanteTemporalConVueltoSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager,
				puestoVentaManager, usuarioManager, puestoVenta,
				getSubTiposValorComprobante(), tipoOperacionProvider, localSession, cajaManager);
		} else {
			dialog = new ComprobanteTemporalSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager,
				puestoVentaManager, usuarioManager, puestoVenta,
				getSubTiposValorComprobante(), tipoOperacionProvider, localSession, true, cajaManager);
		}
		return dialog;
	}


}
