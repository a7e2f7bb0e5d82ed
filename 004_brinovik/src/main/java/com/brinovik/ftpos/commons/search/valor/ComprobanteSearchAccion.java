/*
 * Defines the actions of a voucher search dialog as enum constants, each overriding prepareAction
 * to run its checks or dialog-side work against the AbstractComprobanteSearchDialog passed in.
 * Constants read the dialog's current selection and, for rescue, its accumulated rows. Several ask
 * IdentifyController for a named permission and report refusals through NotifierDialog and the
 * shared logger. Some only rework the dialog's filter widgets and the async provider's filter map,
 * then refilter or clear rows and return false; others return true only once all their checks
 * pass. NC_REINTEGRO_EFECTIVO and CONFIRMACION_INDIVIDUAL reuse the ANULACION and RESCATAR checks
 * by delegation.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.datosAdicionales.DatosAdicionalesDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.puestoventa.PuestoVentaSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.entidad.TipoEntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.usuario.UsuarioSearchGridRow;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.Filter;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Each constant supplies its own prepareAction body; the message and state helpers declared after
 * the constants are shared by all of them.
 */
public enum ComprobanteSearchAccion {
	
	/**
	 * Copies the selected row's point of sale, creating user, voucher subtype, entity, number,
	 * letter and emission day into the search widgets so the next search targets that voucher. It
	 * then empties the grid and leaves focus on the number filter, returning false in every path.
	 */
	BUSQUEDA_PLENA {

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			
			ComprobanteSearchGridRow row = dialog.getSelection();
			if (row != null) {
				// Point of sale and seller are only copied when the row has an operation, since
				// the seller comes from the operation's creating user.
				if (row.getOperacion() != null) {
					dialog.getPuestoVentaSB().setValue(row.getPuestoVenta());
					dialog.getVendedorSB().setValue(row.getOperacion().getObjUsuarioCreacion());
				}
				Valor valorComprobante = row.getValorComprobante();
				if (valorComprobante != null) {
					SubTipoValor subTipoValor = valorComprobante.getSubTipoValor();
					if (subTipoValor != null) {
						subTipoValor.getId();
						dialog.getSubTipoValorSB().setValue(subTipoValor);
					}
					Entidad entidad = valorComprobante.getEntidad();
					if (entidad != null) {
						// Both the entity type and the entity are filled; the entity is wrapped in
						// a new EntidadSearchGridRow before being set.
						dialog.getTipoEntidadSB().setValue(entidad.getTipoEntidad());
						dialog.getEntidadSB().setValue(new EntidadSearchGridRow(entidad));
					}
					dialog.getFilter().setText(valorComprobante.getCodificacion());
					dialog.getLetraTB().setText(valorComprobante.getLetraFactura());
					
					// Truncates the emission time to midnight. HOUR and AM_PM are cleared together
					// because HOUR is the 12-hour field, so 15:42:10.500 becomes 00:00:00.000 of
					// the same day. These setters act on the Calendar object that getFechaEmision
					// returns.
					Calendar fechaEmisionValor = valorComprobante.getFechaEmision();
					fechaEmisionValor.set(Calendar.MILLISECOND, 0);
					fechaEmisionValor.set(Calendar.SECOND, 0);
					fechaEmisionValor.set(Calendar.MINUTE, 0);
					fechaEmisionValor.set(Calendar.HOUR, 0);
					fechaEmisionValor.set(Calendar.AM_PM, 0);
					// Desde and Hasta both get the same midnight instant, and the same value goes
					// into the provider's filter under fechaCreacionDesde and fechaCreacionHasta,
					// so the widgets and the query filter agree on the emission day.
					dialog.getFechaOperacionDesde().setSelection(fechaEmisionValor.getTime());
					dialog.getFechaOperacionHasta().setSelection(fechaEmisionValor.getTime());
					dialog.getDataAsyncProvider().getFilter().put("fechaCreacionDesde", fechaEmisionValor.getTime());
					dialog.getDataAsyncProvider().getFilter().put("fechaCreacionHasta", fechaEmisionValor.getTime());
				}
				// Rows are cleared only when there was a selection; focus and select-all on the
				// filter happen even when nothing was selected.
				dialog.removeAllRows();
			}
			dialog.getFilter().forceFocus();
			dialog.getFilter().selectAll();
			return false;
		}
	},

	/**
	 * Restores every search widget from the dialog's first valid filter and refilters, returning
	 * false. When no such filter exists it returns true without touching the dialog.
	 */
	REPETIR_FILTRO {

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			
			if (dialog.getPrimerFiltroValido() != null) {
				Filter primerFiltro = dialog.getPrimerFiltroValido();
				// Each key is restored in its own try block, so a failed cast or setter for one
				// field is only logged at debug level and the remaining fields are still restored.
				// A null key clears the matching widget, so fields absent from the saved filter do
				// not keep their current values.
				try {
					if (primerFiltro.get("subTipoValor") != null) {
						dialog.getSubTipoValorSB().setValue((SubTipoValor) primerFiltro.get("subTipoValor"));
					} else {
						dialog.getSubTipoValorSB().setValue((TipoBasicNodoSearchGridRow<SubTipoValor>) null);
					}
				} catch (Exception e) {
					logger.debug("Error con subTipoValor (Tipo de comprobante)");
				}
				try {
					if (primerFiltro.get("filter.text") != null) {
						dialog.getFilter().setText(primerFiltro.get("filter.text").toString());
					} else {
						dialog.getFilter().setText(null);
					}
				} catch (Exception e) {
					logger.debug("Error con filter.text (Número)");
				}
				try {
					if (primerFiltro.get("letra") != null) {
						dialog.getLetraTB().setText(primerFiltro.get("letra").toString());
					} else {
						dialog.getLetraTB().setText(null);
					}
				} catch (Exception e) {
					logger.debug("Error con letra (Letra)");
				}
				try {
					if (primerFiltro.get("fechaCreacionDesde") != null) {
						dialog.getFechaOperacionDesde().setSelection((Date) primerFiltro.get("fechaCreacionDesde"));
					} else {
						dialog.getFechaOperacionDesde().setSelection(null);
					}
				} catch (Exception e) {
					logger.debug("Error con fechaCreacionDesde (Emisión Desde)");
				}
				try {
					if (primerFiltro.get("fechaCreacionHasta") != null) {
						dialog.getFechaOperacionHasta().setSelection((Date) primerFiltro.get("fechaCreacionHasta"));
					} else {
						dialog.getFechaOperacionHasta().setSelection(null);
					}
				} catch (Exception e) {
					logger.debug("Error con fechaCreacionHasta (Emisión Hasta)");
				}
				try {
					// Uses instanceof instead of a null test, so a value of any other type clears
					// the estado box just like a missing one.
					if (primerFiltro.get("estadoValor") instanceof EstadoValor) {
						dialog.getEstadoValorSB().setValue((EstadoValor) primerFiltro.get("estadoValor"));
					} else {
						dialog.getEstadoValorSB().setValue((TipoBasicNodoSearchGridRow<EstadoValor>) null);
					}
				} catch (Exception e) {
					logger.debug("Error con estadoValor (Estado Valor)");
				}
				try {
					if (primerFiltro.get("cajas") != null) {
						// The stored list is cast to ArrayList unchecked; a value of another class
						// throws ClassCastException, which the surrounding catch turns into a
						// debug log.
						@SuppressWarnings("unchecked")
						ArrayList<Entidad> pp = (ArrayList<Entidad>) primerFiltro.get("cajas");
						dialog.getLineasCajaMultipleSearchBox().setValue(pp);
					} else {
						dialog.getLineasCajaMultipleSearchBox().setValue((List<Entidad>) null);
					}
				} catch (Exception e) {
					logger.debug("Error con cajas (Líneas de Cajas)");
				}
				try {
					if (primerFiltro.get("productos") != null) {
						@SuppressWarnings("unchecked")
						ArrayList<Producto> pp = (ArrayList<Producto>) primerFiltro.get("productos");
						dialog.getProductoSB().setValue(pp);
					} else {
						dialog.getProductoSB().setValue((List<Producto>) null);
					}
				} catch (Exception e) {
					logger.debug("Error con productos (Productos)");
				}
				try {
					if (primerFiltro.get("puestoVenta") != null) {
						dialog.getPuestoVentaSB().setValue((PuestoVentaThin) primerFiltro.get("puestoVenta"));
					} else {
						dialog.getPuestoVentaSB().setValue((PuestoVentaSearchGridRow) null);
					}
				} catch (Exception e) {
					logger.debug("Error con puestoVenta (Puesto)");
				}
				try {
					if (primerFiltro.get("vendedor") != null) {
						dialog.getVendedorSB().setValue((SegUsuario) primerFiltro.get("vendedor"));
					} else {
						dialog.getVendedorSB().setValue((UsuarioSearchGridRow) null);
					}
				} catch (Exception e) {
					logger.debug("Error con vendedor (Vendedor)");
				}
				try {
					if (primerFiltro.get("tipoEntidad") != null) {
						dialog.getTipoEntidadSB().setValue(new TipoEntidadSearchGridRow((TipoEntidad) primerFiltro.get("tipoEntidad")));
					} else {
						// With no saved entity type, the box is set to a new TipoEntidad built
						// with null rather than to null.
						dialog.getTipoEntidadSB().setValue(new TipoEntidad(null));
					}
				} catch (Exception e) {
					logger.debug("Error con tipoEntidad (Tipo Entidad)");
				}
				try {
					if (primerFiltro.get("entidad") != null) {
						dialog.getEntidadSB().setValue(new EntidadSearchGridRow((Entidad) primerFiltro.get("entidad")));
					} else {
						dialog.getEntidadSB().setValue(null);
					}
				} catch (Exception e) {
					logger.debug("Error con entidad (Entidad)");
				}
				// Refilter runs after all widgets are set so the search uses the restored values;
				// rows are then cleared and focus returned to the number field.
				dialog.refilter();
				dialog.removeAllRows();
				dialog.getFilter().forceFocus();
				dialog.getFilter().selectAll();
				return false;
			} else {
				return true;
			}
		}
	},

	/**
	 * Checks whether the selected voucher may be cancelled with a credit note. The checks run in
	 * this order: permission, age, delivered third-party cheques and budget state. Returns true
	 * only when all of them pass, and false when nothing is selected.
	 */
	ANULACION{

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			
			ComprobanteSearchGridRow row = dialog.getSelection();

			Shell activeShell = Display.getCurrent().getActiveShell();

			// Genera NCS		
			if (row == null) {
				return false;
			}
			// A voucher counts as a temporary POS sale only when it exists, its type and state
			// have ids, its type is a POS sale type and its state is TEMPORAL. Such vouchers need
			// PERMITENCGLOBALTEMPORAL, and all others need PERMITENCGLOBAL. Through short-circuit
			// evaluation, a row without a voucher goes to the first branch.
			if (!(row.getValorComprobante() != null
					&& row.getValorComprobante().getTipoValor().getId() != null 
					&& row.getValorComprobante().getEstado().getId() != null 
					&& TipoValor.isTipoValorVentaPos(row.getValorComprobante().getTipoValor().getId()) 
					&& row.getValorComprobante().isEstadoTEMPORAL())) {
				if (!IdentifyController.isAuthorized(activeShell, "Nota de crédito", Acciones.PERMITENCGLOBAL.toString())) {
					messageNotAuthorized(row);
					return false;
				}
			// Comprobantes TEMPORALES 
			} else {
				if (!IdentifyController.isAuthorized(activeShell, "Nota de crédito", Acciones.PERMITENCGLOBALTEMPORAL.toString())) {
					messageNotAuthorized(row);
					return false;
				}
			}


			// The age limit is applied only when the dialog says this voucher must be validated;
			// otherwise any emission date passes.
			if (dialog.validaAntiguedadParaAnular(row.getValorComprobante()) && !cantidadDiasValido(row.getValorComprobante().getFechaEmision())) {
				NotifierDialog.notify(MessagesManager.tra("@@CreditNote"), MessagesManager.tra("@@anulacion_fecha_no_permitida"), NotificationType.WARN);
				logger.debug(MessagesManager.tra("@@anulacion_fecha_no_permitida"));
				return false;	
			}			
			
			if (row != null) {
				// Refuses when any value of the operation is a third-party cheque already in
				// ENTREGADO state.
				if (row.getOperacion() != null && row.getOperacion().getOperacionesValor() != null && contieneChequeEntregado(row.getOperacion().getOperacionesValor())) {
					NotifierDialog.notify(MessagesManager.tra("@@CreditNote"), MessagesManager.tra("@@anulacion_cheque_entregado"), NotificationType.WARN);
					logger.debug(MessagesManager.tra("@@anulacion_cheque_entregado"));
					return  false;
				}
			}

			// The single row is wrapped in a list so the same budget-state helper used by rescue
			// applies here.
			List<ComprobanteSearchGridRow> rows = Arrays.asList(row);

			// Budgets whose voucher value is IGNORADO cannot be cancelled; the message includes
			// the voucher state description.
			if(TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(row.getOperacion().getTipoOperacion().getId()) && estadoFinalPresupuesto(rows)){
				NotifierDialog.notify(MessagesManager.tra("@@ignorar_operacion"), MessagesManager.tra("@@estado_final_no_permite_rescatar_anular", new String[]{row.getOperacion().getComprobante().getEstado().getDescripcion()}), NotificationType.WARN);
				logger.debug(MessagesManager.tra("@@estado_final_no_permite_rescatar_anular", new String[]{row.getOperacion().getComprobante().getEstado().getDescripcion()}) + " - Tipo operacion: " + row.getOperacion().getTipoOperacion());
				return false;
			}


			return true;
		}
		
		
		// Scans the operation's values and returns true on the first third-party cheque whose
		// state id equals ENTREGADO; an empty set yields false.
		private boolean contieneChequeEntregado(Set<OperacionValor> operacionesValor) {
			boolean res = false;
			Iterator<OperacionValor> it = operacionesValor.iterator();
			while (it.hasNext()) {
				OperacionValor ov = it.next();
				if(ov.getValor().getTipoValor().getId().equals(TipoValor.ID_CHEQUE_TERCEROS) &&
					ov.getValor().getEstado().getId().equals(EstadoValor.ENTREGADO))
					return true;
			}
			
			return res;
		}
		
		
		// Valid while emission date plus the configured return-validity days is not before now.
		// For example, with 30 days, a voucher emitted 31 days ago gives a limit one day in the
		// past, so false; one emitted 10 days ago gives a limit 20 days ahead, so true. Working on
		// a clone leaves the caller's Calendar unchanged.
		private boolean cantidadDiasValido(Calendar fechaEmision) {
			Calendar now = Calendar.getInstance();
			Calendar fechaEmisionAux = (Calendar) fechaEmision.clone();
			Integer diasValidoAnulacion = Parametro.getManagerInstance().getDiasValidezDevolucion();
			
			fechaEmisionAux.add(Calendar.DAY_OF_YEAR, diasValidoAnulacion);
			if(fechaEmisionAux.before(now)){
				return false;
			}
			return true;
		}
		
		
	},

	/**
	 * Cash-refund credit notes go through exactly the same checks and results as ANULACION.
	 */
	NC_REINTEGRO_EFECTIVO{

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			return ANULACION.prepareAction(dialog);
		}

	},

	/**
	 * Only asks for the CUPONPARACAMBIO permission; a refusal is reported through
	 * messageNotAuthorized, which reads the selected row's operation type.
	 */
	CUPON_CAMBIO {

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			ComprobanteSearchGridRow row = dialog.getSelection();

			Shell activeShell = Display.getCurrent().getActiveShell();

			
			if (!IdentifyController.isAuthorized(activeShell, "Cupón para Cambio", Acciones.CUPONPARACAMBIO.toString())) {
				messageNotAuthorized(row);
				return false;
			}
			return true;
		}
	},

	VALE_PRODUCTO {

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			ComprobanteSearchGridRow row = dialog.getSelection();

			Shell activeShell = Display.getCurrent().getActiveShell();


			if (!IdentifyController.isAuthorized(activeShell, "Vale de Producto", Acciones.VALEDEPRODUCTO.toString())) {
				messageNotAuthorized(row);
				return false;
			}
			// Under TEMPORAL closing mode, an operation whose voucher is already INGRESADO cannot
			// produce a product voucher. Without an operation, or in other modes, this check is
			// skipped.
			if (row != null && row.getOperacion() != null
					&& TipoOperacion.FormaCierre.TEMPORAL.equals(ApplicationConfigurations.getFormaCierre())) {
				if(row.getOperacion().getComprobante().isEstadoINGRESADO()) {
					NotifierDialog.notify("@@ErrorVale",
							MessagesManager.tra("@@ValeTemporalComprobanteIngresado"),
							NotificationType.WARN);
					return false;
				}
			}
			return true;
		}
	},

	/**
	 * Only asks for the CANTIDADAREPONER permission; no state of the selected row is checked.
	 */
	CANTIDAD_A_REPONER {

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			ComprobanteSearchGridRow row = dialog.getSelection();
			Shell activeShell = Display.getCurrent().getActiveShell();

			if (!IdentifyController.isAuthorized(activeShell, "Cantidad a Reponer", Acciones.CANTIDADAREPONER.toString())) {
				messageNotAuthorized(row);
				return false;
			}
			return true;
		}
	},

	/**
	 * Only asks for the REIMPRIMIRCOMPROBANTE permission before allowing a reprint.
	 */
	REIMPRIMIR {

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			ComprobanteSearchGridRow row = dialog.getSelection();

			Shell activeShell = Display.getCurrent().getActiveShell();
			if (!IdentifyController.isAuthorized(activeShell, "Reimprimir", Acciones.REIMPRIMIRCOMPROBANTE.toString())) {
				messageNotAuthorized(row);
				return false;
			}
			return true;
		}
	},
	
	/**
	 * Checks whether the selected or accumulated operations may be rescued. When the dialog is in
	 * confirm mode, it only refilters and returns false.
	 */
	RESCATAR {

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {

			if(dialog.isConfirm()){
				dialog.refilter();
				return false;
			}

			ComprobanteSearchGridRow row = dialog.getSelection();
			// Accumulated rows are refreshed first. When none are accumulated, the selection alone
			// is used; when nothing is selected, the first accumulated row stands in as the
			// reference row for the type and the messages.
			dialog.actualizarRowsAcumuladas();
			List<ComprobanteSearchGridRow> rows = dialog.getRowsAcumuladas();
			if (rows.isEmpty() && row != null) {
				rows = Collections.singletonList(row);
			}
			if (row == null && !rows.isEmpty()) {
				row = rows.get(0);
			}
			if (row == null) {
				return false;
			}

			Shell activeShell = Display.getCurrent().getActiveShell();

			// The reference row's type id decides which budget and permission rules apply below;
			// only that row's operation is asked about rescatability.
			Long idTipoOperacion = row.getOperacion().getTipoOperacion().getId();

			if (!dialog.isRescatable(row.getOperacion())) {
				NotifierDialog.notify(MessagesManager.tra("@@rescateDeOperacion"), MessagesManager.tra("@@OperacionNoPermiteRescate"), NotificationType.WARN);
				logger.debug(MessagesManager.tra("@@OperacionNoPermiteRescate") + " - Tipo operacion: " + row.getOperacion().getTipoOperacion());
				return false;
			}

			// Any FACTURADO value among all the rows blocks the whole rescue, not just the
			// reference row.
			if(estadoFinalRescate(rows)){
				NotifierDialog.notify(MessagesManager.tra("@@rescateDeOperacion"), MessagesManager.tra("@@estado_final_no_permite_rescate", new String[]{row.getOperacion().getComprobante().getEstado().getDescripcion()}), NotificationType.WARN);
				logger.debug(MessagesManager.tra("@@@estado_final_no_permite_rescate", new String[]{row.getOperacion().getComprobante().getEstado().getDescripcion()}) + " - Tipo operacion: " + row.getOperacion().getTipoOperacion());
				return false;
			}

			if(TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacion) && estadoFinalPresupuesto(rows)){
				NotifierDialog.notify(MessagesManager.tra("@@rescateDeOperacion"), MessagesManager.tra("@@estado_final_no_permite_rescatar_anular", new String[]{row.getOperacion().getComprobante().getEstado().getDescripcion()}), NotificationType.WARN);
				logger.debug(MessagesManager.tra("@@estado_final_no_permite_rescatar_anular", new String[]{row.getOperacion().getComprobante().getEstado().getDescripcion()}) + " - Tipo operacion: " + row.getOperacion().getTipoOperacion());
				return false;
			}

			// Each operation type needs its own permission: budgets need EDITARPRESUPUESTO,
			// remitos need MODIFICARVALORESPORFP and vales need RESOLVERVALE. Because of
			// short-circuiting, the user is prompted only for the permission that matches the
			// type; other types pass without a prompt.
			if ((TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacion)
					&& !IdentifyController.isAuthorized(activeShell, MessagesManager.tra("@@rescateDeOperacion"), Acciones.EDITARPRESUPUESTO.toString()))
					|| (TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOperacion)
					&& !IdentifyController.isAuthorized(activeShell, MessagesManager.tra("@@rescateDeOperacion"), Acciones.MODIFICARVALORESPORFP.toString()))
					|| (TipoOperacion.ID_EMITIR_VALE.equals(idTipoOperacion)
					&& !IdentifyController.isAuthorized(activeShell, MessagesManager.tra("@@rescateDeOperacion"), Acciones.RESOLVERVALE.toString()))) {

				NotifierDialog.notify(MessagesManager.tra("@@rescateDeOperacion"), 
						"No tiene permisos para realizar el rescate de operacion " + row.getOperacion().getTipoOperacion() + ".", NotificationType.WARN);
				logger.debug("No tiene permisos para realizar el rescate de operacion" + row.getOperacion().getTipoOperacion() + ".");
				return false;
			}

			return true;
		}
	},

	/**
	 * Lets the user pick a different voucher subtype: the current value is kept, the box cleared
	 * and its chooser opened.
	 */
	COMPROBANTES {

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {

			@SuppressWarnings("unchecked")
			TipoBasicNodoSearchGridRow<SubTipoValor> value = dialog.getSubTipoValorSB().getValue();
			dialog.getSubTipoValorSB().clearSelection();
			dialog.getSubTipoValorSB().fireOpenDialogBox(null);
			// A non-null value after the chooser means a new subtype was picked. The other
			// filters, the letter and both date keys in the provider filter are then reset and the
			// grid emptied; otherwise the earlier value is put back.
			if (dialog.getSubTipoValorSB().getValue() != null){
				dialog.getPuestoVentaSB().clearSelection();
				dialog.getVendedorSB().clearSelection();
				dialog.getTipoEntidadSB().clearSelection();
				dialog.getEntidadSB().clearSelection();
				dialog.getFilter().setText("");
				dialog.getLetraTB().setText("");
				dialog.getDataAsyncProvider().getFilter().put("letra", null);
				dialog.getFechaOperacionDesde().setSelection(null);
				dialog.getFechaOperacionHasta().setSelection(null);
				dialog.getDataAsyncProvider().getFilter().put("fechaCreacionDesde", null);
				dialog.getDataAsyncProvider().getFilter().put("fechaCreacionHasta", null);
				dialog.removeAllRows();
			} else {
				dialog.getSubTipoValorSB().setValue(value);
			}
			dialog.getFilter().setFocus();
			dialog.getFilter().selectAll();
			return false;
		}
	},

	/**
	 * Performs no checks and returns true for any selection.
	 */
	REFACTURAR {
		
		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			return true;
		}
	},
	
	/**
	 * Authorization is asked only until it succeeds once; the dialog then remembers it, so later
	 * calls go straight to setting masResultados and refiltering. Returns false in every case.
	 */
	MAS_COMPROBANTES {
		
		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			Shell activeShell = Display.getCurrent().getActiveShell();
			if(dialog.isMasComprobantesAutorizado()){
				dialog.getDataAsyncProvider().getFilter().put("masResultados", true);
				dialog.refilter();
			} else {
				boolean masComprobantesAutorizado = IdentifyController.isAuthorized(activeShell, "Más Comprobantes", Acciones.MAS_COMPROBANTES.toString());
				if(!masComprobantesAutorizado){
					messageNotAuthorized("Más Comprobantes");
				} else {
					dialog.setMasComprobantesAutorizado(true);
					dialog.getDataAsyncProvider().getFilter().put("masResultados", true);
					dialog.refilter();
				}
			}
			return false;
		}
	},
	
	/**
	 * Needs a selection with an operation; a null selection or operation throws
	 * NullPointerException before true is returned.
	 */
	CONTROL_PRODUCTOS {
		
		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			
			ComprobanteSearchGridRow row = dialog.getSelection();
			row.getOperacion().getTipoOperacion().getId();
			return true;
		}
	},
	
	/**
	 * Opens the additional-data dialog for the selected row's operation, using the dialog's core
	 * manager, and returns false; a selection is required.
	 */
	PROTOTIPOS {
		
		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			DatosAdicionalesDialog dialogDA = new DatosAdicionalesDialog(Display.getCurrent().getActiveShell(), dialog.getCoreManager(), dialog.getSelection().getOperacion(), null);
			dialogDA.show();
			return false;
		}
	},
	
	/**
	 * Performs no checks and returns true.
	 */
	CONFIRMACION_MASIVA {
		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			return true;
		}
	},
	
	/**
	 * Individual confirmation reuses the rescue checks, including the early refilter when the
	 * dialog is in confirm mode.
	 */
	CONFIRMACION_INDIVIDUAL {
		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			return RESCATAR.prepareAction(dialog);
		}
	},
	
	/**
	 * Performs no checks beyond console output and returns true.
	 */
	EVENTO_FUTURO {
		
		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {
			System.out.println("EVENTO FUTURO al infinito y más allá");
			return true;
		}
	},
	
	/**
	 * Delegates to the dialog's payment-method edit validation with a null argument and always
	 * returns false.
	 */
	GUARDAR {

		@Override
		public boolean prepareAction(AbstractComprobanteSearchDialog dialog) {

			dialog.validarCrearOperacionEdicionFormasPago(null);
			
			return false;
		}
		
	};
	
	/**
	 * Shared by every constant for debug output of refusals and of failed filter restores.
	 */
	private static Logger logger = Logger.getLogger(ComprobanteSearchAccion.class);

	/**
	 * Returns false when the action was refused or fully handled on the dialog, and true when its
	 * checks passed.
	 */
	public abstract boolean prepareAction(AbstractComprobanteSearchDialog dialog);

	/**
	 * Needs a row with an operation, since the message names the operation type; the String
	 * overload serves MAS_COMPROBANTES, which has no row.
	 */
	protected void messageNotAuthorized(ComprobanteSearchGridRow row) {
		NotifierDialog.notify("@@Operation", MessagesManager.tra("@@YouDontHavePermissionsToPerformTheOperation", new String[]{row.getOperacion().getTipoOperacion().toString()}), NotificationType.WARN);
		logger.debug("Operacion. No tiene permisos para realizar la operacion" + row.getOperacion().getTipoOperacion() + ".");
	}

	protected void messageNotAuthorized(String operacion) {
		NotifierDialog.notify("@@Operation", MessagesManager.tra("@@YouDontHavePermissionsToPerformTheOperation",new String[]{operacion}), NotificationType.WARN);
		logger.debug("Operacion. No tiene permisos para realizar la operacion" + operacion + ".");
	}

	/**
	 * @param rows
	 * @return true si el estado valor de alguno de los comprobantes es FACTURADO.
	 */
	private static boolean estadoFinalRescate(List<ComprobanteSearchGridRow> rows){

		// An empty list yields false, so only rows that are present can block a rescue; the first
		// FACTURADO match ends the scan.
		for (ComprobanteSearchGridRow r : rows) {
			if(r.getBaseEntity().getValor().isEstadoFACTURADO()){
				return true;
			}
		}
		return false;
	}

	/**
	 * @param rows
	 * @return true si el estado valor de alguno de los comprobantes es IGNORADO
	 */
	private static boolean estadoFinalPresupuesto(List<ComprobanteSearchGridRow> rows){

		// An empty list yields false; the first IGNORADO match ends the scan, and the same helper
		// serves both cancellation and rescue.
		for (ComprobanteSearchGridRow r : rows) {
			if(r.getBaseEntity().getValor().isEstadoIGNORADO()){
				return true;
			}
		}
		return false;
	}

}
