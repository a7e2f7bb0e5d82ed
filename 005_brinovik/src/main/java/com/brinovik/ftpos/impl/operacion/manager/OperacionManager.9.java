package com.brinovik.ftpos.impl.operacion.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicional;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.valores.modelo.IDatosAdicionales;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.apache.commons.lang.BooleanUtils;
import org.hibernate.collection.internal.PersistentSet;
import org.hibernate.collection.spi.PersistentCollection;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager {

	protected IValorManager valorManager;
	protected ITipoBasicNodoManager<EstadoValor> estadoValorManager;
	protected IItemValorManager<ItemValor> itemValorManager;
	protected ICircuitoEstadoManager circuitoEstadoManager;
	protected ITipoOperacionManager tipoOperacionManager;
	protected ILocalSession localSession;

	@Override
	public boolean requiereSoloCuentaCorriente(Operacion operacion) {

		// A missing operation, tipo, comprobante or entity means no cuenta corriente requirement.
		if (operacion != null && operacion.getTipoOperacion() != null && operacion.getComprobante() != null && operacion.getComprobante().getEntidad() != null) {
			if (aplicaValidacionCompraCuentaCorriente(operacion.getTipoOperacion()) && isCompraCtaCteSiempre(operacion.getComprobante().getEntidad())) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	// Returns false for Ingresar Recibo and its subtypes, Ignorar Presupuesto, both Emitir
	// Presupuesto types and both recibo annulments. Every other type returns true.
	private boolean aplicaValidacionCompraCuentaCorriente(TipoOperacion tipoOperacion) {

		Long idTipoOperacion = tipoOperacion.getId();

		// No aplica la validación de cuenta corriente en:
		// * Ignorar Presupuesto
		// * Emitir Presupuesto y Emitir Presupuesto TC
		// * Anulación de recibos de cliente (también por comprobantes)
		// * Ingresar REC y los que hereden de Ingresar REC

		if (tipoOperacion.isTipoOperacionIngresarRecibo()) {
			return false;

		} else if (TipoOperacion.ID_IGNORAR_PRESUPUESTO.equals(idTipoOperacion)) {
			return false;

		} else if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacion)) {
			return false;
		} else if (TipoOperacion.ID_EMITIR_PRESUPUESTO_TC.equals(idTipoOperacion)) {
			return false;
		} else if (TipoOperacion.ID_ANULAR_RECIBO_CLIENTE.equals(idTipoOperacion)) {
			return false;
		} else if (TipoOperacion.ID_ANULAR_RECIBO_CLIENTE_POR_COMPROBANTES.equals(idTipoOperacion)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Retorna las {@link AbstractFormaDePago} anuladas a reintegrar en efectivo. Todas las formas de pago que califican para
	 * reintegro se agregan además a formasDePagoAEliminar.
	 * 
	 * @param operacionAnuladora operación cuyo comprobante debe ser anulador
	 * @param formasDePagoAEliminar colección donde se agregan las formas de pago que califican
	 * @return las formas de pago anuladas, o una lista vacía si el comprobante no es anulador
	 */
	private List<AbstractFormaDePago> getFormasDePagoReintegrarEfectivo(final Operacion operacionAnuladora, final Collection<AbstractFormaDePago> formasDePagoAEliminar) {

		Valor nc = operacionAnuladora.getComprobante();
		// A non-anulador comprobante yields an empty list and leaves formasDePagoAEliminar
		// untouched.
		if (!nc.isAnulador()) {
			return Collections.emptyList();
		}

		List<AbstractFormaDePago> formasDePagoAReintegrar = new ArrayList<AbstractFormaDePago>();

		boolean compraCtaCteSiempre = isCompraCtaCteSiempre(operacionAnuladora.getComprobante().getEntidad());

		for (OperacionValor ov : operacionAnuladora.getOperacionesValor()) {

			Valor valor = ov.getValor();

			// Every qualifying forma de pago is queued for removal. Only the annulled ones are
			// also returned for cash refund.
			if (!calificaParaSerReintegradaEnEfectivo(valor, compraCtaCteSiempre)) {
				continue;
			}

			AbstractFormaDePago fdp = (AbstractFormaDePago) valor;

			if (fdp.isAnulado()) {
				formasDePagoAReintegrar.add(fdp);
			}

			formasDePagoAEliminar.add(fdp);
		}

		return formasDePagoAReintegrar;
	}

	boolean calificaParaSerReintegradaEnEfectivo(Valor valor, boolean compraCtaCteSiempre) {

		if (!isFormaDePagoNoBillete(valor)) {
			return false;
		}

		AbstractFormaDePago fdp = (AbstractFormaDePago) valor;
		// Cuenta corriente is never refunded in cash when the entity always buys on cuenta
		// corriente.
		if (fdp.isCuentaCorriente() && compraCtaCteSiempre) {
			return false;
		}
		return true;
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerOperacionRollback(Operacion operacionOriginal) throws Exception {

		Long idOpRollback;

		// Credit notes roll back through ignorar anulación fiscal. Any other operation rolls back
		// through ignorar venta fiscal.
		if (operacionOriginal instanceof OperacionVentaNotaCredito) {
			idOpRollback = TipoOperacionBase.ID_IGNORAR_ANULACION_FISCAL;
		} else {
			idOpRollback = TipoOperacionBase.ID_IGNORAR_VENTA_FISCAL;
		}

		Operacion opRollback = obtenerOperacionAnulacion(operacionOriginal, idOpRollback, false);
		opRollback.setCajaThin(operacionOriginal.getCajaThin());

		Valor compRollback = opRollback.getComprobante();
		ValorBase ncAnulada = compRollback.getComprobante();
		// The sale referenced by the annulled credit note is merged into the session. Valores
		// pointing to it by id are switched to the merged instance below.
		ValorBase ventaDesanulada = (ValorBase) merge(ncAnulada.getComprobante());

		// Para la Ignorar anulación haremos rollback de los convenios usados.
		if (TipoOperacionBase.ID_IGNORAR_ANULACION_FISCAL.equals(idOpRollback)) {

			EstadoValor estadoIgnorado = (EstadoValor) estadoValorManager.findById(EstadoValor.IGNORADO);

			for (OperacionValor ov : opRollback.getOperacionesValor()) {
				Valor valor = ov.getValor();

				// Non-annulled convenios restore their own state on the operación-valor. Convenios
				// with a rollback anulador become IGNORADO.
				if ((valor instanceof Convenio) && (valor.getEstado() != null)) {
					if (valor.getAnulacion() == null) {
						ov.setEstado(valor.getEstado());
					} else if (valor.isRollbackAnulador()) {
						ov.setEstado(estadoIgnorado);
					}
				}

				if (valor.getComprobante() != null && ventaDesanulada != null && ventaDesanulada.getId().equals(valor.getComprobante().getId())) {
					valor.setComprobante(ventaDesanulada);
				}
			}
		}

		Valor compOriginal = operacionOriginal.getComprobante();
		// The rollback comprobante keeps the original's monto principal and carries no concepts.
		compRollback.setMontoPrincipal(compOriginal.getMontoPrincipal());
		compRollback.getValoresConcepto().clear();

		return opRollback;
	}

	@Override
	public void copiarDatosAdicionales(IDatosAdicionales<?> objetoNew, IDatosAdicionales<?> objetoOrig) {
		Set<? extends PrototipoDatoAdicional> daOrig = objetoOrig.getDatosAdicionales();

		// Lazy sets are initialized only when not yet loaded. Detail sets below are initialized
		// whenever they are persistent.
		if (daOrig instanceof PersistentSet && !isInitialized(daOrig)) {
			initialize(objetoOrig, daOrig);
		}

		for (PrototipoDatoAdicional pdaOrig : daOrig) {
			PrototipoDatoAdicional pdaNew = objetoNew.addDatoAdicional(pdaOrig.getPrototipo());
			pdaNew.setNumeroLinea(pdaOrig.getNumeroLinea());
			// The copy is stamped with the current session node, not the original's.
			pdaNew.setNodoCreacion(localSession.getNodoSesion());

			CommonDataProvider.getInstance().setCommonData(pdaNew);

			Set<? extends PrototipoDatoAdicionalDetalle> detalleOrig = pdaOrig.getDetalle();

			if (detalleOrig instanceof PersistentSet) {
				initialize(pdaOrig, detalleOrig);
			}

			for (PrototipoDatoAdicionalDetalle pdaDetalle : detalleOrig) {
				pdaNew.addDatoAdicionalDetalle(pdaDetalle.getPrototipoDetalle(), pdaDetalle.getDato());
			}
		}
	}

	public void copiarProductosTrazables(Operacion opNew, ItemValor ivNew, ItemValor ivOrig) {
		Set<EventoTrazabilidad> etOrig = ivOrig.getEventosTrazabilidad();

		// Only the listed trace fields plus the unidad trazable are copied. Each new event is
		// bound to opNew.
		if (etOrig instanceof PersistentSet) {
			initialize(ivOrig, etOrig);
		}

		for (EventoTrazabilidad etIVOrig : etOrig) {
			EventoTrazabilidad etIVNew = ivNew.addEventoTrazabilidad(opNew);
			etIVNew.copyPropertiesFrom(etIVOrig, new String[] { "gtin", "serie", "lote", "vencimiento", "stock", "cantidad" });
			etIVNew.setUnidadTrazable(etIVOrig.getUnidadTrazable());

			CommonDataProvider.getInstance().setCommonData(etIVNew);
		}
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerCopiaOperacion(Operacion operacion, boolean copiarVales, boolean clonarTemporal) throws Exception {
		TipoOperacion tipoOperacion = operacion.getTipoOperacion();
		// This overload keeps the original's type, copies items, passes clonarTemporal and skips
		// unidades trazables.
		return obtenerCopiaOperacion(operacion, tipoOperacion, null, true, copiarVales, clonarTemporal, false);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerCopiaOperacion(Operacion operacion, TipoOperacion tipoOperacion, boolean copiarVales) throws Exception {
		// This overload copies unidades trazables and never clones.
		return obtenerCopiaOperacion(operacion, tipoOperacion, null, true, copiarVales, false, true);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerCopiaOperacion(Operacion operacion, TipoOperacion tipoOperacion, Valor comprobante, boolean copiarVales) throws Exception {
		return obtenerCopiaOperacion(operacion, tipoOperacion, comprobante, true, copiarVales, false, false);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Operacion obtenerCopiaOperacion(Operacion operacion, TipoOperacion tipoOperacion, Valor comprobante, boolean copiarItems, boolean copiarVales, boolean clonarTemporal, boolean copiarUT)
			throws Exception {
		// When the new type reuses rescued valores of the same comprobante tipo, the original
		// valores are loaded in full and reused instead of copied.
		boolean reutilizaValores = reutilizaValores(tipoOperacion, comprobante);

		if (reutilizaValores) {
			initializeAll(operacion);
			return obtenerOperacion(operacion, tipoOperacion);
		} else {
			Operacion opCopia = obtenerOperacion(tipoOperacion, true);

			// The given comprobante is attached only if its tipo valor belongs to the operation
			// type.
			if (comprobante != null && getTipoOperacionManager().perteneceTipoOperaValor(comprobante.getTipoValor(), tipoOperacion)) {
				addOperacionValor(opCopia, comprobante);
			}

			copiarValoresDeOperacion(operacion, opCopia, copiarItems, copiarVales, clonarTemporal, copiarUT);

			// Concepts are filled and recalculated only after all valores are copied, because the
			// recalculation takes the whole operation.
			Valor vCompCopia = opCopia.getComprobante();
			valorManager.getConceptoManager().fillValoresConcepto(vCompCopia);
			valorManager.getConceptoManager().recalcularValoresConcepto(opCopia, vCompCopia);
			actualizarComprobante(opCopia);

			return opCopia;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public void copiarValoresDeOperacion(Operacion operacionOrigen, Operacion operacionDestino, boolean copiarItems, boolean copiarVales, boolean clonar, boolean copiarUT) throws Exception {
		Valor compDestino = operacionDestino.getComprobante();
		logger.debug(new StringBuilder("Copiando condiciones desde ").append((Valor) operacionOrigen.getComprobante()).append(" a ").append(compDestino).toString());

		OperacionValor ovDestino;
		for (OperacionValor ovOrig : operacionOrigen.getOperacionesValor()) {
			Valor vOrig = ovOrig.getValor();
			boolean isComprobante = BooleanUtils.isTrue(ovOrig.getComprobante());
			boolean isConvenio = vOrig instanceof Convenio;
			boolean isPermitido = tipoOperacionManager.perteneceTipoOperaValor(vOrig.getTipoValor(), operacionDestino.getTipoOperacion());
			boolean isVale = TipoValor.ID_VALE_POS.equals(vOrig.getTipoValor().getId());
			boolean isCopiable = isConvenio || (isVale && copiarVales);

			// Copy a valor when it is a convenio, or a vale with copiarVales set, and its tipo
			// valor belongs to the destination operation type. The comprobante is always copied.
			// When the destination comprobante is anulador, annulled originals are skipped.
			if (((isCopiable && isPermitido) || isComprobante) && (!compDestino.isAnulador() || !vOrig.isAnulado())) {
				Valor vDestino;
				if (isComprobante) {
					vDestino = compDestino;
				} else {
					vDestino = valorManager.crearValor(vOrig.getSubTipoValor());
					ovDestino = addOperacionValor(operacionDestino, vDestino);
					circuitoEstadoManager.setearEstadoDestinoUnico(ovDestino);
				}

				// Only a valor not yet persisted takes properties from the original. One that
				// already has an id is just initialized, so it keeps its own data.
				if (vDestino.getId() == null) {
					// The destination gets its own empty concept and operation sets before copying
					// from the original.
					vDestino.setValoresConcepto(new TreeSet<ValorConcepto>());
					vDestino.setOperacionesValor(new LinkedHashSet<OperacionValor>());
					vDestino.copyPropertiesFrom(vOrig);
					if (clonar) {
						vDestino.clonePropertiesFrom(vOrig);

						// Anulacion is carried over only when both the tipo valor and the tipo
						// operación match. Otherwise the clone keeps the value that
						// copyPropertiesFrom left.
						if (vOrig.getTipoValor().getId().equals(vDestino.getTipoValor().getId()) && operacionOrigen.getTipoOperacion().getId().equals(operacionDestino.getTipoOperacion().getId())) {
							vDestino.copyPropertiesFrom(vOrig, new String[] { "anulacion" });
						}

						copiarDatosAdicionales((IDatosAdicionales) vDestino, (IDatosAdicionales) vOrig);
					}

					CommonDataProvider.getInstance().setCommonData(vDestino);

					if (copiarItems) {
						copiarItems(vOrig, vDestino, clonar, copiarUT);
					}

					valorManager.getConceptoManager().fillValoresConcepto(vDestino);

					// This runs after fillValoresConcepto so the lookup searches the filled
					// concepts. Non-editable concepts take lock and monto from the original.
					// Editable ones keep the filled values.
					if (clonar && vOrig.getTipoValor().getId().equals(vDestino.getTipoValor().getId())) {
						for (ValorConcepto vcOrig : vOrig.getValoresConcepto()) {
							if (vcOrig != null && !vcOrig.esEditable()) {
								ValorConcepto vcCopia = vDestino.buscarValorConceptoBySubtipoValorConcepto(vcOrig.getSubTipoValorCpto().getId());
								if (vcCopia != null) {
									vcCopia.copyPropertiesFrom(vcOrig, new String[] { "lock", "monto" });
								}
							}
						}
					}
				} else {
					valorManager.initializeAll(vDestino);
				}
			}
		}
		// This runs after the loop so the destination comprobante is already in place to receive
		// the numero de resumen.
		confirmarCanasto(operacionOrigen, operacionDestino);
	}

	private void confirmarCanasto(Operacion operacionOrigen, Operacion operacionDestino) {
		// Any exception here is printed and swallowed, so a failure never aborts the copy.
		try {
			if (TipoOperacion.ID_GENERAR_CANASTO.equals(operacionOrigen.getTipoOperacion().getId())) {
				String numeroResumen = null;
				// Only the first canasto valor with a numero de resumen is used.
				for (OperacionValor operacionValorOrigen : operacionOrigen.getOperacionesValor()) {
					Valor valorOrigen = operacionValorOrigen.getValor();
					if (TipoValorBase.ID_CANASTO.equals(valorOrigen.getTipoValor().getId()) && valorOrigen.getNumeroResumen() != null) {
						numeroResumen = valorOrigen.getNumeroResumen();
						break;
					}
				}

				if (numeroResumen != null) {
					for (OperacionValor operacionValorDestino : operacionDestino.getOperacionesValor()) {
						if (operacionValorDestino.getComprobante()) {
							Valor valorDestino = operacionValorDestino.getValor();
							valorDestino.setNumeroResumen(numeroResumen);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void copiarItems(Valor valorOrigen, Valor valorDestino, boolean clonar, boolean copiarUT) {
		if (valorOrigen.getItemsValor() instanceof PersistentCollection) {
			valorManager.initialize(valorOrigen, valorOrigen.getItemsValor());
		}

		copiarItems(valorDestino, valorOrigen.getItemsValor(), clonar, copiarUT);
	}

	@Override
	public void copiarItems(Valor valorDestino, Collection<? extends ItemValor> itemsValorOrigen, boolean clonar, boolean copiarUT) {
		// The destination's item set is replaced, so items it held before are dropped from it.
		valorDestino.setItemsValor(new LinkedHashSet<ItemValor>());

		for (ItemValor ivOrig : itemsValorOrigen) {
			// Items that fail validation are skipped entirely.
			if (itemValorManager.isValid(ivOrig)) {
				ItemValor ivCopia = valorManager.addItemValor(valorDestino, ivOrig.getProducto());

				ivCopia.copyPropertiesFrom(ivOrig);
				copiarDatosAdicionales((IDatosAdicionales) ivCopia, (IDatosAdicionales) ivOrig);

				CommonDataProvider.getInstance().setCommonData(ivCopia);

				if (copiarUT) {
					copiarUnidadesTrazables(ivCopia, ivOrig, clonar);
				}

				// Cloning runs after copyPropertiesFrom, so cloned values override the copied
				// ones.
				if (clonar) {
					ivCopia.clonePropertiesFrom(ivOrig);
				}
			}
		}
	}

	@Override
	public void copiarItems(Valor valorDestino, Collection<? extends ItemValor> itemsValorOrigen, boolean clonar, boolean copiarUT, boolean copiarDA) {
		valorDestino.setItemsValor(new LinkedHashSet<ItemValor>());

		for (ItemValor ivOrig : itemsValorOrigen) {
			if (itemValorManager.isValid(ivOrig)) {
				ItemValor ivCopia = valorManager.addItemValor(valorDestino, ivOrig.getProducto());

				ivCopia.copyPropertiesFrom(ivOrig);

				if (copiarDA) {
					copiarDatosAdicionales((IDatosAdicionales) ivCopia, (IDatosAdicionales) ivOrig);
				}

				CommonDataProvider.getInstance().setCommonData(ivCopia);

				if (copiarUT) {
					copiarUnidadesTrazables(ivCopia, ivOrig, clonar);
				}

				// Cloning here copies only this explicit list of quantities and flags. Only
				// cantidadEnVale passes through nullValue.
				if (clonar) {
					ivCopia.setCodigoExterno(ivOrig.getCodigoExterno());
					ivCopia.setCantidadVendida(ivOrig.getCantidadVendida());
					ivCopia.setCantidadEnVale(BigDecimalUtils.nullValue(ivOrig.getCantidadEnVale()));
					ivCopia.setCantidadEncargada(ivOrig.getCantidadEncargada());
					ivCopia.setCantidadPorTransferencias(ivOrig.getCantidadPorTransferencias());
					ivCopia.setCantidadPorAjusteStockOReclamos(ivOrig.getCantidadPorAjusteStockOReclamos());
					ivCopia.setCantidadPorFaltasEnOtroPedido(ivOrig.getCantidadPorFaltasEnOtroPedido());
					ivCopia.setEditado(ivOrig.getEditado());
				}
			}
		}
	}

	@Override
	public void copiarUnidadesTrazables(ItemValor ivNew, ItemValor ivOrig, boolean clonar) {
		Set<EventoTrazabilidad> etOrig = ivOrig.getEventosTrazabilidad();

		if (etOrig instanceof PersistentSet && !isInitialized(etOrig)) {
			initialize(ivOrig, etOrig);
		}

		for (EventoTrazabilidad etIVOrig : etOrig) {
			EventoTrazabilidad etIVNew = obtenerEventoTrazable(ivNew, etIVOrig);

			if (etIVNew == null) {
				etIVNew = ivNew.addEventoTrazabilidad(null);

				if (clonar) {
					etIVNew.setCantidad(etIVOrig.getCantidad());
				} else if (etIVOrig.getCantidadPendiente() != null && BigDecimalUtils.nonZero(etIVOrig.getCantidadPendiente())) {
					etIVNew.setCantidad(etIVOrig.getCantidadPendiente());
				}
				etIVNew.setUnidadTrazable(etIVOrig.getUnidadTrazable());
			} else if (clonar) {
				// Events are merged per unidad trazable. For example, when cloning two original
				// events for the same unit with cantidad 2 and 3, the result is one new event with
				// cantidad 5.
				etIVNew.setCantidad(etIVNew.getCantidad().add(etIVOrig.getCantidad()));
			} else if (etIVOrig.getCantidadPendiente() != null && BigDecimalUtils.nonZero(etIVOrig.getCantidadPendiente())) {
				etIVNew.setCantidad(etIVNew.getCantidad().add(etIVOrig.getCantidadPendiente()));
			}

			CommonDataProvider.getInstance().setCommonData(etIVNew);
		}

		// Control quantities come from the original regardless of clonar.
		ivNew.setCantidadControladaActual(ivOrig.getCantidadControladaActual());
		ivNew.setCargadoDesdeControlMercaderia(ivOrig.isCargadoDesdeControlMercaderia());
	}

	// Returns the first event of ivNew with the same unidad trazable, or null if there is none.
	private EventoTrazabilidad obtenerEventoTrazable(ItemValor ivNew, EventoTrazabilidad etIVOrig) {
		for (EventoTrazabilidad et : ivNew.getEventosTrazabilidad()) {
			if (et.getUnidadTrazable().equals(etIVOrig.getUnidadTrazable())) {
				return et;
			}
		}

		return null;
	}

	@Override
	public boolean reutilizaValores(final TipoOperacion tipoOperacionNueva, final Valor comprobanteOriginal) {

		TipoValor tipoValorComprobante = getTipoOperacionManager().getTipoValorComprobante(tipoOperacionNueva, localSession.getNodoSesion());

		// Reuse needs all three: the type reuses rescued valores, a comprobante is given, and its
		// tipo valor equals the type's comprobante tipo for the session node.
		if (tipoOperacionNueva.reusaValoresRescatados() && comprobanteOriginal != null && tipoValorComprobante != null && tipoValorComprobante.equals(comprobanteOriginal.getTipoValor())) {
			return true;
		}

		return false;
	}

}
