package com.brinovik.ftpos.impl.operacion.manager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaPreparacion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Business rules applied to an Operacion and its OperacionValor entries: price type selection, the
 * zero-amount surcharge, copying of quantities between rescued and new comprobantes, and value
 * creation.
 */
public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager { 
	
	protected INodoManager nodoManager;
	protected IValorManager valorManager;
	protected IGenericEntidadManager genericEntidadManager;
	protected IEntidadManager<Cliente,EntidadRelacion> clienteManager;
	protected IItemValorManager<ItemValor> itemValorManager;
	protected ICircuitoEstadoManager circuitoEstadoManager;
	protected ITipoOperacionManager tipoOperacionManager;
	protected IConvenioManager convenioManager;
	@Autowired
	private IBasicReadOnlyManager<ReglaPreparacion> reglaPreparacionManager;
	protected ILocalSession localSession;
	
	@Override
	public Long getNextCierreCajaSequence() throws ValidationException {
		return getOperacionDao().getNextCierreCajaSequence();
	}
	
	@Override
	public Collection<Valor> actualizarCodificacionCuentaCorriente(OperacionValor operacionValor) {
		final Collection<Valor> valoresCtaCte = new ArrayList<Valor>(1);
		
		final Valor v = operacionValor.getValor();
		final Operacion operacion = operacionValor.getOperacion();
		
		final String tipoComprobante = v.getTipoValor().getCodigoIva();
		String letraComprobante = v.getLetraFactura();
		if(StringUtils.isBlank(letraComprobante)) {
			letraComprobante = " "; //blanco para que sea una letra
		}
		final String codificacion = v.getCodificacion();

		// Walks every value of the operation, not just operacionValor; the argument only supplies
		// the type, letter and codificacion. A failure on one value is logged and skipped, so that
		// value is left out of the result.
		for (OperacionValor opVal : operacion.getOperacionesValor()) {
			try {
				Valor valor = opVal.getValor();
				if(IDS_TV_CC.contains(valor.getTipoValor().getId())) {
					// In a normal comprobante every current-account value is coded; in an anulador
					// comprobante only the anulador values are.
					boolean registrarCodificacion = false;
					if(!operacion.getComprobante().isAnulador()) {
						registrarCodificacion = true;
					}
					if(operacion.getComprobante().isAnulador() && valor.isAnulador()) {
						registrarCodificacion = true;
					}
					if(registrarCodificacion) {
						// With tipoComprobante "01", a blank letter and codificacion
						// "0001-00000123", this gives "01  0001-00000123", with the blank keeping
						// the letter position.
						valor.setCodificacion(tipoComprobante + " " + letraComprobante + codificacion);
						valoresCtaCte.add(valor);
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			} 
		}
		return valoresCtaCte;
	}
	
	/**
	 * Definimos qué tipo de precio vamos a usar
	 * @param operacion
	 */
	@Override
	public void recalcularTipoPrecioVentaParaOperacion(Operacion operacion){
		Short idNuevoTipoPrecio = null;
		NodoPorEntidad.TipoPrecio nuevoTipoPrecio = null;
		Nodo nodoConTipoPrecio = null;
		NodoPorEntidad nodoPorEntidadConTipoPrecio = null;
		ObraSocial obraSocialConTipoPrecioSugeridoEnNxOS = null;
		
		//
		// CRITERIO 1: si existe una relación NodoXObraSocial para este par OS y nodo con tipo precio SUGERIDO ...
		//		...entonces: se usará el precio sugerido
		// 
		obraSocialConTipoPrecioSugeridoEnNxOS = convenioManager.getObraSocialConTipoPrecioSugeridoEnNxOS(operacion);
		// Criterion 1 wins outright, so the nodo and NodoPorEntidad stay null and the setters
		// below clear whatever the operation held before.
		if(obraSocialConTipoPrecioSugeridoEnNxOS!=null){
			nuevoTipoPrecio = NodoPorEntidad.TipoPrecio.PRECIO_SUGERIDO;
		} else {
			// A null comprobante skips criterion 2 and falls through to criterion 3.
			Entidad entidadVenta = (operacion.getComprobante()!=null ? operacion.getComprobante().getEntidadHeavy(): null);

			//
			// CRITERIO 2: si la entidad a la que se le va a vender es un nodo y éste nodo tiene un tipo precio definido en su configuración
			//		...entonces: se usará el tipo precio 
			// 
			if(entidadVenta!=null && entidadVenta.isTipoEntidadNodo()){
				Nodo nodo = (Nodo)entidadVenta;
				idNuevoTipoPrecio = nodo.getTipoPrecio(); //este TP se utilizará (si es que está definido)
				// The nodo is recorded even when its tipo precio is null and criterion 3 or the
				// default ends up deciding.
				nodoConTipoPrecio = nodo;
			}
			
			//
			// CRITERIO 3: si el criterio 2 no está definido se busca un nodo desde el primer convenio
			//		...entonces: se usará el tipo precio "Tipo de Precio" del convenio (si es que está definido)
			//
			if(idNuevoTipoPrecio==null){
				nodoPorEntidadConTipoPrecio = convenioManager.getNodoPorEntidadConTipoPrecioPara1erConvenio(operacion);
				// The NodoPorEntidad is recorded even when its tipo precio is null, in which case
				// the default below applies.
				if(nodoPorEntidadConTipoPrecio!=null){
					idNuevoTipoPrecio = nodoPorEntidadConTipoPrecio.getTipoPrecio();
				}
			}
			
			//
			// CRITERIO 4-DEFAULT: si no se pudo definir un tipo precio con los criterios 2 y 3 se seleccionará "PRECIO DE VENTA" 
			//
			if(idNuevoTipoPrecio==null){
				idNuevoTipoPrecio = NodoPorEntidad.TipoPrecio.PRECIO_VENTA.getId();
			} 
			
			nuevoTipoPrecio = NodoPorEntidad.TipoPrecio.get(idNuevoTipoPrecio);
		}
		
		// All four fields are always overwritten, so the result never mixes data from an earlier
		// calculation.
		operacion.setTipoPrecioVentaConfigurado(nuevoTipoPrecio);
		operacion.setNodoConTipoPrecio(nodoConTipoPrecio);
		operacion.setNodoPorEntidadConTipoPrecio(nodoPorEntidadConTipoPrecio);
		operacion.setObraSocialConTipoPrecioSugeridoEnNxOS(obraSocialConTipoPrecioSugeridoEnNxOS);
	}
	
	@Override
	public boolean operacionAplicaPreparacion(Operacion operacion) {
		TipoOperacion to = null;
		// A cancellation is checked against the return-event configuration; anything else is
		// checked against the preparation-event configuration.
		if(operacion.isAnulacion()){
			to = (TipoOperacion)tipoOperacionManager.findById(TipoOperacion.ID_CFG_GENERAR_EVENTO_DEVOLUCION);
		} else {
			to = (TipoOperacion)tipoOperacionManager.findById(TipoOperacion.ID_CFG_GENERAR_EVENTO_PREPARACION);
		}
		TipoValor tv = (TipoValor)valorManager.getTipoValorManager().findById(TipoValor.ID_PREPARACION);
		// Requires a non-null comprobante. Both conditions must hold: the comprobante type belongs
		// to the configuration type, and the preparation value type is allowed in this operation's
		// type.
		if(tipoOperacionManager.perteneceTipoOperaValor(operacion.getComprobante().getTipoValor(), to) &&
			tipoOperacionManager.perteneceTipoOperaValor(tv, operacion.getTipoOperacion())){
			return true;
		}
		return false;
	}
	
	@Override
	public void reasociarValoresInformativos(Operacion operacionOrigen, Operacion operacionDestino){
		for (OperacionValor ovOrigen : operacionOrigen.getOperacionesValor()) {
			Valor valor = ovOrigen.getValor();
			Long idValor = valor.getId();
			// Matching is by id, so values not yet saved cannot be compared and are skipped.
			if(idValor==null) continue;
			Long idTV = valor.getTipoValor().getId();
			if(TipoValor.ID_VALE_POS.equals(idTV) ||
					TipoValor.ID_PRESUPUESTO.equals(idTV) || 
					TipoValor.ID_REMITO_A_CLIENTE.equals(idTV)){
				boolean existe = false;
				// The id check keeps repeated calls from adding the same value twice.
				for (OperacionValor ovDestino : operacionDestino.getOperacionesValor()) {
					if(idValor.equals(ovDestino.getValor().getId())){
						existe = true;
						break;
					}
				}
				if(!existe){
					addOperacionValor(operacionDestino, valor);
					logger.debug("Se asoció el valor " + valor + " a la nueva operación clonada.");
				}
			}
		}
	}
	
	@Override
	public void agregar5CentavosAEfectivo(OperacionAdapter operacionAdapter) {
		// An empty adapter list counts as all zero, so the surcharge can apply then too.
		if (todosImportesCero(operacionAdapter) && !permiteImporteCero()) {
			// se aplica un recargo de 5 centavos para que pueda realizarse la operación
			final OperacionValorAdapterConvenio formaDePagoPredeterminada = operacionAdapter.getFormaDePagoFinalNoEditable();
			if(formaDePagoPredeterminada == null) {
				return;
			}
			
			final List<Short> numerosDeOcurrencia = operacionAdapter.getNumerosDeOcurrencia();
			if(numerosDeOcurrencia.isEmpty()) {
				return; 
			}
			
			final BigDecimal cincoCentavos = BigDecimalUtils.BD_5CENTS;
		
			// Only the first occurrence number carries the adjustment.
			final Short firstItemNumber = numerosDeOcurrencia.get(0);
			final BigDecimal descuentoAfiliado = formaDePagoPredeterminada.getDescuentoAfiliado(firstItemNumber);
			// A discount of 0.00 becomes -0.05 and the principal becomes 0.05.
			// quitar5CentavosAEfectivo recognises exactly this pair.
			formaDePagoPredeterminada.setDescuentoAfiliado(firstItemNumber, descuentoAfiliado.subtract(cincoCentavos));
			formaDePagoPredeterminada.setMontoPrincipal(cincoCentavos);
			
			logger.warn("Se aplicó un recargo automático de 5 centavos debido a que régimen fiscal vigente no permite importe cero.");
			
			// The predetermined value is recalculated first, then the whole operation with its
			// comprobante.
			valorManager.getConceptoManager().recalcularValoresConcepto(formaDePagoPredeterminada.getPrimerValor());
			valorManager.getConceptoManager().recalcularValoresConcepto(operacionAdapter.getOperacion(), operacionAdapter.getComprobante());
		}
	}
	
	/**
	 * @param operacionAdapter
	 * @return false si alguno de los montos principales es distinto de cero
	 */
	private boolean todosImportesCero(OperacionAdapter operacionAdapter) {
		final List<OperacionValorAdapter> ovaList = operacionAdapter.getOperacionesValorAdapter();
		boolean todosImportesCero = true;
		for (OperacionValorAdapter ova : ovaList) {
			if (BigDecimalUtils.nonZero(ova.getMontoPrincipal())) {
				todosImportesCero = false;
				break;
			}
		}
		return todosImportesCero;
	}
	
	private boolean permiteImporteCero() {
		return Parametro.getManagerInstance().getPermitirComprobanteImporteCero();
	}
	
	/**
	 * Counts only active rules created by the session node for the given motor and cierre.
	 */
	private Boolean existeReglaSegunCierre(short motor, short cierre) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("estado.id", Estado.ACTIVO);
		map.put("nodoCreacion", localSession.getNodoSesion());
		map.put("tipo", motor);
		map.put("cierre", cierre);
		List<ReglaPreparacion> reglas = reglaPreparacionManager.find(map);
		if(reglas!=null && !reglas.isEmpty()){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void quitar5CentavosAEfectivo(OperacionAdapter operacionAdapter) {
		final OperacionValorAdapterConvenio formaDePagoPredeterminada = operacionAdapter.getFormaDePagoFinalNoEditable();
		final List<Short> numerosDeOcurrencia = operacionAdapter.getNumerosDeOcurrencia();
		// Nothing is undone unless the same predetermined payment and occurrence list exist as
		// when the surcharge was added.
		if(formaDePagoPredeterminada == null || numerosDeOcurrencia.isEmpty()) {
			return;
		}
		
		final BigDecimal cincoCentavos = BigDecimalUtils.BD_5CENTS;
		
		final Short firstItemNumber = numerosDeOcurrencia.get(0);
		final BigDecimal descuentoAfiliado = formaDePagoPredeterminada.getDescuentoAfiliado(firstItemNumber);
		
		// Both values must match, so a real 5-cent payment without the -0.05 discount is left
		// alone. Only the principal is reset; the discount keeps its -0.05.
		if(
			BigDecimalUtils.equals(formaDePagoPredeterminada.getMontoPrincipal(), cincoCentavos) && 
			BigDecimalUtils.equals(descuentoAfiliado, cincoCentavos.negate())) {
			// hay un descuento que agrega 5 centavos... en el cual coinciden los valores 
			// entonces se restaura a 0 el monto
			formaDePagoPredeterminada.setMontoPrincipal(BigDecimal.ZERO);
		}
	}
	
	@Override
	public void fillTiposSubTiposValorFormasDePago(Operacion operacion, List<TipoValor> tiposValor, List<SubTipoValor> subTiposValor, List<SubTipoValor> subTiposValorFormaPago) {
		final Set<TipoOperaValor> tiposOperaValor = operacion.getTipoOperacion().getTiposOperaValor();
		for (TipoOperaValor tov : tiposOperaValor) {
			
			final TipoValor tv = tov.getTipoValor();
			// Each output list is optional; a null list is skipped.
			if(tiposValor != null) {
				tiposValor.add(tv);
			}
			
			final List<SubTipoValor> subTiposValorNodo = getFiltroPorNodoManager().filtrarPorNodo(tv.getSubTiposValor(), nodoManager.getNodoSesion());
			for (SubTipoValor stv : subTiposValorNodo) {
				
				// The contains checks keep subtypes unique when several TipoOperaValor share them;
				// tiposValor has no such check.
				if(subTiposValor != null && !subTiposValor.contains(stv)) {
					subTiposValor.add(stv);
				}
				// Payment-method subtypes come only from non-comprobante entries whose tipo valor
				// is in AbstractFormaDePago.TIPOS_VALOR.
				if(subTiposValorFormaPago != null && !tov.getComprobante() &&
						AbstractFormaDePago.TIPOS_VALOR.contains(tv.getId()) && !subTiposValorFormaPago.contains(stv)) {
					subTiposValorFormaPago.add(stv);
				}
			}
		}
		// Sorting uses the natural ordering of the elements.
		if(tiposValor != null) {
			Collections.sort(tiposValor);
		}
		if(subTiposValor != null) {
			Collections.sort(subTiposValor);
		}
		if(subTiposValorFormaPago != null)	{
			Collections.sort(subTiposValorFormaPago);
		}
	}
	
	@Override
	public OperacionValor crearValorEnOperacion(Operacion operacion, SubTipoValor subTipoValor, Entidad entidad, String orden) {
		final Valor valor = valorManager.crearValor(subTipoValor);
		genericEntidadManager.setEntidadValor(valor, entidad);
		// The value is attached to the operation before the orden and estado are set. A null orden
		// takes the operation's next one.
		final OperacionValor ov = addOperacionValor(operacion, valor);
		valor.setOrden(orden != null ? orden : getSiguienteOrdenValor(operacion).toString());
		// If the estado cannot be set, the value stays attached and the failure is rethrown
		// unchecked.
		try {
			circuitoEstadoManager.setearEstadoDestinoUnico(ov, true);
		} catch (Exception e) {
			logger.error("Imposible crear valor", e);
			throw new RuntimeException(e);
		}
		valorManager.getConceptoManager().fillValoresConcepto(valor);
		return ov;
	}
	
	@Override
	public List<Entidad> entidadesProtegidas(Operacion operacion) {
		// Obtengo todas las entidades de la operación:
		List<Entidad> entidadesOperacion = CondicionHelper.getEntidadesOperacion(operacion);
		// Pongo todas las relaciones de nodo por entidad de todas las entidades:
		clienteManager.getNodoPorEntidadManager().fillNodoPorEntidad(entidadesOperacion, localSession.getNodoSesion());
		// Recorro todas las entidades.
		List<Entidad> entidadesProtegidas = new ArrayList<Entidad>();
		for (Entidad e : entidadesOperacion) {
			boolean protegido = false;
			for (NodoPorEntidad nxe : e.getNodosPorEntidad()) {
				// Requires getProtegido() to be non-null. One protected relation is enough to mark
				// the entidad protected.
				if(nxe.getProtegido().equals((short)1)) {
					protegido = true;
					break;
				}
			}
			if(protegido) {
				entidadesProtegidas.add(e);
			}
		}
		return entidadesProtegidas;
	}

	@Override
	public void descontarCantidadesAlFacturarRemPre(Operacion operacionRescatada, Operacion operacionNueva) {
		final Valor valorRescatado = operacionRescatada.getComprobante();
		final Long idTipoOperacionRescatada = operacionRescatada.getTipoOperacion().getId();
		// Only these rescued operation types adjust quantities; any other type leaves the new
		// comprobante untouched.
		if( TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOperacionRescatada) 
				|| TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacionRescatada)
				|| TipoOperacion.ID_GENERAR_PRESUPUESTO_INTERNO.equals(idTipoOperacionRescatada)
				|| TipoOperacion.ID_FUSIONAR_PRESUPUESTOS_INGRESADOS.equals(idTipoOperacionRescatada)
				|| TipoOperacion.ID_EMITIR_PRESUPUESTO_LICITACION.equals(idTipoOperacionRescatada)
				|| TipoOperacion.ID_GENERAR_CANASTO.equals(idTipoOperacionRescatada)) {
			//Si viene un remito hay que descontar todas las cantidades repuestas.
			final boolean esCanasto = TipoOperacion.ID_GENERAR_CANASTO.equals(idTipoOperacionRescatada);
			
			final Set<ItemValor> itemsEliminar = new HashSet<ItemValor>();
			Valor comprobanteNuevo = operacionNueva.getComprobante();
			if(TipoOperacion.ID_EMITIR_REMITO.equals(idTipoOperacionRescatada)) {
				comprobanteNuevo.setRepuesto(true);
			}
			for (ItemValor iv : comprobanteNuevo.getItemsValor()) {
				// Items are paired by occurrence number. New items with no rescued counterpart
				// keep their quantity.
				ItemValor ivr = valorRescatado.findItemValor(iv.getNumeroOcurrencia());
				if(ivr == null) {
					// Item no encontrado
					continue;
				}
				// A null invoiced-or-remitted quantity is stored as zero on the rescued item
				// itself.
				if(ivr.getCantidadFacturadaORemitida() == null){
					ivr.setCantidadFacturadaORemitida(BigDecimal.ZERO);
				}
				
				// A basket adjusts items only when the rescued operation was controlled. It keeps
				// items loaded from goods control that have a positive controlled quantity and
				// removes the rest.
				if(esCanasto) {
					if(operacionRescatada.isControlado()) {
						// el item se cargó desde el control de mercadería
						if(ivr.isCargadoDesdeControlMercaderia() && BigDecimalUtils.biggerThan(ivr.getCantidadControladaActual(), BigDecimal.ZERO)) {
							iv.setCantidad(ivr.getCantidadControladaActual());
							itemValorManager.addItemValorOrigen(ivr, iv, iv.getCantidad());
						} else {
							itemsEliminar.add(iv);
						}
					}
				} else if(BigDecimalUtils.biggerThan(ivr.getCantidad(),ivr.getCantidadFacturadaORemitida())){
					iv.setCantidad(ivr.getCantidad().subtract(ivr.getCantidadFacturadaORemitida()));
					itemValorManager.addItemValorOrigen(ivr, iv, iv.getCantidad());
				} else {
					itemsEliminar.add(iv);
				}
			}
			// Items are removed after the loop so the collection is not changed while it is being
			// iterated.
			if(!itemsEliminar.isEmpty()) {
				comprobanteNuevo.getItemsValor().removeAll(itemsEliminar);
			}
		}
	}

	@Override
	public void facturarRemitoDePresupuesto(Operacion operacionNueva, Operacion operacionRescatada, boolean actualizarPrecios) throws Exception {
		final Valor comprobanteRescatado = operacionRescatada.getComprobante();
		// Only a rescued remito is processed. The new comprobante must be a POS ticket, a POS
		// factura or a MiPyME credit factura.
		final boolean esRemito = TipoValor.ID_REMITO_A_CLIENTE.equals(comprobanteRescatado.getTipoValor().getId());
		if(!esRemito) {
			return;
		}
		
		final Valor compVentaNuevo = operacionNueva.getComprobante();
		if(!TipoValor.ID_TICKET_DE_VENTA_POS.equals(compVentaNuevo.getTipoValor().getId()) &&
				!TipoValor.ID_FACTURA_DE_VENTA_POS.equals(compVentaNuevo.getTipoValor().getId()) && 
					!TipoValor.ID_FACTURA_DE_CREDITO_MIPYME.equals(compVentaNuevo.getTipoValor().getId())) {
			return;
		}
		
		Valor presupuesto = null;
		presupuesto = (Valor) operacionRescatada.getValor(TipoValor.ID_PRESUPUESTO);
		
		if(presupuesto == null) {
			return; 
		}
		
		//TODO ver si este criterio no complica...
		final Operacion operacionPresupuesto = findOperacionCreadora(presupuesto, EstadoValor.INGRESADO);
		if(operacionPresupuesto == null) {
			return; 
		}
	
		final boolean itemsEquivalentes = itemValorManager.itemsEquivalentes(operacionPresupuesto.getComprobante(), comprobanteRescatado);
		// When the items are equivalent they are copied directly. Otherwise quantities and
		// discounts are copied from the presupuesto afterwards.
		copiarValoresDeOperacion(operacionPresupuesto, operacionNueva, itemsEquivalentes, false, false, true);
		if(!itemsEquivalentes) {
			itemValorManager.copiarCantidadesYDescuentos(operacionPresupuesto.getComprobante(), operacionNueva.getComprobante());
		}

		if(esRemito && itemsEquivalentes) {
			int i = 0;
		}
	}
	
	@Override
	public List<Date> getFechasDesdeHastaRendicion(String numeroRendicion) {
		// Returns null when there are no rows. Otherwise the list holds zero, one or two dates, so
		// index 1 is not always the end date.
		List<Object[]> result = getOperacionDao().getFechasDesdeHastaRendicion(nodoManager.getNodoSesion(), numeroRendicion);
		if(result != null && !result.isEmpty()){
			List<Date> fechas = new ArrayList<Date>();
			Object [] resultado = result.get(0);
			if(result.get(0)[0] != null){
				fechas.add((Date) result.get(0)[0]);
			}
			if(result.get(0)[1] != null){
				fechas.add((Date) result.get(0)[1]);
			}
			return fechas;
		} else {
			return null;
		}
	}


}
