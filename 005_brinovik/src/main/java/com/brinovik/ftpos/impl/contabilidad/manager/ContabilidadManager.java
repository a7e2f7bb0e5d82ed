package com.brinovik.ftpos.impl.contabilidad.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.contabilidad.manager.IContabilidadManager;
import com.brinovik.ftpos.contabilidad.modelo.Asiento;
import com.brinovik.ftpos.contabilidad.modelo.AsientoModelo;
import com.brinovik.ftpos.contabilidad.modelo.Cuenta;
import com.brinovik.ftpos.contabilidad.modelo.Ejercicio;
import com.brinovik.ftpos.contabilidad.modelo.Movimiento;
import com.brinovik.ftpos.contabilidad.modelo.PeriodoContable;
import com.brinovik.ftpos.contabilidad.modelo.PeriodoIva;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.contabilidad.ContabilidadDAOHelper;
import com.brinovik.ftweb.contabilidad.ContabilidadManagerHelper;
import com.brinovik.ftweb.contabilidad.IAsientoModeloManager;
import com.brinovik.ftweb.contabilidad.ICuentaManager;
import com.brinovik.ftweb.contabilidad.IPeriodoManager;
import com.brinovik.ftweb.contabilidad.NumeroAsientoByEjercicioCache;
import com.brinovik.ftweb.contabilidad.PeriodoImputacionHelper;
import com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontradoException;
import com.brinovik.ftweb.contabilidad.exception.ErrorPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunEjercicioException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoAbiertoException;
import com.brinovik.ftweb.contabilidad.exception.NingunPeriodoException;
import com.brinovik.ftweb.contabilidad.exception.NingunaCuentaException;
import com.brinovik.ftweb.contabilidad.exception.PeriodoCerradoException;
import com.brinovik.ftweb.contabilidad.modelo.AsientoModeloBase;
import com.brinovik.ftweb.contabilidad.modelo.CentroCosto;
import com.brinovik.ftweb.contabilidad.modelo.EjercicioBase;
import com.brinovik.ftweb.contabilidad.modelo.MovimientoModelo;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.operaciones.modelo.OperacionEstado;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds accounting entries (asientos) for operations from entry models, assigns IVA periods to
 * valores, and saves entries together with the exercise used to number them.
 */
public class ContabilidadManager extends ContabilidadManagerHelper implements IContabilidadManager
{
	private static transient Logger logger = Logger.getLogger(ContabilidadManager.class);

	private ITipoOperacionManager tipoOperacionManager;
	private IGenericEntidadManager genericEntidadManager;
	private IBasicManager<Ejercicio> ejercicioManager;
	private IBasicManager<Asiento> asientoManager;

	@Autowired
	private IBasicReadOnlyManager<OperacionEstado> operacionEstadoManager;

	public void setPeriodoManager(IPeriodoManager<PeriodoBase> periodoManager)
	{
		this.periodoManager = periodoManager;
	}

	public void setCuentaManager(ICuentaManager cuentaManager)
	{
		this.cuentaManager = cuentaManager;
	}

	public void setAsientoModeloManager(IAsientoModeloManager<AsientoModeloBase> asientoModeloManager)
	{
		this.asientoModeloManager = asientoModeloManager;
	}

	public ITipoOperacionManager getTipoOperacionManager()
	{
		return tipoOperacionManager;
	}

	public void setTipoOperacionManager(ITipoOperacionManager tipoOperacionManager)
	{
		this.tipoOperacionManager = tipoOperacionManager;
	}

	public IGenericEntidadManager getGenericEntidadManager()
	{
		return genericEntidadManager;
	}

	public void setGenericEntidadManager(IGenericEntidadManager genericEntidadManager)
	{
		this.genericEntidadManager = genericEntidadManager;
	}

	public IBasicManager<Ejercicio> getEjercicioManager()
	{
		return ejercicioManager;
	}

	public void setEjercicioManager(IBasicManager<Ejercicio> ejercicioManager)
	{
		this.ejercicioManager = ejercicioManager;
	}

	public IBasicManager<Asiento> getAsientoManager()
	{
		return asientoManager;
	}

	public void setAsientoManager(IBasicManager<Asiento> asientoManager)
	{
		this.asientoManager = asientoManager;
	}

	private final Map<TipoOperacion, Map<Long, String>> proxyTipoOper = new HashMap<>();

	@Override
	public void imputar(Operacion _operacion, Entidad _entidad, PeriodoContable periodoContable, AsientoModelo _asientoModelo, Nodo nodo, SegUsuario segUsuario)
			throws AsientoModeloMalConfiguradoException, AsientoModeloNoEncontradoException, AsientoDesBalanceadoException, NingunPeriodoException, AsientoExistenteException, NingunaCuentaException, Exception , AsientoSinMovimientosException
	{
		// An operation carries at most one entry, so imputing it again raises
		// AsientoExistenteException.
		if (_operacion.getAsiento() != null)
		{
			throw new AsientoExistenteException();
		}

		// When no model is passed, it is looked up by operation type, entity and node. A null
		// result ends in AsientoModeloNoEncontradoException.
		AsientoModelo modelo = null;

		if (_asientoModelo == null)
		{
			modelo = (AsientoModelo) asientoModeloManager.obtenerAsientoModelo(_operacion.getTipoOperacion(), _entidad, nodo);
		}
		else
			modelo = _asientoModelo;

		if (modelo != null)
		{
			// Verifico que el modelo esté bien.
			if (modelo.getMovimientosModelo().size() < 2)
				throw new AsientoModeloMalConfiguradoException();

			// Verifico que todo movimientomodelo tenga una cuenta y un concepto
			for (final MovimientoModelo movimientoModelo : modelo.getMovimientosModelo())
			{
				if (movimientoModelo.getCuenta() == null || movimientoModelo.getSubTipoValorCpto() == null)
					throw new AsientoModeloMalConfiguradoException();
			}

			// Fecha de imputacion del asiento
			Calendar fecha = null;
			// The date comes from the operation, or, for per-comprobante models, from the emission
			// date of the valor comprobante and then the comprobante. The dates are cloned so that
			// moving the entry date does not change the source.
			if (!modelo.getPorComprobante())
			{
				fecha = (Calendar) _operacion.getFecha().clone();
			}
			else if (_operacion.getOperacionValorComprobante() != null)
				fecha = (Calendar) _operacion.getOperacionValorComprobante().getValor().getFechaEmision().clone();
			else if (_operacion.getComprobante() != null)
					fecha = (Calendar) _operacion.getComprobante().getFechaEmision().clone();
				
			if( periodoContable != null )
			{
				// A date before the start of the given period is moved to that start.
				if( fecha.before( periodoContable.getFechaDesde() ))
					fecha = (Calendar) periodoContable.getFechaDesde().clone();
			}

			// Order matters. asientoNuevo checks that the period exists and is open. The movements
			// are built next. The number comes last, because it depends on the entry's final date
			// and node.
			final Asiento asiento = asientoNuevo(_operacion.getCentroCosto(), fecha, nodo, segUsuario);
			_operacion.setOperacionEstado(operacionEstadoManager.findById(OperacionEstado.ESTADO_OK));
			ejecutarAsientoModelo(asiento, _operacion, _entidad, modelo, nodo);
			asignarNumeroAsiento(asiento);
			_operacion.setAsiento(asiento);
		}
		else
			throw new AsientoModeloNoEncontradoException();
	}

	// Ejecuta un modelo de asiento y retorna la diferencia entre debe y haber
	@SuppressWarnings("unused")
	protected BigDecimal ejecutarAsientoModelo(final Asiento _asiento, final Operacion _operacion, final Entidad entidad, final AsientoModelo _asientoModelo, Nodo nodoSesion)
			throws AsientoSinMovimientosException ,AsientoDesBalanceadoException, Exception
	{
		final Map<String, BigDecimal> mapCptos = new HashMap<>();
		BigDecimal balancea = BigDecimal.ZERO;
		String msg = "<br/>\n\r";
		_asiento.setAsientoModelo(_asientoModelo);
		if (_operacion.getOperacionValorComprobante() != null)
			_asiento.setNombre(getNombreAsiento(_operacion.getOperacionValorComprobante().getValor()));
		else
			_asiento.setNombre(getNombreAsiento(_operacion.getComprobante()));

		if (_operacion.getNodoCreacion() == null)
			_operacion.setNodoCreacion(nodoSesion);
		
		
		for (final MovimientoModelo movimientoModelo : _asientoModelo.getMovimientosModelo())
		{
			// ...Obtengo subtipovalorcpto y conceptovalor
			final Long subTipoValorCptoId = movimientoModelo.getSubTipoValorCpto().getId();
			BigDecimal monto = null;
			// la cuenta se inicializa en la cuenta configurada. Luego (si corresponde) va a ser pisada por la cuenta auxiliar de la entidad
			Cuenta cuenta = null;
			
			final SubTipoValorBase subTipoValor = movimientoModelo.getSubTipoValorCpto().getSubTipoValor();

			// Only valores whose subtype matches the model's concept subtype contribute. If none
			// match, the model adds nothing. A payment an annulment voids is booked by its copy alone.
			for(OperacionValor ov : _operacion.getOperacionesValor())
			{
				Valor valor = ov.getValor(); 
				if(valor.getSubTipoValor().equals(subTipoValor) && !(_operacion.isAnulacion() && valor.isAnulado() && valor instanceof Convenio)){
					
					Entidad entstv = genericEntidadManager.getEntidadSaldable(valor, nodoSesion);
					Cuenta cuentaComodin = null;
					
					if(entstv != null){
						Set<NodoPorEntidad> nodosPorEntidad = entstv.getNodosPorEntidad(); 
						cuentaComodin = getCuentaAuxiliarParaEsteNodo(nodosPorEntidad, nodoSesion.getCodigoJerarquico());
					}
				
					// A comodin model uses the entity's auxiliary account only when one is found
					// for the node. Otherwise it falls back to the configured account.
					if (movimientoModelo.getComodin() != null && movimientoModelo.getComodin() && cuentaComodin != null)
					{
						cuenta = cuentaComodin;					
					} else{
						cuenta = (Cuenta) movimientoModelo.getCuenta();
					}
	
					boolean debita = movimientoModelo.getDebita();
					final String clave = subTipoValorCptoId + "-" + cuenta.getId();
	
					// Calculo el monto concepto
					monto = BigDecimal.ZERO;
					if (!mapCptos.containsKey(subTipoValorCptoId))
					{
						for (final ValorConcepto valorCpto : valor.getValoresConcepto())
						{
							if (valorCpto.getSubTipoValorCpto().getId().equals(subTipoValorCptoId))
							{
								if (valorCpto.getMonto() != null)
									monto = monto.add(valorCpto.getMonto());
								break;
							}
						}
						mapCptos.put(clave, monto);
					}
					else
						monto = mapCptos.get(clave);
	
					// Le aplico el porcentaje configurado al c/u de los movimientos modelo.
					if (movimientoModelo.getPorcentaje().compareTo(BigDecimalUtils.BD_100) != 0)
						monto = monto.multiply(movimientoModelo.getPorcentaje()).divide(BigDecimalUtils.BD_100);
	
					// A negative amount is posted as a positive amount on the opposite side.
					// Example: a debit of -50 becomes a credit of 50.
					if (monto.compareTo(BigDecimal.ZERO) < 0)
					{
						// Si el monto es negativo, invierto el monto
						// y el concepto.
						debita = !debita;
						monto = monto.abs();
					}
	
					// Zero amounts create no movement.
					if (monto.compareTo(BigDecimal.ZERO) != 0)
					{
						// Obtengo el movimiento para esa cuenta.
						Movimiento movimiento = null;
						// Amounts for the same account from different models share one movement.
						buscar:
						if (_asiento.getMovimientos() != null)
						{
							for (final Movimiento mov : _asiento.getMovimientos())
							{
								if (mov.getCuenta().equals(cuenta))
								{
									movimiento = mov;
									break buscar;
								}
							}
						}
						// Si no existe ese movimiento, lo creo y lo agrego al asiento.
						if (movimiento == null)
						{
							movimiento = new Movimiento();
							movimiento.setCuenta(cuenta);
							// A new movement starts on the model's side with amount zero, not on
							// the possibly flipped side. The netting below then flips it when
							// needed: model debit with amount -50 gives credit 50.
							movimiento.setDebita(movimientoModelo.getDebita());
							movimiento.setMonto(BigDecimal.ZERO);
							if (movimiento.getNodoCreacion() == null)
								movimiento.setNodoCreacion(nodoSesion);
	
							_asiento.addMovimiento(movimiento);
						}
	
						// Ahora de acuerdo a si va debito o credito en el modelo, le
						// sumo. (Que entre con cuenta credito pero que el signo del
						// monto sea
						// negativo, tiene las mismas consecuencias que si entrara con
						// cuenta debito y monto positivo).
						if (debita)
						{
							// balancea accumulates debits as positive and credits as negative.
							balancea = balancea.add(monto);
						}
						else
						{
							balancea = balancea.subtract(monto);
						}
	
						// Verifico si en el movimiento va debito o credito.
						if (movimiento.getDebita().booleanValue() == debita)
						{
							// Si es lo mismo que en el original, le sumo.
							movimiento.setMonto(movimiento.getMonto().add(monto));
						}
						else
						{
							// Si es diferente, le resto.
							movimiento.setMonto(movimiento.getMonto().subtract(monto));
							// Netting example: debit 100 and then credit 30 leaves debit 70. Debit
							// 100 and then credit 130 becomes credit 30.
							if (movimiento.getMonto().compareTo(BigDecimal.ZERO) < 0)
							{
								movimiento.setDebita(!movimiento.getDebita());
								movimiento.setMonto(movimiento.getMonto().abs());
							}
						}
						// Movements that net to zero are dropped from the entry.
						if (movimiento.getMonto().compareTo(BigDecimal.ZERO) == 0)
							_asiento.getMovimientos().remove(movimiento);
					}
				}
			}
		}

		// Armo el detalle del asiento
		for (final Movimiento movimiento : _asiento.getMovimientos())
		{
			if (movimiento.getDebita())
				msg += movimiento.getCuenta() + " " + movimiento.getMonto() + "<br/>\n\r";
			else
				msg += " a " + movimiento.getCuenta() + " " + movimiento.getMonto() + "<br/>\n\r";
		}	
		
		// This is checked after the detail text is built. An entry left without movements raises
		// AsientoSinMovimientosException.
		if (_asiento.getMovimientos().size() == 0){
			throw new AsientoSinMovimientosException(_asientoModelo);
		}
		if (_asiento.getNodoCreacion() == null){
			_asiento.setNodoCreacion(nodoSesion);
		}

		// The difference is brought to scale 5. Without a rounding mode, a value that needs more
		// decimals raises ArithmeticException.
		balancear(_asiento.getNodoCreacion(), _asiento, balancea.setScale(5), msg);

		return balancea;
	}

	/**
	 * A zero difference does nothing. A difference within the node's margin is absorbed by a
	 * movement on the node's imbalance account. Anything larger raises
	 * AsientoDesBalanceadoException.
	 */
	public void balancear(Nodo nodo, Asiento asiento, BigDecimal diferencia, String stringAsiento) throws AsientoDesBalanceadoException, NingunaCuentaException, Exception {
		if (diferencia.compareTo(BigDecimal.ZERO) != 0){
			// Si la diferencia es superior al margendesbalanceo, se informa
			if (diferencia.abs().compareTo(getMargenDesbalanceo(nodo)) > 0){
				
				// The exception carries the model and the entry detail only when the entry has a
				// model.
				if (asiento.getAsientoModelo() != null){
					if(asiento.getNodoCreacion() == null){
						asiento.setNodoCreacion(nodo);
					}
					throw new AsientoDesBalanceadoException(diferencia,asiento.getAsientoModelo(), stringAsiento);
				}
				else{
					throw new AsientoDesBalanceadoException(diferencia);
				}									  
				
			}else{
				// Si es inferior al margendesbalanceo, lo balanceo automaticamente,
				// con la cuenta de desbalanceo del nodo
				final Movimiento movimiento = new Movimiento();
				// A positive difference means debits exceed credits, so the balancing movement is
				// a credit. Example: +0.01 adds a credit of 0.01, and -0.01 adds a debit.
				if (diferencia.compareTo(BigDecimal.ZERO) < 0)
					movimiento.setDebita(Boolean.TRUE);
				else
					movimiento.setDebita(Boolean.FALSE);
				movimiento.setAsiento(asiento);
				movimiento.setCuenta(getCuentaDesbalanceo(nodo));
				movimiento.setMonto(diferencia.abs());
				asiento.addMovimiento(movimiento);

			}	
		}
	}

	public PeriodoContable imputarIva(Operacion operacion) throws NingunPeriodoException, Exception
	{
		return imputarIva(operacion, false);
	}
	
	@Override
	public PeriodoContable imputarIva(Operacion operacion, boolean forzar) throws NingunPeriodoException, Exception
	{
		PeriodoIva periodoIva = null;
		Calendar fechaEmisionValida = null;		
		Nodo nodoValido = null;
		for (OperacionValor ov : operacion.getOperacionesValor())
		{
			Valor valor = ov.getValor();
			

			// Si este Valor ya tiene un período IVA asociado, sólo lo usaré si es una fecha válida. 
			// En caso contrario, volveré a calcular el período.
			periodoIva = valor.getPeriodoIva();
			// An existing IVA period that is not valid for the emission date is discarded and
			// recalculated.
			if (!periodoManager.periodoValido(periodoIva,valor.getFechaEmision()))
			{
				if (periodoIva != null)
				{
					logger.warn("Período " + periodoIva + " no válido para la Fecha Emisión " + ApplicationConfigurationsFormatters.formatDate(valor.getFechaEmision()) + ". Se recalculará el Período.");
				}
				periodoIva = null;
			}
			
			// .Si ya tiene un período válido y no se fuerza, no se recalcula.
			Nodo nodo = valor.getNodoCreacion();
			if( (!forzar) && (periodoIva != null))
				continue;
			
			// .Obtengo tipovalor del valor
			TipoValor tv = valor.getTipoValor();
			
			// The permitted value types for the three book configurations are reloaded for every
			// valor before getPerteneceLibroIva checks the type.
			TipoOperacion to = tipoOperacionManager.findById(TipoOperacion.ID_CFG_LIBRO_IVA_COMPRA);
			if (tipoOperacionManager.perteneceTipoOperaValor(tv, to))
				setPermitidosLibroIvaCompras(tipoOperacionManager.getTiposValorPermitidos(to));
				
			to = tipoOperacionManager.findById(TipoOperacion.ID_CFG_LIBRO_IVA_VENTA);
			if (tipoOperacionManager.perteneceTipoOperaValor(tv, to))
				setPermitidosLibroIvaVenta(tipoOperacionManager.getTiposValorPermitidos(to));	
				
			to = tipoOperacionManager.findById(TipoOperacion.ID_CFG_LIBRO_RET_PER);
			if (tipoOperacionManager.perteneceTipoOperaValor(tv, to))
				setPermitidosLibroRetPer(tipoOperacionManager.getTiposValorPermitidos(to));				
				
			// .Sólo asigno período si corresponde
			if (getPerteneceLibroIva(tv))
			{
				try
				{
					PeriodoIva perIva = getPeriodoAbierto(PeriodoIva.class, valor.getFechaEmision(), nodo, forzar);
					if (perIva != null)
					{
						fechaEmisionValida = valor.getFechaEmision();
						nodoValido = nodo;
						logger.info("Período asignado: " + perIva + ".");
					}
					// A null period is also stored, which clears any earlier period.
					valor.setPeriodoIva(perIva);
				}
				catch (NingunPeriodoException e)
				{
					if( forzar )
						throw e;
					// This returns in the middle of the loop. Valores handled earlier keep the
					// periods assigned to them.
					return null;
				}
				catch (NingunPeriodoAbiertoException e)
				{
					if( forzar )
						throw e;
					return null;
				}
			}

		}
		
		// No valor received a period, so there is no accounting period to return.
		if( fechaEmisionValida == null )
			return null;
		
		return PeriodoImputacionHelper.getPeriodoParaImputacion(periodoManager, PeriodoContable.class, fechaEmisionValida, nodoValido);
	}


	/**
	 * Creates an empty entry, with the same node and user for creation and modification. The
	 * accounting period for the date and node must exist and be open.
	 */
	public Asiento asientoNuevo(CentroCosto _centroCosto, Calendar _fecha, Nodo _nodoCreacion, SegUsuario _usuarioCreacion) throws NingunPeriodoException, Exception
	{
		final Asiento asiento = new Asiento();
		asiento.setCentroCosto(_centroCosto);
		asiento.setFecha(_fecha);
		asiento.setNodoCreacion(_nodoCreacion);
		asiento.setNodoModificacion(_nodoCreacion);
		asiento.setObjUsuarioCreacion(_usuarioCreacion);
		asiento.setObjUsuarioModificacion(_usuarioCreacion);
		asiento.setRev(false);
		asiento.setMovimientos(new HashSet<Movimiento>());
		PeriodoContable periodo = getPeriodo(PeriodoContable.class, _fecha, _nodoCreacion);
		if (periodo == null)
			throw new NingunPeriodoException(PeriodoContable.class, _nodoCreacion, _fecha);
		
		if( periodo.getCerrado() )
			throw new PeriodoCerradoException( periodo );

		// A date before the period start is moved to the start.
		if(  asiento.getFecha().before( periodo.getFechaDesde() ) )
		{
			asiento.setFecha( periodo.getFechaDesde() );
		}
		
		return asiento;
	}


	@Override
	public void asignarNumeroAsiento(Asiento asiento) throws NingunPeriodoException, ErrorPeriodoException, Exception
	{
		// The period is taken from the entry's own date and node, so this must run after any
		// adjustment of the date.
		PeriodoContable periodo = getPeriodo(PeriodoContable.class, asiento.getFecha(), asiento.getNodoCreacion());
		ContabilidadDAOHelper.asignarNumeroAsiento(asiento, periodo, asiento.getNodoCreacion(), PeriodoContable.class);
	}
	
	private String getNombreAsiento(Valor _comprobante)
	{
		// Format: type, entity, optional invoice letter, codification. The letter and its space
		// are left out when it is blank.
		final String nombreAsiento = _comprobante.getTipoValor().toString() + " " + _comprobante.getEntidad().toString() +
				(StringUtils.isNotBlank(_comprobante.getLetraFactura()) ? " " + _comprobante.getLetraFactura() : "") + " " + _comprobante.getCodificacion();
		return nombreAsiento;
	}
	
	/**
	 * Devuelve la cuenta Auxiliar del NodoPorEntidad que tenga el NODO más bajo (más cercano al nodo dado. 
	 * Es decir, la Codificación Jerárquica de este NodoPorEntidad es la más larga de todas) entre los que contienen a codJerarquicoNodo
	 * @param nodosPorEntidad Conjunto de NodosPorEntidad a analizar
	 * @param codJerarquicoNodo El código jerárquico del Nodo 
	 */
	private Cuenta getCuentaAuxiliarParaEsteNodo(Set<NodoPorEntidad> nodosPorEntidad, String codJerarquicoNodo)
	{
		//Si no hay NodosPorEntidad, no hay cuenta auxiliar para devolver
		if (nodosPorEntidad == null || nodosPorEntidad.size() == 0) {
			return null;
		}
		else {
			//Copio los elementos del Set en una lista, pero sólo copio aquellos elementos que se aplican jerárquicamente. E.g.: NodoPorEntidad="30", Nodo="30.30", se copia. NodoPorEntidad="30", Nodo="20.10", no se copia.
			//Copio en la lista de forma ordenada (códigos más largos primero) para poder iterar posteriormente
			List<NodoPorEntidad> listaOrdenada = new ArrayList<NodoPorEntidad>();
			for (NodoPorEntidad npe : nodosPorEntidad) {
				int i = 0;
				// This is a plain string prefix test on the hierarchical code.
				if (codJerarquicoNodo.startsWith(npe.getNodo().getCodigoJerarquico())) {
					
					boolean done = false;
					while (i < listaOrdenada.size() && !done) {
						// Insertion keeps the list in descending code length. Codes of equal
						// length stay in encounter order. Example: "30", "30.30.10" and "30.30"
						// end as "30.30.10", "30.30", "30".
						if (npe.getNodo().getCodigoJerarquico().length() > listaOrdenada.get(i).getNodo().getCodigoJerarquico().length()) {
							listaOrdenada.add(i, npe);
							done = true;
						}
						i++;
					}
					if (!done) {
						listaOrdenada.add(npe);
					}
				}
			}
			//Itero la lista. Apenas encuentro un NodoPorEntidad con una Cuenta Auxiliar, la devuelvo.
			for (NodoPorEntidad npe : listaOrdenada) {
				if (npe.getCuentaAuxiliar() != null){
					return (Cuenta) npe.getCuentaAuxiliar();
				}
			}
		}

		//Si ningún NodoPorEntidad tiene Cuenta auxiliar retorno null
		return null;
	}
	
	@Override
	public void saveAsientoYEjercicioUtilizadoParaNumerar(final Asiento asiento) throws ValidationException
	{
		// A null entry is ignored.
		if (asiento == null )
			return;
		
		asientoManager.save(asiento);
		
		try
		{
			// The entry is saved first. The cache then returns the exercise whose numbering it
			// advanced, if any. That cached number is dropped and the exercise is saved.
			EjercicioBase ejercicio = NumeroAsientoByEjercicioCache.getInstance().actualizarEjercicioConNumeroAsientoEnCache(asiento);
			
			if( ejercicio != null )
			{
				NumeroAsientoByEjercicioCache.getInstance().eliminarNumeroAsiento(ejercicio);
				ejercicioManager.save((Ejercicio)ejercicio);
			}
		}
		catch (NingunEjercicioException nee)
		{
			// A missing exercise is reported as a ValidationException with an empty message.
			throw new ValidationException("", nee);
		}
	}
	
}
