package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.consultaSucursales.ConsultaSucursalesWsClient;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.StockIntersucursalDialog;
import com.brinovik.ftpos.commons.interconsultaStock.IInterconsultaStockWsManager;
import com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsClient;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.json.dto.SimpleNodeDTO;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.dialog.PrintPreviewDialog;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftpos.web.service.client.InterconsultaStockWebServiceClient;
import com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * Controller for the sales operation screen: print preview, branch-transfer checks, command lookup
 * and the stock query across branches. All state is read from and written to modelFacturador.
 */
public class OperacionController {
	
	// ============================================================
	// Atributos
	// ============================================================
	
	/** Logging **/
	private transient Logger logger = Logger.getLogger(OperacionController.class);
	/** Model **/
	private OperacionModel modelFacturador;
	
	/** Manager **/
	private ICoreManager coreManager;
	/** Nodo Manager **/
	private INodoManager nodoManager;
	
	// Session
	private ILocalSession localSession;
	
	// Web Services
	private IImpresionManager impresionManager;
	private InterconsultaStockWebServiceClient interconsultaStockWebServiceClient;
	private ISucursalWebServiceDelegate sucursalWebServiceDelegate;
	private IInterconsultaStockWsManager interconsultaStockWsManager;

	// ============================================================
	// Impresión
	// ============================================================

	/**
	 * Muestra la vista previa de impresión
	 */
	protected void showPrintPreview(TipoOperacion.FormaCierre formaCierre) {
		// Any exception in the preview is printed and logged only. No dialog is opened in that
		// case.
		try {
						
			// Clonar modelo para la simulación de confirmación
			OperacionModel modelClone = (OperacionModel) modelFacturador.clone();
			
			// Chequear si es posible confirmar
			boolean confirmPossible = modelClone.isConfirmPossible();
			
			// Mostrar los errores y advertencias previos
			if (!modelClone.getLastErrors().isEmpty() || !modelClone.getLastWarnings().isEmpty()) {
				// Problems never stop the preview. If confirming is still possible they are shown
				// as a warning, otherwise as an error, and the preview is built either way.
				if (confirmPossible) {
					OptionDialog.openWarning("Problemas", modelClone.getLastErrors() + modelClone.getLastWarnings());
				} else {
					OptionDialog.openError("Errores", modelClone.getLastErrors() + modelClone.getLastWarnings());
				}
			}
			
			/**
			 * Obtener los dispositivos de impresión y confeccionar el título de la vista previa
			 */
			
			StringBuffer titulo = new StringBuffer();
			
			// Confeccionar TEMPLATE
			List<Operacion> operaciones = generarOperacionesParaGrabar(formaCierre, modelClone);
			
			List<String> templates = new ArrayList<String>();
			
			// Runs once before the devices of the generated operations are filled.
			coreManager.getOperacionManager().clear();
			
			for (Operacion operacion : operaciones) {
				coreManager.getOperacionManager().fillDispositivo(operacion);
				for(OperacionValor ov : operacion.getOperacionesValor()){
					Entidad e = ov.getValor().getEntidad();
					if(e.isTipoEntidadEntidadComercial()){
						EntidadComercial ec =  (EntidadComercial) coreManager.getGenericEntidadManager().findHeavyById(e.getId(), e.getTipoEntidad());
						ov.getValor().setEntidadHeavy(ec);
					
						// Carga de datos del cliente
						EntidadComercial cliente = (EntidadComercial) operacion.getComprobante().getEntidadHeavy();
						if (cliente instanceof Cliente) {
							// Setearle el saldo al cliente
							Nodo nodoSesion = coreManager.getClienteManager().getNodoManager().getNodoSesion();
							cliente.setObjSaldoActual(coreManager.getClienteManager().getSaldoActual((Cliente) cliente, nodoSesion));
							
							// Failures loading client data are only printed, and the preview
							// continues.
							try {
								coreManager.getClienteManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(cliente), nodoSesion);
								coreManager.getClienteManager().initialize(cliente, cliente.getNodosPorEntidad());
								coreManager.getOperacionManager().initialize(cliente, cliente.getNodosPorEntidad());
								coreManager.getOperacionManager().initialize(ec, cliente.getNodosPorEntidad());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						
						// Node entities are filled through the node manager. For other entities,
						// phones, addresses and nodes per entity each have their own try, so one
						// failure does not skip the rest.
						if(ec.isTipoEntidadNodo()){
							coreManager.getNodoManager().fillNodoEntidadComercial((Nodo) ec, true, true, true);
						}else{
							// Telefonos
							try {
								coreManager.getOperacionManager().initialize(ec, ec.getTelefonos());
							} catch (Exception ex) {
								logger.error(ex);
							}
							
							// Direcciones
							try {
								coreManager.getOperacionManager().initialize(ec, ec.getDirecciones());
							} catch (Exception ex) {
								logger.error(ex);
							}
							
							// Nodos por entidad
							try {
								coreManager.getOperacionManager().initialize(ec, ec.getNodosPorEntidad());
							} catch (Exception ex) {
								logger.error(ex);
							}
						}
						
					}
					// This runs for every value, whether or not its entity is commercial.
					coreManager.getNodoManager().fillNodoEntidadComercial(ov.getValor().getNodoCreacion(), true, true, true);

					// Prescriptions need the plan, its health insurer, the plan's nodes and the
					// prescribed products loaded before rendering.
					if(ov.getValor() instanceof Receta){
						Receta receta = (Receta) ov.getValor();
						PlanObraSocial plan = receta.getPlanOS();
						coreManager.getNodoManager().initialize(plan, plan.getObraSocial());
						coreManager.getGenericEntidadManager().getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(plan), receta.getNodoCreacion());
						coreManager.getOperacionManager().getConvenioManager().fillProductosPrescriptos(receta);
					}
					// Carga los prototipos de valores
					coreManager.getValorManager()
							.getPrototipoCoreManager()
							.agregarPrototipos(operacion, ov.getValor(), true, true);
					
					// Values without a print device add neither a title entry nor a template.
					Dispositivo dispositivoImpresion = ov.getValor().getDispositivoImpresion();
					if (dispositivoImpresion == null) {
						continue;
					}
					
					// Escribe el dispositivo para mostrarlo como título de la vista previa
					titulo.append("Dispositivo: " + dispositivoImpresion);
					
					// Plantilla
					Plantilla plantilla = impresionManager.getPlantilla(dispositivoImpresion,
							ov.getValor().getTipoValor());
					// Si tengo plantilla muestro la vista preliminar
					if (plantilla != null && plantilla.getContenido() != null) {							
						// Escribe la plantilla en el título para el modal de la vista preliminar
						titulo.append(" - Plantilla: " + plantilla);
						
						StringBuffer sb = new StringBuffer();
						sb.append("<" + ov.getValor().getTipoValor().getDescripcion() + ">" + "\n");
						
						OperacionAdapter operacionAdapter = new OperacionAdapter(ov.getOperacion(), coreManager);
						OperacionValorAdapter ova = operacionAdapter.find(ov);
						// With no adapter for this value, nothing is added to the preview for it.
						if (ova != null) {
							// Obtengo el ticket completo multiplicado por las cADs
							String rta = "";
							// If rendering fails, rta stays empty, so the preview shows only the
							// value type header.
							try {
								rta = TemplateUtil.render(plantilla, ova, dispositivoImpresion, null);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
							sb.append(rta);
							// Salto de línea final
							sb.append("\n");
							templates.add(sb.toString());
						}
					}
				}
			}
			
			// The dialog opens even when no template was produced.
			PrintPreviewDialog dialog = new PrintPreviewDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Vista previa Impresión" + " - " + titulo.toString(), templates);
			dialog.open();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * Decides whether the current operation becomes a branch transfer or goes back from transfer
	 * to POS ticket sale. Remittances and receipt entries are never changed.
	 */
	private void verificarTX(EntidadComercial entidadComercial) {
			
		boolean cambiarATx = false;
		
		OperacionModel model = modelFacturador;
		Operacion operacion = model.getOperacion();
		
		// No se valida la transferencia a sucursal si es un remito o un ingreso de recibo
		if (TipoOperacion.ID_EMITIR_REMITO.equals(operacion.getTipoOperacion().getId()) || operacion.getTipoOperacion().isTipoOperacionIngresarRecibo()) return;
		
		// Solo se valida si la entidad comercial es un cliente o un nodo
		if(entidadComercial.isTipoEntidadCliente() || entidadComercial.isTipoEntidadNodo()){
			
			Operacion operacionNew = null;
			
			// The same CUIT as the creating node always forces a transfer and warns the user.
			// Otherwise the entity's TransferenciaSucursal setting decides: PREGUNTA asks, SIEMPRE
			// forces, and any other value means no transfer.
			if(entidadComercial.tieneMismoCuit(operacion.getNodoCreacion())){
				cambiarATx = true;
				NotifierDialog.notify("@@Operation", MessagesManager.tra("@@OperationChangedToTransferIntersucursal"), NotificationType.WARN);
				
			} else {
				EntidadComercial.TransferenciaSucursal confTx = entidadComercial.getTransferenciaSucursalEnum();
				
				// With no setting this returns before the revert branch, so an operation that is
				// already a transfer stays one.
				if(confTx == null) return;
				
				if(EntidadComercial.TransferenciaSucursal.PREGUNTA.equals(confTx)){
					if (OptionDialog.openQuestion("Transferencia A Sucursal", "¿Desea realizar una transferencia a sucursal?")){
						cambiarATx = true;
					}
				} else if(EntidadComercial.TransferenciaSucursal.SIEMPRE.equals(confTx)){
					cambiarATx = true;
				}
			}
			
			TipoOperacion tipoOperacionTX = (TipoOperacion)coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL);
			
			if(cambiarATx && !model.getOperacion().getTipoOperacion().isTipoOperacionTransferenciaSucursal()){
				// When nothing was rescued, the current operation is set as the only rescued one
				// for the type change and cleared afterwards. An existing rescued list is left as
				// it was.
				boolean eraRescate = model.getOperacionesRescatadas()!=null && !model.getOperacionesRescatadas().isEmpty();
				if(!eraRescate){
					model.setOperacionesRescatadas(Arrays.asList(model.getOperacion()));
				}
				operacionNew =cambiarTipoOperacionRescate(tipoOperacionTX, false);
				if(!eraRescate){
					model.setOperacionesRescatadas(null);
				}
			}else if(!cambiarATx && tipoOperacionTX.equals(model.getOperacion().getTipoOperacion())){
				TipoOperacion tipoOperacionDefault = (TipoOperacion) coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_VENTA_CON_TICKET_POS);
				
				boolean eraRescate = model.getOperacionesRescatadas() != null && !model.getOperacionesRescatadas().isEmpty();
				if (!eraRescate) {
					model.setOperacionesRescatadas(Arrays.asList(model.getOperacion()));
				}
				operacionNew = cambiarTipoOperacionRescate(tipoOperacionDefault, false);
				if (!eraRescate) {
					model.setOperacionesRescatadas(null);
				}
			}
			// OperacionLoad is published only when a type change produced a new operation.
			if(operacionNew!=null){
				Publisher.pushEvent(new OperacionLoad(modelFacturador));
			}
		}
	}

	// ============================================================
	// Command Resolver
	// ============================================================
	/**
	 * Resolver comando desde el caja blanca
	 */
	protected boolean resolveCommand(String command) {
		// Returns true only when an operation with this code exists. Only then are its documents
		// queried.
		boolean afirmative = false;
		
		// Resolver comando desde el caja blanca
		Operacion operacionVenta = coreManager.getOperacionManager().findByCodigo(command);			
		if (operacionVenta != null) {			
			consultarComprobantes(operacionVenta);
		}
					
		if (operacionVenta != null) {
			afirmative = true;
		}			
		return afirmative;
	}
	
	// ==================================================
	// Preguntar imprimir Ticket
	// ==================================================
	
	/**
	 * Preguntar al usuario si imprime el valor no fiscal. Confirma también si es
	 * posible la impresión del valor no fiscal.
	 */
	private void validarImprimirTicket(Operacion operacion) {
		
		// Leer el parametro 'imprime ticket, si es posible
		Boolean imprimeTicketParam = null;
		// A null parameter is treated as false, so the user is not asked.
		imprimeTicketParam = Parametro.getManagerInstance().getImprimeTicket();
		
		// Si debo preguntar
		if (imprimeTicketParam != null && imprimeTicketParam
				&& !isComprobanteFiscal(operacion)) {
			
			// Pregunto si desea imprimir el comprobante
			if (OptionDialog.openQuestion("Imprime Comprobante", "¿Desea imprimir el Comprobante?")) {
				
				// Chequear si hay plantillas disponibles para imprimir
				Plantilla plantilla = obtenerPlantilla(operacion);
				// A missing template only notifies. The non-fiscal print flag is left unchanged.
				if (plantilla == null) {
					NotifierDialog.notify("@@ErrorEnLaConfiguracion",
							"@@NoSeEncontraronPlantillasParaEsteComprobante", NotificationType.WARN);
				}
			} else {
				// Pongo en falso el flag de impresión del comprobante
				operacion.setImprimeNoFiscales(false);
			}
		}
	}

	/**
	 * Obtiene la plantilla correspondiente si la hubiere
	 * 
	 * @return la plantilla del comprobante, o null si no se pudo obtener
	 */
	private Plantilla obtenerPlantilla(Operacion operacion) {
		Plantilla plantilla = null;

			try {
				TipoValor tipoValor = operacion.getComprobante().getTipoValor();;
				OperacionValor operacionValor = operacion.getOperacionValorComprobante();

				PuestoVenta puestoVenta = operacion.getPuestoVenta();
				Dispositivo dispositivo = impresionManager.getDispositivo((PuestoVentaThin) puestoVenta, operacionValor);
				// An annulment with no device of its own borrows the device of the original
				// operation's comprobante, looked up on the same sales point.
				if(dispositivo==null && operacion.isAnulacion()) {
					Long idOperacionOriginal = operacion.getIdOperacionOriginal();
					
					if(idOperacionOriginal!=null) {
						Operacion operacionOriginal = (Operacion)coreManager.getOperacionManager().findById(idOperacionOriginal);
						if(operacionOriginal!=null) {
							OperacionValor operacionValorOriginal = operacionOriginal.getOperacionValorComprobante();
							dispositivo = impresionManager.getDispositivo((PuestoVentaThin) puestoVenta, operacionValorOriginal);
						}
					}
				}
				
				// The device may still be null here. Any exception in the lookup is logged at
				// debug level and the method returns null.
				plantilla = impresionManager.getPlantilla(dispositivo, tipoValor);

			} catch (Exception e) {
				logger.debug("Error obteniendo la plantilla", e);

			}

		return plantilla;
	}

	/**
	 * Verifica si el comprobante es fiscal para saber si se pregunta por la
	 * impresion
	 */
	private boolean isComprobanteFiscal(Operacion operacion) {
		// Fills the operation's devices as a side effect. If the check fails, false is returned so
		// the user is still asked about printing.
		try {
			IOperacionManager operacionManager = coreManager.getOperacionManager();
			operacionManager.fillDispositivo(operacion);
			if (operacionManager.getImpresionManager().isAutonumeraValor(operacion.getComprobante())) {
				return true;
			}
		} catch (Exception e) {
			logger.debug("Error buscando los dipositivos mientras se confirmaba el comprobante fiscal", e);
			// si tengo una imnposibilidad de chequearlo mejor pregunto
			return false;
		}
		return false;
	}

	// ============================================================
	// Interconsulta de Stock 
	// ============================================================
	
	@Deprecated
	private InterconsultaStockResult interConsultaStockHttpClient(Set<Producto> productos, List<Long> nodosIds) {
		return interconsultaStockWebServiceClient.execute(nodoManager.getNodoSesion(), productos, nodosIds);
	}
	
	/**
	 * Falls back to the deprecated HTTP client when the response is null or not ok.
	 */
	private InterconsultaStockResult interConsultaStockRestTemplate(Set<Producto> productos, List<Long> nodosIds) {
		InterconsultaStockResponseWS respuesta = interconsultaStockWsManager.interconsultaStock(nodoManager.getNodoSesion().getId(), productos, nodosIds);
        if (respuesta != null && respuesta.isOk()) {
        	return new InterconsultaStockResult(respuesta.getStockProductosSucursales());
        }
        return interConsultaStockHttpClient(productos, nodosIds);
	}

	/**
	 * Collects the distinct products of the valid items, in item order. With no products the
	 * method does nothing and shows nothing.
	 */
	private void interconsultaStock() {
		// 1- Obtener Productos de la operacion
		Set<Producto> productos = new LinkedHashSet<Producto>();
		for (ItemValor itemValor : modelFacturador.getOperacion().getComprobante().getItemsValor()) {
			if (coreManager.getItemValorManager().isValid(itemValor)) {
				productos.add(itemValor.getProducto());
			}
		}
		
		if (!productos.isEmpty()) {
			try {
				// 2- Obtener Sucursales mediante WS
				List<Nodo> sucursales = obtenerSucursales();
				
				// obtenerSucursales has already notified the user when it returns null.
				if (sucursales == null) {
					return;
				}
								
				// 3- Obtener nodos de la empresa a la cual pertenece el nodo del usuario logeado
				List<String> nodosStr = Parametro.getManagerInstance().getNodosInterconsultaStock();
				
				// Branches are queried again and the list is replaced only by a non-empty answer.
				// If the list is still null or empty, the sucursal web service delegate is used.
				ConsultaSucursalesWsClient cswc = new ConsultaSucursalesWsClient(localSession);
		    				
				Nodo nodoSesionSucursal = nodoManager.getNodoSesion();
				List<SimpleNodeDTO> simpleNodoDto = cswc.consultaSucursales(nodoSesionSucursal.getId());
		    	if (simpleNodoDto != null && !simpleNodoDto.isEmpty()) {
		    		sucursales = obtenerListaNodos(simpleNodoDto);
		    	}

		    	if (sucursales == null || sucursales.isEmpty()) {
					sucursales = sucursalWebServiceDelegate.getSucursales();
					if (sucursales == null) {
			    		logger.error("Error al acceder al servicio web de sucursales. Revise si hay acceso a internet.");
			            // The notification is posted to the display thread with asyncExec.
			            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> NotifierDialog.notify("@@ErrorEnServicioWeb",
								"@@NoSePudoRealizarConsultaSucursales", NotificationType.ERROR));
			    	    return;
			    	}
			    }
		    	
				List<Nodo> nodos = nodoManager.getNodosPorNombreSucursal(nodosStr, sucursales);
				
				// If no node matches the configured names, the last-level nodes of the branches
				// are queried instead.
				if (nodos.size() == 0) {
					nodos = nodoManager.getNodosUltimoNivel(sucursales);
				}
				
				nodoManager.fillNodoEntidadComercial(nodos, false, false, false);	
				
				// The API client is tried first. RestTemplate is used when the API gives no
				// details or its result cannot be transformed.
				boolean statusOK = ejecutarInterconsultaConApi(nodos, productos);
				
				if(!statusOK) {
					ejecutarInterconsultaConRestTemplate(nodos, productos);
				}
			} catch (Exception e) {
				logger.error("Error al acceder al servicio web de interconsulta de stock. Revise si hay acceso a internet.", e);
				PlatformUI.getWorkbench().getDisplay().asyncExec( () -> NotifierDialog.notify("@@ErrorEnServicioWeb", "@@NoSePudoRealizarInterconsultaStock", NotificationType.ERROR));
				return;
			}
		}
	}
	
	/**
	 * Returns true only when results were shown.
	 */
	private boolean ejecutarInterconsultaConApi(List<Nodo> nodos, Set<Producto> productos) {
		
		Nodo nodoSesion = nodoManager.getNodoSesion();
		InterconsultaStockWsClient icswc = new InterconsultaStockWsClient(localSession);
		
		List<DetallesPorNodoJS> detallesPorNodoJS = icswc.interconsultaStockConApi(nodoSesion, productos, nodos);
		
		if (detallesPorNodoJS != null && !detallesPorNodoJS.isEmpty()) {
			
			InterconsultaStockResult resultados = icswc.transformJSAPI(detallesPorNodoJS);
			
			if (resultados == null) {
				return false;
			}

			// Mostrar resultados
			mostrarResultadosInterconsultaStock(productos, nodos, resultados);
			return true;
		}
		return false;
	}
	
	private void ejecutarInterconsultaConRestTemplate(List<Nodo> nodos, Set<Producto> productos) {
		
		logger.warn("Enviando Interconsulta de Stock con RestTemplate");
		List<Long> nodosIds = nodoManager.getIds(nodos);		
		
		InterconsultaStockResult resultados = interConsultaStockRestTemplate(productos, nodosIds);

		if (resultados == null) {
			logger.error("Error al acceder al servicio web de interconsulta de stock. Revise si hay acceso a internet.");
			NotifierDialog.notify("@@ErrorEnServicioWeb", "@@NoSePudoRealizarInterconsultaStock", NotificationType.ERROR);
			return;
		}

		// Mostrar resultados
		mostrarResultadosInterconsultaStock(productos, nodos, resultados);
		System.out.println("Interconsulta de Stock con RestTemplate : OK!");
	}
	
	/**
	 * A null result is ignored. The dialog is shown asynchronously on the display thread.
	 */
	private void mostrarResultadosInterconsultaStock(Set<Producto> productos, List<Nodo> nodos, InterconsultaStockResult interconsultaStockResult) {
		if (interconsultaStockResult == null) {
			return;
		}
		// Mostrar resultados
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> 
						new StockIntersucursalDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								productos, nodos, interconsultaStockResult).show());
	}
	
	/**
	 * Returns null when the service answers null or empty, after logging and notifying the user.
	 */
	private List<Nodo> obtenerSucursales() {
		List<Nodo> sucursales = null;
		ConsultaSucursalesWsClient cswc = new ConsultaSucursalesWsClient(localSession);
		Nodo nodoSesionSucursal = nodoManager.getNodoSesion();
		List<SimpleNodeDTO> simpleNodoDto = cswc.consultaSucursales(nodoSesionSucursal.getId());
    	if (simpleNodoDto != null && !simpleNodoDto.isEmpty()) {
    		sucursales = obtenerListaNodos(simpleNodoDto);
    	}
		if (sucursales == null) {
    		logger.error("Error al acceder al servicio web de sucursales. Revise si hay acceso a internet.");	            	    		
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> NotifierDialog.notify("@@ErrorEnServicioWeb",  "@@NoSePudoRealizarConsultaSucursales", NotificationType.ERROR));
    	    return null;
    	}
		return sucursales;
	}
	
}
