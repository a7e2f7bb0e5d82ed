package com.brinovik.ftpos.impl.operacion.manager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.contabilidad.manager.IContabilidadManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.venta.modelo.IOperacionVentaRescatable;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPresupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoIvaException;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.parametro.manager.IParametroProvider;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager
{

	protected INodoManager nodoManager;
	
	protected IValorManager valorManager;
	
	protected ITipoBasicNodoManager<EstadoValor> estadoValorManager;

	protected IGenericEntidadManager genericEntidadManager;

	protected IItemValorManager<ItemValor> itemValorManager;
	
	protected ICircuitoEstadoManager circuitoEstadoManager;

	protected IContabilidadManager contabilidadManager;

	
	@Override
	public void prepararRescateOperacion (Operacion operacion, Valor valorRescatado) throws ValidationException 
	{
		boolean parcial = false;
		if (operacion instanceof IOperacionVentaRescatable)
		{
			IOperacionVentaRescatable ovRescatable = (IOperacionVentaRescatable)operacion;
			Long idTipoValorRescatado = valorRescatado.getTipoValor().getId();
			// A rescued value whose type this operation does not apply to changes nothing,
			// including its state.
			if (!ovRescatable.getIdTipoValorDondeAplican().contains(idTipoValorRescatado))
			{
				return;
			}
			
			Valor comprobante = operacion.getComprobante();
			Set<? extends ItemValor> itemsRescatados = valorRescatado.getItemsValor();
			
			// This runs before the loop, which matches each rescued item against its origin
			// relation on the comprobante.
			itemValorManager.fillItemsValorRelacionOrigen(itemsRescatados);

			for(ItemValor ivr : itemsRescatados)
			{
				ItemValorRelacion ivrOrigen = comprobante.findItemValorRelacionOrigen(ivr);
				
				ItemValor itemValor = null;
				if (ivrOrigen != null)
				{
				  itemValor = ivrOrigen.getItemValorDestino();
				}
				else if (TipoValor.ID_VALE_POS.equals(comprobante.getTipoValor().getId()))
				{
					//Vale POS obtiene el item por numero de ocurrencia, no tiene relacion almacenada
					itemValor = comprobante.findItemValor(ivr.getNumeroOcurrencia());
				}

				// Both stay zero when no destination item is found for this rescued item.
				BigDecimal nuevaCantidadResuelta = BigDecimal.ZERO;
				BigDecimal cantResuelta = BigDecimal.ZERO;
				if (itemValor != null)
				{
					// The ordered quantity is the starting point. For remitos and the two
					// presupuesto types, a stored billed-or-remitted quantity replaces it when
					// present.
					if (ivr.getCantidadEncargada() != null)
					{
						//Para lo encargado
						cantResuelta = ivr.getCantidadEncargada();
					}
					
					//Para remitos o presupuestos que guardaron un numero de cantidad facturada o remitida
					if (Remito.TIPO_VALOR.equals(idTipoValorRescatado) ||
							Presupuesto.TIPO_VALOR.equals(idTipoValorRescatado)||
							TipoValor.ID_PRESUPUESTO_INTERNO.equals(idTipoValorRescatado))
					{
						if (ivr.getCantidadFacturadaORemitida() != null)
						{
							cantResuelta = ivr.getCantidadFacturadaORemitida();
						}
					}

					if (ivrOrigen != null)
					{
					  // Example: the rescued item totals 10, 4 are already billed and this
					  // relation carries 3, so the new resolved quantity is 7. A relation carrying
					  // 7 would give 11, which is over 10, and throws below.
					  nuevaCantidadResuelta = cantResuelta.add(ivrOrigen.getCantidad());
					}
					else
					{
						//Caso pos, que no usa el mecanismo de item valor relacion
						nuevaCantidadResuelta = cantResuelta.add(itemValor.getCantidad());
					}

					// Throwing here leaves earlier items of this loop already changed in memory:
					// their billed-or-remitted quantity and their pending traceability quantities
					// were updated on previous iterations.
					if (BigDecimalUtils.biggerThan(nuevaCantidadResuelta , ivr.getCantidad()))
					{
						throw new ValidationException("La cantidad a resolver supera a la total definida en la operacion rescatada ");
					}
					
					if (Remito.TIPO_VALOR.equals(idTipoValorRescatado)||
							Presupuesto.TIPO_VALOR.equals(idTipoValorRescatado)||
							TipoValor.ID_PRESUPUESTO_INTERNO.equals(idTipoValorRescatado))
					{
						// Only these three types keep the running total on the rescued item, so
						// the next rescue starts from it. Other types start again from the ordered
						// quantity.
						ivr.setCantidadFacturadaORemitida(nuevaCantidadResuelta);
					}

				}
				// Once set, parcial stays true. Any single item left unresolved makes the whole
				// rescue partial. An item with no matching destination is judged by its stored
				// billed-or-remitted quantity, not by the running total.
				if (!parcial && ((itemValor == null && BigDecimalUtils.notEquals(ivr.getCantidad(), ivr.getCantidadFacturadaORemitida())) ||
						(BigDecimalUtils.notEquals(ivr.getCantidad(), nuevaCantidadResuelta) && itemValor != null)))
				{
					parcial = true;
				}
				
				//toma las cantidades a facturar de los valores de los que se crearon 
				if (itemValor != null )
				{
					itemValorManager.initialize(ivr, ivr.getEventosTrazabilidad());

					
					for(EventoTrazabilidad pt : ivr.getEventosTrazabilidad() )
					{
						BigDecimal cantidad = BigDecimal.ZERO;
						// Events with a null or zero pending quantity are left as they are.
						if (BigDecimalUtils.nullOrZero(pt.getCantidadPendiente()))
						{
							continue;
						}
						
						for (EventoTrazabilidad et : itemValor.getEventosTrazabilidad())
						{
							// Only the first event with the same traceable unit counts. With no
							// match the quantity stays zero and pending is unchanged.
							if (et.getUnidadTrazable().equals(pt.getUnidadTrazable()))
							{
								//Cargo siempre la cantidad definida en el evento de trazabilidad
								cantidad  = et.getCantidad();
								break;
							}
						}
						// Pending never goes below zero. Example: pending 5 and event quantity 8
						// give 0, not -3.
						BigDecimal saldoPendiente = pt.getCantidadPendiente().subtract(cantidad);
						if (BigDecimalUtils.positive(saldoPendiente))
						{
						  pt.setCantidadPendiente(saldoPendiente);
						}
						else
						{	
							pt.setCantidadPendiente(BigDecimal.ZERO);
						}
					}
				}
			}
			
			// A null state id for the chosen case means no state change at all.
			EstadoValor estadoNuevo = null;
			if (parcial)
			{
				Long estadoParcial = ovRescatable.getEstadoParcial(valorRescatado.getTipoValor());
				if (estadoParcial != null)
				{
				  estadoNuevo = estadoValorManager.findById(estadoParcial);
				}
			}
			else
			{
				Long estadoTotal = ovRescatable.getEstadoTotal();
				if (estadoTotal != null)
				{
				  estadoNuevo = estadoValorManager.findById(estadoTotal);
				}
			}
			if (estadoNuevo != null)
			{
				// When the state cannot be set on the operation's link to the rescued value, it is
				// set on the rescued value itself.
				try
				{
				  operacion.getOperacionValor(valorRescatado).setEstado(estadoNuevo);
				}
				catch (Exception E)
				{
					valorRescatado.setEstado(estadoNuevo);
					System.out.println (E.getMessage());
				}
			}
		}
	}


	@Override
	public BigDecimal totalValorPorRendicion(Long tipoValor, String rendicion, Nodo nodo) throws Exception
	{
		// The type id is narrowed to a short. Ids outside the short range do not keep their value.
		return getOperacionDao().cierreCajaMonto(nodo, rendicion, Arrays.asList((short)tipoValor.shortValue()),null);
	}
	
	@Override
	public void validarPeriodoIVA(Operacion operacion)
	{
		// Every failure of the IVA imputation becomes a warning on the operation and is never
		// rethrown.
		try
		{
			contabilidadManager.imputarIva(operacion, false);
		}
		catch (NingunPeriodoIvaException e)
		{
			logger.error(e.getMessage(), e);
			operacion.addWarning(e.getMessage());
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			operacion.addWarning(e.getMessage());
		}
	}
	
	@Override
	public Parametros.GenerarOperacionIntersucursal debeGenerarOperacionIntersucursal(
			Operacion operacionRescatada, Valor comp) {
				
		IParametroProvider paramMan = Parametro.getManagerInstance();
		
		// The structural exclusions are checked before the SIEMPRE and PREGUNTA parameters. That
		// way a parameter value never overrides them. Having no items, the NUNCA parameter, or an
		// entity without a node role all end here.
		if (CollectionUtils.isEmpty(comp.getItemsValor())
				|| paramMan.isGenerarOperacionIntersucursalNUNCA() || !tieneRolNodo(comp.getEntidad())) { //parametro triestado GenerarOpIntersucursal: NUNCA   PREGUNTA    SIEMPRE
			
 			return Parametros.GenerarOperacionIntersucursal.NUNCA;
		}
		
		final boolean vieneDeTemporal = isEstadoOrigenTemporal(comp);
		
		// An invoice that already carries an origin number gets no new intersucursal operation,
		// unless it comes from a temporary state.
		if (tieneNroComprobanteOrigen(comp) && !vieneDeTemporal) {
			return Parametros.GenerarOperacionIntersucursal.NUNCA;
		}
		
		// A comprobante from a temporary state that already has a previous summary number also
		// gets none.
		if (vieneDeTemporal && StringUtils.isNotBlank(comp.getNumeroResumenPrevio())) {
			return Parametros.GenerarOperacionIntersucursal.NUNCA;
		}
		
		if (comp.isTipoTransmisionIntersucursal() || vinoDeOperacionIntersucursal(operacionRescatada)) {
			return Parametros.GenerarOperacionIntersucursal.NUNCA;
		}			
		
		if (paramMan.isGenerarOperacionIntersucursalSIEMPRE()) {
			return Parametros.GenerarOperacionIntersucursal.SIEMPRE;
		}
		
		if (Parametro.getManagerInstance().isGenerarOperacionIntersucursalPREGUNTA()) {
			return Parametros.GenerarOperacionIntersucursal.PREGUNTA;
		}
		
		// If none of the three parameter values is set, the result is NUNCA.
		return Parametros.GenerarOperacionIntersucursal.NUNCA;

	}

	public boolean isEstadoOrigenTemporal(Valor comprobante)
	{
		if (comprobante.getEstadoOrigen() != null && comprobante.getEstadoOrigen().isTemporal()) {
			return true;
		}
		return false;
	}	
	
	
	public boolean tieneRolNodo(Entidad entidad) {
		// True for a node entity, or for a client or supplier whose related entity is a node.
		if (!entidad.isTipoEntidadNodo()) {
			if (!isClienteConRolNodo(entidad) && !isProveedorConRolNodo(entidad)) {
				return false;
			}
		}
		return true;
	}

	private boolean tieneNroComprobanteOrigen(Valor comprobante) {
		final boolean tieneNroComprobanteOrigen = comprobante instanceof Factura
				&& StringUtils.isNotBlank(((Factura) comprobante).getNroComprobanteOrigen());
		return tieneNroComprobanteOrigen;
	}
	
	private boolean isClienteConRolNodo(Entidad entidad) {
		if (entidad.isTipoEntidadCliente()) {

			Entidad nodoCandidato = genericEntidadManager.getAppropriateNodoByEntidadRelacionWithCliente(entidad);
			if (nodoCandidato != null) {
				if (nodoCandidato.isTipoEntidadNodo()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isProveedorConRolNodo(Entidad entidad) {
		if (entidad.isTipoEntidadProveedor()) {
			Entidad nodoCandidato = genericEntidadManager.getAppropriateNodoByEntidadRelacionWithProveedor(entidad);
			if (nodoCandidato != null) {
				if (nodoCandidato.isTipoEntidadNodo()) {
					return true;
				}
			}
		}
		return false;
	}
	
	protected boolean vinoDeOperacionIntersucursal(Operacion operacion) {
		// An operation with no id never reaches the origin lookup.
		if (operacion == null || operacion.getId() == null) {
			return false;
		}
		
		if (operacion.getComprobante().isTipoTransmisionIntersucursal()) {
			return true;
		}
		
		Collection<Valor> comprobantesOrigen = getComprobantesOrigen(operacion);
		
		if (comprobantesOrigen == null || comprobantesOrigen.isEmpty()) {
			return false;
		}
		
		for (Valor compOrigen : comprobantesOrigen) {
			if (compOrigen.isTipoTransmisionIntersucursal()) {
				return true;
			}
			// An origin invoice carrying an origin number counts as coming from another branch.
			if (tieneNroComprobanteOrigen(compOrigen)) {
				return true;
			}
		}
		
		return false;
	}

	public Collection<Valor> getComprobantesOrigen(Operacion operacion) {
		Collection<Valor> comprobantesOrigen = valorManager.getComprobantesOrigen(operacion.getId());
		return comprobantesOrigen;
	}

	@Override
	public ITipoBasicNodoManager<EstadoValor> getEstadoValorManager() {
		return estadoValorManager;
	}


	@Override
	public void crearOperacionTomarPresupuesto(Presupuesto presupuesto) throws Exception
	{
		// Only the first item's class is checked. An empty or null item list also creates the
		// operation.
		if (presupuesto.getItemsPresupuesto()==null || presupuesto.getItemsPresupuesto().isEmpty() || 
				(presupuesto.getItemsPresupuesto().iterator().next() instanceof ItemPresupuesto) )
		{
			presupuesto.setEstado(new EstadoValor(EstadoValor.EN_PREPARACION));
			Operacion opTomarPresupuesto = obtenerOperacion(TipoOperacionBase.ID_TOMAR_PRESUPUESTO, presupuesto);
			boolean paraVentas = false;
			
			inicializarDatos(opTomarPresupuesto, presupuesto, paraVentas);
			
			save(opTomarPresupuesto,true,true,false);
			logErrors(opTomarPresupuesto);
		}
	}
		
	
	@Override
    public boolean tienePrecioPPP(Operacion operacion)
    {
        /* Si hay algún problema al obtener el tipo de precio del cliente,
         * se considera que no lo tiene.
         */
        try
        {
            // Returns on the first value whose client has a price type, and records that type on
            // the operation as a side effect. Any exception while reading it gives false.
            for(OperacionValor ov : operacion.getOperacionesValor())
            {
                Valor v =  ov.getValor();
                if (v.getCliente() != null && v.getCliente().getNodoPorEntidad() != null
                        && v.getCliente().getNodoPorEntidad().getTipoPrecio() != null)
                {
                    NodoPorEntidad.TipoPrecio tipoPrecioCliente = NodoPorEntidad.TipoPrecio.get(v.getCliente().getNodoPorEntidad().getTipoPrecio());
                    operacion.setTipoPrecioVentaConfigurado(tipoPrecioCliente);
                    return true;
                }
            }
        }
        catch(Exception e)
        {
        }
        return false;
    }

	
    @Override
    public Operacion prepararOperacion(Long tipoOperacion, List<Valor> comprobantes) throws Exception 
    {
        Operacion operacion = obtenerOperacion(tipoOperacion);
        CommonDataProvider.getInstance().setCommonData(operacion);
        EntidadThin entidadNodo =
        		genericEntidadManager.findThinById(nodoManager.getNodoSesion().getId());
        operacion.getComprobante().setEntidad(entidadNodo);
        
        // A comprobante with no allowed destination state only adds an error to the operation. It
        // is still added, and a failing lookup is only logged.
        comprobantes.stream().forEach(comp -> {
            try {
                // Se asegura de que al generar la operacion pueda encontrar un estado destino, sino la marca como error
                Collection<CambioEstado> cambiosEstado = circuitoEstadoManager.obtenerEstadosDestino(comp, operacion.getTipoOperacion(), comp.getEstado());
                if (cambiosEstado.isEmpty())
                {
                    String messageError = new StringBuilder("Posible error de configuración, no se encontró estado destino permitido para el valor: ").
                            append(comp.getId()).append(", tipo valor: ").append(comp.getTipoValor().getId()).append("-").
                            append(comp.getTipoValor().getDescripcion()).append( ", operación: ").append(operacion.getTipoOperacion().getId()).
                            append("-").append(operacion.getTipoOperacion().getDescripcion()).toString();

                    operacion.addError(messageError);
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            // Agrega el comprobante a la operacion 
            addOperacionValor(operacion, comp);
        });
        
        return operacion;
    }
    
    private void eliminarConceptosVaciosSegunPersistencia(Valor valor)
    {
        if(valor.getId() == null) {
            // delete absoluto
            valorManager.eliminarConceptosVacios(valor);
        } else {
            // delete no principales
            valorManager.eliminarConceptosVaciosNoPrincipal(valor);
        }
    }
    
	/** Obtiene el total en valores BILLETE, VUELTO y REND_VUELTO */
	@Override
	@Transactional(propagation=Propagation.SUPPORTS, readOnly=true)
	public BigDecimal getTotalBilletePorRendicion(Valor rendicion) {
		
	    Nodo nodoRend = rendicion.getNodoCreacion();
	    String nroRendicion = rendicion.getCodificacion();
		
		// A null total counts as zero. Example: billete 100, vuelto null and rend vuelto 5 give
		// 105.
		BigDecimal totalBillete = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion, Arrays.asList(TipoValor.ID_BILLETE.shortValue()),null);
		BigDecimal totalVuelto = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion, Arrays.asList(TipoValor.ID_VUELTO.shortValue()),null);
		BigDecimal totalRendVuelto = getOperacionDao().cierreCajaMonto(nodoRend, nroRendicion, Arrays.asList(TipoValor.ID_REND_VUELTO.shortValue()),null);
		
		BigDecimal total = BigDecimal.ZERO;
		if(totalBillete != null){
			total = total.add(totalBillete);
		}
		
		if(totalVuelto != null){
			total = total.add(totalVuelto);
		}
		
		if(totalRendVuelto != null){
			total = total.add(totalRendVuelto);
		}
		
		return total;
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public void cerrarRendicion(Operacion operacion, Operacion movimientoAdicional) throws Exception {
		
		// A null additional movement is skipped. When present, it is saved before the rendicion is
		// closed.
		if(movimientoAdicional != null){
		    save(movimientoAdicional);
		}
		this.cerrarRendicion(operacion);
		
	}
	
	/**
	 * Functional interface para definir los diferentes pasos de eventos entre manager de operacion.
	 */
	@FunctionalInterface
	private interface PasoDeEventos {
	    /**
	     * 
	     * @param op Operacion actual
	     */
	    void ejecutar(Operacion op) throws Exception;
	}
	
}
