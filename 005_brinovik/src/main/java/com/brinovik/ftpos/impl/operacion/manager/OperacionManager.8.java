package com.brinovik.ftpos.impl.operacion.manager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.dao.operacion.IOperacionDAO;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Rendicion;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.IOperacionValorManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.valores.modelo.IDatosAdicionales;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;
import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager for Operacion. It finds the creating operation of a valor, builds anulación operations
 * from an original, and moves non-cash payment amounts into the billete on reintegration.
 */
public class OperacionManager extends SimpleManager<Operacion> 
	implements IOperacionManager {

	protected IOperacionValorManager operacionValorManager;
	protected IValorManager valorManager;
	protected ITipoBasicNodoManager<EstadoValor> estadoValorManager;
	protected IGenericEntidadManager genericEntidadManager;
	protected IEntidadManager<Cliente, EntidadRelacion> clienteManager;
	protected ICircuitoEstadoManager circuitoEstadoManager;
	protected ITipoOperacionManager tipoOperacionManager;
	protected ITalonarioManager talonarioManager;
	protected ILocalSession localSession;
	
	@Override
	public <O extends Operacion> O findOperacionCreadora(Valor valor, Long idEstadoInicialValor, Class<O> classOperacion) {
		// A null valor returns null without loading any state.
		if (valor == null)
			return null;
		EstadoValor evIngresado = (EstadoValor)estadoValorManager.findById(idEstadoInicialValor);
		List<? extends OperacionValor> ovList = operacionValorManager.<O>find(valor, evIngresado);
		if (ovList == null || ovList.isEmpty()) {
			logger.error("No se encontró la Operación creadora del " + valor);
			return null;
		}
		else {
			O operacionCreadora = null;
			for(OperacionValor ov : ovList) {
				// The operation is initialized before it is read, so that its fechaCreacion and
				// type can be used in the comparison below.
				initialize(ov, ov.getOperacion());
				Operacion op = ov.getOperacion();
				// Among the matching operations, the one with the latest fechaCreacion wins. A
				// null classOperacion accepts any type. On equal dates the first one seen is kept,
				// because the comparison uses a strict after().
				if ((classOperacion == null || classOperacion.isInstance(op)) && 
						(operacionCreadora == null || op.getFechaCreacion().after(operacionCreadora.getFechaCreacion()))) {
					operacionCreadora = (O)op;
				}
			}
			initializeAll(operacionCreadora);
			return operacionCreadora;
		}
	}

	@Override
	public PaginatedResult<Operacion> obtenerOperacionesVentaParaInforme(Long idTipoOperacionConfig, Calendar emisionDesde, 
			Calendar emisionHasta, Nodo nodoCreacion, boolean validacionAfip, Long idCentroEmision, String orderField, 
			Boolean ascendingOrder, int firstResult, int maxResults) {
		// The date range is widened to whole days: desde from the start of its day, hasta to the
		// end of its day.
		List<Long> idsOperaciones = getOperacionDao().findIdsOperacionesVentaParaInforme(idTipoOperacionConfig, 
				DateUtils.atStartOfDay(emisionDesde), DateUtils.atEndOfDay(emisionHasta), 
				nodoCreacion, validacionAfip, idCentroEmision, orderField, ascendingOrder);		
		// ascendingOrder is unboxed here, so it must not be null.
		PaginatedResult<Operacion> operacionesPaginadas = getPage(
				idsOperaciones, orderField, ascendingOrder.booleanValue(), firstResult, maxResults, getOperacionDao(), "operacionesValor");
		return operacionesPaginadas;
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public Rendicion asignarRendicion(List<Entidad> cajasOrigen, Entidad cajaDestino, Long idSeq) throws ValidationException {
		Talonario talonario = getTalonarioCaja();
		// A missing talonario aborts the rendición before anything is numbered.
		if (talonario == null)
			throw new ValidationException("Talonario no definido para Rendición de Caja.");
		// A failed autonumbering is only logged. The rendición is still assigned, with
		// aplicoTalonario false. The talonario is saved whether or not autonumbering applied.
		Boolean aplicoTalonario = false;
		try {
			if (talonarioManager.autonumerar(talonario))
				aplicoTalonario = true;
			talonarioManager.save(talonario);
		} catch (ValidationException e) {
			logger.error("Error al obtener Talonario para Cierre de Caja", e);
		}
		Rendicion rendicion = getOperacionDao().asignarRendicion(localSession.getNodoSesion(), talonario, cajasOrigen, cajaDestino, idSeq, aplicoTalonario);
		return rendicion;
	}

	@Override
	public int contarRendicion(List<Entidad> cajasOrigen, Long idSeq) throws ValidationException {
		return getOperacionDao().contarRendicion(localSession.getNodoSesion(), cajasOrigen, idSeq);
	}

	private IOperacionDAO getOperacionDao() {
		return (IOperacionDAO)getDao();
	}
	/**
	 * Devuelve la forma de pago por defecto de la operación:
	 * <ul>
	 * 	<li>null si el tipo de operación no permite la forma de pago default</li>
	 *  <li>la forma de pago default por tipo de operación, si está asociada a la operación</li>
	 *  <li>null si no se encontró la forma de pago default en la operación</li>
	 * </ul> 
	 */
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public OperacionValor getFormaDePagoDefault(Operacion operacion) {
		SubTipoValor stvDefault = valorManager.getSubTipoValorDefault(operacion.getTipoOperacion());
		// A null default SubTipoValor would fail here.
		if (!tipoOperacionManager.perteneceTipoOperaValor(stvDefault.getTipoValor(), operacion.getTipoOperacion()))
			return null; // sin formas de pago y sin billete asociado
		
		for(OperacionValor ov : operacion.getOperacionesValor())
			if (ov.getValor().getSubTipoValor().equals(stvDefault))
				return ov;
		return null; // no se encontró la forma de pago default
	}

	
	/**
	 * Devuelve la forma de pago en efectivo de la operación:
	 * <ul>
	 * 	<li>null si el tipo de operación no permite ninguna forma de pago (billete no aplicable)</li>
	 *  <li>el billete ya asociado a la operación, si lo encuentra</li>
	 * 	<li>null si debería haber un billete asociado a la operación pero no lo encontró</li>
	 *  <li>si la operación es nueva, un billete que será asociado automáticamente a la operación:
	 *  	sin asignarle monto si hay convenios, o con el monto del comprobante si no los hay</li>
	 * </ul> 
	 */
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public OperacionValor getFormaDePagoEfectivo(Operacion operacion) {
		SubTipoValor stvBillete = valorManager.getSubTipoValorBillete();
		if (!tipoOperacionManager.perteneceTipoOperaValor(stvBillete.getTipoValor(), operacion.getTipoOperacion()))
			return null; // sin formas de pago y sin billete asociado
		
		boolean hayConvenios = false;
		for(OperacionValor ov : operacion.getOperacionesValor()) {
			if (ov.getValor() instanceof Convenio)
				hayConvenios = true;
			// When the comprobante is an anulador, only billetes that are themselves anuladores
			// qualify. This keeps the original operation's billete, which is carried into the
			// anulación, from being returned.
			if ((!operacion.getComprobante().isAnulador() || ov.getValor().isAnulador()) && ov.getValor().getSubTipoValor().equals(stvBillete))
				return ov;
		}
		
		// An operation that is already persisted never gets a billete created here. Only a new
		// operation (null id) gets one.
		if (operacion.getId() != null) // no se encontró la forma de pago billete
			return null;
					
		Valor billete = valorManager.crearValor(stvBillete);
		// With convenios present the billete is left without an amount, since part of the total
		// may be covered by them. Without convenios it takes the full comprobante amount.
		if (!hayConvenios)
			billete.setMontoPrincipal(operacion.getComprobante().getMontoPrincipal());
		return addOperacionValor(operacion, billete);
	}

	/**
	 * Retorna el Billete de la operacion si existe o null.
	 */
	@Override
	public Billete getBillete(Operacion operacion) {
		// Called on a new operation, this may create and attach a billete as a side effect.
		OperacionValor formaDePagoEfectivo = getFormaDePagoEfectivo(operacion);
		if (formaDePagoEfectivo == null)
			return null;
		return (Billete)formaDePagoEfectivo.getValor();
	}
	/**
	 * Crea, si es necesario, el ItemConvenio correspondiente 
	 */
	private ItemConvenio findOrAddItemConvenioBillete(Billete billete, ItemFactura itemFactura) {
		// The billete item is matched by the invoice item's numeroOcurrencia, so repeated calls
		// reuse the same ItemConvenio instead of adding another.
		ItemConvenio icBillete = billete.findItemConvenio(itemFactura.getNumeroOcurrencia());
		if (icBillete != null)
			return icBillete;
		return (ItemConvenio)valorManager.addItemValor(billete, itemFactura.getProducto(), itemFactura.getAlicuota());
	}

	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Operacion obtenerOperacionAnulacion(Operacion operacionOriginal, Long idTipoOperacionAnulacion) throws Exception {
		return obtenerOperacionAnulacion(operacionOriginal, idTipoOperacionAnulacion, true);
	}		
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Operacion obtenerOperacionAnulacion(Operacion operacionOriginal, Long idTipoOperacionAnulacion, boolean setEstadosDestino) throws Exception { 
		TipoOperacion toAnulacion = getTipoOperacionManager().findById(idTipoOperacionAnulacion);
		Operacion opAnuladora = obtenerOperacion(toAnulacion, true);
		Valor compAnulador = opAnuladora.getComprobante();
		
		// An operation cannot be annulled by another of its own type.
		if (operacionOriginal.getTipoOperacion().getId().equals(idTipoOperacionAnulacion))
			throw new IllegalArgumentException("No se puede aplicar una operación de "+toAnulacion.getDescripcion()+" sobre otra operación igual");
		
		opAnuladora.setAnulacion(true);
		opAnuladora.getComprobante().setAnulacion("R");

		short ordenMaximo = operacionOriginal.getOrdenMaximo();

		// Crear todos los Valores y OperacionValor a partir de los Valor (pass) originales
		// Para los Valores que no sean anulados se crean copias anuladoras
		
		for (OperacionValor ovOriginal : operacionOriginal.getOperacionesValor()) {
			Valor valorOriginal = ovOriginal.getValor();
			valorOriginal.setOperacionPadre(operacionOriginal);				

			// A POS credit note skips stock adjustment valores entirely. They are neither added to
			// the anuladora nor marked as anulados.
			if (opAnuladora.getTipoOperacion().isOperacionNotaCreditoPos() && 
					(TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(valorOriginal.getTipoValor().getId()) ||
							TipoValor.ID_AJUSTE_DE_STOCK_SUMA.equals(valorOriginal.getTipoValor().getId())))
				continue;
			
			// Lazy associations of the original valor are loaded before it is attached to the
			// anuladora operation.
			if (valorOriginal.getEntidadHeavy() != null)
				valorManager.initialize(valorOriginal, valorOriginal.getEntidadHeavy());
			if (valorOriginal.getEntidadSecundariaHeavy() != null)
				valorManager.initialize(valorOriginal, valorOriginal.getEntidadSecundariaHeavy());
			if (valorOriginal.getEntidadTerciariaHeavy() != null)
				valorManager.initialize(valorOriginal, valorOriginal.getEntidadTerciariaHeavy());
			if (valorOriginal.getValoresConcepto() != null) 
				valorManager.initialize(valorOriginal, valorOriginal.getValoresConcepto());
			ValidationException ve = new ValidationException();
			// The original valor is also linked to the anuladora operation, on the annulled side.
			OperacionValor ovValorAnulado = addOperacionValor(opAnuladora, valorOriginal);
			Valor valorAnulador = null;
			// The comprobante is mapped to the anuladora's own comprobante. Convenios that are not
			// already anulados get a new anulador copy. Any other valor has no anulador, so the
			// ordering and entity steps below are skipped for it.
			if (ovOriginal.getComprobante()) {
				valorAnulador = compAnulador;
				copiarDatosAlAnulador(opAnuladora, ovValorAnulado);
			}
			else if (!valorOriginal.isAnulado() && valorOriginal instanceof Convenio) {	
				valorAnulador = valorManager.crearValor(valorOriginal.getSubTipoValor());
				valorAnulador.copyPropertiesFrom(valorOriginal);
				// The second copy names codificacion and montoPrincipal explicitly.
				valorAnulador.copyPropertiesFrom(valorOriginal, "codificacion", "montoPrincipal");
				valorAnulador.setIdValorAnulado(valorOriginal.getId());
				valorAnulador.setAnulacion("R");
				CommonDataProvider.getInstance().setCommonData(valorAnulador);
				addOperacionValor(opAnuladora, valorAnulador);
				
				
				// TODO-REFACTOR: Modificar la clase valor para que factorice el código 
				valorAnulador.setValoresConcepto(new TreeSet<ValorConcepto>());
				valorAnulador.setItemsValor(new LinkedHashSet<ItemValor>());
				valorAnulador.setOperacionesValor(new LinkedHashSet<OperacionValor>());
				// Agregar los item valor para que pueda obtenerse el Producto que asigna el Circuito de Estado
				valorManager.initialize(valorOriginal, valorOriginal.getItemsValor());
				for(ItemValor ivOrig : valorOriginal.getItemsValor()) {
					// FIXME: Cambiar este metodo para que acepte el codigo del producto como parámetro
					ItemValor ivAnul = valorManager.addItemValor(valorAnulador, ivOrig.getProducto());
					ivAnul.copyPropertiesFrom(ivOrig);
					ivAnul.setValor(valorAnulador);
					CommonDataProvider.getInstance().setCommonData(ivAnul);
					
				}
				// Si no se ingresan los Valores Concepto los topes mensuales no se tienen en cuenta
				valorManager.getConceptoManager().fillValoresConcepto(valorAnulador); // me fijo si esto trae algún concepto que deba incluirse en el anulador
				valorManager.getConceptoManager().initialize(valorOriginal, valorOriginal.getValoresConcepto());
				for(ValorConcepto vcOriginal : valorOriginal.getValoresConcepto()) {
					for (ValorConcepto vcAnulador : valorAnulador.getValoresConcepto()) {
						if (vcOriginal.getSubTipoValorCpto().getId().equals(vcAnulador.getSubTipoValorCpto().getId())) {
							vcAnulador.setMonto(vcOriginal.getMonto());
							CommonDataProvider.getInstance().setCommonData(vcAnulador);
							break;
						}
					}
				}
			}
			// When the original is a credit note, its anulador valores are marked "@" and the rest
			// are cleared. Any other original has every valor marked "A".
			if (operacionOriginal instanceof OperacionVentaNotaCredito) {
				valorOriginal.setAnulacion(valorOriginal.isAnulador() ? "@" : null);
			} else {
				valorOriginal.setAnulacion("A");
			}
			
			if (valorAnulador != null) {
				short ordenOriginal = valorOriginal.getOrdenNumerico();
				// The anulador's order is shifted past the original operation's maximum so the two
				// sets do not overlap. For example, ordenMaximo 5 and an original order of 2 give
				// 7. The sum is cast to short, so totals above 32767 wrap around.
				valorAnulador.setOrdenNumerico((short)(ordenMaximo + ordenOriginal));
				genericEntidadManager.setEntidadValor(valorAnulador, valorAnulador.getEntidad());
				valorManager.initializeAll(valorAnulador.getEntidadHeavy());
				valorAnulador.setOperacionPadre(opAnuladora);
			}
		}
		Valor v = operacionOriginal.getComprobante();
		compAnulador.setSituacionIVA(v.getSituacionIVA());
		// With setEstadosDestino false, no destination states are assigned to the anuladora.
		if (setEstadosDestino)
			circuitoEstadoManager.setearEstadosDestinoOperacion(opAnuladora);
		
		// Concepts are recalculated only after every valor has been added, so the totals see all
		// of them.
		valorManager.getConceptoManager().recalcularValoresConcepto(opAnuladora, compAnulador);
		return opAnuladora;
	}
	
	protected void copiarDatosAlAnulador(Operacion opAnuladora, OperacionValor ovValorAnulado) throws Exception {
		Valor compAnulador = opAnuladora.getComprobante();
		Valor valorAnulado = ovValorAnulado.getValor();
		// copia interna no anidada
		compAnulador.setComprobante(valorAnulado);
		compAnulador.copyPropertiesFrom(valorAnulado, "codigoExterno", "moneda", "entidadThin", "entidadSecundariaThin"); // Necesito saber moneda para calcular los montos en las formas de pago
		
		initialize(valorAnulado, valorAnulado.getItemsValor());
		for(ItemValor ivOriginal : valorAnulado.getItemsValor()) {
			ItemValor ivAnulador = valorManager.addItemValor(compAnulador, ivOriginal.getProducto());
			ivAnulador.copyPropertiesFrom(ivOriginal);
			// PPP is set explicitly from the original item after the general property copy.
			ivAnulador.setPPP(ivOriginal.getPPP());
			ivAnulador.setValor(compAnulador);
			copiarDatosAdicionales(ivAnulador, ivOriginal);
			copiarProductosTrazables(opAnuladora, ivAnulador, ivOriginal);
			CommonDataProvider.getInstance().setCommonData(ivAnulador);
		}
		// Fails if the destination states are not configured.
		circuitoEstadoManager.setearEstadoDestinoUnico(ovValorAnulado); // Si no se configuran bien los estados destino puede fallar
		valorManager.getConceptoManager().fillValoresConcepto(compAnulador); // me fijo si esto trae algún concepto que deba incluirse en el anulador
	}

	@Override
	public void reintegrarEnEfectivo(Operacion operacionAnuladora) {
		// If every payment form other than billete has no positive amount, there is nothing to
		// move to cash.
		if (!hayFormasDePagoNoEfectivoConMonto(operacionAnuladora)) // Si pagaron todo en efectivo, si tiene FPs pero con monto cero no hacen falta
			return; // no hay formas de pago con monto
		Billete billete = getBillete(operacionAnuladora);
		if (billete == null)
			return; // no hay efectivo
		Valor comprobante = operacionAnuladora.getComprobante();
		if (!(comprobante instanceof Factura)) // TODO Contemplar los casos que no sean Factura (sin detalle): Recibo de cobro, etc...
			return;
		
		Collection<AbstractFormaDePago> formasDePagoAEliminar = new HashSet<AbstractFormaDePago>();
		List<AbstractFormaDePago> formasDePagoAReintegrar = getFormasDePagoReintegrarEfectivo(operacionAnuladora, formasDePagoAEliminar);
		// The order matters. Amounts are read from the payment forms first. Their anulación marks
		// are cleared next, and the forms to drop are removed from the operation last.
		acumularEnBilletePorItem(billete, (Factura)comprobante, formasDePagoAReintegrar);
		acumularEnBilleteMontosPrincipales(billete, formasDePagoAReintegrar);
		quitarMarcasDeAnulado(formasDePagoAReintegrar); // Para que las forma de pago sigan siendo procesables por los circuitos
		eliminarFormasDePago(operacionAnuladora, formasDePagoAEliminar);
	}
	
	private void acumularEnBilletePorItem(Billete billete, Factura factura, List<AbstractFormaDePago> formasDePagoAReintegrar) {
		for(ItemFactura item : factura.getItemsFactura()) {
			ItemConvenio itemBillete = findOrAddItemConvenioBillete(billete, item);
			// Acumulo los valores de los ItemConvenio de las FPs con los del ItemConvenio del billete
			BigDecimal montoCubierto = BigDecimal.ZERO;
			BigDecimal descuentoGeneral = BigDecimal.ZERO;
			BigDecimal descuentoAfiliado = BigDecimal.ZERO;
			StringBuilder observaciones = new StringBuilder();
			agregarObservacion(itemBillete, observaciones); // por las dudas, ya lo deberia tener
			for (AbstractFormaDePago formaDePago : formasDePagoAReintegrar) {
				ItemConvenio itemFormaPago = formaDePago.findItemConvenio(item.getNumeroOcurrencia());
				if (itemFormaPago != null) {
					montoCubierto = montoCubierto.add(BigDecimalUtils.nullValue(itemFormaPago.getMontoTotalCubierto()));
					descuentoGeneral = descuentoGeneral.add(BigDecimalUtils.nullValue(itemFormaPago.getDescuentoGeneral()));
					descuentoAfiliado = descuentoAfiliado.add(BigDecimalUtils.nullValue(itemFormaPago.getDescuentoAfiliado()));
					agregarObservacion(itemFormaPago, observaciones);
				}
			}
			// The billete item's amounts are replaced by the sums from the reintegrated payment
			// forms, not added to its previous values. Only its own observation is kept, placed
			// first.
			actualizarItemBillete(itemBillete, montoCubierto, descuentoGeneral, descuentoAfiliado, observaciones);
		}
	}

	// TODO Ver si debieran acumularse también en los ItemConvenio del Convenio
	private void acumularEnBilleteMontosPrincipales(Billete billete, List<AbstractFormaDePago> formasDePagoAReintegrar) {
		// Unlike the per-item amounts, montoPrincipal accumulates onto the billete's current
		// amount. For example, a billete of 100 plus forms of 30 and 20 gives 150.
		BigDecimal montoTotal = BigDecimalUtils.nullValue(billete.getMontoPrincipal());
		for(AbstractFormaDePago formaDePago : formasDePagoAReintegrar) {
			montoTotal = montoTotal.add(BigDecimalUtils.nullValue(formaDePago.getMontoPrincipal()));
		}
		billete.setMontoPrincipal(montoTotal);
	}

	private void quitarMarcasDeAnulado(List<AbstractFormaDePago> formasDePagoAReintegrar) {
		for(AbstractFormaDePago formaDePago : formasDePagoAReintegrar) {
			formaDePago.setAnulacion(null);
		}
		
	}

	/**
	 * Blank observations are skipped. The rest are trimmed and joined with a newline, so "a" and "
	 * b " give "a\nb".
	 */
	private void agregarObservacion(ItemConvenio itemConvenio, StringBuilder observaciones) {
		if (StringUtils.isBlank(itemConvenio.getObservacion()))
			return;
		if (observaciones.length() > 0)
			observaciones.append('\n');
		observaciones.append(itemConvenio.getObservacion().trim());
	}

	private void actualizarItemBillete(ItemConvenio itemBillete, BigDecimal montoCubierto, 
			BigDecimal descuentoGeneral, BigDecimal descuentoAfiliado, StringBuilder observaciones) {
		itemBillete.setMontoTotalCubierto(montoCubierto);
		itemBillete.setDescuentoGeneral(descuentoGeneral);
		itemBillete.setDescuentoAfiliado(descuentoAfiliado);
		itemBillete.setObservacion(observaciones.toString());
	}

	/**
	 * Each payment form is removed through its own OperacionValor on the anuladora.
	 */
	private void eliminarFormasDePago(Operacion operacionAnuladora, Collection<AbstractFormaDePago> formasDePagoAEliminar) {
		for(AbstractFormaDePago formaDePago : formasDePagoAEliminar) {
			OperacionValor operacionValor = operacionAnuladora.getOperacionValor(formaDePago);
			operacionAnuladora.removeOperacionValor(operacionValor);
		}
	}

	/**
	 * Zero, negative or missing amounts do not count as having an amount.
	 */
	private boolean hayFormasDePagoNoEfectivoConMonto(Operacion operacion) {
		for(OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (isFormaDePagoNoBillete(valor) && BigDecimalUtils.positive(valor.getMontoPrincipal()))
				return true;
		}
		return false;
	}

	/**
	 * Verdadero si el valor es una Forma de Pago y además no es un Billete. 
	 */
	private boolean isFormaDePagoNoBillete(Valor valor) {
		if (!valor.isFormaDePago())
			return false;
		// The cast is reached only after isFormaDePago() is true.
		AbstractFormaDePago fdp = (AbstractFormaDePago) valor;
		return !fdp.isBillete();
	}

	
	private boolean isCompraCtaCteSiempre(Entidad entidad) {
		// The entity's nodo data is filled before compraCuentaCorriente is read.
		clienteManager.getNodoPorEntidadManager().fillNodoPorEntidad(entidad);
		return NodoPorEntidad.CompraCuentaCorriente.isSiempre(entidad.getCompraCuentaCorriente());
	}
	

}
