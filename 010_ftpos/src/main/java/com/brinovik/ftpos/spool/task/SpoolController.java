/*
 * Hooks into the print job cycle of a spool service. prePrint reloads the operation being printed
 * and forces loading of the associations that the printed value and its sibling values need;
 * postPrint writes the printer's reply back onto the stored value and records device messages;
 * errorPrint logs failures. init must run first: it puts the sale point and service user into the
 * shared ILocalSession and ends the process when the spool service is on but either is missing.
 * The core manager supplies the operation, value, client and product managers, and the report
 * manager supplies the device trace store.
 */
package com.brinovik.ftpos.spool.task;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.PuestoVentaSerialMigrationHelper;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.PreferencesManager;
import com.brinovik.ftpos.spool.impl.ValidadorBase;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.message.ResponseBase;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Cierre;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ReimpresionCierre;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoTrace;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalValor;
import com.brinovik.ftweb.valores.modelo.ItemValor;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class SpoolController extends JobPrintListener {

	private final Logger logger = Logger.getLogger(SpoolController.class);
	
	/**
	 * Shared local session: init stores the sale point and service user here, and the
	 * closing-reprint lookup reads its session node.
	 */
	private ILocalSession session;
	private IFTPosUsuarioManager usuarioManager;
	private ICoreManager coreManager;
	private IReportManager reportManager;
	
	/**
	 * Unlike the other collaborators, which come through setters, this one is field-injected by
	 * Spring; prePrint calls it for the printed value, so it must be wired before printing.
	 */
	@Autowired
	private IPrototipoCoreManager prototipoCoreManager;
	

	public void setSession(ILocalSession session) {
		this.session = session;
	}

	public ILocalSession getSession() {
		return session;
	}
	
	public void setReportManager(IReportManager reportManager) {
		this.reportManager = reportManager;
	}
	public IReportManager getReportManager() {
		return reportManager;
	}

	public void setUsuarioManager(IFTPosUsuarioManager usuarioManager) {
		this.usuarioManager = usuarioManager;
	}

	public IFTPosUsuarioManager getUsuarioManager() {
		return usuarioManager;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	/**
	 * Both private accessors go through coreManager on every call, so setCoreManager must have run
	 * before any print callback.
	 */
	private IOperacionManager getOperacionManager() {
		return this.coreManager.getOperacionManager();
	}
	
	private IValorManager getValorManager() {
		return this.coreManager.getValorManager();
	}
	
	/**
	 * The sale point and user lookups run even when the spool service flag is off, so the session
	 * is filled either way; missing values are fatal only when the service is on.
	 */
	public void init() {
		try {
			// If this lookup throws ValidationException, the error is logged and no sale point is
			// stored, which with the service on ends the process at the second exit below.
			PuestoVentaThin puestoVenta = PuestoVentaSerialMigrationHelper.findPuestoVenta(session);
			
			if (puestoVenta != null) {
				this.logger.info(new StringBuilder("Se configuró el servicio de spool con el Puesto ")
									.append(puestoVenta.getNombre()).toString());
			}

			// A null result is stored as well, replacing any sale point set before.
			session.setPuestoVenta(puestoVenta);
			
		} catch (ValidationException e) {
			this.logger.error(e);
		}
		
		// The service user id comes from a system property; a blank value skips the lookup, while
		// a non-numeric one makes new Long throw NumberFormatException out of init.
		String userId = PreferencesManager.PreferenceKey.USER.getSystemProperty();
		if (!StringUtils.isBlank(userId)) {
			session.setUsuarioSesion(this.getUsuarioManager().getUsuarioServicio(new Long(userId)));
		}

		if (!Aplicacion.isSpoolService()) {
			this.logger.warn("¡No se inicializó el servicio de spool!. Parámetro com.brinovik.ftpos.spool.service=false");
			return;
		}
		
		if (session.getUsuarioSesion() == null) {
			this.logger.fatal("Usuario de servicio no encontrado.");
			// Exit status 1 marks a missing user and 2 a missing sale point, so a caller of the
			// process can tell the two apart.
			System.exit(1);
		}
		
		if (session.getPuestoVenta() == null){ 
			this.logger.fatal("No tiene puesto asociado.");
			System.exit(2);
		}
	}
	
	/**
	 * Returns the loaded copy of the operation value being printed, or null when the argument is
	 * null or no value of the reloaded operation has the same id.
	 */
	@Override
	public OperacionValor prePrint(IImpresionManager manager, OperacionValor operacionValor) {
		if (operacionValor == null) {
			return null;
		}
		
		// The loop walks this reloaded operation; the argument only supplies its id, its value's
		// type and its operation's sale point.
		Operacion operacion = this.getOperacionManager().getOperacionFull(operacionValor.getOperacion().getId(), false);

		
		OperacionValor curOV = null;
		// Values are only collected here and removed after the loop, since removing them from the
		// collection being iterated could break the for-each.
		List<OperacionValor> ovRPBliminar= new ArrayList<OperacionValor>();
		
		Nodo nodoSesion = this.coreManager.getNodoManager().getNodoSesion();

		for (OperacionValor ov: operacion.getOperacionesValor()) {
		  
		  // Example: printing a Factura whose operation also holds a RecetaPrecioBase marks that
		  // entry for removal, while printing a Receta keeps it; either way the entry is still
		  // loaded below in this same pass.
		  if(!(operacionValor.getValor() instanceof Receta) && ov.getValor() instanceof RecetaPrecioBase) {
				
			  ovRPBliminar.add(ov);
			}
		  
			Valor valor = ov.getValor();
			manager.initialize(ov, valor);
			// Carga manualmente el saldo y los nodos del cliente
			if (operacion.getComprobante().getEntidadHeavy() instanceof EntidadComercial) {
				EntidadComercial cliente = (EntidadComercial) operacion.getComprobante().getEntidadHeavy();
				if (cliente instanceof Cliente) {
					// The client's balance and per-node data are loaded against the session node
					// on every pass of the loop; a failure there is only printed, so printing goes
					// on.
					cliente.setObjSaldoActual(this.coreManager.getClienteManager()
							.getSaldoActual((Cliente) cliente, nodoSesion));
					try {
						this.coreManager.getClienteManager().getNodoPorEntidadManager().fillNodoPorEntidad(
								Arrays.asList(cliente), nodoSesion);
						this.coreManager.getClienteManager().initialize(cliente, cliente.getNodosPorEntidad());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
			this.coreManager.getGenericEntidadManager().setEntidadValor(valor, valor.getEntidad());
		
			// A recipe expects a plan to be set: the plan, its obra social, its per-node data from
			// the recipe's creation node and its prescribed products are loaded.
			if (valor instanceof Receta) {
				Receta receta = (Receta) valor;
				PlanObraSocial plan = receta.getPlanOS();
				manager.initialize(plan, plan.getObraSocial());
				this.coreManager.getGenericEntidadManager().getNodoPorEntidadManager().fillNodoPorEntidad(
						Arrays.asList(plan), receta.getNodoCreacion());
				this.coreManager.getOperacionManager().getConvenioManager().fillProductosPrescriptos(receta);
			}
			if (valor instanceof Factura) {
				Factura factura = (Factura) valor;
				manager.initialize(factura, factura.getSituacionIVA());
			}
			manager.initialize(valor, valor.getDatosAdicionales());
			manager.initialize(valor, valor.getValoresConcepto());
			for (PrototipoDatoAdicionalValor pdaValor: valor.getDatosAdicionales()) {
				manager.initialize(pdaValor, pdaValor.getDetalle());
			}
			manager.initialize(valor, valor.getItemsValor());
			// Product groups for this value's items are filled against the session node, after the
			// items themselves were initialized.
			this.coreManager.getItemValorManager().getProductoManager().fillGrupos(this.getProductos(valor.getItemsValor()), nodoSesion);
			for(ItemValor iv: valor.getItemsValor()){
				if(iv instanceof ItemFactura){
					manager.initialize(iv,((ItemFactura)iv).getTipoAlicuotaIva());
				}
				Set<PrototipoDatoAdicionalItemValor> datosAdicionales = iv.getDatosAdicionales();
				manager.initialize(iv, datosAdicionales);
				for(PrototipoDatoAdicionalItemValor pdaItemValor : datosAdicionales){
					manager.initialize(pdaItemValor,pdaItemValor.getDetalle());
				}
			}
			// Ids are compared as long values, so two distinct Long objects with the same number
			// still match. Only the printed value gets the full load below; each other value gets
			// its value and, for an installment entity, the principal entity.
			if (ov.getId().longValue() == operacionValor.getId().longValue()) {
				curOV = ov;
				manager.initialize(curOV.getOperacion(),curOV.getOperacion().getObjUsuarioCreacion());
				manager.initialize(operacionValor.getOperacion(),operacionValor.getOperacion().getPuestoVenta());
				// The Cliente casts depend on this check; only the first address the iterator
				// returns has its cross street loaded.
				if(valor.getEntidad().isTipoEntidadCliente()){
					manager.initialize(valor.getEntidadHeavy(),
							((Cliente)valor.getEntidadHeavy()).getDirecciones());
					manager.initialize(valor.getEntidadHeavy(),
							((Cliente)valor.getEntidadHeavy()).getTelefonos());
					Set<Direccion> direccionesCliente = ((Cliente)valor.getEntidadHeavy()).getDirecciones();
					if(direccionesCliente!=null){
						Iterator<Direccion> it = direccionesCliente.iterator();
						if(direccionesCliente.size()>=1){
							Direccion dir = it.next();
							manager.initialize(valor.getEntidadHeavy(),
									dir.getEntreCalle());
							manager.initialize(valor.getEntidadHeavy(),
									((Cliente)valor.getEntidadHeavy()).getEntreCalle());
						}
					}
					
				}
				manager.initialize(valor,valor.getObjUsuarioCreacion());
				manager.initialize(valor.getNodoCreacion(),valor.getNodoCreacion().getDirecciones());
				manager.initialize(valor.getNodoCreacion(),valor.getNodoCreacion().getTelefonos());
				manager.initialize(valor.getNodoCreacion(),valor.getNodoCreacion().getObjSituacionIVA());
				manager.initialize(curOV.getOperacion(),curOV.getOperacion().getOperacionesValor());
				this.prototipoCoreManager.agregarPrototipos(operacion,valor,true,true);
			}else{
				manager.initialize(ov,ov.getValor());
				if(ov.getValor().getEntidadHeavy().isTipoEntidadEntidadCuota()){
					EntidadCuota ec = (EntidadCuota) ov.getValor().getEntidadHeavy();
					manager.initialize(ec,ec.getEntidadPrincipal());
				}
			}
		}
		
		// Fuerza la carga del valor presentado de cada item de la liquidación.
		try {
			// Any failure while loading liquidation items is logged, and the value found in the
			// loop is still returned.
			if (operacion.getComprobante().isComprobanteLiquidacion()) {
				
				ComprobanteLiquidacion comprobanteLiquidacion = (ComprobanteLiquidacion) operacion.getComprobante();
				manager.initialize(comprobanteLiquidacion, comprobanteLiquidacion.getItemsLiquidacion());
				for (ItemLiquidacion it : comprobanteLiquidacion.getItemsLiquidacion()){
					manager.initialize(comprobanteLiquidacion, it.getValorPresentado());
					// These getters are called only so the presented value's fields are loaded;
					// their results are not used.
					it.getValorPresentado().getEntidad().getNombre();
					it.getValorPresentado().getCodificacion();
					it.getValorPresentado().getFechaEmision();
					it.getValorPresentado().getMontoPrincipal();
				}
			}	
		}	
		catch (Exception e) {
			this.logger.error(e);
		}
		// Removal comes after all loading, so the marked values were initialized like the rest
		// before leaving the operation.
		operacion.removeAllOperacionValor(ovRPBliminar);
		return curOV;
	}
	
	/**
	 * Resolves the products behind the given items through the product manager; being protected,
	 * it can be overridden by a subclass.
	 */
	protected List<Producto> getProductos(Collection<? extends ItemValor> itemsValor) {
		return this.coreManager.getItemValorManager().getProductoManager().getProductos(itemsValor);
	}
	

	/**
	 * Does nothing when either argument is null; a fiscal reply updates the stored value first,
	 * then every non-null response has its messages traced.
	 */
	@Override
	public void postPrint(OperacionValor operacionValor, ResponseBase response) {
		if (response == null) {
			return;
		}
		if (operacionValor == null) {
			return;
		}
	    
		if (response instanceof FiscalResponse) {
			saveValoresControladorFiscal(operacionValor, (FiscalResponse) response);
		}
		this.saveTrace(response);
	}

	@Override
	public void errorPrint(Throwable e) {

		// The failure is only logged; no device trace is stored for it.
		this.logger.error(e.getMessage(), e);
	}
	
	/**
	 * Builds one DispositivoTrace per non-null validator message and one for the response
	 * exception's message, all tied to the validator's device. Example: messages "A", null and "B"
	 * plus an exception with a message give three traces, stored in a single call.
	 */
	public void saveTrace(ResponseBase response) {
		Set<DispositivoTrace> list = new HashSet<DispositivoTrace>();
		
		ValidadorBase validador = response.getValidador();
		if (validador != null) {
			for (ValidadorBase.ValidatorMessage m : validador.pop()) {
				if (m.getMessage() != null) {
					DispositivoTrace t = new DispositivoTrace();
					t.setDispositivo(validador.getDispositivo());
					t.setDescripcion(m.getMessage());
					CommonDataProvider.getInstance().setCommonData(t);
					list.add(t);
				}
			}
		}
		if (response.getException() != null
				&& response.getException().getMessage() != null) {
			DispositivoTrace t = new DispositivoTrace();
			// Without a validator the exception trace is stored with no device.
			t.setDispositivo(validador != null ? validador.getDispositivo() : null);
			t.setDescripcion(response.getException().getMessage());
			CommonDataProvider.getInstance().setCommonData(t);
			list.add(t);
		}
		
		// An empty set skips the store call entirely.
		if (list.size() > 0) {
			this.getReportManager().getDispositivoManager().saveTrace(list);
		}
		
	}
	
	/**
	 * Reloads the printed value by id, copies the fiscal reply onto it, saves and flushes it, then
	 * checks the IVA period. Inner steps log their own errors and go on; a ValidationException
	 * from the outer steps is logged and ends the method, while other runtime exceptions escape
	 * it.
	 */
	public void saveValoresControladorFiscal(OperacionValor operacionValor, FiscalResponse fiscalResponse) {
		
		boolean bEsFiscal = false;
		try {
			ValorBase v = (ValorBase)this.coreManager.getValorManager().findById(operacionValor.getValor().getId());
			//Actualizar el valor en la base de datos con datos de la respuesta
			if (fiscalResponse.getFechaEmision() != null && "S".equalsIgnoreCase(fiscalResponse.getEsFiscal())) {
					v.setFechaEmision(fiscalResponse.getFechaEmision());
					bEsFiscal = true;
			}
			
			
			try {
				// A summary number already on the value is kept; only a blank one is filled from
				// the reply.
				if (fiscalResponse.getNumeroResumen() != null
						&& StringUtils.isBlank(v.getNumeroResumen())) {
					v.setNumeroResumen(fiscalResponse.getNumeroResumen());
				}
			} catch (Exception e) {
				this.logger.error(e.getMessage(), e);
			}

			try {
				// The stored flag is replaced unless it already is "S", so a fiscal value stays
				// fiscal. Example: stored "N" with reply "S" gives "S"; stored "S" with reply "N"
				// keeps "S".
				if (fiscalResponse.getEsFiscal() != null) {
					if (StringUtils.isBlank(v.getEsFiscal())) {
						v.setEsFiscal(fiscalResponse.getEsFiscal());
					} else if (!v.getEsFiscal().equalsIgnoreCase("S")) {
						v.setEsFiscal(fiscalResponse.getEsFiscal());
					}
				}
			} catch (Exception e) {
				this.logger.error(e.getMessage(), e);
			}

			if (fiscalResponse.getNumeroComprobante() != null) {
				
				// The codification is the point of sale, a dash and the receipt number, with
				// "0000" when the reply has no point of sale. Example: point "0003" and number 15
				// give "0003-15"; no padding is added.
				v.setCodificacion(new StringBuilder(
						fiscalResponse.getPuntoVenta() != null?fiscalResponse.getPuntoVenta(): "0000")
								.append("-").append(
								fiscalResponse.getNumeroComprobante())
								.toString());
				
				
				// A reprinted closing is not updated as itself: the value with type id 52, the
				// session node and the same codification is looked up, or created with the informe
				// Z sub type, zero amount and its own operation, and the rest of the method works
				// on that value.
				if (v instanceof ReimpresionCierre) {
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("tipoValor.id", new Long(52));
					m.put("nodoCreacion", this.session.getNodoSesion());
					m.put("codificacion", v.getCodificacion());
					ValorBase v2 = (ValorBase) this.getValorManager()
							.findUnique(m);
					if (v2 == null) {
						// tengo que crear un nuevo valor e una operación
						v2 = (ValorBase) this.getValorManager().crearValor(
								this.getCoreManager()
										.getValorManager()
										.getSubTipoValorManager().findById(
												SubTipoValor.ID_INFORME_Z));
						v2.setEntidad(v.getEntidad());
						v2.setMontoPrincipal(BigDecimal.ZERO);
						v2.setCodificacion(v.getCodificacion());
						v2.setFechaEmision(v.getFechaEmision());
						CommonDataProvider.getInstance().setCommonData(v2);

						try {
							Operacion operacion = this
									.getOperacionManager()
									.obtenerOperacion(
											this
													.getOperacionManager()
													.getTipoOperacionManager()
													.findById(
															TipoOperacionBase.ID_ARMAR_INFORMEZ),
											(Valor) v2);
							// The new operation's comprobante value is set to INGRESADO and its
							// concepts recalculated before the operation is saved and flushed. If
							// any of this fails, the error is logged and the reprint value itself
							// is kept.
							this.getOperacionManager()
									.getOperacionValorComprobante(operacion)
									.setEstado(
											this.getCoreManager()
													.getEstadoValorManager()
													.findById(
															EstadoValor.INGRESADO));
							this.getCoreManager().getConceptoManager()
									.recalcularValoresConcepto((Valor) v2);
							this.getOperacionManager().save(operacion);
							this.getOperacionManager().flush();
							v = v2;
						} catch (Exception e) {
							this.logger.error(e.getMessage(), e);
						}

					} else {
						v = v2;
					}

				}

			}
			try {
				// The concepts are loaded before the Factura and Cierre branches read them, each
				// with its sub type, which setting a concept's amount reads; a failure here is
				// only logged.
				this.getValorManager().initialize(v,v.getValoresConcepto());
				for (ValorConcepto vc : v.getValoresConcepto()) {
					this.getValorManager().initialize(vc.getSubTipoValorCpto(), vc.getSubTipoValorCpto().getSubTipoValor());
				}
			} catch (Exception e) {
				this.logger.error(e.getMessage(), e);
			}
			// For an invoice with a receipt number, each principal concept and the principal
			// amount take the printer's sales subtotal; a difference is logged but still applied.
			// Example: stored 100.00, printer 99.99 gives a warning and 99.99 on both.
			if (v instanceof Factura) {
				// guardo valores fiscales
				if (fiscalResponse.getNumeroComprobante() != null) {
					for (ValorConcepto vc : v.getValoresConcepto()) {
						if (vc.getSubTipoValorCpto().getPrincipal()) {
							if (fiscalResponse.getSubTotal() != null) {
								BigDecimal montoVentas = fiscalResponse
										.getSubTotal().getMontoVentas();
								// compareTo ignores scale, so 100.0 against 100.00 gives no
								// warning.
								if (montoVentas.compareTo(v.getMontoPrincipal()) !=0) {
									this.logger
											.warn(new StringBuilder(
														"¡¡Advertencia!! Se reemplazó el monto original ")
													.append(v.getMontoPrincipal())
													.append(" del valor ")
													.append(v.getTipoValor().getDescripcion())
													.append(" ")
													.append(v.getCodificacion())
													.append(" por el monto obtenido del impresor fiscal: ")
													.append(montoVentas)
													.toString());
								}
								v.setMontoPrincipal(montoVentas);
								vc.setMonto(montoVentas);
							}
						}
					}
				}
			} else if (v instanceof Cierre) {
				// guardo los valores para o generar el informe z
				if (fiscalResponse.getNumeroComprobante() != null) {
					//recalcular
					this.getCoreManager().getConceptoManager().fillValoresConcepto((Valor) v);
					
					// Each concept's amount is picked by its sub type id from the closing data:
					// last numbers and counts become whole amounts, totals are copied as given,
					// and ids not listed keep zero. A principal concept also sets the value's
					// principal amount.
					for (ValorConcepto vc : v.getValoresConcepto()) {
						BigDecimal monto = BigDecimal.ZERO;
						switch (vc.getSubTipoValorCpto().getId().intValue()) {
						case 290:// ID_CIERRE_MAXIMO_NC_A:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal().getUltimoNotaCreditoA()
									.longValue());
							break;
						case 2575:// ID_CIERRE_MAXIMO_NC_C:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal()
									.getUltNumeroNotaCreditoC().longValue());
							break;
						case 281:// ID_CIERRE_MAXIMO_FC_A:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal()
									.getUltimoNumeroFacturaA().longValue());
							break;
						case 2574: // ID_CIERRE_MAXIMO_FC_B:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal()
									.getUltimoNumeroFacturaB().longValue());
							break;
						case 278:// ID_CIERRE_MAXIMO_NC_B:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal().getUltimaNotaCreditoB()
									.longValue());
							break;
						case 287:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal()
									.getCantidadDocumentosNoFiscalesHomologados()
									.intValue());
							break;
						case 288:// ID_CIERRE_CANT_DOC_FC_A:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal()
									.getCantidadDocumentosFacturaA().intValue());
							break;
						case 277:// ID_CIERRE_CANT_DOC_NFNH:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal()
									.getCantidadDocumentosNoFiscalesNoHomologados()
									.intValue());
							break;
						case 285:// ID_CIERRE_CANT_TICKET_FISCALES:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal()
									.getCantidadDocumentosTicket().intValue());
							break;
						// Both of these ids take the point of sale parsed as a number; a null or
						// non-numeric point of sale throws a runtime exception here, which escapes
						// the method.
						case 291:
							monto = new BigDecimal(fiscalResponse
									.getPuntoVenta());
							break;
						case 294:// ID_CIERRE_PUNTO_VENTA:
							monto = new BigDecimal(fiscalResponse
									.getPuntoVenta());
							break;
						case 279:
							monto = new BigDecimal(
									fiscalResponse
											.getCierreFiscal()
											.getCantDocumentosFiscalesCancelados()
											.intValue());
							break;
						case 284:// ID_CIERRE_MAXIMO_TICKET:
							monto = new BigDecimal(fiscalResponse
									.getCierreFiscal().getUltimoNumeroTicket()
									.longValue());
							break;
						case 292:// ID_CIERRE_IVA_NC:
							monto = fiscalResponse.getCierreFiscal()
									.getMontoIVANotaCredito();
							break;
						case 289:// ID_CIERRE_PERCEPCIONES_NC:
							monto = fiscalResponse.getCierreFiscal()
									.getMontoPercepcionesNotaCredito();
							break;
						case 286:// ID_CIERRE_MONTO_CREDITO_NC:
							monto = fiscalResponse.getCierreFiscal()
									.getMontoCreditoNotaCredito();
							break;
						case 282:// ID_CIERRE_MONTO_IVA_VENTAS:
							monto = fiscalResponse.getCierreFiscal()
									.getMontoIVADocumentosFiscales();
							break;
						case 295:// ID_CIERRE_TOTAL_VENTAS:
							monto = fiscalResponse.getCierreFiscal()
									.getMontoTotalDocumentosFiscales();
							break;
						case 283:// ID_CIERRE_PERCEPCIONES:
							monto = fiscalResponse.getCierreFiscal()
									.getMontoPercepcionesDocumentosFiscales();

						}

						if (vc.getSubTipoValorCpto().getPrincipal()) {
							v.setMontoPrincipal(monto);
						}
						vc.setMonto(monto);
					}
					this.getCoreManager().getConceptoManager().eliminarConceptos0(v.getValoresConcepto());
				}
				
			}else if(operacionValor.getOperacion().getTipoOperacion().getId().longValue()
					== TipoOperacionBase.ID_PROGRAMAR_CONTROLADOR_FISCAL.longValue()){
				
				// For a fiscal controller programming operation, the printed value's observations
				// are copied onto the reloaded value.
				v.setObservaciones(operacionValor.getValor().getObservaciones());
			}
			// Common data is set before the current account update and the save below.
			CommonDataProvider.getInstance().setCommonData(v);
			// Actualiza la codificación de los valores de cuenta corriente
			try {
				// Except for recipes, the operation value is pointed at the reloaded or substitute
				// value, and the current account values the operation manager returns are saved;
				// failures here are only logged.
				if (!(v instanceof Receta)) {
					operacionValor.setValor(v);
					Collection<Valor> valoresCtaCte =
							this.getOperacionManager()
								.actualizarCodificacionCuentaCorriente(operacionValor);
					this.getValorManager().save(valoresCtaCte);
				}
			} catch (Exception e) {
				this.logger.error(e.getMessage(), e);
			}
			
			// Guardar valores fiscales
			this.getValorManager().save((Valor) v);
			// The value is saved and flushed before the IVA period check, which runs only when the
			// reply set a fiscal emission date and whose failure is only logged.
			this.getValorManager().flush();
			try {
				if (bEsFiscal) {
					
					Operacion operacion = operacionValor.getOperacion();
					this.getOperacionManager().validarPeriodoIVA(operacion);
				}
			} catch (Exception e) {
				this.logger.error(e.getMessage(), e);
			}
		} catch (ValidationException e) {
			this.logger.error(e.getMessage(), e);
		}
		
	}
	
}
