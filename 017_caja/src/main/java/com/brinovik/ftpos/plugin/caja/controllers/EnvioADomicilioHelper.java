/*
 * Drives the home-delivery workflow of a cash-desk screen: assigning selected receipts to a
 * carrier, unassigning them, declaring carrier values, confirming receipts into a settlement, and
 * adjusting change amounts. The actions read the current grid selection from the injected receipts
 * view and validate it. They then build new operations through the operation manager, mostly via
 * crearOperacionTransporte, save them, and link each source receipt back to the new operation.
 * Assignment can also compose a printed route sheet from templates plus locally formatted totals,
 * and write a CSV of delivered products when the logistics report parameters are set. The static
 * afectaCaja flag switches the steps between plain and cash-affecting operation types.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchDialog;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchGridRow;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.caja.events.ComprobanteMarkedEvent;
import com.brinovik.ftpos.plugin.caja.events.OperacionSelectionChangedEvent;
import com.brinovik.ftpos.plugin.caja.models.CajaModel;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaView;
import com.brinovik.ftpos.plugin.caja.views.TotalesComprobantesDialog;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtilVersion5Pdf;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.ChequeTerceros;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Transporte;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds injected collaborators shared by all actions. The actions call seleccionComprobantes
 * repeatedly, so validation and processing each work on whatever the view returns at that call.
 */
public class EnvioADomicilioHelper<DateTimeUtil> {

	private transient Logger logger = Logger.getLogger(EnvioADomicilioHelper.class);
	/**
	 * Source of the selection these actions process, and of the grid rows they reset or remove.
	 */
	@Autowired
	private ComprobanteCajaView comprobanteCajaView;
	/**
	 * Unlike the other collaborators, this one is not annotated for injection. It is only read
	 * through getReportManager when the logistics CSV is written, so setReportManager must be
	 * called before that step runs.
	 */
	private IReportManager reportManager;
	@Autowired
	private ICoreManager coreManager;
	/**
	 * Supplies the current settlement, whose code becomes the settlement number, and the own cash
	 * box used as owner of the confirmation operations.
	 */
	@Autowired
	private CajaModel model;
	@Autowired
	private ILocalSession localSession;
	@Autowired
	private IImpresionManager impresionManager;
	@Autowired
	private IBasicReadOnlyManager<Plantilla> plantillaManager;
	/**
	 * Read once when the class is loaded and shared by all instances. It chooses between plain and
	 * cash-affecting assignment, unassignment and settlement types, and decides whether annulling
	 * receipts are split into their own group.
	 */
	private static boolean afectaCaja = Parametro.getManagerInstance().getEnvioADomicilioAfectaCaja();
	/**
	 * Titles of the notifications raised by the carrier actions. NOTIFY_TRANSPORTISTA is used by
	 * the shared home-delivery check; the others are used by the specific action that fails or
	 * succeeds.
	 */
	private static final String NOTIFY_TRANSPORTISTA = "Transportista";
	private static final String NOTIFY_ASIGNACION_TRANSPORTISTA = "Asignaci\u00f3n a Transportista";
	private static final String NOTIFY_DECLARACION_TRANSPORTISTA = "Declaraci\u00f3n de Valor por Transportista";
	private static final String NOTIFY_DESASIGNACION_TRANSPORTISTA = "Desasignaci\u00f3n de Transportista";
	// Posiciones de los parametros del reporte de logistica
	private static final short PATH = 0;
	private static final short ARCHIVO = 1;
	private static final short TIPO = 2;
  
	public IReportManager getReportManager() {
		return reportManager;
	}

	public void setReportManager(IReportManager reportManager) {
		this.reportManager = reportManager;
	}

	/**
	 * Assigns each selected home-delivery receipt to a carrier the user picks. It builds one
	 * assignment operation per client and, optionally, a route-sheet operation with its printout,
	 * then saves them all together. The preconditions are checked in order: all selected receipts
	 * must be home deliveries, and none may already be assigned. Each check notifies the user
	 * itself and stops the action.
	 */
	public void asignarTransportista() {
		if (!todosEnviosADomicilio()) {
			// El mensaje ya se informa en "todosEnviosADomicilio"
			return;
		}

		if (hayComprobantesAsignados()) {
			// El mensaje ya se informa en "hayComprobantesAsignados"
			return;
		}
		
		// Unique results are not auto-confirmed, so the user always sees the carrier list.
		// Cancelling the dialog ends the action before anything is built.
		EntidadSearchDialog dialog = new EntidadSearchDialog(Transporte.class, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager.getGenericEntidadManager(), "", Transporte.class.getSimpleName());
		dialog.setConfirmWhenUniqueResult(false);
		EntidadSearchGridRow entRow = dialog.show();
        if (dialog.getReturnCode() == Window.CANCEL) {
            return;
        }

		// Any exception in this block is logged and reported as a failed assignment, including
		// those thrown for missing print configuration. The method then returns before the circuit
		// display of the selection is cleared.
		try {
			/*****************************************/
			//Variables para generacion de reporte
			/*****************************************/
			List<String> parametrosReporteLogistica = Parametro.getManagerInstance().getParametrosReporteLogistica();
		
			// Operation types stay null unless needed. The plain and NC assignment types are
			// looked up only when their client groups are non-empty, and the route-sheet type only
			// when the user chooses to print.
			TipoOperacion tipoOperacion = null;
			TipoOperacion tipoOperacionNCAfectaCaja = null;
			TipoOperacion tipoOperacionHojaRuta = null;

			// The settlement number is null when the model has no current settlement.
			// crearOperacionTransporte then skips every stamping and merge step that depends on
			// it.
			String numeroRendicion = model.getRendicion() != null ? model.getRendicion().getCodificacion() : null;
			
			List<Operacion> operacionesAsignar = new ArrayList<Operacion>();
			List<Operacion> operacionesAGrabar = new ArrayList<Operacion>();
			Operacion opHR = null;
			ImpresionRaw impresionRaw = null;
			TipoImpresion tipoImpresion = null;
			Dispositivo dispositivo = null;
			// The defaults of 40 columns and a fiscal device hold only when no route sheet is
			// printed; otherwise both values come from the configured device.
			int anchoPapel = 40;
			boolean esFiscal = true;
			
			// Asked before anything is built. Answering yes requires, for this point of sale, a
			// raw print configuration for the route-sheet action, its print type and a device. Any
			// missing piece throws and aborts the whole assignment.
			boolean imprimeHojaRuta = OptionDialog.openQuestion("Imprime Hoja de Ruta", "\u00bfDesea imprimir el comprobante?");
			if (imprimeHojaRuta) {
				tipoOperacionHojaRuta = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_EMITIR_HOJA_RUTA);
	
				//Obtener dispositivo
				impresionRaw = impresionManager.getImpresionRaw(Acciones.RPT_HOJA_DE_RUTA.toString());
				if (impresionRaw == null) {
					throw new Exception("Error al imprimir hoja de ruta: impresionRaw null para accion RPT_HOJA_DE_RUTA");
				}
				tipoImpresion = impresionRaw.getTipoImpresion();
				if (tipoImpresion == null) {
					throw new Exception("Error al imprimir hoja de ruta: tipoImpresion null para accion RPT_HOJA_DE_RUTA");
				}
				dispositivo = impresionManager.getDispositivo(localSession.getPuestoVenta(), tipoImpresion);
				if (dispositivo == null) {
					throw new Exception("Error al imprimir hoja de ruta: dispositivo null para accion RPT_HOJA_DE_RUTA");
				}
				
				// The device's maximum width becomes the column count for every padded line of the
				// assignment header and the totals block.
				anchoPapel = dispositivo.getAnchoMaximo().shortValue();
				
				TipoDispositivo tipoDispositivo = dispositivo.getTipoDispositivo();
				esFiscal = TipoDispositivo.esFiscal(dispositivo.getCodigo());
				
			}



			// Splits the selection in two. With afectaCaja off, every receipt lands in the first
			// list and the NC list is empty. With it on, annulling receipts go to the NC list and
			// the rest go to the first list.
			List<Operacion> asignaciones = separarOperacionesNC(false);
			List<Operacion> asignacionesNCAfectaCaja = separarOperacionesNC(true);
			
			// Each list is grouped by client and ordered by zone and client name. It is then
			// copied into insertion-ordered maps, so the loops below visit clients in that zone
			// order.
			List<ZonaEntidadOperaciones> zonaEntidadOperaciones = obtenerOperacionesPorZonaCliente(asignaciones);
			List<ZonaEntidadOperaciones> zonaEntidadOperacionesNC = obtenerOperacionesPorZonaCliente(asignacionesNCAfectaCaja);
			Map<Entidad, List<Operacion>> mapXEntidad = obtenerOperacionesPorCliente(zonaEntidadOperaciones);
			Map<Entidad, List<Operacion>> mapXEntidadNCAfectaCaja = obtenerOperacionesPorCliente(zonaEntidadOperacionesNC);
			
			if (!mapXEntidad.isEmpty()) {
				tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(getTipoAsignacion());
			}
			
			if (!mapXEntidadNCAfectaCaja.isEmpty()) {
				tipoOperacionNCAfectaCaja = coreManager.getOperacionManager().getTipoOperacionManager().findById(getTipoAsignacionNCAfectaCaja());
			}

			Operacion opAsignar;
			// Links each client to its new assignment operation. After the shared save, every
			// receipt of that client can then reference the right operation.
			Map<Entidad, Operacion> mapAsignaciones = new HashMap<Entidad, Operacion>(mapXEntidad.size());
			BigDecimal totalVuelto = BigDecimal.ZERO;
			BigDecimal totalAbonaCon = BigDecimal.ZERO;
			BigDecimal totalBillete = BigDecimal.ZERO;
			BigDecimal totalCuentaCorriente = BigDecimal.ZERO;
			BigDecimal totalChequeTerceros = BigDecimal.ZERO;
			BigDecimal totalTarjeta = BigDecimal.ZERO;
			BigDecimal totalMontoPrincipal = BigDecimal.ZERO;
			BigDecimal totalReceta = BigDecimal.ZERO;
			BigDecimal totalConvenio = BigDecimal.ZERO;
			
			// Card totals are keyed by card entity name, and prescription counts by health-plan
			// name. Both print as breakdown lines under the route-sheet totals.
			Map<String, BigDecimal> totalesPorTarjeta = new HashMap<String, BigDecimal>();
			Map<String, Integer> totalesPorReceta = new HashMap<String, Integer>();
			
			StringBuilder sbAsignacion = new StringBuilder();
			StringBuilder sbImportes = new StringBuilder();

			// Set once at least one value has been visited. Without it, no header or totals text
			// is built, even if printing was requested.
			boolean acumula = false;
			List<Iterable<Object>> inputIterable = new ArrayList<Iterable<Object>>();
			String CUIT = null;
			String transporta = "";
			String asignador = "";
	
			// Creates one assignment operation per client, unsaved (grabar false) and with change
			// handling on. It is saved later, with the rest, in a single call.
			for (Entry<Entidad, List<Operacion>> listOpEnt : mapXEntidad.entrySet()) {
				opAsignar = crearOperacionTransporte(listOpEnt.getValue(), tipoOperacion, entRow.getEntidad(), numeroRendicion, true, false);
				
				//totales de la hoja de ruta
				asignador = StringUtils.isBlank(asignador) ? opAsignar.getObjUsuarioCreacion().getCodigoExterno() : asignador;
				// The assigner comes from the first assignment operation whose creating user has a
				// non-blank external code, falling back to that user's description. Once
				// non-blank, it no longer changes across clients.
				asignador = StringUtils.isBlank(asignador) ? opAsignar.getObjUsuarioCreacion().getDescripcion() : asignador;
				
				//Obtener numeros de afiliado
				Map<Long, String> idsAfiliados = obtenerListaAfiliados(opAsignar);
				
				try {
					
					// Totals are summed from the values attached to the new assignment operation,
					// not from the source receipts. Only values that crearOperacionTransporte
					// accepted are therefore counted.
					for (OperacionValor opValor : opAsignar.getOperacionesValor()) {
						
						Valor valor = opValor.getValor();

						try {
							// Loads the creation node of the value's entity eagerly. A failure is
							// ignored so that the totals still accumulate.
							coreManager.getGenericEntidadManager().initializeAll(valor.getEntidad().getNodoCreacion(), true, true);
						} catch (Exception e) {
						}
						
						//Envio a domicilio
						if (TipoValorBase.ID_ENVIO_A_DOMICILIO.equals(valor.getTipoValor().getId())) {
							// The CUIT and the carrier name come from the first home-delivery
							// value seen across all clients and stay fixed afterwards. That CUIT
							// is then passed to every CSV row built later.
							try {
								CUIT = CUIT == null ? valor.getNodoCreacion().getCuit() : CUIT;
								transporta = StringUtils.isBlank(transporta) ? valor.getEntidad().getNombre() : transporta;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Rows are collected only when all three logistics parameters are present.
						// Each visited value may add one row per item.
						if (existeReporteLogistica(parametrosReporteLogistica)){
							obtenerListaProductosCSV(inputIterable,idsAfiliados ,CUIT, valor);
						}
						
						
						// Each value falls into the first matching branch: cash, card instalment,
						// current account, third-party cheque, change, home delivery (ignored),
						// prescriptions, agreements, and everything else into the amount to
						// settle. For cash, the paid-with amount is also summed for the paid-with
						// line.
						if (valor instanceof Billete) {
							totalBillete = totalBillete.add(valor.getMontoPrincipal());
							totalAbonaCon = totalAbonaCon.add(valor.getAbonaCon());
						} else if (valor instanceof CuotaTarjeta) {
							totalTarjeta = totalTarjeta.add(valor.getMontoPrincipal());
							String nombreTarjeta = valor.getEntidad().getNombre();
							BigDecimal importeTarjeta = valor.getMontoPrincipal();
							// Adds the instalment to any earlier amount for the same card name.
							// For example, 100 and then 50 for one card leave 150 under that key.
							try {
								BigDecimal acumuladoTarjeta = totalesPorTarjeta.get(nombreTarjeta);
								if (acumuladoTarjeta != null) {
									importeTarjeta = importeTarjeta.add(acumuladoTarjeta);
									totalesPorTarjeta.remove(nombreTarjeta);
								}
							} catch (Exception e) {
								
							}
							totalesPorTarjeta.put(nombreTarjeta, importeTarjeta);
						} else if (valor instanceof CuentaCorriente) {
							totalCuentaCorriente = totalCuentaCorriente.add(valor.getMontoPrincipal());
						} else if (valor instanceof ChequeTerceros) {
							totalChequeTerceros = totalChequeTerceros.add(valor.getMontoPrincipal());
						} else if (valor.getTipoValor().getId().equals(TipoValor.ID_VUELTO)) {
							totalVuelto = totalVuelto.add(valor.getMontoPrincipal());
						} else if (valor.getTipoValor().getId().equals(TipoValor.ID_ENVIO_A_DOMICILIO)) {
							// El envio a domicilio no suma a los totales
						} else {
							if (valor instanceof Receta || valor instanceof RecetaPrecioBase) {
								totalReceta = totalReceta.add(valor.getMontoPrincipal());
								String nombreReceta = valor.getEntidad().getNombre();
								Integer cantidadReceta = 1;
								// Prescriptions are counted per health-plan name; three
								// prescriptions of one plan print as "x 3". If the cast or the
								// plan lookup throws, the entity name is kept as the key with a
								// count of 1.
								try {
									nombreReceta = ((Receta)valor).getObraSocial().getNombre();
									Integer acumuladoReceta = totalesPorReceta.get(nombreReceta);
									if (acumuladoReceta != null && acumuladoReceta!=0) {
										cantidadReceta = cantidadReceta + acumuladoReceta;
										totalesPorReceta.remove(nombreReceta);
									}
								} catch (Exception e) {
									
								}
								totalesPorReceta.put(nombreReceta, cantidadReceta);
							} else if (valor instanceof Convenio) {
								totalConvenio = totalConvenio.add(valor.getMontoPrincipal());
							} else {
								totalMontoPrincipal = totalMontoPrincipal.add(valor.getMontoPrincipal());
							}
						}
						acumula = true;
					}
				} catch (Exception e) {
					// A failure while summing one client's values is logged, and that client's
					// assignment is still kept, so the printed totals may be partial.
					logger.error("Error al acumular los totales", e);
					System.out.println(e.getMessage());
				}	
				operacionesAsignar.add(opAsignar);
				mapAsignaciones.put(listOpEnt.getKey(), opAsignar);
			}
			// The header and totals text is built once, after every client has been summed, and
			// only when printing was requested.
			if (acumula && imprimeHojaRuta) {
				Calendar hoy = Calendar.getInstance();
				String fecha = getFechaDMA(hoy);
				String hora = getHoraHHMMSS(hoy);

				
				sbAsignacion=sbAsignacion.append(lineaSeparadora("-", anchoPapel));
				sbAsignacion=sbAsignacion.append("\n");
				sbAsignacion = sbAsignacion.append(enlazar("Transporta : "+transporta, "Asignador : "+asignador, anchoPapel));
				sbAsignacion = sbAsignacion.append("\n");
				// Orders counts the selected receipts in both lists, and Entregas counts distinct
				// clients. Five receipts from three clients print 5 and 3.
				sbAsignacion = sbAsignacion.append(enlazar("Fecha Asig.: "+fecha, "Pedidos  :  "+Integer.valueOf(asignaciones.size()+asignacionesNCAfectaCaja.size()).toString(), anchoPapel));
				sbAsignacion = sbAsignacion.append("\n");
				sbAsignacion = sbAsignacion.append(enlazar("Hora  Asig.: "+hora, "Entregas :  "+Integer.valueOf(mapXEntidad.size()+mapXEntidadNCAfectaCaja.size()).toString(), anchoPapel));
				sbAsignacion = sbAsignacion.append("\n");
				sbAsignacion=sbAsignacion.append(lineaSeparadora("=", anchoPapel));
				sbAsignacion = sbAsignacion.append("\n");
				
				sbImportes = sbImportes.append("TOTAL PAGOS\n");

				String separador = "      ";
				// Each total line appears only when non-zero, so a payment kind with no amount
				// leaves no line on the route sheet.
				if (BigDecimalUtils.nonZero(totalReceta)) {
					sbImportes = sbImportes.append(enlazar(separador +"RECETAS          $ ", obtImporte(totalReceta), anchoPapel));
					sbImportes = sbImportes.append("\n");
					for (Iterator it = totalesPorReceta.keySet().iterator(); it.hasNext();) {
						String receta = (String) it.next();
						Integer cantidad = totalesPorReceta.get(receta);
						sbImportes = sbImportes.append(enlazar(separador +"   "+obtNombreEntidad(receta, 12), " x    "+cantidad.toString(), anchoPapel));
						sbImportes=sbImportes.append("\n");
					}						
				}
				
				if (BigDecimalUtils.nonZero(totalConvenio)) {
					sbImportes = sbImportes.append(enlazar(separador +"CONVENIOS        $ ", obtImporte(totalConvenio), anchoPapel));
					sbImportes = sbImportes.append("\n");
				}
				
				if (BigDecimalUtils.nonZero(totalCuentaCorriente)) {
					sbImportes = sbImportes.append(enlazar(separador +"CUENTA CORRIENTE $ ", obtImporte(totalCuentaCorriente), anchoPapel));
					sbImportes = sbImportes.append("\n");
				}
				
				if (BigDecimalUtils.nonZero(totalChequeTerceros)) {
					sbImportes = sbImportes.append(enlazar(separador + "CHEQUE TERCEROS  $ ", obtImporte(totalChequeTerceros), anchoPapel));
					sbImportes = sbImportes.append("\n");
				}
				
				if (BigDecimalUtils.nonZero(totalTarjeta)) {
					// Prints each card on its own line and subtracts its amount from the card
					// total. Any remainder is printed afterwards as other cards.
					for (Iterator it = totalesPorTarjeta.keySet().iterator(); it.hasNext();) {
						String tarjeta = (String) it.next();
						BigDecimal importe = totalesPorTarjeta.get(tarjeta);
						
						sbImportes = sbImportes.append(enlazar(separador +obtNombreEntidad(tarjeta, 16) +" $ ", obtImporte(importe), anchoPapel));
						sbImportes = sbImportes.append("\n");
						totalTarjeta = totalTarjeta.subtract(importe);
					}						
				}
				
				if (BigDecimalUtils.nonZero(totalTarjeta)) {
					sbImportes = sbImportes.append(enlazar(separador +"OTRAS TARJETAS   $ ", obtImporte(totalTarjeta), anchoPapel));
					sbImportes = sbImportes.append("\n");
				}
				
				if (BigDecimalUtils.nonZero(totalBillete)) {
					sbImportes = sbImportes.append(enlazar(separador +"EFECTIVO         $ ", obtImporte(totalBillete), anchoPapel));
					sbImportes = sbImportes.append("\n");
				}
				
				sbImportes=sbImportes.append(lineaSeparadora("-", anchoPapel));
				sbImportes = sbImportes.append("\n");
				// The paid-with and change lines follow the separator after the payment lines. The
				// amount to settle is set off by an extra blank line.
				if (BigDecimalUtils.nonZero(totalAbonaCon)) {
					sbImportes = sbImportes.append(enlazar("           Abona con   $ ", obtImporte(totalAbonaCon), anchoPapel));
					sbImportes = sbImportes.append("\n");
				}
				
				if (BigDecimalUtils.nonZero(totalVuelto)) {
					sbImportes = sbImportes.append(enlazar("              Vuelto   $ ", obtImporte(totalVuelto), anchoPapel));
					sbImportes = sbImportes.append("\n");
				}
				
				if (BigDecimalUtils.nonZero(totalMontoPrincipal)) {
					sbImportes = sbImportes.append("\n");
					sbImportes = sbImportes.append(enlazar("      Total a Rendir   $ ", obtImporte(totalMontoPrincipal), anchoPapel));
					sbImportes = sbImportes.append("\n");
				}

				sbImportes=sbImportes.append(lineaSeparadora("-", anchoPapel));
				sbImportes = sbImportes.append("\n");
			}
			
			//asignacion para Anulaciones o facturas con vuelto y ya afecto la caja
			for (Entry<Entidad, List<Operacion>> listOpEnt : mapXEntidadNCAfectaCaja.entrySet()) {

				// NC groups get their own assignment type and join the same save and route sheet,
				// but they add nothing to the printed totals.
				opAsignar = crearOperacionTransporte(listOpEnt.getValue(), tipoOperacionNCAfectaCaja, entRow.getEntidad(), numeroRendicion, true, false);
				operacionesAsignar.add(opAsignar);
				mapAsignaciones.put(listOpEnt.getKey(), opAsignar);
			}
			
			//agregar hoja de ruta a la asignacion.
			operacionesAGrabar.addAll(operacionesAsignar);
			// The route-sheet operation takes every assignment operation created above, including
			// NC ones, as its sources. It is built without change handling and left unsaved.
			if (tipoOperacionHojaRuta != null) {
				opHR = crearOperacionTransporte(operacionesAsignar, tipoOperacionHojaRuta, entRow.getEntidad(), numeroRendicion, false, false);
				operacionesAGrabar.add(opHR);
			}
			
			// The printout is attached only after the route-sheet operation exists and before the
			// single save below, so it travels with that operation.
			if (imprimeHojaRuta) {
				Impresion impresion = imprimirHojaRuta(opHR, operacionesAsignar, sbImportes, sbAsignacion, dispositivo, impresionRaw, esFiscal);
				opHR.addObjetoAdicional(impresion);
			}

			// All assignments and the route sheet are saved in one call. Receipts are linked only
			// after the call returns, so a failing save leaves no receipt linked.
			coreManager.getOperacionManager().save(operacionesAGrabar, false, false, false, false, false);

			//Actualizar comprobantes con referencia a su asignacion
			for (Entry<Entidad, List<Operacion>> listOpEnt : mapXEntidad.entrySet()) {
				// Links each source receipt to its client's assignment operation. Later checks
				// that look up the receipt's latest assignment then find it.
				Operacion operacionDelTransportista = mapAsignaciones.get(listOpEnt.getKey());
				for (Operacion o : listOpEnt.getValue()) {
					o.getComprobante().addOperacionValor(operacionDelTransportista);
				}
			}
			//Actualizar comprobantes con referencia a su asignacion de anulaciones
			for (Entry<Entidad, List<Operacion>> listOpEnt : mapXEntidadNCAfectaCaja.entrySet()) {
				Operacion operacionDelTransportista = mapAsignaciones.get(listOpEnt.getKey());
				for (Operacion o : listOpEnt.getValue()) {
					o.getComprobante().addOperacionValor(operacionDelTransportista);
				}
			}
			/**CREO LOS ARCHIVOS PARA ENVIAR**/
			try{
				// CSV failures are reported on their own and do not undo the saved assignment; the
				// success message still follows.
				if(existeReporteLogistica(parametrosReporteLogistica)){
					String path=parametrosReporteLogistica.get(PATH);
					String archivo=parametrosReporteLogistica.get(ARCHIVO);
					String tipoArchivo=parametrosReporteLogistica.get(TIPO);
							
					IReportManager reportManager = getReportManager();
					// A CSV is written only when the configured type equals one fixed value,
					// ignoring case; any other type writes nothing. The file name is the path, the
					// file name, a 14-digit timestamp and a .CSV suffix.
					if(tipoArchivo.equalsIgnoreCase("osde")){
						String nombreArchivo=path+archivo+getFechaTemporal()+".CSV";
						List<String> csvHeaderIterable = getCabeceraCSV();							
						reportManager.printCsv(nombreArchivo,csvHeaderIterable,inputIterable);
						NotifierDialog.notify("@@ReportCSV", "@@DataWasExportedCorrectly", NotificationType.INFO);
					}
					
				}
			}catch(Exception e){
				System.out.println("Error al crear archivo CSV");
				logger.error("Error al crear archivo CSV", e);
				NotifierDialog.notify("@@ReportCSV", "Error al crear archivo CSV", NotificationType.ERROR);
			}		
		} catch (Exception e) {
			logger.error("Error al intentar asignar transportista", e);
			NotifierDialog.notify(NOTIFY_ASIGNACION_TRANSPORTISTA, "@@ErrorWhenAttemptingToAssignForwardingAgent", NotificationType.ERROR);
			return;
		}
		
		// Reached only after a successful save. It resets the circuit shown on each selected row
		// and announces an empty selection.
		limpiarCircuitoComprobante();
		
		NotifierDialog.notify(NOTIFY_ASIGNACION_TRANSPORTISTA, MessagesManager.tra("@@SuccessfulAssignment", new String[]{ entRow.getEntidad().toString()  }), NotificationType.SUCCESS);
	}
	
	//Valida existe ese parametro 
	private boolean existeReporteLogistica(List<String> parametrosReporteLogistica){
		// Returns true only when the list is non-null and non-empty and its first three entries
		// are all non-empty. A non-empty list must hold at least three entries, because each index
		// is read directly.
		if(parametrosReporteLogistica==null || parametrosReporteLogistica.isEmpty()){
			return false;
		}
		if(parametrosReporteLogistica.get(PATH).isEmpty()){
			return false;
		}		
		if(parametrosReporteLogistica.get(ARCHIVO).isEmpty()){
			return false;
		}
		if(parametrosReporteLogistica.get(TIPO).isEmpty()){
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Uses an insertion-ordered map so the zone-sorted order of the groups survives into the loops
	 * that build assignments.
	 */
	private Map<Entidad, List<Operacion>> obtenerOperacionesPorCliente(
			List<ZonaEntidadOperaciones> zonaEntidadOperaciones) {
		Map<Entidad, List<Operacion>> map = new LinkedHashMap<Entidad, List<Operacion>>();
		for (ZonaEntidadOperaciones zona:zonaEntidadOperaciones) {
			map.put(zona.entidad, zona.getOperaciones());
		}
		return map;
	}
	/**
	 * Maps receipt ids to the affiliate numbers of the prescription values in the operation,
	 * loading related data first so the number can be read. A value that fails is printed and
	 * skipped, and the map is returned with whatever was collected.
	 */
	private Map<Long,String> obtenerListaAfiliados(Operacion opAsignar){
		Map<Long,String> idsAfiliados=new HashMap<Long, String>();
		try{
		for (OperacionValor opValor : opAsignar.getOperacionesValor()) {
			try{
			Valor valor = opValor.getValor();
			Object o = null;
			// Both prescription kinds are then read through the Receta type.
			if (valor instanceof Receta) {
				o = (Receta) valor;
			}
			
			if (valor instanceof RecetaPrecioBase) {
				o = (RecetaPrecioBase) valor;
			}
			
			if(o != null){
				coreManager.getNodoManager().initialize(((Receta)o).getObraSocial(), true);
				coreManager.getNodoManager().initialize(((Receta)o).getPlanOS(),((Receta)o).getPlanOS().getObraSocial());
				
				coreManager.getGenericEntidadManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(((Receta)o).getPlanOS()), ((Receta)o).getNodoCreacion());
				coreManager.getNodoManager().initialize(((Receta)o).getNumeroAfiliado(),true);
				// Only prescriptions with an affiliate number and a receipt that has an id add an
				// entry. A later prescription of the same receipt replaces the earlier one.
				if(o!=null && ((Receta)o).getNumeroAfiliado()!=null && ((Receta)o).getComprobante()!=null && ((Receta)o).getComprobante().getId()!=null){
					idsAfiliados.put(((Receta)o).getComprobante().getId(),((Receta)o).getNumeroAfiliado());
				}
				
			}
			}catch(Exception ex){
				System.out.println(ex.getMessage());
			}
		}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		return idsAfiliados;
	}
	
	/**
	 * Groups operations by client and sorts each client's operations by receipt code. It then
	 * sorts the groups by zone name plus client name.
	 */
	private List<ZonaEntidadOperaciones> obtenerOperacionesPorZonaCliente( List<Operacion> asignaciones ){
		List<ZonaEntidadOperaciones> listaZonaEntidadOperaciones = new ArrayList<ZonaEntidadOperaciones>();
		Map<Entidad, List<Operacion>> entidadOperaciones = agruparOperacionesPorCliente(asignaciones);
		for (Entry<Entidad, List<Operacion>> listaEntidadOperaciones :  entidadOperaciones.entrySet()) {
			
			List<Operacion> operacionesOrdenadas = listaEntidadOperaciones.getValue();
			
			// Sorts in place the list held by the grouping map. Every receipt needs a non-null
			// code for this comparison.
			Collections.sort(operacionesOrdenadas, new Comparator<Operacion>() {

				public int compare(Operacion first, Operacion second) {
					return first.getComprobante().getCodificacion().compareTo(second.getComprobante().getCodificacion());
				}
			});
			
			ZonaEntidadOperaciones zonaEntidadOperaciones = new ZonaEntidadOperaciones(listaEntidadOperaciones.getKey(), operacionesOrdenadas);
			listaZonaEntidadOperaciones.add(zonaEntidadOperaciones);
		}
		
		// Uses ZonaEntidadOperaciones.compareTo, where a group with a null zone compares as the
		// empty string and so comes first.
		Collections.sort(listaZonaEntidadOperaciones);
		
		return listaZonaEntidadOperaciones;
		
	}
	
	/**
	 * Appends one CSV row per non-null item of a sales ticket or sales invoice value, filling 25
	 * columns in getCabeceraCSV order. Other value kinds add nothing. CUIT is a local copy here,
	 * so values found for it never reach the caller.
	 */
	private void obtenerListaProductosCSV(List<Iterable<Object>> inputIterable,Map<Long,String> idsAfiliados ,String CUIT, Valor valor) {
		
		try {
			// Loads the client eagerly. A failure is only printed, and fields read from the client
			// below may then fail inside their own try blocks.
			coreManager.getGenericEntidadManager().initializeAll(valor.getCliente(), true, true);
		} catch (Exception x) {
			System.out.println(x.getMessage());
		}
		// Every column starts null, and each source below fills a field only while it is still
		// null. The first source with a value wins, except where the client overrides.
		String RAZON_SOCIAL=null;
		String NRO_CBTE = null;
		String NOM_PROD = null;
		BigDecimal CANT = BigDecimal.ZERO;
		String COD_BAR = null;
		String FECHA_CBTE = null;
		String OBSERV = null;
		String NOM_CLI = null;
		String MAIL = null;
		String SIT_IVA = null;
		String TIPO_ING_BRUTOS = null;
		String ING_BRUTOS = null;
		String FECHA_NO_IIBB=null;
		String OBS_CLIENTE=null;
		String CALLE=null;
		String NRO=null;
		String ENTRE_CALLE=null;
		String PISO=null;
		String DPTO=null;
		String CP=null;
		String ZONA=null;
		String LOCALIDAD=null;
		String PROV=null;
		try{
			// For home-delivery values, the business name prefers the creation node's name over
			// its legal name.
			if (valor.isEnvioDomicilio()) {
				
				RAZON_SOCIAL = RAZON_SOCIAL==null?valor.getNodoCreacion().getNombre():RAZON_SOCIAL;
				RAZON_SOCIAL = RAZON_SOCIAL==null?valor.getNodoCreacion().getRazonSocial():RAZON_SOCIAL;
				CUIT = CUIT==null?valor.getNodoCreacion().getCuit():CUIT;
				OBSERV = OBSERV==null?valor.getObservaciones():OBSERV;
		}
		}catch(Exception er){
			System.out.println(er.getMessage());
		}
    	// Only sales tickets and sales invoices reach row building.
    	if(valor instanceof TicketVenta || valor instanceof FacturaVenta) {
    		
    			if(valor.getNodoCreacion() != null){
					RAZON_SOCIAL = RAZON_SOCIAL==null?valor.getNodoCreacion().getNombre():RAZON_SOCIAL;
					CUIT = CUIT==null?valor.getNodoCreacion().getCuit():CUIT;
					if(NRO_CBTE == null){NRO_CBTE = valor.getCodificacion();}
					FECHA_CBTE = FECHA_CBTE==null?getFechaDMA(valor.getFechaCreacion()):FECHA_CBTE;
	        	}
				OBSERV = OBSERV==null?valor.getObservaciones():OBSERV;
				if(valor.getEntidad()!=null){
					NOM_CLI = NOM_CLI == null? valor.getEntidad().getNombre() : NOM_CLI;
					OBS_CLIENTE=OBS_CLIENTE==null?valor.getEntidad().getObservacion():OBS_CLIENTE;
					if(valor.getEntidadComercial() != null){
						SIT_IVA = SIT_IVA == null ? valor.getEntidadComercial().getObjSituacionIVA().toString() : SIT_IVA;
						NOM_CLI = NOM_CLI == null? valor.getEntidadComercial().getNombre() : NOM_CLI;
						OBS_CLIENTE=OBS_CLIENTE==null?valor.getEntidadComercial().getObservacion():OBS_CLIENTE;
						CUIT = CUIT==null?valor.getEntidadComercial().getCuit():CUIT;
					}
					// Client data overrides earlier sources for the client name and, when present,
					// for the first observation field. The other observation fields act only as
					// fallbacks.
					if(valor.getCliente()!=null){
						
						MAIL = MAIL == null ? valor.getCliente().getMail() : MAIL;
						TIPO_ING_BRUTOS = TIPO_ING_BRUTOS == null ? valor.getCliente().getSituacionIngresosBrutosNombre() : TIPO_ING_BRUTOS;
						ING_BRUTOS = ING_BRUTOS == null ? valor.getCliente().getIngresosBrutos() : ING_BRUTOS;
						if(FECHA_NO_IIBB == null){
							if(valor.getCliente().getNoPercIIBB() != null){
								FECHA_NO_IIBB=getFechaDMA(valor.getCliente().getNoPercIIBB());
							}
						}
						SIT_IVA = SIT_IVA == null ? valor.getCliente().getObjSituacionIVA().toString() : SIT_IVA;
						if(valor.getCliente().getObservacion() != null){
							OBS_CLIENTE=valor.getCliente().getObservacion();
						}
						OBS_CLIENTE=OBS_CLIENTE==null?valor.getCliente().getObservaciones():OBS_CLIENTE;
						OBS_CLIENTE=OBS_CLIENTE==null?valor.getCliente().getObservacionTicket():OBS_CLIENTE;
						if(valor.getCliente().getNombre() != null){
							NOM_CLI = valor.getCliente().getNombre();
						}
						// Takes the address fields from the client's addresses in iteration order,
						// filling each field only while it is empty. The loop stops at the first
						// address that yields a street.
						try{
							/** traigo la DIRECCION **/
							for (Direccion direccion : valor.getCliente().getDirecciones()) {
								if (CALLE == null){
									CALLE = direccion.getCalle();
								} 
								if(NRO== null){NRO=direccion.getNumero();}
								if(ENTRE_CALLE == null){ENTRE_CALLE=direccion.getEntreCalle(); }
								if(PISO == null){PISO=direccion.getPiso();}
								if(DPTO == null){DPTO=direccion.getDepartamento();}
								if(CP == null){CP=direccion.getCodigoPostal();}
								if(ZONA == null){if(direccion.getZona() != null){ZONA=direccion.getZona().toString();}}
								if(LOCALIDAD == null){LOCALIDAD=direccion.getLocalidad();}
								if(PROV == null){PROV=direccion.getProvincia().toString();}
								if(CALLE!=null){
									break;
								}
							}
						}catch(Exception ex){
							System.out.println(ex.getMessage());
						}
						
					}
				/**traigo la DIRECCION DE FACTURACION ENTIDAD COMERCIAL SI EL CLIENTE NO TIENE DOMICILIO**/
				try{
				// Falls back to the commercial entity's addresses, using the same rule, only when
				// no client address gave a street.
				if(CALLE == null){
					
					if(valor.getEntidadComercial() != null){
						/** traigo la DIRECCION **/
						for (Direccion direccion : valor.getEntidadComercial().getDirecciones()) {							
							if (CALLE == null){
								CALLE = direccion.getCalle();
							} 
							if(NRO== null){NRO=direccion.getNumero();}
							if(ENTRE_CALLE == null){ENTRE_CALLE=direccion.getEntreCalle(); }
							if(PISO == null){PISO=direccion.getPiso();}
							if(DPTO == null){DPTO=direccion.getDepartamento();}
							if(CP == null){CP=direccion.getCodigoPostal();}
							if(ZONA == null){if(direccion.getZona() != null){ZONA=direccion.getZona().toString();}}
							if(LOCALIDAD == null){LOCALIDAD=direccion.getLocalidad();}
							if(PROV == null){PROV=direccion.getProvincia().toString();}
							if(CALLE!=null){
								break;
							}
						}
					}
                }
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
				try{
				// The affiliate number is looked up using this value's id as the key.
				String NRO_AFI = obtNumeroAfiliado(valor.getId(),idsAfiliados);
				for(Object item : valor.getItemsValor()){
					if (item != null){
						NOM_PROD = ((ItemValor)item).getNombreLargoImprimible();
						CANT = ((ItemValor)item).getCantidad();
						COD_BAR = ((ItemValor)item).getCodigoBarras();
						List<Object> productoImprimir = new ArrayList<Object>();
						productoImprimir.add( NRO_AFI);
						productoImprimir.add( NRO_CBTE);
						productoImprimir.add( NOM_PROD );
						// intValueExact throws for a fractional or oversized quantity. The catch
						// below then ends row building for the remaining items of this value.
						productoImprimir.add( Integer.valueOf(CANT.intValueExact()));
						productoImprimir.add( COD_BAR);		
						productoImprimir.add(FECHA_CBTE);
						productoImprimir.add(OBSERV);
						productoImprimir.add(NOM_CLI);
						productoImprimir.add(MAIL);
						productoImprimir.add(SIT_IVA);
						productoImprimir.add(TIPO_ING_BRUTOS);
						productoImprimir.add(ING_BRUTOS);
						productoImprimir.add(FECHA_NO_IIBB);
						productoImprimir.add(OBS_CLIENTE);
						productoImprimir.add(CALLE);
						productoImprimir.add(NRO);
						productoImprimir.add(ENTRE_CALLE);
						productoImprimir.add(PISO);
						productoImprimir.add(DPTO);
						productoImprimir.add(CP);
						productoImprimir.add(ZONA);
						productoImprimir.add(LOCALIDAD);
						productoImprimir.add(PROV);
						productoImprimir.add(RAZON_SOCIAL);
						productoImprimir.add(CUIT);
						inputIterable.add(productoImprimir);
					}
				}
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
				}
    	}
	}
	/**
	 * Scans every entry and returns the value whose key equals idValor, or null when none does.
	 * With {7: "A"} and idValor 7, it returns "A". idValor must be non-null.
	 */
	private String obtNumeroAfiliado(Long idValor ,Map<Long,String> idsAfiliados){
		String nroAfiliado=null;
		
		for (Map.Entry<Long, String> entry : idsAfiliados.entrySet())
		{
			
			if(idValor.equals(entry.getKey())){
				nroAfiliado = entry.getValue();
			}
		}
		
		return nroAfiliado;
	}
	/**
	 * The column names are in the exact order obtenerListaProductosCSV adds cells, so adding or
	 * moving a column means changing both.
	 */
	private List<String> getCabeceraCSV(){
		List<String> csvHeaderIterable = 
		       	new ArrayList<String>(
		       		Arrays.asList(
		       			"NRO_AFI","NRO_CBTE",
		       			"NOM_PROD",
		       			"CANT",
		       			"COD_BAR",
		       			"FECHA_CBTE",
		       			"OBSERV",
		       			"NOM_CLI",
		       			"MAIL",
		       			"SIT_IVA",
		       			"TIPO_ING_BRUTOS",
		       			"ING_BRUTOS",
		       			"FECHA_NO_IIBB",
		       			"OBS_CLIENTE",
		       			"CALLE",
		       			"NRO",
		       			"ENTRE_CALLE",
		       			"PISO",
		       			"DPTO",
		       			"CP",
		       			"ZONA",
		       			"LOCALIDAD",
		       			"PROV",
		       			"RAZON_SOCIAL",
		       			"CUIT"
		       		)
		       	);
		return csvHeaderIterable;
	}
	/**
	 * Formats as day/month/year, creating a new formatter on each call.
	 */
	private String getFechaDMA(Calendar fecha){
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		return formato.format(fecha.getTime());
	}
	
	/**
	 * Builds a timestamp from year down to seconds, 14 digits long. Runs in different seconds
	 * therefore get distinct file names.
	 */
	private String getFechaTemporal(){
		Calendar now = Calendar.getInstance(); 
		SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss");
		return formato.format(now.getTime());
	}
	
	/**
	 * With anulaciones false, it returns every selected receipt when afectaCaja is off, or only
	 * the non-annulling ones when it is on. With anulaciones true, it returns nothing when
	 * afectaCaja is off, otherwise only the annulling receipts. The two calls therefore never
	 * share an operation.
	 */
	private List<Operacion> separarOperacionesNC(boolean anulaciones) {
		List<Operacion> operaciones = new ArrayList<Operacion>();
		List<Operacion> listOp = comprobanteCajaView.seleccionComprobantes();
		
		for (Operacion op : listOp) {
			Valor comprobante = op.getComprobante();
			
			if(!anulaciones || !afectaCaja) {
				if(!anulaciones && (!afectaCaja || !comprobante.isAnulador())) {
					operaciones.add(op);
				}
				continue;
			}
			
			if(comprobante.isAnulador()) {
				operaciones.add(op);
			}
		}
		
		return operaciones;
	}
	
	// Arma la impresion de la hoja de ruta
	private Impresion imprimirHojaRuta(Operacion opHR,
			List<Operacion> operacionesAsignar,
			StringBuilder sbImportes,
			StringBuilder sbAsignacion,
			Dispositivo dispositivo,
			ImpresionRaw impresionRaw,
			boolean esFiscal) throws Exception {
		
		// Assembles the text in order: the optional header template rendered for the route-sheet
		// operation, the assignment header block, one rendering of the delivery template per
		// assignment operation, and the totals block.
		String textoAImprimir = "";
		int versionPlantilla = 0;

		// The device type limits which templates both dialogs offer.
		TipoDispositivo tipoDispositivo = dispositivo.getTipoDispositivo();
		if (tipoDispositivo == null) {
			throw new Exception("Error al imprimir hoja de ruta: tipoDispositivo null para accion RPT_HOJA_DE_RUTA");
		}
		
		// The header template is optional. Cancelling, or a row without a template, leaves the
		// header out. When the header's version is above zero, it must match the delivery
		// template's version.
		PlantillaSearchDialog dialogPlantillaEncabezado = new PlantillaSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				plantillaManager, 
				tipoDispositivo, 
				coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_HOJA_DE_RUTA), 
				coreManager.getNodoManager());
		PlantillaSearchGridRow rowEncabezado = dialogPlantillaEncabezado.show();
		if (rowEncabezado != null) {

			Plantilla plantillaEncabezado = rowEncabezado.getPlantilla();
			if (plantillaEncabezado != null) {
				versionPlantilla = plantillaEncabezado.getVersion();					
				textoAImprimir += ejecutarPlantilla(opHR, plantillaEncabezado, dispositivo, null);
			}
		}
		if (sbAsignacion.length() > 0) {
			textoAImprimir += sbAsignacion.toString();
		}
		
		PlantillaSearchDialog dialogPlantilla = new PlantillaSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				plantillaManager, 
				tipoDispositivo, 
				coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_ENVIO_A_DOMICILIO), 
				coreManager.getNodoManager());
		// The delivery template is mandatory. Cancelling or an empty row throws, the caller
		// reports the assignment as failed, and nothing is saved.
		PlantillaSearchGridRow row = dialogPlantilla.show();
		
		if (row == null) {
			throw new Exception("Error al imprimir hoja de ruta: no se encontraron plantillas o se cancelo la seleccion");
		}
		Plantilla plantilla = row.getPlantilla();
		
		if (plantilla == null) {
			throw new Exception("Error al imprimir hoja doperacione ruta: plantilla null para accion RPT_HOJA_DE_RUTA, tipo valor ENVIO_A_DOMICILIO");
		}
		if (versionPlantilla > 0 && versionPlantilla != row.getPlantilla().getVersion()) {
			NotifierDialog.notify(NOTIFY_ASIGNACION_TRANSPORTISTA, "Error al imprimir hoja de ruta: problema con distintas versiones de plantillas.", NotificationType.WARN);
			throw new Exception("Error al imprimir hoja de ruta: problema con distintas versiones de plantillas.");
		}

		// args[0] is the quoted position among all assignments; the second of three gives '2/3'.
		// args[1] is the count of invoice values in that assignment, or null when there are none.
		String[] args = new String[2];
		int nroOrden = 0;
		for (Operacion opAsig : operacionesAsignar) {
			String orden = Integer.toString(++nroOrden).trim() + "/" + Integer.toString(operacionesAsignar.size()).trim();
			args[0] = "'" + orden+ "'";
			Integer cantFacturas = 0;
			// A value that is a FacturaVenta or any other Factura counts once.
			for (OperacionValor ov : opAsig.getOperacionesValor()) {
				if (ov.getValor() instanceof FacturaVenta) {
					cantFacturas +=1;
				} else if (ov.getValor() instanceof Factura) {
					cantFacturas +=1;
				}
			}
			args[1] = null;
			if (cantFacturas > 0) {
				args[1] = cantFacturas.toString();
			}
			textoAImprimir += ejecutarPlantilla(opAsig, plantilla, dispositivo, args);
		}

		
		if (sbImportes.length() > 0) {
			// Non-fiscal devices get extra feed lines, a centred dot across the device width and a
			// control sequence after the totals. Fiscal devices get the totals only.
			if (!esFiscal) { 
				sbImportes=sbImportes.append("\n\n\n\n\n\n");
				sbImportes =sbImportes.append(StringUtils.center(".", dispositivo.getAnchoMaximo().shortValue()));
				sbImportes =sbImportes.append("\n");
				sbImportes =sbImportes.append("\u001bm");
			}
			textoAImprimir += sbImportes.toString();
		}
		
		/** ELIMINA LOS MARCADORES DE PDF ALLI DONDE SEAN INDICADOS POR ALGUN TAG*/
		if (plantilla.getVersion()!= null && plantilla.getVersion()==5) {
			textoAImprimir =TemplateUtilVersion5Pdf.eliminaMarcadoresPdf(textoAImprimir);
		}
		
		
		// The printout carries the whole text as its template, with this point of sale and the
		// action, type and priority from the raw print configuration. It is returned unsaved for
		// the caller to attach.
		Impresion impresion = new Impresion();
		impresion.setPuestoVenta(localSession.getPuestoVenta());
		impresion.setAccion(impresionRaw.getAccion());
		impresion.setPlantilla(textoAImprimir);
		impresion.setEstadoImpresion((short)2);
		CommonDataProvider.getInstance().setCommonData(impresion);
		impresion.setTipoImpresion(impresionRaw.getTipoImpresion());
		impresion.setPrioridad(impresionRaw.getPrioridad());
		impresion.setCopias((short)0);
		return impresion;
	}

	/**
	 * Agrupa las operaciones por cada una de las entidades que hay por detras.
	 * 
	 * @param listOp
	 *            operaciones a agrupar
	 */
	private Map<Entidad, List<Operacion>> agruparOperacionesPorCliente(List<Operacion> listOp) {
		
		// Keyed by the receipt's thin entity. An operation already in its client's list is not
		// added twice. The map's order is arbitrary, which is why the caller sorts afterwards.
		Map<Entidad, List<Operacion>> map = new HashMap<Entidad, List<Operacion>>();
		for (Operacion o : listOp) {
			List<Operacion> listOpEntidad = map.get(o.getComprobante().getEntidadThin()); 
			if (listOpEntidad == null) {
				listOpEntidad = new ArrayList<Operacion>();
				listOpEntidad.add(o);
				map.put(o.getComprobante().getEntidadThin(), listOpEntidad);
			} else {
				if (!listOpEntidad.contains(o)) {
					listOpEntidad.add(o);
				}
			}
		}
		return map;
	}
	
	/**
	 * Reverses assignment when every selected receipt is a home delivery, is assigned and is held
	 * by one carrier. Plain and annulling receipts get separate unassignment operations, created
	 * with change handling, saved in one call and then linked to their receipts.
	 */
	public void desasignarTransportista() {
		if (!todosEnviosADomicilio()) {
			// El mensaje ya se informa en "todosEnviosADomicilio"
			return;
		}

		if (!todosComprobantesAsignados()) {
			// El mensaje ya se informa en "todosComprobantesAsignados"
			return;
		}
		
		Entidad transportista = todosMismoTransportista();
		if (transportista == null) {
			// El log ya se informa en "todosMismoTransportista"
			return;
		}

		// Both types are looked up even when one of the groups turns out empty.
		TipoOperacion tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(getTipoDesasignacion());
		TipoOperacion tipoOperacionNCAfectaCaja = coreManager.getOperacionManager().getTipoOperacionManager().findById(getTipoDesasignacionNCAfectaCaja());
		
		String numeroRendicion = model.getRendicion() != null ? model.getRendicion().getCodificacion() : null;
		
		List<Operacion> desasignaciones = separarOperacionesNC(false);
		List<Operacion> desasignacionesNCAfectaCaja = separarOperacionesNC(true);
		
		List<Operacion> operacionesAGrabar = new ArrayList<Operacion>();
		Operacion opDes =  null;
		Operacion opDesNCAfectaCaja = null;
		
		try {
			// An operation is created only for a non-empty group, so the linking loops below never
			// meet a null operation.
			if (desasignaciones.size() > 0) {
				opDes = crearOperacionTransporte(desasignaciones, tipoOperacion, transportista, numeroRendicion, true, false);
				operacionesAGrabar.add(opDes);
			}
			
			if (desasignacionesNCAfectaCaja.size() > 0) {
				opDesNCAfectaCaja = crearOperacionTransporte(desasignacionesNCAfectaCaja, tipoOperacionNCAfectaCaja, transportista, numeroRendicion, true, false);
				operacionesAGrabar.add(opDesNCAfectaCaja);
			}
		
			coreManager.getOperacionManager().save(operacionesAGrabar, false, false, false, false, false);
			
			for (Operacion o : desasignaciones) {
				o.getComprobante().addOperacionValor(opDes);
			}
			
			for (Operacion o : desasignacionesNCAfectaCaja) {
				o.getComprobante().addOperacionValor(opDesNCAfectaCaja);
			}
		} catch (Exception e) {
			// A failure is reported, and the method returns before the circuit display is cleared.
			NotifierDialog.notify(NOTIFY_DESASIGNACION_TRANSPORTISTA, "@@ErrorWhenTryingToUnassignACarrierCouldNotGenerateTheOperationOfUnassignment", NotificationType.ERROR);
			return;
		}

		limpiarCircuitoComprobante();

		NotifierDialog.notify(NOTIFY_DESASIGNACION_TRANSPORTISTA, "@@SuccessfulDesignationOfValues", NotificationType.SUCCESS);
	}

	/**
	 * Records that the carrier declared values for the selected receipts, using the settlement
	 * type chosen by afectaCaja. The four-argument overload saves the operation and links the
	 * receipts itself, so only the grid rows need removing afterwards.
	 */
	public void declararValoresPorTransportista() {
		// Este es el control de que todos son Envio a Domicilio y que están asignados
		if (!todosEnviosADomicilio()) {
			// El mensaje ya se informa en "todosEnviosADomicilio"
			return;
		}

		if (!todosComprobantesAsignados()) {
			// El mensaje ya se informa en "todosComprobantesAsignados"
			return;
		}
		
		Entidad transportista = todosMismoTransportista();
		if (transportista == null) {
			// El log ya se informa en "todosMismoTransportista"
			return;
		}

		TipoOperacion tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(getTipoRendicion());
		
		// Stays null when the model has no settlement, which skips every stamping step in
		// crearOperacionTransporte.
		String numeroRendicion = null;
		try {
			numeroRendicion = model.getRendicion().getCodificacion();
		} catch (Exception e) {
			// Si no puede obtener numero de rendicion, se pasa null mas abajo
		}
		
		try {
			crearOperacionTransporte(comprobanteCajaView.seleccionComprobantes(), tipoOperacion, transportista, numeroRendicion);
		} catch (Exception e) {
			NotifierDialog.notify(NOTIFY_DECLARACION_TRANSPORTISTA, "@@ErrorWhenTryingToYieldAValueOnThePartOfTheCarrierCouldNotGenerateTheSurrenderOperation", NotificationType.ERROR);
			return;
		}


		// Rows are removed only after success, based on a fresh read of the selection.
		eliminarRowsComprobanteCaja(comprobanteCajaView.seleccionComprobantes());
		comprobanteCajaView.refresh();
		comprobanteCajaView.setFocus();
		NotifierDialog.notify(NOTIFY_DECLARACION_TRANSPORTISTA, "@@SuccessfulValuesStatement", NotificationType.SUCCESS);
	}

	/**
	 * En el caso de querer generar declaraciones, devuelve la entidad
	 * transportista en comun de todas las operaciones seleccionadas. En el
	 * caso de que exista más de un transportista directamente informa al
	 * usuario y devuelve null
	 * 
	 * @return
	 */
	private Entidad todosMismoTransportista() {
		// For each selected receipt, reads its latest operation and compares that operation
		// receipt's entity by id. The first differing entity is named in the error, and null is
		// returned. An empty selection also yields null, though callers check for a non-empty
		// selection first.
		Entidad transportista = null;
		
		for (Operacion operacion : comprobanteCajaView.seleccionComprobantes()) {
			OperacionBase o = operacion.getComprobante().getUltimaOperacion();
			Entidad transportista2 = o.getComprobante().getEntidad();
			
			if (transportista == null) {
				transportista = transportista2;
			} else if (!transportista.getId().equals(transportista2.getId())) {
				NotifierDialog.notify(NOTIFY_DECLARACION_TRANSPORTISTA, 
						MessagesManager.tra("@@ThereAreSeveralCarriersForTheSameDeclaration", new String[]{ transportista2.toString() }), NotificationType.ERROR);
				return null;
			}
		}
		
		return transportista;
	}

	/**
	 * Each selected operation must have a grid row. Its circuit is reset so it is rebuilt, then a
	 * selection change with no operation is published.
	 */
	private void limpiarCircuitoComprobante() {
		for (Operacion o : comprobanteCajaView.seleccionComprobantes()) {
			ComprobanteCajaGridRow row = comprobanteCajaView.findRow(o);
			row.setCircuitos(null); // Se refresca el circuito
		}
		Publisher.pushEvent(new OperacionSelectionChangedEvent(null));
	}

	/**
	 * Annulling receipts are checked against the NC assignment and unassignment pair, others
	 * against the plain pair chosen by afectaCaja. A non-null result marks the receipt as
	 * assigned, and the first such receipt is named in the error.
	 */
	private boolean hayComprobantesAsignados() {
		// Si puede obtener un valor es que ya está asignado

		for (Operacion operacion : comprobanteCajaView.seleccionComprobantes()) {
			Valor comprobante = operacion.getComprobante();
			
			OperacionBase asignacionNC = null;
			OperacionBase asignacion = null;
			
			if(comprobante.isAnulador()) {
				asignacionNC = comprobante.getUltimaOperacionSinAnular(getTipoAsignacionNCAfectaCaja(), getTipoDesasignacionNCAfectaCaja());
			} else {
				asignacion = comprobante.getUltimaOperacionSinAnular(getTipoAsignacion(), getTipoDesasignacion());
			}

			if (asignacion != null || asignacionNC != null) {
				logger.debug("Ojota, hay comprobantes que ya est\u00e1n asignados a un Transportista");
				NotifierDialog.notify(NOTIFY_ASIGNACION_TRANSPORTISTA, MessagesManager.tra("@@SelectedReceiptsAreAlreadyAssigned", new String[]{comprobante.toString()} ), NotificationType.ERROR);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True for the three assignment types: plain, cash-affecting, and NC cash-affecting.
	 */
	public boolean esAsignacion(Long idTipoOperacion) {
		if (TipoOperacion.ID_ASIGNAR_ENVIO.equals(idTipoOperacion) || TipoOperacion.ID_ASIGNAR_ENVIO_AFECTA_CAJA.equals(idTipoOperacion) || TipoOperacion.ID_ASIGNAR_ENVIO_NC_AFECTA_CAJA.equals(idTipoOperacion)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike hayComprobantesAsignados, each receipt is checked against both pairs regardless of
	 * whether it annuls. It counts as assigned if either pair gives a result.
	 */
	private boolean todosComprobantesAsignados() {
		for (Operacion operacion : comprobanteCajaView.seleccionComprobantes()) {
			Valor comprobante = operacion.getComprobante();
			
			OperacionBase asignacion = comprobante.getUltimaOperacionSinAnular(getTipoAsignacion(), getTipoDesasignacion());
			OperacionBase asignacionNC = comprobante.getUltimaOperacionSinAnular(getTipoAsignacionNCAfectaCaja(), getTipoDesasignacionNCAfectaCaja());

			if (asignacion == null && asignacionNC == null) {
				// Entra aqui si alguno no está asignado. No es necesario loopear todos los comprobantes
				logger.debug("Ojota, hay comprobantes que no est\u00e1n asignados a ning\u00fan Transportista");
				NotifierDialog.notify(NOTIFY_DECLARACION_TRANSPORTISTA, 
						MessagesManager.tra("@@ThereAreUnassignedReceipts", new String[]{  operacion.getComprobante().toString() }), NotificationType.ERROR);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Recibe una lista de operaciones y valida que los comprobantes las
	 * operaciones esten DESASIGNADOS, ASIGNADOS, o mezclado. Devolviendo true si la validación del estado de las operaciones 
	 * es correcta.
	 * 
	 * @param listOp
	 * @param asignados
	 * @param desasignados
	 * @return
	 */
	private boolean validarAsignacionComprobantes(List<Operacion> listOp, boolean asignados, boolean desasignados) {
		// Receipts that are not home deliveries are ignored. Flags (true,false) require all
		// assigned, and (false,true) require none assigned. Both (true,true) and (false,false)
		// accept either uniform state but reject a mix. An empty or fully skipped list leaves both
		// flags true and passes every mode.
		boolean todosAsignados = true;
		boolean todosDesasignados = true;
		
		for (Operacion operacion : listOp) {
			Valor comprobante = operacion.getComprobante();
			
			if (!comprobante.isEnvioDomicilio()) {
				continue;
			}
			
			OperacionBase asignacionNC = null;
			OperacionBase asignacion = null;
			
			if(comprobante.isAnulador()) {
				asignacionNC = comprobante.getUltimaOperacionSinAnular(getTipoAsignacionNCAfectaCaja(), getTipoDesasignacionNCAfectaCaja());
			} else {
				asignacion = comprobante.getUltimaOperacionSinAnular(getTipoAsignacion(), getTipoDesasignacion());
			}
			
			if (asignacion == null && asignacionNC == null) {
				todosAsignados = false;
			} else {
				todosDesasignados = false;
			}
		}
		
		if (asignados && !desasignados) {
			return todosAsignados;
		}
		
		if (!asignados && desasignados){
			return todosDesasignados;
		}
		
		if(todosDesasignados || todosAsignados) {
			return true;
		}
			
		return false;
	}

	/**
	 * Crea la operacion que genera la múltiple asignacion/desasignacion de comprobantes
	 * para envios a domicilio
	 * 
	 * @param operaciones
	 * @param tipoOperacion
	 * @param entidad
	 * @param numeroRendicion
	 * @return
	 */
	private Operacion crearOperacionTransporte(Collection<Operacion> operaciones, TipoOperacion tipoOperacion, Entidad entidad, String numeroRendicion, boolean tieneVuelto) throws Exception {
		// Saves the new operation by default (grabar true).
		return crearOperacionTransporte(operaciones, tipoOperacion, entidad, numeroRendicion, tieneVuelto, true);
	}
	
	/**
	 * Builds a new operation of the given type for the entity and attaches the allowed values of
	 * every source operation. It also handles change values and the settlement number. With grabar
	 * false, the caller must save the returned operation and link the receipts itself.
	 */
	private Operacion crearOperacionTransporte(Collection<Operacion> operaciones, TipoOperacion tipoOperacion,
			Entidad entidad, String numeroRendicion, boolean tieneVuelto, boolean grabar) throws Exception {
		
		IOperacionManager operacionManager = coreManager.getOperacionManager();
		Operacion operacionDelTransportista = operacionManager.obtenerOperacion(tipoOperacion, true);
		operacionManager.setEntidadComprobante(operacionDelTransportista, entidad);
		
		// The cash box is the model's own cash box, or else the point of sale's. If reading or
		// casting the model's cash box throws, the point of sale's cash box is used directly.
		EntidadThin caja = null;
		try {
			if(model.getCajaPropia() != null) {
				caja = (EntidadThin) model.getCajaPropia();
			}
			
			if(caja == null) {
				if(localSession.getPuestoVenta() != null && localSession.getPuestoVenta().getCajaThin() != null) {
					caja = localSession.getPuestoVenta().getCajaThin();
				}
			}
		} catch (Exception e) {
			//FIXME: puede pasar una pero no la otra???
			if(localSession.getPuestoVenta() != null && localSession.getPuestoVenta().getCajaThin() != null) {
				caja = localSession.getPuestoVenta().getCajaThin();
			}
		}
		operacionDelTransportista.setCajaThin(caja);
		
		List<Valor> vueltos = new ArrayList<Valor>();
		
		// For settlement and unassignment types, collects the change values of each receipt's
		// latest assignment so they can be carried over. Settlement reads both plain and NC
		// assignments, NC unassignment reads only the NC one, and plain unassignment reads only
		// the plain one. Read failures are printed and skipped.
		for (Operacion o : operaciones) {
			if(reutilizaVueltos(tipoOperacion)) {
				OperacionBase asignacionNC = null;
				OperacionBase asignacion = null;
				
				if(!isRendicionDeEnvio(tipoOperacion) && tipoOperacion.getId().equals(TipoOperacion.ID_DESASIGNAR_ENVIO_NC_AFECTA_CAJA)) {
				} else {
					asignacion = o.getComprobante().getUltimaOperacionSinAnular(getTipoAsignacion(), getTipoDesasignacion());
				}
				
				if(isRendicionDeEnvio(tipoOperacion) || tipoOperacion.getId().equals(TipoOperacion.ID_DESASIGNAR_ENVIO_NC_AFECTA_CAJA)) {
					asignacionNC = o.getComprobante().getUltimaOperacionSinAnular(getTipoAsignacionNCAfectaCaja(), getTipoDesasignacionNCAfectaCaja());
				}
				
				try {
					if (asignacion != null) {
						Valor vuelto = (Valor) asignacion.getValor(TipoValor.ID_VUELTO);
						if (vuelto != null) {
							vueltos.add(vuelto);
						}
					}
					
					if (asignacionNC != null) {
						Valor vuelto = (Valor) asignacionNC.getValor(TipoValor.ID_VUELTO);
						if (vuelto != null) {
							vueltos.add(vuelto);
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
			
			// Settlement operations also move each source operation to this cash box.
			if(isRendicionDeEnvio(tipoOperacion)) {
				o.setCajaThin(caja);
			}
			
			for (OperacionValor ov : o.getOperacionesValor()) {
				Valor valor = ov.getValor();
				
				// Each value is evicted before being attached to the new operation.
				coreManager.getValorManager().evict(valor);
				
				// no se pueden utilizar los valores anulados
				if ((o.getComprobante().isAnulador() && ov.getValor().isAnulado() || !coreManager.getOperacionManager().getTipoOperacionManager().perteneceTipoOperaValor(valor.getTipoValor(), operacionDelTransportista.getTipoOperacion()))) {
					// Skips values already annulled inside an annulling receipt, and any value
					// type that the new operation's type does not accept.
					continue;
				}
				
				OperacionValor ovPermitido = null;
				// Home-delivery values go through the conditional add. A null result means the
				// value was not added, so it is not stamped below.
				if(valor.getTipoValor().getId().equals(TipoValor.ID_ENVIO_A_DOMICILIO)) {
					ovPermitido = operacionManager.addOperacionValorCondicion(operacionDelTransportista, valor, true, false);
				} else {
					ovPermitido = operacionManager.addOperacionValor(operacionDelTransportista, valor);
				}
				
				// Stamps the settlement number only on added values of types that are neither
				// assignment nor unassignment, and only when the value has no number yet. An
				// existing number is never overwritten.
				if (ovPermitido != null && numeroRendicion != null && !esAsignacion(tipoOperacion.getId()) && !isDesasignacionTransporte(tipoOperacion) && StringUtils.isBlank(valor.getNumeroRendicion())) {
					// Llega aqui si se esta rendiendo los valores al transportista y seteo el numero de rendicion
					valor.setNumeroRendicion(numeroRendicion);
				}
			}
			
			// Each source operation is merged, stamped with the number and attached as an
			// additional object of the new operation.
			if(numeroRendicion != null) {
				Operacion op = coreManager.getOperacionManager().merge(o);
				op.setNumeroRendicion(numeroRendicion);
				operacionDelTransportista.addObjetoAdicional(op);
			}
		}
		
		if(numeroRendicion != null) {
			operacionDelTransportista.setNumeroRendicion(numeroRendicion);
			if(operacionDelTransportista.getComprobante() != null) {
				operacionDelTransportista.getComprobante().setNumeroRendicion(numeroRendicion);
			}
		}
		
		// With change handling on, reuse types re-add each collected change value and then create
		// a new settlement change; other types create a fresh change value. Unassigning two
		// receipts whose assignments each held one change value attaches both, plus one new
		// settlement change.
		if(tieneVuelto) {
			if(reutilizaVueltos(tipoOperacion)) {
				for (Valor vuelto : vueltos) {
					coreManager.getValorManager().evict(vuelto);
					operacionManager.addOperacionValor(operacionDelTransportista, vuelto);
				}
				
				crearVuelto(TipoValor.ID_REND_VUELTO, operacionDelTransportista, caja, numeroRendicion);
			} else {
				crearVuelto(TipoValor.ID_VUELTO, operacionDelTransportista, caja, numeroRendicion);
			}
		}
		
		// Saves the operation alone; receipts are linked only after the save returns.
		if(grabar) {
			List<Operacion> operacionesGrabar = new ArrayList<Operacion>();
			operacionesGrabar.add(operacionDelTransportista);
			
			operacionManager.save(operacionesGrabar, false, false, false, false, false); //No tratar por circuito: FIXME: TENER CUIDADO
			
			//Actualizar comprobantes con referencia a su asignacion
			for (Operacion o : operaciones) {
				o.getComprobante().addOperacionValor(operacionDelTransportista);
			}
		}
		
		// Cleared once saved here, so additional objects the caller needs, such as the route-sheet
		// printout, must be added after this call. Unsaved, they stay for the caller's save, which
		// then saves the source operations stamped with the rendición number.
		if(grabar) {
			operacionDelTransportista.getObjetosAdicionales().clear();
		}
		return operacionDelTransportista;
	}
	
	/**
	 * Creates a change value of the given kind, ties it to the cash box, attaches it and
	 * recalculates its concepts against the operation. It carries the settlement number only when
	 * afectaCaja is on and a number exists.
	 */
	private void crearVuelto(Long tipoValorVuelto, Operacion operacionDelTransportista, EntidadThin caja, String numeroRendicion) {
		Valor vuelto = coreManager.getValorManager().crearValor(tipoValorVuelto); 
		coreManager.getGenericEntidadManager().setEntidadValor(vuelto, caja);
		coreManager.getOperacionManager().addOperacionValor(operacionDelTransportista, vuelto);
		IConceptoManager conceptoManager = coreManager.getConceptoManager();
		conceptoManager.fillValoresConcepto(vuelto);
		conceptoManager.recalcularValoresConcepto(operacionDelTransportista, vuelto);
		
		if(afectaCaja && numeroRendicion != null) {
			vuelto.setNumeroRendicion(numeroRendicion);
		}
	}

	/**
	 * Turns change handling on and, through the five-argument overload, saving as well.
	 */
	private Operacion crearOperacionTransporte(Collection<Operacion> operaciones, TipoOperacion tipoOperacion,
			Entidad transportista, String numeroRendicion) throws Exception {
		boolean tieneVuelto = true;
		return crearOperacionTransporte(operaciones, tipoOperacion, transportista,	numeroRendicion, tieneVuelto);
	}

	/**
	 * Confirms the selected receipts into the current settlement. Home deliveries become
	 * settlement operations, split into plain and annulling. Other receipts are reloaded and
	 * stamped. Every receipt is also gathered under one collection operation, and everything is
	 * saved in a single call.
	 */
	public void confirmarOperaciones() {

		List<Operacion> listOp = comprobanteCajaView.seleccionComprobantes();
		if (listOp.isEmpty()) {
			logger.error("No hay ninguna operaci\u00f3n seleccionada para confirmar");
			return;
		}

		// With afectaCaja on, the selection must not mix assigned and unassigned home deliveries.
		if(afectaCaja) {
			if(!validarAsignacionComprobantes(listOp, true, true)) {
				logger.error("Si afecta caja los comprobantes seleccionados deben estar todos asignados o desasignados");
				NotifierDialog.notify("@@ErroneousConfirmation", "@@TheSelectedReceiptsMustAllBeAssignedOrUnassignedToAForwardingAgent", NotificationType.ERROR);
				return;
			}
		}
		
		if(!validarAlivioCaja(listOp)) {
			return;
		}
		
		// Esto se hace aqui para que no muestre el diálogo si no se cumple la validacion (porque seguramente
		// si se cumple la validacion no va a haber error al generar el ultimo circuito, y en todo caso si han
		// existido errores es importante verlos con el dialogo
		
		boolean todosDesasignados = validarAsignacionComprobantes(listOp, false, true);
		// Created before the cash-send checks, but shown only when no cash send is selected.
		TotalesComprobantesDialog totalesComprobantesDialog = new TotalesComprobantesDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), listOp, todosDesasignados);

		boolean totalesComprobantesOK = true;

		// A result of -1 (cash sends mixed with other operations) or above 1 (several cash sends)
		// is rejected. A result of 0 shows the totals dialog, and exactly 1 skips the dialog and
		// proceeds.
		int cantidadEnvioDeCaja = cantidadEnvioDeCaja(listOp);
		if (cantidadEnvioDeCaja < 0) {
			logger.error("Mezcla operaciones ENVIO DE CAJA con otras");
			NotifierDialog.notify("@@ErroneousConfirmation", "Los comprobantes seleccionados NO deben contener un ENVIO DE CAJA", NotificationType.ERROR);
			return;
		} 
		if (cantidadEnvioDeCaja > 1) {
			logger.error("M\u00e1s de una operaci\u00f3n ENVIO DE CAJA");
			NotifierDialog.notify("@@ErroneousConfirmation", "Seleccioona m\u00e1s de una operaci\u00f3n ENVIO DE CAJA", NotificationType.ERROR);
			return;
		}
		if (cantidadEnvioDeCaja == 0) {
			totalesComprobantesOK = totalesComprobantesDialog.show();
		}

		if (totalesComprobantesOK) {
			// Reads the current settlement's code; the model must have a settlement at this point.
			String numeroRendicion = model.getRendicion().getCodificacion();
			
			List<Valor> comprobantesSinEnvio = new ArrayList<Valor>();
			List<Operacion> operacionesConEnvio = new ArrayList<Operacion>();
			List<Operacion> operacionesConEnvioNC = new ArrayList<Operacion>();
			
			List<Operacion> operacionesAGrabar = new ArrayList<Operacion>();
			
			Operacion opConEnvio = null;
			Operacion opConEnvioNC = null;
			try {
				List<Valor> comprobantesConfirmados = new ArrayList<Valor>();
				for (Operacion operacion : listOp) {
					Valor comprobante = operacion.getComprobante();
					
					if(comprobante.isEnvioDomicilio()) {
						if(comprobante.isAnulador()) {
							operacionesConEnvioNC.add(operacion);
						} else {
							operacionesConEnvio.add(operacion);
						}
					} else {
						// Receipts that are not home deliveries are evicted and read again, so the
						// number is set on a fresh instance, which then replaces the receipt on
						// its operation.
						coreManager.getValorManager().evict(comprobante);
						
						Valor freshComprobante = coreManager.getValorManager().findById(comprobante.getId());
						freshComprobante.setNumeroRendicion(numeroRendicion);
						operacion.setComprobante(freshComprobante);
						comprobantesSinEnvio.add(freshComprobante);
						
						// A cash-send operation carrying a cash-send value gets the cash box as
						// secondary entity. The point-of-sale cash box is tried only if reading
						// the model's cash box throws. A null result sets nothing.
						if (operacion.getTipoOperacion().getId().equals(TipoOperacion.ID_POS_ENVIO_DE_CAJA) && freshComprobante.getTipoValor().getId().equals(TipoValor.ID_ENVIO_DE_CAJA)) {
							EntidadThin caja = null;
							try {
								if(model.getCajaPropia() != null) {
									caja = (EntidadThin) model.getCajaPropia();
								}
							} catch (Exception e) {
								if(localSession.getPuestoVenta() != null && localSession.getPuestoVenta().getCajaThin() != null) {
									caja = localSession.getPuestoVenta().getCajaThin();
								}
							}
							
							Entidad entidadSecundaria = caja;
							
							if (entidadSecundaria != null) {
								coreManager.getGenericEntidadManager().setEntidadSecundariaValor(freshComprobante, entidadSecundaria);
							}
						}

						// Reloaded receipts are saved separately only when the selection is a
						// single cash send.
						if (cantidadEnvioDeCaja > 0) {
							comprobantesConfirmados.add(freshComprobante);
						}
					}
				}

				if (!operacionesConEnvio.isEmpty()) {
					boolean tieneVuelto = false;
					TipoOperacion toRend = null;

					// The cash-affecting settlement type with change handling is used only when
					// every home delivery in the whole selection is assigned. Otherwise, the plain
					// type without change is used.
					if(afectaCaja && validarAsignacionComprobantes(listOp, true, false)) {
						toRend = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RENDICION_ENVIO_AFECTA_CAJA);
						tieneVuelto = true;
					} else {
						toRend = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RENDICION_ENVIO);
						tieneVuelto = false;
					}
					opConEnvio = crearOperacionTransporte(operacionesConEnvio, toRend, model.getCajaPropia(), numeroRendicion, tieneVuelto, false);
					operacionesAGrabar.add(opConEnvio);
				}

				if (!operacionesConEnvioNC.isEmpty()) {
					boolean tieneVuelto = false;
					TipoOperacion toRend = null;

					if(afectaCaja && validarAsignacionComprobantes(listOp, true, false)) {
						toRend = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RENDIR_ENVIO_NC_AFECTA_CAJA);
						tieneVuelto = true;
					} else {
						toRend = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RENDIR_ENVIO_NC);
						tieneVuelto = false;
					}
					opConEnvioNC = crearOperacionTransporte(operacionesConEnvioNC, toRend, model.getCajaPropia(), numeroRendicion, tieneVuelto, false);
					operacionesAGrabar.add(opConEnvioNC);
				}
				
				if (!comprobantesConfirmados.isEmpty()) {
					// These receipts are saved on their own, before the operations.
					coreManager.getValorManager().save(comprobantesConfirmados);
				}
				
				// Takes every selected receipt, including home deliveries, and is saved in the
				// same call as the settlement operations.
				Operacion operacionCobrarComprobante = crearOperacionCobrarComprobante(listOp, numeroRendicion);
				operacionesAGrabar.add(operacionCobrarComprobante);
				
				coreManager.getOperacionManager().save(operacionesAGrabar, false, false, false, false, false); //No tratar por circuito: FIXME: TENER CUIDADO				
				//Actualizar lo relacionado con las operaciones valor
				for (Operacion o : operacionesConEnvio) {
					if (opConEnvio!=null) {
						o.getComprobante().addOperacionValor(opConEnvio);
					}
				}
				for (Operacion o : operacionesConEnvioNC) {
					if (opConEnvioNC!=null) {
						o.getComprobante().addOperacionValor(opConEnvioNC);
					}
				}

				// After saving and linking, the cash balance is updated for the selection, the
				// rows are removed, and selection and mark events are cleared.
				coreManager.getOperacionManager().actualizarSaldoEfvo(listOp);
				eliminarRowsComprobanteCaja(listOp);
				comprobanteCajaView.refresh();
				comprobanteCajaView.setFocus();
				NotifierDialog.notify("@@SuccessfulConfirmation", "@@SelectedReceiptsHaveBeenConfirmed", NotificationType.INFO);
				Publisher.pushEvent(new OperacionSelectionChangedEvent(null));
				Publisher.pushEvent(new ComprobanteMarkedEvent(null));
				
			} catch (Exception e) {
				NotifierDialog.notify("@@ErroneousConfirmation", "@@TheOperationCouldNotBeConfirmed", NotificationType.ERROR);
				logger.error(e);
			}
		}
	}

	/**
	 * Counts cash-send operations. Two cash sends plus one other give -1, two cash sends alone
	 * give 2, and none give 0.
	 */
	private int cantidadEnvioDeCaja(List<Operacion> operaciones) {
		int cantidadEnvios = 0;
		int cantidadOtros = 0;
		for (Operacion operacion : operaciones) {
			if (TipoOperacion.ID_POS_ENVIO_DE_CAJA.equals(operacion.getTipoOperacion().getId())) {
				cantidadEnvios++;
			} else {
				cantidadOtros++;
			}
		}
		if (cantidadEnvios > 0 && cantidadOtros > 0) {
			return -1;
		}
		return cantidadEnvios;
	}

	/**
	 * The manager validates the selection into validacion. Warnings are read only from the first
	 * operation and shown as a notification and as a warning dialog. Any error builds one message
	 * from the top message plus each nested error message, shows it, and returns false.
	 */
	private boolean validarAlivioCaja(List<Operacion> listOp) {
		ValidationException validacion = new ValidationException();
		coreManager.getOperacionManager().validarAlivioCaja(listOp, validacion);
		StringBuilder msgW = new StringBuilder();
		StringBuilder msgWPop = new StringBuilder();

		if (listOp.size() > 0 && listOp.get(0).getWarning().size() > 0) {
			for (String w : listOp.get(0).getWarning()) {
				msgW.append(w).append("\n");
			}
			NotifierDialog.notify("@@Operation", msgW.toString(), NotificationType.WARN);
		}
		if (listOp.size() > 0 && listOp.get(0).getWarningPopUp().size() > 0) {
			for (String w : listOp.get(0).getWarningPopUp()) {
				msgWPop.append(w).append("\n");
			}
			OptionDialog.openWarning("@@Operation", msgWPop.toString());
		}
		if (validacion.getErrors().size() > 0) {
			String serror = validacion.getMessage() != null ? validacion.getMessage() : "";
			
			for (Object obj : validacion.getErrors()) {
				serror += ((ValidationException) obj).getMessage();
			}
			OptionDialog.openWarning("Errores", serror);
			return false;
		}
		return true;
	}

	/**
	 * Builds the unsaved collection operation for the whole selection, owned by the model's cash
	 * box.
	 */
	private Operacion crearOperacionCobrarComprobante(List<Operacion> listOp, String numeroRendicion) throws Exception {
		IOperacionManager operacionManager = coreManager.getOperacionManager();
		
		Long idTipoOperacion = obtenerTipoCobranza(listOp);
		TipoOperacion tipoOp = coreManager.getOperacionManager().getTipoOperacionManager().findById(idTipoOperacion);
		
		Operacion operacionCobrarComprobante = operacionManager.obtenerOperacion(tipoOp, true);
		
		operacionManager.setEntidadComprobante(operacionCobrarComprobante, model.getCajaPropia());
		List<Valor> comprobantesConfirmados = new ArrayList<Valor>(listOp.size());
		for (Operacion operacion : listOp) {
			Valor comprobante = operacion.getComprobante();
			
			comprobantesConfirmados.add(comprobante);
			operacionManager.addOperacionValor(operacionCobrarComprobante, comprobante);
		}
		
		EntidadThin caja = null;
		try {
			if(model.getCajaPropia() != null) {
				caja = (EntidadThin) model.getCajaPropia();
			}
		} catch (Exception e) {
			if(localSession.getPuestoVenta() != null && localSession.getPuestoVenta().getCajaThin() != null) {
				caja = localSession.getPuestoVenta().getCajaThin();
			}
		}
		
		operacionCobrarComprobante.setCajaThin(caja);
		
		// The operation's own receipt gets the number only when afectaCaja is on or the type is
		// the cash-affecting collection type.
		if(numeroRendicion != null) {
			operacionCobrarComprobante.setNumeroRendicion(numeroRendicion);
			
			if(afectaCaja || operacionCobrarComprobante.getTipoOperacion().getId().equals(TipoOperacion.ID_COBRAR_COMPROBANTE_DE_CAJA_AFECTA_CAJA)) {
				operacionCobrarComprobante.getComprobante().setNumeroRendicion(numeroRendicion);
			}
		}
		
		coreManager.getValorManager().getConceptoManager().fillValoresConcepto(operacionCobrarComprobante.getComprobante());
		coreManager.getValorManager().getConceptoManager().recalcularValoresConcepto(operacionCobrarComprobante, operacionCobrarComprobante.getComprobante());

		// Only the first selected receipt's principal amount is used, because the loop breaks
		// after one pass. That amount goes onto the cash value returned by the manager, whose
		// concepts are recalculated and whose zero concepts are dropped.
		if (TipoOperacion.ID_COBRAR_COMPROBANTE_DE_CAJA_AFECTA_CAJA.equals(idTipoOperacion) ) {
			/*
			 * Si no hay una representacion en efectvo, se genera una, interpretando
			 * el comprobante como si fuera un billete en si
			 */
			for (Operacion operacion : listOp) {
				Valor comprobante = operacion.getComprobante();
				BigDecimal monto = comprobante.getMontoPrincipal();
				Billete billete = coreManager.getOperacionManager().getBillete(operacionCobrarComprobante);
				
				billete.setMontoPrincipal(monto);
				coreManager.getConceptoManager().fillValoresConcepto(billete);
				coreManager.getConceptoManager().recalcularValoresConcepto(billete);
				coreManager.getConceptoManager().eliminarConceptos0(billete.getValoresConcepto());
				
				break;
			}
		}

		return operacionCobrarComprobante;
	}

	/**
	 * Any cash send in the selection switches to the cash-affecting collection type; otherwise the
	 * plain type is used.
	 */
	private Long obtenerTipoCobranza(List<Operacion> listOp) {
		Long idTipoOperacion = TipoOperacion.ID_COBRAR_COMPROBANTE_DE_CAJA;
		for (Operacion operacion : listOp) {
			if (operacion.getTipoOperacion().getId().equals(TipoOperacion.ID_POS_ENVIO_DE_CAJA)) {
				idTipoOperacion = TipoOperacion.ID_COBRAR_COMPROBANTE_DE_CAJA_AFECTA_CAJA;
				break;
			}
		}
		return idTipoOperacion;
	}

	/**
	 * Shared precondition of the carrier actions: a non-empty selection made only of home
	 * deliveries. The first offending receipt is named in the error.
	 */
	private boolean todosEnviosADomicilio() {

		if (comprobanteCajaView.seleccionComprobantes().size() < 1) {
			logger.debug("Ojota, no hay comprobantes seleccionados");
			NotifierDialog.notify(NOTIFY_TRANSPORTISTA, "@@NoReceiptWasSelected", NotificationType.ERROR);
			return false;
		}
		
		for (Operacion o : comprobanteCajaView.seleccionComprobantes()) {
			if (!o.getComprobante().isEnvioDomicilio()) {
				logger.debug("Ojota, hay comprobantes que no son envios a domicilio.");
				NotifierDialog.notify(NOTIFY_TRANSPORTISTA, 
						MessagesManager.tra("@@CannotOperateWithVouchersThatAreNotHomeDelivery", new String[]{ o.getComprobante().toString() }), NotificationType.ERROR);
				return false;
			}
		}

		return true;
	}

	/**
	 * Quita de la grilla las filas de las operaciones dadas
	 * 
	 * @param listOp
	 */
	public void eliminarRowsComprobanteCaja(List<Operacion> listOp) {
		// Each operation must have a row in the grid.
		for (Operacion ov : listOp) {
			ComprobanteCajaGridRow row = comprobanteCajaView.findRow(ov);
			comprobanteCajaView.getGrid().removeRow(row);
		}
	}
	
	/**
	 * Assignment, unassignment and settlement types follow afectaCaja. The NC pair is fixed, since
	 * annulling receipts are split out only when afectaCaja is on.
	 */
	private Long getTipoAsignacion() {
		if(afectaCaja) {
			return TipoOperacion.ID_ASIGNAR_ENVIO_AFECTA_CAJA;
		}
			
		return TipoOperacion.ID_ASIGNAR_ENVIO;
	}
	
	private Long getTipoAsignacionNCAfectaCaja() {
		return TipoOperacion.ID_ASIGNAR_ENVIO_NC_AFECTA_CAJA;
	}
	
	private Long getTipoDesasignacion() {
		if(afectaCaja) {
			return TipoOperacion.ID_DESASIGNAR_ENVIO_AFECTA_CAJA;
		}
		
		return TipoOperacion.ID_DESASIGNAR_ENVIO;
	}
	
	private Long getTipoDesasignacionNCAfectaCaja() {
		return TipoOperacion.ID_DESASIGNAR_ENVIO_NC_AFECTA_CAJA;
	}

	/**
	 * Dada una operacion, valida si se trata de una desasignacion
	 * 
	 * @param tipoOperacion
	 * @return
	 */
	private boolean isDesasignacionTransporte(TipoOperacion tipoOperacion) {
		// True for the plain, cash-affecting and NC cash-affecting unassignment types.
		if (tipoOperacion.getId().equals(TipoOperacion.ID_DESASIGNAR_ENVIO_AFECTA_CAJA) || tipoOperacion.getId().equals(TipoOperacion.ID_DESASIGNAR_ENVIO) || tipoOperacion.getId().equals(TipoOperacion.ID_DESASIGNAR_ENVIO_NC_AFECTA_CAJA)) {
			return true;
		}
		return false;
	}
	
	private Long getTipoRendicion() {
		if(afectaCaja) {
			return TipoOperacion.ID_RENDICION_ENVIO_AFECTA_CAJA;
		}
		
		return TipoOperacion.ID_RENDICION_ENVIO;
	}
	
	/**
	 * Reconoce si una operacion es de Rendicion de Envio de Caja
	 * 
	 * @param tipoOperacion
	 * @return
	 */
	private boolean isRendicionDeEnvio(TipoOperacion tipoOperacion) {
		// Covers only the two plain settlement types; the NC settlement types are not included.
		if (tipoOperacion.getId().equals(TipoOperacion.ID_RENDICION_ENVIO_AFECTA_CAJA) || tipoOperacion.getId().equals(TipoOperacion.ID_RENDICION_ENVIO)) {
			return true;
		}
		return false;
	}

	/**
	 * Types that carry over earlier change values instead of only creating a new one.
	 */
	private boolean reutilizaVueltos(TipoOperacion tipoOperacion) {
		if(isRendicionDeEnvio(tipoOperacion) || isDesasignacionTransporte(tipoOperacion)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Confirmar las operaciones seleccionadas que trabajen por Periodo
	 * incluyendo la primera, los envios a domicilio
	 */
	public void confirmarEnviosPeriodo() {
		List<Operacion> listOp = comprobanteCajaView.seleccionComprobantes();
		if (listOp.isEmpty()) {
			logger.error("No hay ninguna operaci\u00f3n seleccionada para confirmar");
			return;
		}
		
		// Every selected receipt must be a home delivery. Otherwise the action only logs and
		// returns, without notifying the user.
		for (Operacion o : listOp) {
			Valor comprobante = o.getComprobante();
			if (!comprobante.isEnvioDomicilio()) {
				logger.debug(new StringBuilder().append("Operacion: ").append(o).append(" no es Envio a Domicilio").toString());
				logger.error("Se intenta confirmar una operacion que no es Envio a Domicilio trabajando con PERIODO");
				return;
			}
		}
		
		if(afectaCaja) {
			if(!validarAsignacionComprobantes(listOp, true, true)) {
				logger.error("Si afecta caja los comprobantes seleccionados deben estar todos asignados o desasignados");
				NotifierDialog.notify("@@ErroneousConfirmation", "@@TheSelectedReceiptsMustAllBeAssignedOrUnassignedToAForwardingAgent", NotificationType.ERROR);
				return;
			}
		}

		// Esto se hace aqui para que no muestre el diálogo si no se cumple la validacion (porque seguramente
		// si se cumple la validacion no va a haber error al generar el ultimo circuito, y en todo caso si han
		// existido errores es importante verlos con el dialogo)
		
		boolean todosDesasignados = validarAsignacionComprobantes(listOp, false, true);
		// TODO modificar validacion prevista para "periodo"
		TotalesComprobantesDialog totalesComprobantesDialog = new TotalesComprobantesDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), listOp, todosDesasignados);
		
		// The dialog is shown unconditionally here. The settlement number stays null, so no
		// stamping or merging of source operations takes place.
		if (totalesComprobantesDialog.show()) {
			String numeroRendicion = null; // En la rendicion por periodo no se usa numero de rendicion

			List<Operacion> operaciones = new ArrayList<Operacion>();

			try {
				List<Operacion> operacionesNC = new ArrayList<Operacion>();
				for (Operacion operacion : listOp) {
					(operacion.getComprobante().isAnulador() ? operacionesNC : operaciones).add(operacion);
				}
					// Plain and annulling receipts are processed as separate groups. Each group's
					// type is chosen from its first receipt, which shares its annulling flag with
					// the rest. Each group is saved by the five-argument overload with the
					// point-of-sale cash box.
					boolean tieneVuelto = false;
					TipoOperacion tipoOperacion = null;
					for (List<Operacion> grupo : Arrays.asList(operaciones, operacionesNC)) {
						if (grupo.isEmpty()) continue;
						Operacion operacion = grupo.get(0);
						// The cash-affecting types with change handling are used only when the
						// whole selection is assigned.
						if (afectaCaja && validarAsignacionComprobantes(listOp, true, false)) {
							if(operacion.getComprobante().isAnulador()) {
								tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RENDIR_ENVIO_NC_AFECTA_CAJA);
							} else {
								tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RENDICION_ENVIO_AFECTA_CAJA);
							}
							tieneVuelto = true;
						} else {
							if(operacion.getComprobante().isAnulador()) {
								tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RENDIR_ENVIO_NC);
							} else {
								tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RENDICION_ENVIO);
							}
							tieneVuelto = false;
						}
						crearOperacionTransporte(grupo, tipoOperacion, localSession.getPuestoVenta().getCajaThin(), numeroRendicion, tieneVuelto);
					}
				eliminarRowsComprobanteCaja(listOp);
				comprobanteCajaView.refresh();
				comprobanteCajaView.setFocus();
				NotifierDialog.notify("@@SuccessfulConfirmation", "@@SelectedReceiptsHaveBeenConfirmed", NotificationType.INFO);
				Publisher.pushEvent(new OperacionSelectionChangedEvent(null));
				Publisher.pushEvent(new ComprobanteMarkedEvent(null));
				
			} catch (Exception e) {
				NotifierDialog.notify("@@ErroneousConfirmation", "@@TheOperationCouldNotBeConfirmed", NotificationType.ERROR);
				logger.error(e);
			}
		}
	}
	
	/**
	 * Moves the paid-with and change amounts of the selection onto one cash value. The receipts
	 * must not be assigned. The dialog computes the totals, and the paid-with amount must be
	 * positive and at least the subtotal; otherwise nothing changes.
	 */
	protected void modificarVueltos(Object source) {
		List<Operacion> listOp = comprobanteCajaView.seleccionComprobantes();
		if (listOp.isEmpty()) {
			logger.error("No hay ninguna operaci\u00f3n seleccionada para cambiar vueltos");
			NotifierDialog.notify("@@ModificationReturns", "@@NoOperationSelectedToChangeReturns", NotificationType.WARN);
			return;
		}

		if(!validarAsignacionComprobantes(listOp, false, true)) {
			logger.error("Al modificar el Vuelto los comprobantes seleccionados no deben estar asignados a un transportista");
			NotifierDialog.notify("@@ModificationReturns", "@@SelectedReceiptsMustNotBeAssignedToAForwardingAgent", NotificationType.ERROR);
			return;
		}

		// Calcula totales el dialogo y luego recupero los valores por separado
		TotalesComprobantesDialog totalesComprobantesDialog = new TotalesComprobantesDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), listOp, true);
		
		if (totalesComprobantesDialog.show()) {
			BigDecimal abonaCon = totalesComprobantesDialog.getAbonaCon();
			BigDecimal vuelto = totalesComprobantesDialog.getVuelto();
			BigDecimal aPagar = totalesComprobantesDialog.getSubtotal();

			if (!BigDecimalUtils.positive(abonaCon) || !BigDecimalUtils.biggerOrEquals(abonaCon, aPagar)) {
				// Al dialogo que se muestra le validan las cosas, por las dudas hago otro if. No muestro mesnaje.
				return;
			}

			Operacion ultimaOp = null;
			boolean modifica = false;

			List<Valor> valoresGuardar = new ArrayList<Valor>();
			// Walks backwards from the last selected operation to the first one holding a cash
			// value. That value receives the new amounts.
			for(int i = listOp.size()-1; i >= 0; i--) {
				ultimaOp = listOp.get(i);
				ValorBase billete = ultimaOp.getValor(TipoValor.ID_BILLETE);

				if (billete == null) {
					continue;
				}
				coreManager.getValorManager().evict(billete);
				
				ValorConcepto vcAbonaCon = billete.buscarValorConcepto(ConceptoBase.ID_ABONACON);
				ValorConcepto vcVuelto = billete.buscarValorConcepto(ConceptoBase.ID_VUELTO);

				// Missing concepts are filled and then looked up again. A concept still not found
				// is simply not set.
				if (vcAbonaCon == null) {
					coreManager.getConceptoManager().fillValoresConcepto((Valor) billete);
					vcAbonaCon = billete.buscarValorConcepto(ConceptoBase.ID_ABONACON);
				}
				if (vcVuelto == null) {
					coreManager.getConceptoManager().fillValoresConcepto((Valor) billete);
					vcVuelto = billete.buscarValorConcepto(ConceptoBase.ID_VUELTO);
				}

				if (vcAbonaCon != null) {
					vcAbonaCon.setMonto(abonaCon);
					vcAbonaCon.setLock(true);
				}
				
				if (vcVuelto != null) {
					vcVuelto.setMonto(vuelto);
					vcVuelto.setLock(true);
				}
				
				modifica = true;
				valoresGuardar.add((Valor) billete);
				
				break;
			}

			// Every other operation's cash value has both amounts zeroed and locked, and its empty
			// concepts are removed. With cash values on A and B of A, B, C, B gets the amounts, A
			// is zeroed and C is skipped. When no operation holds a cash value, nothing is saved.
			if (modifica) {
				for (Operacion op : listOp) {
					if (!op.getId().equals(ultimaOp.getId())) {
						Billete billete = (Billete) op.getValor(TipoValor.ID_BILLETE);
						
						if (billete != null) {
							coreManager.getValorManager().evict(billete);
							
							ValorConcepto vcAbonaCon = billete.buscarValorConcepto(ConceptoBase.ID_ABONACON);
							ValorConcepto vcVuelto = billete.buscarValorConcepto(ConceptoBase.ID_VUELTO);
							
							if (vcVuelto != null) {
								vcVuelto.setMonto(BigDecimal.ZERO);
								vcVuelto.setLock(true);
							}
							
							if (vcAbonaCon != null) {
								vcAbonaCon.setMonto(BigDecimal.ZERO);
								vcAbonaCon.setLock(true);
							}
							
							if (vcVuelto == null && vcAbonaCon == null) {
								continue;
							}
							
							valoresGuardar.add(billete);
							
							coreManager.getValorManager().eliminarConceptosVacios(billete);
						}
					}
				}
				
				try {
					if(!valoresGuardar.isEmpty()) {
						coreManager.getValorManager().save(valoresGuardar);
						NotifierDialog.notify("@@ModificationReturns", "@@TheReturnsWereModifiedCorrectly", NotificationType.SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(e);
					NotifierDialog.notify("@@ModificationReturns", "No se pudieron modificar los vueltos", NotificationType.ERROR);
				}
				return;
			}
		}
		return;
	}
	
	/**
	 * Devuelve una cadena de caracteres con un tamaño fijo. La cadena es "entidad", completada con espacios ' '
	 * a su derecha si le faltan caracteres para llegar al tamaño 16.<br>
	 * Si el tamaño de la cadena "entidad" es mayor a 16 entonces se recortará a los primeros 16 caracteres de la misma
	 * 
	 * @param entidad
	 * @return
	 */
	private String obtNombreEntidad(String entidad, int cant) {
		// Returns the name upper-cased at a fixed width. A blank name gives cant spaces, a name
		// shorter than 16 is padded to cant, and a longer one is cut to 16. "abc" with cant 12
		// gives "ABC" plus nine spaces. A 14-character name with cant 12 stays 14 long.
		if (StringUtils.isBlank(entidad)) {
			return StringUtils.repeat(" ", cant);
		}
		
		entidad = entidad.toUpperCase();
				
		if (entidad.length() < 16) {
			return ajustar(entidad, cant);
		}
		
		return entidad.substring(0, 16);
	}
	
	private String ajustar(String entidad, int total) {
		// Appends spaces up to total, so "AB" with total 5 gives "AB" plus three spaces. A longer
		// string is returned unchanged.
		int cant = (total - entidad.toString().length());
		StringBuilder sb = new StringBuilder();
		sb.append(entidad.toString());
		if (cant > 0) {
			sb.append(StringUtils.repeat(" ", cant));
		}
		return sb.toString();
	}
	
	private String getHoraHHMMSS(Calendar fecha){
		SimpleDateFormat formato = new SimpleDateFormat("HH:mm:ss");
		String formateado = formato.format(fecha.getTime());
		// HH:mm:ss always gives eight characters, so the cut only acts as a guard.
		if (formateado.length() > 8) {
			return formateado.substring(0, 8);
		}
		return formateado;
	}
	
	/**
	 * Puts the title at the left and the data at the right edge of the width. Width 40 with a
	 * 14-character title and 13-character data inserts 13 spaces. Both arguments must be strings
	 * or null. When both are blank the result is empty, and when they overflow the width no space
	 * is added.
	 */
	private String enlazar(Object titulo, Object dato, int anchoPagina) {
		if (titulo == null || StringUtils.isBlank((String)titulo)) {
			titulo = "";
		}
		if (dato == null || StringUtils.isBlank((String)dato)) {
			dato = "";
		}

		int total = anchoPagina;
		total = total - titulo.toString().length();
		total = total - dato.toString().length();
		
		StringBuilder sb = new StringBuilder();
		sb.append(titulo.toString());
		if (total < anchoPagina) {
			sb.append(StringUtils.repeat(" ", total));
		}

		sb.append(dato.toString());
		return sb.toString();
	}
	
	/**
	 * "-" with width 40 gives 40 dashes. A longer pattern is repeated that many times as well.
	 */
	private String lineaSeparadora(String dato, int anchoPagina) {
		if (StringUtils.isBlank(dato)) {
			return "";
		}
		return StringUtils.repeat(dato, anchoPagina);
	}
	
	/**
	 * Formats with two decimals and grouping, then left-pads to 10 characters. Where the default
	 * locale uses comma grouping, 1234.5 becomes "1,234.50" padded to "  1,234.50". Longer amounts
	 * are not cut.
	 */
	private String obtImporte(BigDecimal importe) {
		return StringUtils.leftPad(new DecimalFormat("#,##0.00").format(importe).trim(), 10);
	}

	
	/**
	 * Renders one template against the adapter for the operation's receipt, after loading the
	 * entity and creation node of each operation-value adapter. A rendering failure is printed and
	 * yields an empty string, so the output is just a newline.
	 */
	public String ejecutarPlantilla(Operacion operacion,Plantilla plantilla, Dispositivo dispositivoImpresion, String[] args) {

		StringBuffer sb = new StringBuffer();
		OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
		OperacionValorAdapter ova = operacionAdapter.getOperacionValorComprobante();

		for (OperacionValorAdapter ov :operacionAdapter.getOperacionesValor()) {
			coreManager.getGenericEntidadManager().initializeAll(ov.getEntidad(), true, true);
			coreManager.getGenericEntidadManager().initializeAll(ov.getPrimerValor().getNodoCreacion(), true, true);
		}
		String rta="";

		try {			
			rta = TemplateUtil.render(plantilla, ova, dispositivoImpresion, args);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		sb.append(rta);
		sb.append("\n");

		List<String> templates = new ArrayList<String>();
		templates.add(sb.toString());

		return sb.toString();
	}
	
	
	
	
	public ComprobanteCajaView getComprobanteCajaView() {
		return comprobanteCajaView;
	}

	public void setComprobanteCajaView(ComprobanteCajaView comprobanteCajaView) {
		this.comprobanteCajaView = comprobanteCajaView;
	}

	public CajaModel getModel() {
		return model;
	}

	public void setModel(CajaModel model) {
		this.model = model;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public IImpresionManager getImpresionManager() {
		return impresionManager;
	}

	public void setImpresionManager(IImpresionManager impresionManager) {
		this.impresionManager = impresionManager;
	}

	public IBasicReadOnlyManager<Plantilla> getPlantillaManager() {
		return plantillaManager;
	}

	public void setPlantillaManager(
			IBasicReadOnlyManager<Plantilla> plantillaManager) {
		this.plantillaManager = plantillaManager;
	}
	 
	/**
	 * Pairs one client with its operations and the zone used to order clients on the route sheet.
	 */
	public class ZonaEntidadOperaciones implements Comparable<ZonaEntidadOperaciones> {
		
		private GrupoDeDirecciones zona;
		private Entidad entidad;
		private List<Operacion> operaciones;
		
		public ZonaEntidadOperaciones(Entidad ent, List<Operacion> listOpe) {
			super();

			setEntidad(ent);
			setOperaciones(listOpe);
			setZona(null);
			
			// The zone is taken from each operation's client, using the first address that has a
			// zone. Later operations overwrite it, so the last such operation decides. A client
			// with no zoned address leaves the earlier value in place.
			for (Operacion ope:listOpe) {
				Cliente cliente =  ope.getComprobante().getCliente();
				Set<Direccion> direcciones = cliente.getDirecciones();
				for (Direccion direccion:direcciones) {
					if (direccion.getZona() != null) {
						setZona(direccion.getZona());
						break;
					}
				}
			}
		}
		
		public GrupoDeDirecciones getZona() {
			return zona;
		}
		
		public void setZona(GrupoDeDirecciones zona) {
			this.zona = zona;
		}
		
		public Entidad getEntidad() {
			return entidad;
		}
		
		public void setEntidad(Entidad entidad) {
			this.entidad = entidad;
		}
		
		public List<Operacion> getOperaciones() {
			return operaciones;
		}
		
		public void setOperaciones(List<Operacion> operaciones) {
			this.operaciones = operaciones;
		}

		public int compareTo(ZonaEntidadOperaciones arg) {
			// The sort key is the zone name followed by the client name, so zone "North" and
			// client "Shop" give "NorthShop". A null zone compares as "", so those groups come
			// first and tie with each other.
			String arg1 = getZona() == null ? "" : getZona().getNombre() + getEntidad().getNombre();
			String arg2 = arg.getZona() == null ? "" : arg.getZona().getNombre() + arg.getEntidad().getNombre();
			
			return arg1.compareTo(arg2);
		}
	}
}
