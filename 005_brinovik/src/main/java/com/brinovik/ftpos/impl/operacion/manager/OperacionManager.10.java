package com.brinovik.ftpos.impl.operacion.manager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Rendicion;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.IOperacionValorManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVentaNotaCredito;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.CuotaPlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager {

	protected INodoManager nodoManager;
	protected IOperacionValorManager operacionValorManager;
	protected IValorManager valorManager;
	protected IGenericEntidadManager genericEntidadManager;
	protected IItemValorManager<ItemValor> itemValorManager;	
	protected ICircuitoEstadoManager circuitoEstadoManager;
	protected ITipoOperacionManager tipoOperacionManager;
	protected ITalonarioManager talonarioManager;
	protected ILocalSession localSession;

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Operacion obtenerOperacion(Operacion operacion, TipoOperacion tipoOperacion) throws Exception {

		TipoOperaValor tipoOperaValor = tipoOperacionManager.findTipoOperaValor(operacion.getComprobante().getTipoValor(), tipoOperacion);
		// The TipoOperaValor flag decides whether the original comprobante is reused as the new
		// one or a fresh comprobante is created. A null flag counts as false.
		boolean cpteOriginalEsCpteActual = tipoOperaValor != null && tipoOperaValor.getComprobante() != null && tipoOperaValor.getComprobante();
		Operacion opNueva;
		if (cpteOriginalEsCpteActual){
			opNueva = obtenerOperacion(tipoOperacion, operacion.getComprobante(), true);
		}else{
			opNueva = obtenerOperacion(tipoOperacion, true);
			// Intenta copiar la/el cliente/proveedor del valor comprobante de
			// la operacion original unicamente si la entidad del comprobante
			// original es una entidad compatible con el comprobante nuevo
			Entidad entidadComprobanteOriginal = operacion.getComprobante().getEntidad();
			// The original entidad is copied only when the new comprobante type accepts its entity
			// type. Otherwise the new comprobante keeps its own entidad.
			if (valorManager.permiteTipoEntidad(opNueva.getComprobante().getTipoValor(),entidadComprobanteOriginal.getTipoEntidad())){
				genericEntidadManager.setEntidadValor(opNueva.getComprobante(), entidadComprobanteOriginal);
			}
		}
		for (OperacionValor ovOrig : operacion.getOperacionesValor()) {
			Valor valor = ovOrig.getValor();
			// Persisted values are merged and fully initialized before their type is read. Unsaved
			// values are copied as they are.
			if (valor.getId() != null) {
				valor = (Valor) valorManager.merge(valor);
				valorManager.initializeAll(valor);
			}
			// A value type not allowed in the new operation is logged and skipped. The copy goes
			// on without it rather than failing.
			if (!tipoOperacionManager.perteneceTipoOperaValor(valor.getTipoValor(), opNueva.getTipoOperacion())) {
				logger.error("¡Error de configuración! " +
						"El tipo de valor "+valor.getTipoValor().getDescripcion()+" no está permitido " +
								"en la operación "+tipoOperacion.getDescripcion());
				continue;
			}
			boolean esComprobante = ovOrig.getComprobante() != null && ovOrig.getComprobante();
			// When the original comprobante type is also the new operation's comprobante, it
			// already became opNueva's comprobante above, so adding it again would duplicate it.
			if (esComprobante && cpteOriginalEsCpteActual) {
				// No agrega el comprobante de la operacion anterior si es el nuevo comprobante
				continue;
			}
			OperacionValor ovCopia;
			ovCopia = addOperacionValor(opNueva, valor);
			// Each copied value is moved to its single destination state for the new operation
			// type.
			circuitoEstadoManager.setearEstadoDestinoUnico(ovCopia, false);
		}
		return opNueva;
	}
	
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)	
	public void initializeAll(Operacion operacion) {
		operacionValorManager.initialize(operacion, operacion.getOperacionesValor());
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			valorManager.initializeAll(ov.getValor(), true, true);
		}
		// Association runs last, after the values and their items have been initialized.
		asociarItemsConvenioAItemsComprobante(operacion);
	}
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public void convertirNCespontanea(OperacionVentaNotaCredito operacion) {
		// Annulled values are collected first and removed afterwards, so the set is not modified
		// while it is iterated.
		Collection<OperacionValor> ovAEliminar = new ArrayList<OperacionValor>();
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			if (ov.getValor().isAnulado()) {
				ovAEliminar.add(ov);
			}
		}
		operacion.getOperacionesValor().removeAll(ovAEliminar);
		operacion.getComprobante().setComprobante(null);
	}

	@Override
	public void eliminarDatosInvalidos(Operacion operacion, TipoOperacion.FormaCierre formaCierre) {
		Set<OperacionValor> operacionesValor = operacion.getOperacionesValor();
		for (OperacionValor ov : operacionesValor) {
			Valor valor = ov.getValor();
			// Persisted values that are not comprobantes only lose empty prototypes. Their items
			// and concepts are left untouched.
			if (valor.getId() != null && !ov.getComprobante()) {
				// No elimina los valores persistidos que no sean comprobantes
				valorManager.eliminarPrototiposVacios(valor);
				continue;
			}
			// Para los valores no persistidos o comprobantes realiza la depuracion minima
			valorManager.eliminarItemsValorInvalidos(valor);
			valorManager.eliminarPrototiposVacios(valor);
			eliminarConceptosVaciosSegunPersistencia(valor);
		}
		// Whole entries are dropped only after every value has been cleaned, so seDebeEliminar
		// judges the cleaned amounts.
		eliminarOperacionesValorInvalidas(operacion);	

	}

	protected void eliminarOperacionesValorInvalidas(Operacion operacion) {
		// Removal happens after the loop for the same reason: to avoid modifying the set during
		// iteration.
		List<OperacionValor> ovEliminar = new ArrayList<OperacionValor>();
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			boolean deleteValue = seDebeEliminar(ov);
			if (deleteValue) {
				ovEliminar.add(ov);
			}
		}
		operacion.removeAllOperacionValor(ovEliminar);

	}
	
	@Override
	public boolean seDebeEliminar(OperacionValor operacionValor){
		Valor valor = operacionValor.getValor();
		boolean valid = isValid(operacionValor);
		boolean comprobante = operacionValor.getComprobante() != null && operacionValor.getComprobante(); 
		boolean tieneMonto = BigDecimalUtils.nonZero(valor.getMontoPrincipal());
		boolean tieneDescuentos = BigDecimalUtils.nonZero(valor.getSumaDescuentos());
		boolean tieneCoberturas = BigDecimalUtils.nonZero(valor.getSumaCoberturas());
		boolean tieneValidaciones = valor.isValidado();
		boolean permiteMontoCero = valor.getSubTipoValor().getMontoCero();
		boolean deleteValue = false; 
		// The checks run in order: an invalid value is dropped, a comprobante is kept, and a value
		// with no monto is dropped unless its subtipo allows monto cero.
		if (!valid) {
			deleteValue = true;
		} else if (comprobante) {
			deleteValue = false;
		} else if (!tieneMonto && !permiteMontoCero) {
			deleteValue = true;
		}
		// Any monto, descuento, cobertura or validation keeps the value. This overrides every
		// earlier branch, including an invalid one, so a value with data is never dropped here.
		if (tieneMonto || tieneDescuentos || tieneCoberturas || tieneValidaciones) {
			if (!permiteMontoCero && !tieneMonto) {
				logger.warn("¡Probable error de configuración! El valor "+valor.getTipoValor().getDescripcion()+" " +
						"no tiene monto y no permite monto cero, pero tiene otros datos importantes, no se puede eliminar");
			}
			deleteValue = false;
		}
		
		return deleteValue;
	}
	
	@Override
	public boolean isValid(OperacionValor opValor) {
		// A value is valid only when it exists and has an entidad.
		if (opValor.getValor() != null && opValor.getValor().getEntidad() != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean validarCantidadItems(Operacion operacion) {
		Set<? extends ItemValor> itemsValor = operacion.getComprobante().getItemsValor();
		// Only the first item the iterator returns is checked. An empty set gives false.
		if (!itemsValor.isEmpty() && !itemValorManager.isEmpty(itemsValor.iterator().next())) {
			return true;
		}else {
			return false;
		}
	}
	
	private void asignarOrdenValor(Operacion operacion, Valor valor) {
		AbstractFormaDePago cuotaAnterior = buscarCuotaSimilarAnterior(operacion, valor);
		boolean isSiguienteCuota = isSiguienteCuota(valor, cuotaAnterior);
		if (isSiguienteCuota && cuotaAnterior.getOrden() != null) {
			valor.setOrden(cuotaAnterior.getOrden());
		} else {
			valor.setOrden(getSiguienteOrdenValor(operacion).toString());
		}
	}

	private AbstractFormaDePago buscarCuotaSimilarAnterior(Operacion operacion, Valor valor) {
		if (operacion != null && valor != null && !CollectionUtils.isEmpty(operacion.getOperacionesValor())) {
			List<OperacionValor> listOV = new ArrayList<OperacionValor>(operacion.getOperacionesValor());
			Collections.reverse(listOV);
			for (OperacionValor ov : listOV) {
				if (isCuotaSimilar(valor, ov.getValor())) {
					return (AbstractFormaDePago) ov.getValor();
				}
			}
		}
		return null;
	}

	private boolean isCuotaSimilar(Valor cuotaBuscada, Valor cuotaExistente) {
		if (cuotaBuscada.isFormaDePago() && cuotaExistente.isFormaDePago() && cuotaBuscada.getEntidad() != null && cuotaBuscada.getEntidad().equals(cuotaExistente.getEntidad()) && cuotaBuscada.getPlanPago() != null && cuotaBuscada.getPlanPago().equals(cuotaExistente.getPlanPago())) {
			return true; 
		}
		return false;
	}
	
	private boolean isSiguienteCuota(Valor cuotaNueva, AbstractFormaDePago cuotaAnterior) {
		if (cuotaNueva != null && cuotaAnterior != null && cuotaNueva.isFormaDePago()) {
			AbstractFormaDePago fdp = (AbstractFormaDePago) cuotaNueva;
			CuotaPlanPago cppNueva = fdp.getCuotaPlanPagoHeavy();
			CuotaPlanPago cppAnterior = cuotaAnterior.getCuotaPlanPagoHeavy();
			if (cppNueva != null && cppAnterior != null) {
				try {
					String codCuotaNva = cppNueva.getCodigo();
					String codCuotaAnt = cppAnterior.getCodigo();
					if (StringUtils.isBlank(codCuotaNva) || StringUtils.isBlank(codCuotaAnt)) {
						return false;
					}
					// Los codigos de cuota tienen la forma "numero/total"
					String[] partesAnt = codCuotaAnt.split("/");
					String[] partesNva = codCuotaNva.split("/");
					if (partesAnt.length != 2 || partesNva.length != 2) {
						return false;
					}
					int x1 = Integer.parseInt(partesAnt[0].trim());
					int y1 = Integer.parseInt(partesAnt[1].trim());
					int x2 = Integer.parseInt(partesNva[0].trim());
					int y2 = Integer.parseInt(partesNva[1].trim());
					if (y1 == y2 && x2 == x1+1) {
						return true;
					} else {
						return false;
					}
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}	
		return false;
	}

	@Override
	public Short getSiguienteOrdenValor(Operacion operacion){
		// An operation with no values starts at orden 1.
		if(CollectionUtils.isEmpty(operacion.getOperacionesValor())){
			return 1;
		}else{
			short maxOrden = 0;
			for (OperacionValor ov : operacion.getOperacionesValor()) {
				String sOrden = ov.getValor().getOrden(); 
				if(sOrden == null) {
					// Null orders are skipped. Orders that are not numeric or do not fit in a
					// short fail to parse and are ignored too.
					continue; // No se contemplan cuotas sin ordenamiento
				}
				try{
					short orden = Short.parseShort(sOrden);
					if(orden >  maxOrden){
						maxOrden = orden;
					}
				}catch (NumberFormatException e) {
					// Los ordenes no numericos se ignoran
				}
			}
			// For orders "1", "3", "x" and null, the maximum is 3 and the result is 4. If no order
			// parses, the result is 1.
			return ++maxOrden;
		}
	}
	
	/**
	 * Crea una nueva rendicion en la caja indicada.
	 * @param caja la caja donde se creara la nueva rendicion
	 * @return nueva rendicion generada
	 */
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Valor crearRendicion(Caja caja) throws Exception{
		TipoOperacion tipoOperacion = (TipoOperacion) getTipoOperacionManager().findById(TipoOperacion.ID_ABRIR_RENDICION_DE_CAJA);
		Operacion operacion = obtenerOperacion(tipoOperacion, false);
		Valor rendicion = operacion.getComprobante();
		// Rendicion a una caja
		genericEntidadManager.setEntidadValor(rendicion, caja);
		// The new rendicion is saved with no concepts. Its totals are filled in when it is closed.
		rendicion.getValoresConcepto().clear();	
		save(operacion);
		return rendicion;
	}

	@Override
	public boolean isTalonario() {
		Talonario talonario = getTalonarioCaja();
		// This is true only when a talonario exists for the rendicion type at the session node and
		// it is marked propio.
		if (talonario != null && talonario.isPropio())
			return true;
		else
			return false;
	}


	private Talonario getTalonarioCaja() {
		TipoValor tipoValor = (TipoValor) valorManager.getTipoValorManager().findById(TipoValor.ID_RENDICION_CAJA);
		return talonarioManager.getTalonario(tipoValor, Arrays.asList(new Nodo[]{localSession.getNodoSesion()}));
	}
	
	@Override
	@Deprecated
	@Transactional(propagation=Propagation.REQUIRED)
	public void cerrarRendicion(Operacion operacion) throws Exception {
		Valor rendicion = operacion.getComprobante();
		// The close date is the current date and time.
		rendicion.setFechaVencimiento(new GregorianCalendar());

		Nodo nodoRend = rendicion.getNodoCreacion();
		String nroRendicion = rendicion.getCodificacion();
		// Each total is queried separately and may be null. Null totals are skipped in every sum
		// below.
		BigDecimal totalBillete = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion,
				Arrays.asList(TipoValor.ID_BILLETE.shortValue()), null);
		BigDecimal totalCheque = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_CHEQUE_TERCEROS.shortValue()), null);
		BigDecimal totalTarjeta = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_CUOTA_TARJETA.shortValue()), null);
		BigDecimal totalCtaCte = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_CUENTA_CORRIENTE.shortValue()), null);
		BigDecimal totalReceta = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_RECETA.shortValue()), null);
		BigDecimal totalVuelto = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_VUELTO.shortValue()), null);
		BigDecimal totalRendVuelto = getOperacionDao().cierreCajaMonto(nodoRend,
				nroRendicion, Arrays.asList(TipoValor.ID_REND_VUELTO.shortValue()), null);

		List<Short> tiposValorRend = Arrays.asList(
				TipoValor.ID_BILLETE.shortValue(), TipoValor.ID_CHEQUE_TERCEROS.shortValue(),
				TipoValor.ID_CUOTA_TARJETA.shortValue(), TipoValor.ID_CUENTA_CORRIENTE.shortValue(),
				TipoValor.ID_RECETA.shortValue(), TipoValor.ID_VUELTO.shortValue(),
				TipoValor.ID_REND_VUELTO.shortValue());
		List<Short> tiposValorExcluidos = Arrays.asList(
				TipoValor.ID_TRANSFERENCIA_A_SUCURSAL.shortValue(),
				TipoValor.ID_NOTA_DE_ANULACION_DE_TRANSFERENCIA.shortValue());
		// This total covers the same seven types but is queried with transfer types excluded, so
		// it is not derived from the sums above.
		BigDecimal totalRendicionSinTx = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion,
				tiposValorRend, tiposValorExcluidos);
		
		// Asigna los totales a los conceptos del valor
		BigDecimal totalRendicion = BigDecimal.ZERO;
		List<BigDecimal> totalesRendicion = new ArrayList<BigDecimal>(Arrays.asList(
				totalBillete, totalCheque,
				totalTarjeta, totalCtaCte, totalReceta, totalVuelto, totalRendVuelto));
		
		for (BigDecimal monto : totalesRendicion) {
			if (monto != null)
				totalRendicion = totalRendicion.add(monto);
		}
		for (ValorConcepto vc : rendicion.getValoresConcepto()) {
			// For example, billete 1000, vuelto 50 and rendicion de vuelto 20 give an efectivo of
			// 1070.
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA_EFECTIVO.longValue())) {
				//Total Efectivo = Billete + Vuelto + Rendicion de vuelto
				BigDecimal monto = BigDecimal.ZERO;
				if(totalBillete != null)
					monto = monto.add(totalBillete);
				if (totalVuelto != null)
					monto = monto.add(totalVuelto);
				if (totalRendVuelto != null)
					monto = monto.add(totalRendVuelto);
				vc.setMonto(monto);
				// Locked concepts hold the computed totals.
				vc.setLock(Boolean.TRUE);
			}
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA_CHEQUES.longValue())) {
				// The cheque and tarjeta concepts take the raw totals, which may be null.
				vc.setMonto(totalCheque);
				vc.setLock(Boolean.TRUE);
			}
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA_TARJETAS.longValue())) {
				vc.setMonto(totalTarjeta);
				vc.setLock(Boolean.TRUE);
			}
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA.longValue())) {
				vc.setMonto(totalRendicion);
				vc.setLock(Boolean.TRUE);
			}
			if (vc.getSubTipoValorCpto().getId().equals(ConceptoBase.ID_SV_TOTAL_RENDICION_CAJA_SIN_TRANSFERENCIAS.longValue())) {
				vc.setMonto(totalRendicionSinTx);
				vc.setLock(Boolean.TRUE);
			}
		}
		// Concepts are recalculated before empty ones are removed, so the removal sees the final
		// amounts.
		valorManager.getConceptoManager().recalcularValoresConcepto(rendicion);
		valorManager.eliminarConceptosVacios(rendicion);
		save(operacion, false, true, false);
	}
	
	
	/**
	 * cierra las rendiciones correspondientes a las cajas indicadas.
	 * @param operacionCierre operacion de cierre de la rendicion
	 * @param cajasOrigen cajas cuyas rendiciones se cierran
	 * @param cajaDestino caja de la rendicion
	 * @param idSeq identificador de secuencia de la rendicion
	 * @return los datos de la rendicion asignada, o null si no se pudo cerrar
	 * @throws Exception
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public Rendicion cerrarRendicion(Operacion operacionCierre, List<Entidad> cajasOrigen, Caja cajaDestino, Long idSeq) throws Exception{
		Rendicion datosRendicion = asignarRendicion(cajasOrigen, cajaDestino, idSeq);
		// Returning null here or below leaves the operation unsaved. Codificacion and numero may
		// already be set on the comprobante when the start date is missing.
		if (datosRendicion.getNumero() == null)
			return null;
		String nroRendicion = datosRendicion.getNumero().toString(); 
		Valor rendicion = operacionCierre.getComprobante();
		rendicion.setCodificacion(nroRendicion);
		rendicion.setNumeroRendicion(nroRendicion);
		Valor valor = getOperacionDao().getFechaInicioRendicion(nroRendicion, cajaDestino, localSession.getNodoSesion());
		if (valor == null)
			return null;
		// The emission date comes from the opening rendicion found for this number, caja and
		// session node.
		rendicion.setFechaEmision(valor.getFechaEmision());
		// The comprobante's codificacion must be set before this call, because the one-argument
		// close reads it to query the totals.
		cerrarRendicion(operacionCierre);
		return datosRendicion;
	}

	/**
	 * Retorna la operacion de cierre de la rendicion dada.
	 */
	@Override
	public Operacion getOperacionRendicion(Valor rendicion) throws Exception{
		TipoOperacion tipoOperacion = (TipoOperacion) getTipoOperacionManager().findById(TipoOperacion.ID_CERRAR_RENDICION_DE_CAJA);
		Operacion operacion = obtenerOperacion(tipoOperacion, rendicion);
		return operacion;
	}

	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Set<TipoOperacion> getOperacionesPosibles(Valor valor) {
		SubTipoValor subTipoValor = valor.getSubTipoValor();

		Collection<CambioEstado> cambiosEstado = circuitoEstadoManager.getCambiosEstado(subTipoValor);
		Set<TipoOperacion> tiposOperaciones = new HashSet<TipoOperacion>();
		// Only transitions whose origin state equals the value's current state are offered. The
		// HashSet collapses repeated operation types.
		for (CambioEstado cambioEstado : cambiosEstado) {
			 EstadoValor estadoValor = valor.getEstado();
			 EstadoValor estadoOrigen = cambioEstado.getEstadoOrigen();
			 if(!equalsEstados(estadoValor, estadoOrigen)){
				 continue;
			 } 
			 TipoOperacion tipoOperacion = (TipoOperacion) cambioEstado.getTipoOperacion();
			 // For ID_VALE_POS values, an operation is kept only if its comprobante type for the
			 // session node is the value's own type.
			 if (whereIsVoucher(valor) && !isComprobante(tipoOperacion, valor.getTipoValor())) {
				continue;
			}
			 tiposOperaciones.add(tipoOperacion);
		}
		return tiposOperaciones;
	}
	
	private boolean whereIsVoucher(Valor valor){
		return TipoValorBase.ID_VALE_POS.equals(valor.getTipoValor().getId());
	}

	private boolean equalsEstados(EstadoValor estado1, EstadoValor estado2) {
		// Two null states count as equal, so a value with no state matches transitions with no
		// origin.
		if(estado1 == null && estado2 == null || estado1 != null && estado1.equals(estado2)){
			return true;
		}
		return false;
	}

	private boolean isComprobante(TipoOperacion tipoOperacion, TipoValor tipoValor) {
		TipoValor tipoValorComprobante = getTipoOperacionManager().getTipoValorComprobante(tipoOperacion, nodoManager.getNodoSesion());
		return tipoValorComprobante.getId().equals(tipoValor.getId());
	}

}
