package com.brinovik.ftpos.impl.operacion.manager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.contabilidad.manager.IContabilidadManager;
import com.brinovik.ftpos.contabilidad.modelo.Asiento;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.identify.AddressHelper;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiquidacion;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.HibernateException;
import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;

public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager {

	protected INodoManager nodoManager;
	protected IValorManager valorManager;
	protected IGenericEntidadManager genericEntidadManager;
	protected IItemValorManager<ItemValor> itemValorManager;
	protected IContabilidadManager contabilidadManager;
	protected ILocalSession localSession;

	/**
	 * Al salvar nos pone la fecha actual y va salvando todo lo que está relacionado.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { IllegalArgumentException.class })
	public void save(Operacion operacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		// The public entry point always validates and saves against the session node.
		this.innerSave(operacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal,
				this.localSession.getNodoSesion(), guardarEventosAInformar, utAlreadyPersisted);
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = { IllegalArgumentException.class })
	public void saveWithValoresLiquidacion(Operacion operacion) throws ValidationException {

		// guardo los valores liquidaciones
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			saveValoresLiquidacion(valor);
		}

		// Falls back to the session node when the operation has no creation node.
		Nodo nodoImputacion = operacion.getNodoCreacion() != null ? operacion.getNodoCreacion() : this.localSession.getNodoSesion();

		// Saves with every option enabled and a fresh map of persisted units, without intermediate
		// flushes.
		this.saveWithoutFlush(operacion, true, true, true, nodoImputacion, true, null, true);

	}

	@Transactional
	private void innerSave(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		innerSave(unaOperacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, nodoOperacion,
				guardarEventosAInformar, utAlreadyPersisted, true, null);
	}

	@Transactional
	private void innerSave(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted, boolean guardarTrazabilidad) throws ValidationException {
		innerSave(unaOperacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal, nodoOperacion,
				guardarEventosAInformar, utAlreadyPersisted, guardarTrazabilidad, null);
	}

	@Transactional
	private void saveWithoutFlush(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted) throws ValidationException {
		saveWithoutFlush(unaOperacion, grabarItemsValor, grabarPrototipos, validarConceptoPrincipal,
				nodoOperacion, guardarEventosAInformar, utAlreadyPersisted, true);
	}

	@Transactional
	private void innerSave(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted, boolean guardarTrazabilidad, ProgressMonitor monitor)
			throws ValidationException {
		// Flushes pending changes before anything here is modified, so work queued earlier in the
		// session is written ahead of this operation's changes.
		this.trazarEntradaAlGrabado("innerSave", unaOperacion);

		flush();

		if (utAlreadyPersisted == null) {
			utAlreadyPersisted = new HashMap<UnidadTrazable, Boolean>();
		}

		// Validation, concurrency and Hibernate failures mark the current transaction
		// rollback-only and are rethrown. Any other exception passes through untouched.
		try {

			// One timestamp is shared by the operation date, the voucher issue date when it is
			// overwritten, and the common data of every valor and item, so they all match exactly.
			Calendar currentTimeStamp = Calendar.getInstance();

			unaOperacion.setFecha(currentTimeStamp);

			if (unaOperacion.debePisarFechaEmisionComprobante()) {
				unaOperacion.getComprobante().setFechaEmision(currentTimeStamp);
			}

			// Validation runs before any valor is saved, so a ValidationException here leaves
			// nothing of this operation written.
			this.validar(unaOperacion, validarConceptoPrincipal, nodoOperacion);

			logger.info("Midiendo tiempos: guardar operaciones valor");
			long tiempoGuardar = System.currentTimeMillis();
			if (grabarItemsValor) {
				// Prices for the items of all writable valores are loaded in a single pass before
				// the loop. saveWithoutFlush does this once per valor instead.
				this.setearPrecioEstimadoVentaYPPP(collectItemsForPricePreload(unaOperacion));
			}
			for (OperacionValor ov : unaOperacion.getOperacionesValor()) {
				Valor valor = ov.getValor();
				// No se debe actualizar o persistir el comprobante de origen.
					if(valor.isSoloLectura()){
						continue;
					}
	
					inicializarEntidad(valor);
	
					CommonDataProvider.getInstance().setCommonData((Basic) valor, currentTimeStamp, true,
						valor.isPisarDatosCreacion(), valor.isPisarDatosCreacion());
					if (grabarItemsValor) {
	
						initialize(valor, valor.getItemsValor());
	
						for (ItemValor iv : valor.getItemsValor()) {
							CommonDataProvider.getInstance().setCommonData(iv.getItemValorPedido(), currentTimeStamp,
								true);
							if (isInitialized(iv.getEventosTrazabilidad())) {
								for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
									CommonDataProvider.getInstance().setCommonData(et);
								}
							}
						}
	
						if (Parametro.getManagerInstance().getUsaTouchAndSaleBrasil()
								&& valor.getItemsValorAnulados() != null) {
	
							initialize(valor, valor.getItemsValorAnulados());
	
							for (ItemValor iv : valor.getItemsValorAnulados()) {
								CommonDataProvider.getInstance().setCommonData(iv.getItemValorPedido(),
									currentTimeStamp, true);
							}
						}
	
					}
	
					setDatosAnulador(ov);
	
					// Operations of the ignore-basket type are saved without preparing the valor
					// for printing.
					if (!TipoOperacion.ID_IGNORAR_CANASTO.equals(ov.getOperacion().getTipoOperacion().getId())) {
						prepararParaImpresion(ov);
					}
					this.valorManager.save(valor, grabarItemsValor, grabarPrototipos, true);
	
					// Flushes after each valor, so later valores and the asiento are written after
					// rows that already exist.
					flush();
	
					// The monitor advances once per saved valor and three more times after the
					// operation. Read-only valores do not advance it.
					if (monitor != null) {
						monitor.worked(1);
					}
	
				
			}

			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar operaciones valor.");

			actualizarCodificacionCuentaCorriente(unaOperacion);

			CommonDataProvider.getInstance().setCommonData(unaOperacion, currentTimeStamp, true);

			unaOperacion.setTysVersion(Aplicacion.getBranch() + " - " + AddressHelper.getTysVersion());

			// The asiento is saved before the operation itself.
			this.contabilidadManager.saveAsientoYEjercicioUtilizadoParaNumerar((Asiento) unaOperacion.getAsiento());

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar la operacion");
			super.save(unaOperacion);
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar la operacion.");

			// Traceability is written only when item valores were saved as well. saveWithoutFlush
			// checks only guardarTrazabilidad.
			if (grabarItemsValor && guardarTrazabilidad) {

				tiempoGuardar = System.currentTimeMillis();
				logger.info("Midiendo tiempos: guardar trazabilidad");
				this.saveTrazabilidad(unaOperacion, utAlreadyPersisted);
				logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar trazabilidad.");

			}
			flush();

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar saldos");
			this.actualizarSaldos(unaOperacion);
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar saldos.");

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar ajuste stock");
			// Stock is always adjusted against the session node, even when a different
			// nodoOperacion was used for validation.
			this.ajustarStock(unaOperacion, this.localSession.getNodoSesion());
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar ajuste stock.");

			if (monitor != null) {
				monitor.worked(1);
			}

			flush();

			if (monitor != null) {
				monitor.worked(1);
			}

			// Al crear un Vale se informa inmediatamente.
			if (guardarEventosAInformar
					|| unaOperacion.getTipoOperacion().getId().equals(TipoOperacion.ID_EMITIR_VALE)) {
				this.guardarEventosAInformar(Arrays.asList(unaOperacion));
			}

			Collection<Object> objetosAdicionales = unaOperacion.getObjetosAdicionales();

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar datos adicionales");
			getDao().saveAditionalObjects(objetosAdicionales);
			logger.info(
					"Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar datos adicionales.");

			// The session cash balance is updated last, after everything else in the operation has
			// been saved.
			this.actualizarSaldoEfvo(Arrays.asList(unaOperacion));

			if (monitor != null) {
				monitor.worked(1);
			}
		} catch (ValidationException exception) {
			// Requires an active Spring transaction at this point, otherwise obtaining the status
			// fails instead of rethrowing the original exception.
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();
			throw exception;
		} catch (ConcurrencyFailureException exception) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();

			throw exception;
		} catch (HibernateException e) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();

			throw e;
		}

	}

	/**
	 * Idem que save pero sin hacer flush-es.
	 */
	@Transactional
	private void saveWithoutFlush(Operacion unaOperacion, boolean grabarItemsValor, boolean grabarPrototipos,
			boolean validarConceptoPrincipal, Nodo nodoOperacion, boolean guardarEventosAInformar,
			Map<UnidadTrazable, Boolean> utAlreadyPersisted, boolean guardarTrazabilidad) throws ValidationException {

		this.trazarEntradaAlGrabado("saveWithoutFlush", unaOperacion);

		if (utAlreadyPersisted == null) {
			utAlreadyPersisted = new HashMap<UnidadTrazable, Boolean>();
		}

		try {

			Calendar currentTimeStamp = Calendar.getInstance();

			unaOperacion.setFecha(currentTimeStamp);

			if (unaOperacion.debePisarFechaEmisionComprobante()) {
				unaOperacion.getComprobante().setFechaEmision(currentTimeStamp);
			}

			this.validar(unaOperacion, validarConceptoPrincipal, nodoOperacion);

			logger.info("Midiendo tiempos: guardar operaciones valor");
			long tiempoGuardar = System.currentTimeMillis();
			for (OperacionValor ov : unaOperacion.getOperacionesValor()) {
				Valor valor = ov.getValor();
				// No se debe actualizar o persistir el comprobante de origen.
				if (valor.isSoloLectura()) {
					continue;
				}

				inicializarEntidad(valor);

				CommonDataProvider.getInstance().setCommonData((Basic) valor, currentTimeStamp, true,
						valor.isPisarDatosCreacion(), valor.isPisarDatosCreacion());
				if (grabarItemsValor) {

					initialize(valor, valor.getItemsValor());

					this.setearPrecioEstimadoVentaYPPP(valor.getItemsValor());

					boolean esTrazable;
					for (ItemValor iv : valor.getItemsValor()) {
						CommonDataProvider.getInstance().setCommonData(iv.getItemValorPedido(), currentTimeStamp, true);
						// Cuando voy a grabar un comprobante vale no debería haber
						// trazabilidades en el vale
						if (!TipoOperacion.ID_EMITIR_VALE.equals(unaOperacion.getTipoOperacion().getId())) {
							esTrazable = this.valorManager.getPrototipoCoreManager()
									.isProductoTrazablePorUnidad(iv, unaOperacion.getTipoOperacion(),
											unaOperacion.getComprobante().getSubTipoValor());

							// ACA HACEMOS LA REFERENCIA DE VALE A VENTA
							ItemValor ivVta = this.itemValorManager.obtenerItemComprobanteVale(iv);

							// Si la UT se grabó en la venta, quiere decir que el ivVta != null y
							// por lo tanto no se debe persistir si fue el ET fue persistida y
							// se va a reflejar de manera automática en la ut trazada.
							if (ivVta != null) {
								// Only collections that are already loaded are walked, so no lazy
								// load is triggered here.
								if (isInitialized(ivVta.getEventosTrazabilidad()))
									for (EventoTrazabilidad et : ivVta.getEventosTrazabilidad()) {
										CommonDataProvider.getInstance().setCommonData(et);
										this.setTZValues(unaOperacion, et, esTrazable);
									}
							} else {
								if (isInitialized(iv.getEventosTrazabilidad()))
									for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
										CommonDataProvider.getInstance().setCommonData(et);
										this.setTZValues(unaOperacion, et, esTrazable);
									}
							}
						}
					}

					if (Parametro.getManagerInstance().getUsaTouchAndSaleBrasil()
							&& valor.getItemsValorAnulados() != null) {

						initialize(valor, valor.getItemsValorAnulados());

						for (ItemValor iv : valor.getItemsValorAnulados()) {
							CommonDataProvider.getInstance().setCommonData(iv.getItemValorPedido(), currentTimeStamp,
									true);
						}
					}

				}

				setDatosAnulador(ov);

				if (!TipoOperacion.ID_IGNORAR_CANASTO.equals(ov.getOperacion().getTipoOperacion().getId())) {
					prepararParaImpresion(ov);
				}
				this.valorManager.save(valor, grabarItemsValor, grabarPrototipos, true);

			}
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar operaciones valor.");

			actualizarCodificacionCuentaCorriente(unaOperacion);

			CommonDataProvider.getInstance().setCommonData(unaOperacion, currentTimeStamp, true);

			unaOperacion.setTysVersion(Aplicacion.getBranch() + " - " + AddressHelper.getTysVersion());
			this.contabilidadManager.saveAsientoYEjercicioUtilizadoParaNumerar((Asiento) unaOperacion.getAsiento());

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar la operacion");
			super.save(unaOperacion);
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar la operacion.");

			if (guardarTrazabilidad) {

				tiempoGuardar = System.currentTimeMillis();
				logger.info("Midiendo tiempos: guardar trazabilidad");
				this.saveTrazabilidad(unaOperacion, utAlreadyPersisted);
				logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar trazabilidad.");

			}

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar saldos");
			this.actualizarSaldos(unaOperacion);
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar saldos.");

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar ajuste stock");
			this.ajustarStock(unaOperacion, this.localSession.getNodoSesion());
			logger.info("Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar ajuste stock.");

			// Al crear un Vale se informa inmediatamente.
			if (guardarEventosAInformar
					|| unaOperacion.getTipoOperacion().getId().equals(TipoOperacion.ID_EMITIR_VALE)) {
				this.guardarEventosAInformar(Arrays.asList(unaOperacion));
			}

			Collection<Object> objetosAdicionales = unaOperacion.getObjetosAdicionales();

			tiempoGuardar = System.currentTimeMillis();
			logger.info("Midiendo tiempos: guardar datos adicionales");
			getDao().saveAditionalObjects(objetosAdicionales);
			logger.info(
					"Se tardó: " + (System.currentTimeMillis() - tiempoGuardar) + " en guardar datos adicionales.");

			this.actualizarSaldoEfvo(Arrays.asList(unaOperacion));

		} catch (ValidationException exception) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();
			throw exception;
		} catch (ConcurrencyFailureException exception) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();

			throw exception;
		} catch (HibernateException e) {
			TransactionInterceptor.currentTransactionStatus()
					.setRollbackOnly();

			throw e;
		}

	}

	private void saveValoresLiquidacion(Valor valor) throws ValidationException {
		// Only liquidation vouchers with at least one item have presented valores to save.
		if (valor instanceof ComprobanteLiquidacion
				&& !CollectionUtils.isEmpty(((ComprobanteLiquidacion) valor).getItemsLiquidacion())) {

			Collection<Valor> valoresPresentadosAGrabar = this
					.getValoresPresentadosAGrabar(((ComprobanteLiquidacion) valor).getItemsLiquidacion());

			for (Valor valorPresentado : valoresPresentadosAGrabar) {
				this.valorManager.saveValorLiquidacion(valorPresentado);

			}
		}
	}

	// Valores presentados de los items que todavía no fueron persistidos
	public Collection<Valor> getValoresPresentadosAGrabar(Collection<ItemLiquidacion> itemsLiquidacion) {
		List<Valor> valores = new ArrayList<Valor>();
		for (ItemLiquidacion itL : itemsLiquidacion) {
			// Only presented valores without an id, meaning not yet persisted, are returned. Empty
			// input returns an empty new list.
			if (itL.getValorPresentado() != null && itL.getValorPresentado().getId() == null) {
				valores.add((Valor) itL.getValorPresentado());
			}
		}
		return valores;
	}

	private void inicializarEntidad(Valor valor) {
		genericEntidadManager.setEntidadValor(valor, valor.getEntidad());
		boolean error = true;
		if (valor != null) {
			error = false;
			// The thin and the heavy entity are each initialized independently. A failure in one
			// does not stop the other.
			try {
				EntidadThin entidad = valor.getEntidadThin();
				if (entidad != null && entidad.getId() != null && entidad.getTipoEntidad() != null) {
					genericEntidadManager.setEntidadValor(valor, valor.getEntidad());
					valorManager.initializeAll(entidad);
				}
			} catch (Exception e) {
				error = true;
			}
			try {
				Entidad entidad = valor.getEntidadHeavy();
				if (entidad != null && entidad.getId() != null && entidad.getTipoEntidad() != null) {
					genericEntidadManager.setEntidadValor(valor, valor.getEntidad());
					valorManager.initializeAll(entidad);
				}
			} catch (Exception e) {
				error = true;
			}
		}
		if (error) {
			System.out.println("Error de inicialización de Entidad");
		}
	}

	@Override
	public void actualizarSaldoEfvo(List<Operacion> operaciones) {
		// The cash balance is tracked only when a positive warning or block amount for cash relief
		// is configured and the session already has a balance.
		if ((BigDecimalUtils.positive(
				Parametro.getManagerInstance().getMontoAvisoAlivioCaja()) || BigDecimalUtils.positive(Parametro.getManagerInstance()
						.getMontoBloqueoAlivioCaja())) && this.localSession.getSaldoActualEfvo() != null) {
			for (Operacion operacion : operaciones) {
				// A null temporary balance adds zero. Example: a balance of 100 with operations of
				// 20 and null ends at 120.
				this.localSession.setSaldoActualEfvo(this.localSession.getSaldoActualEfvo().add(
						operacion.getSaldoEfectivoTemp() != null ? operacion.getSaldoEfectivoTemp() : BigDecimal.ZERO));
				logger.debug("Saldo actual efectivo: " + this.localSession.getSaldoActualEfvo());
			}
		}
	}

	/**
	 * Read-only valores are skipped here too, matching the save loop. Each item collection is
	 * initialized before it is read.
	 */
	List<ItemValor> collectItemsForPricePreload(Operacion operacion) {
		List<ItemValor> operationItems = new ArrayList<ItemValor>();

		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			if(valor.isSoloLectura()){
				continue;
			}
			initialize(valor, valor.getItemsValor());
			operationItems.addAll(valor.getItemsValor());
		}
		return operationItems;

	}

	private void setearPrecioEstimadoVentaYPPP(Collection<? extends ItemValor> itemsValor) {
		// An empty collection returns before querying products.
		if (itemsValor.isEmpty()) {
			return;
		}
		Nodo nodoSession = nodoManager.getNodoSesion();
		ProductoResultado resultado = ProductoResultado.crear().conPrecios().conNxPReposicionMasCercano();
		itemValorManager.getProductoManager().fillProductos(nodoSession,
				valorManager.getItemValorManager().getProductos(itemsValor), resultado);
		// Items without a product are left unchanged.
		for (ItemValor iv : itemsValor) {
			if (iv.getProducto() == null) {
				continue;
			}
			// Lo preparo para operaciones futuras
			if (BigDecimalUtils.nullOrZero(iv.getPrecioEstimadoVenta())) {
				iv.setPrecioEstimadoVenta(iv.getProducto().getPrecioVentaNodo());
			}
			// PPP is filled only when it is null or zero and the product has a nearest
			// replenishment entry. Otherwise it stays as it was.
			if (BigDecimalUtils.nullOrZero(iv.getPPP()) && iv.getProducto().getNodoPorProdRepos() != null) {
				iv.setPPP(iv.getProducto().getNodoPorProdRepos().getPpp());
			}
		}
	}

}
