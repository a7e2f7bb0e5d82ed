/*
 * Validates and prices health-coverage agreements (convenios) attached to a sales operation, and
 * adds new ones from the contracts in force. validarConvenios undoes earlier promotion prices,
 * recalculates promotions when needed, then runs one or two validation passes, each through a
 * fresh Contexto over the same OperacionAdapter. Several lookups expand a plan into the chain
 * plan, its obra social and its mandataria, and take the first match in that order from per-node
 * settings (NodoPorEntidad) of the session node. agregarConvenios and agregarConvenio create
 * convenio values on the operation and register their adapters so later passes see them.
 */
package com.brinovik.ftpos.convenio.manager;

import com.brinovik.ftpos.clasificacionNorma.manager.IClasificacionNormaManager;
import com.brinovik.ftpos.contrato.manager.IContratoManager;
import com.brinovik.ftpos.convenio.manager.validacion.Contexto;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.obraSocial.modelo.Mandataria;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.honorariofcia.manager.IHonorarioOficinaFarmaciaManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.promocion.manager.IPromocionManager;
import com.brinovik.ftpos.promocion.manager.PromocionManager;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenioCodigo;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.TarjetaCuota;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.BeneficiarioPlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.valores.receta.modelo.TipoReceta;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ConvenioManager implements IConvenioManager
{

	private IBasicManager<BeneficiarioPlanObraSocial> beneficiarioPlanObraSocialManager;
	private IEntidadManager<Cliente, EntidadRelacion> clienteManager;
	private IBasicManager<EntidadRelacion> entidadRelacionManager;
	private IBasicManager<ObraSocial> obraSocialManager;
	private IBasicManager<PlanObraSocial> planObraSocialManager;
	private IContratoManager contratoManager;
	private IClasificacionNormaManager clasificacionNormaManager;
	private IPromocionManager promocionManager;
	
	@Autowired
	private ICoreManager coreManager;
	
	@Autowired
	private IBasicReadOnlyManager<TarjetaCuota> tarjetaCuotaManager;
	
	@Autowired
	private ITipoBasicManager<TipoReceta> tipoRecetaManager;
	
	@Autowired
	private IHonorarioOficinaFarmaciaManager honorarioOficinaFarmaciaManager;
	
	/**
	 * getClass() is used, so a subclass logs under its own class name.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());
	
	@Override
	public Respuesta validarConvenios(OperacionAdapter operacionAdapter)
	{
		logger.debug("ConvenioManager.validarConvenios Inicio");
		boolean hayProductosCargados = false;
		// Every product line gets its original unit price back before anything else, so promotions
		// applied in an earlier call do not stack with the ones calculated now.
		for(ItemValor iv: operacionAdapter.getComprobante().getItemsValor())
		{
			if(iv.getProducto()!= null)
			{
				hayProductosCargados = true;
				//Ante todo, revertir promociones creadas previamente
				iv.setPrecio(iv.getPrecioUnitarioOriginal());
			}
		}
		// Promotions are only considered when at least one item has a product; an operation with
		// only non-product items goes straight to a single validation pass.
		boolean debeCalcularPromociones = hayProductosCargados && PromocionManager.debeCalcularPromociones(operacionAdapter.getOperacion());
		//Calcular promociones posibles
		if(debeCalcularPromociones) { promocionManager.calcularPromociones(operacionAdapter); }
		Respuesta respuesta = primeraPasadaValidarConvenios(operacionAdapter);
		//Luego de la primera pasada del validador de convenios, si se calcularon promociones volver a validar convenios
		if(debeCalcularPromociones) { respuesta = segundaPasadaValidarConvenios(operacionAdapter); }
		logger.debug("ConvenioManager.validarConvenios Fin");
		return respuesta;
	}

	private Respuesta primeraPasadaValidarConvenios(OperacionAdapter operacionAdapter)
	{
		return this.ejecutarPasosValidarConvenios(operacionAdapter, 1);
	}
	
	private Respuesta segundaPasadaValidarConvenios(OperacionAdapter operacionAdapter)
	{
		return this.ejecutarPasosValidarConvenios(operacionAdapter, 2);
	}
	
	/**
	 * Debug-only trace: for each convenio adapter flagged as a payment form, logs its covered
	 * amounts per item and its forcing and validation flags, tagged with the pass number.
	 */
	private void loguearPrecondicionesDeFormasDePago(OperacionAdapter operacionAdapter, int nroPasada) {
		if(!logger.isDebugEnabled()) return;
		for(OperacionValorAdapter ova : operacionAdapter.getOperacionesValorAdapter()) {
			if(!(ova instanceof OperacionValorAdapterConvenio)) continue;
			final OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
			if(!ovaC.isFormaDePago()) continue;
			final StringBuilder coberturas = new StringBuilder();
			for(ItemValor itemValor : ovaC.getItemsValor()) {
				// Joins the amounts with ", " without a leading separator; the cast assumes every
				// item of a convenio adapter is an ItemConvenio.
				coberturas.append(coberturas.length() == 0 ? "" : ", ")
					.append(((ItemConvenio)itemValor).getMontoTotalCubierto());
			}
			logger.debug(new StringBuilder("validarConvenios(").append(nroPasada).append("° pasada) <- ").append(ovaC)
				.append(" cub=[").append((Object) coberturas).append("]")
				.append(" forceLocal=").append(ovaC.isForceLocalValidation())
				.append(" skipExecution=").append(ovaC.isSkipExecution())
				.append(" validadoOnline=").append(ovaC.isValidadoOnline())
				.append(" coberturaForzada=").append(ovaC.isCoberturaForzada())
				.append(" montoForzado=").append(ovaC.isMontoForzadoPorUsuario())
				.toString());
		}
	}
	
	private Respuesta ejecutarPasosValidarConvenios(OperacionAdapter operacionAdapter, int nroPasada)
	{
		logger.debug(new StringBuilder("ConvenioManager.ejecutarPasosValidarConvenios(").append(nroPasada).append("° pasada) Inicio").toString());
		loguearPrecondicionesDeFormasDePago(operacionAdapter, nroPasada);
		// Sincronizo para ver si hay items nuevos y referencias invalidas
		operacionAdapter.sincronizarItemsConvenio(true);
		// Cada pasada crea un contexto nuevo sobre el operacion adapter actual
		Respuesta respuesta = (new Contexto(this, tarjetaCuotaManager, operacionAdapter)).execute();
		logger.debug(new StringBuilder("ConvenioManager.ejecutarPasosValidarConvenios(").append(nroPasada).append("° pasada) Fin").toString());
		return respuesta;
	}

	@Override
	public NodoPorEntidad getNodoPorEntidadValidadora(Entidad entidad)
	{
		if(entidad == null ) return null ;
		if(entidad.isNodoPorEntidadValidadoraLeida())
		{
			return entidad.getNodoPorEntidadValidadora();
		}
		logger.debug(new StringBuilder("getNodoPorEntidadValidadora(").append(entidad.getNombre()).append(")").toString());
		INodoPorEntidadManager nodoPorEntidadManager = this.getCoreManager().getNodoManager().getNodoPorEntidadManager();
		Nodo nodoSesion = this.getCoreManager().getNodoManager().getNodoSesion();
		// For a plan the search order is plan, obra social, mandataria; any other entity is
		// searched alone.
		Set<Entidad> entidades  = this.getEntidadesConvenio(entidad);
		NodoPorEntidad nxEV = null;
		for(Entidad ent : entidades)
		{
			// An entity without settings on the session node, or without a validating body
			// configured, is skipped and the next one in the chain is tried.
			NodoPorEntidad nodoPorEntidad = nodoPorEntidadManager.findByNode(ent, nodoSesion);
			if(nodoPorEntidad == null || nodoPorEntidad.getEntidadValidadora() == null)
			{
				continue;
			}
			EnteValidador ev = nodoPorEntidad.getEntidadValidadora();
			// The validator needs its own settings on the session node; the first validator that
			// has them wins and the loop stops.
			nxEV = nodoPorEntidadManager.findByNode(ev, nodoSesion);
			if(nxEV != null)
			{
				// Links validator and settings both ways and stores the result on the original
				// entity, which is what later cached calls return.
				nxEV.setEntidad(ev);
				ev.setNodoPorEntidad(nxEV);
				entidad.setNodoPorEntidadValidadora(nxEV);
				break;
			}
		}
		entidad.setNodoPorEntidadValidadoraLeida(true);
		return nxEV;
	}

	/**
	 * Builds the entity chain used by every nodo-per-entity lookup in this class.
	 */
	private Set<Entidad> getEntidadesConvenio(Entidad entidad)
	{
		if(entidad.isTipoEntidadPlanObraSocial())
		{
			return this.getEntidadesFromPlan((PlanObraSocial) entidad);
		}
		else
		{
			return Collections.singleton(entidad);
		}
	}
	
	@Override
	public Set<Entidad> getEntidadesFromPlan(PlanObraSocial plan)
	{
		// LinkedHashSet keeps insertion order, so callers that iterate it always try the plan
		// before the obra social and the mandataria.
		Set<Entidad> entidades = new LinkedHashSet<Entidad>();
		ObraSocial obraSocial = plan.getObraSocial();
		entidades.add(plan);
		entidades.add(obraSocial);
		// The mandataria is optional; when the obra social has none the set holds only two
		// elements.
		Mandataria mandataria = this.coreManager.getGenericEntidadManager().getMandataria(obraSocial);
		if(mandataria != null)
		{
			((Set) entidades).add(mandataria);
		}		
		
		return entidades;
	}
	
	@Override
	public boolean getValidaOnline(TipoValor tipoValor, Entidad entidad)
	{
		if( this.coreManager.getOperacionManager().getTipoOperacionManager().validaOnline(tipoValor) &&
				this.getNodoPorEntidadValidadora(entidad) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public boolean getValidaLocal(TipoValor tipoValor, Entidad entidad)
	{
		final boolean validaOnline = getValidaOnline(tipoValor, entidad);
		if(!validaOnline)
		{
			return true;
		}
		else
		{
			final INodoPorEntidadManager nodoPorEntidadManager = this.getCoreManager().getNodoManager().getNodoPorEntidadManager();
			final Nodo nodoSesion = this.getCoreManager().getNodoManager().getNodoSesion();
			final Set<Entidad> entidades  = getEntidadesConvenio(entidad);
			for(Entidad ent : entidades)
			{
				final NodoPorEntidad nodoPorEntidad = nodoPorEntidadManager.findByNode(ent, nodoSesion);
				if(nodoPorEntidad == null)
				{
					continue;
				}
				final Boolean validaLocal = nodoPorEntidad.getValidaLocal();
				// A null flag counts as false, so an entity whose settings leave it unset does not
				// enable local validation.
				if(validaLocal != null && Boolean.TRUE.equals(validaLocal))
				{
					return true;
				}
			}
			return false;
		}
		
	}
	
	@Override
	public IBasicManager<BeneficiarioPlanObraSocial> getBeneficiarioPlanObraSocialManager()
	{
		return beneficiarioPlanObraSocialManager;
	}

	@Override
	public void setBeneficiarioPlanObraSocialManager(
			IBasicManager<BeneficiarioPlanObraSocial> beneficiarioPlanObraSocialManager)
	{
		this.beneficiarioPlanObraSocialManager = beneficiarioPlanObraSocialManager;
	}

	@Override
	public IEntidadManager<Cliente, EntidadRelacion> getClienteManager()
	{
		return clienteManager;
	}

	@Override
	public void setClienteManager(IEntidadManager<Cliente, EntidadRelacion> clienteManager)
	{
		this.clienteManager = clienteManager;
	}

	@Override
	public IBasicManager<EntidadRelacion> getEntidadRelacionManager()
	{
		return entidadRelacionManager;
	}

	@Override
	public void setEntidadRelacionManager(IBasicManager<EntidadRelacion> entidadRelacionManager)
	{
		this.entidadRelacionManager = entidadRelacionManager;
	}

	@Override
	public IBasicManager<ObraSocial> getObraSocialManager()
	{
		return obraSocialManager;
	}

	@Override
	public void setObraSocialManager(IBasicManager<ObraSocial> obraSocialManager)
	{
		this.obraSocialManager = obraSocialManager;
	}

	@Override
	public IBasicManager<PlanObraSocial> getPlanObraSocialManager()
	{
		return planObraSocialManager;
	}

	@Override
	public void setPlanObraSocialManager(IBasicManager<PlanObraSocial> planObraSocialManager)
	{
		this.planObraSocialManager = planObraSocialManager;
	}

	@Override
	public IContratoManager getContratoManager()
	{
		return contratoManager;
	}

	@Override
	public void setContratoManager(IContratoManager contratoManager)
	{
		this.contratoManager = contratoManager;
	}

	@Override
	public IClasificacionNormaManager getClasificacionNormaManager()
	{
		return clasificacionNormaManager;
	}

	@Override
	public void setClasificacionNormaManager(
			IClasificacionNormaManager clasificacionNormaManager)
	{
		this.clasificacionNormaManager = clasificacionNormaManager;
	}
	
	@Override
	public ICoreManager getCoreManager() 
	{
		return coreManager;
	}

	@Override
	public void setCoreManager(ICoreManager coreManager) 
	{
		this.coreManager = coreManager;
	}

	@Override
	public IPromocionManager getPromocionManager()
	{
		return promocionManager;
	}

	@Override
	public IHonorarioOficinaFarmaciaManager getHonorarioOficinaFarmaciaManager()
	{
		return honorarioOficinaFarmaciaManager;
	}
	
	@Override
	public void setPromocionManager(IPromocionManager promocionManager)
	{
		this.promocionManager = promocionManager;
	}
	
	/**
	 * Maps an origin coverage percentage to a replacement one using the contract codes: the first
	 * code whose inclusive range contains it wins. Example: with a code 30 to 50 mapping to 70, an
	 * origin of 40 gives 70, an origin of 50 also gives 70, and 55 with no other matching code
	 * comes back as 55.
	 */
	public BigDecimal getPorcentajeCoberturaReemplazo(ContratoConvenio contratoConvenio,BigDecimal porcentajeCoberturaOrigen)
	{
		for(ContratoConvenioCodigo ccc : contratoConvenio.getCodigos())
		{
			if(ccc.getPorcentajeOrigen().compareTo(porcentajeCoberturaOrigen)<=0 && porcentajeCoberturaOrigen.compareTo(ccc.getPorcentajeOrigenHasta())<=0  )
			{
				return ccc.getPorcentajeDestino();
			}
		}
		return porcentajeCoberturaOrigen;
	}
	
	@Override
	public ObraSocial getObraSocialConTipoPrecioSugeridoEnNxOS(Operacion operacion) 
	{
		ObraSocial obraSocialConTipoPrecioSugeridoEnNxOS = null;
		logger.debug(new StringBuilder("getObraSocialConTipoPrecioSugeridoEnNxOS(").append(operacion.getDescription()).append(")").toString());
		/* Obtener convenio */
		Valor convenio = null;
		for(Valor c : Convenio.getConvenios(operacion)) 
		{
			if(c.getEntidad() != null && c.getEntidad().isTipoEntidadPlanObraSocial()) 
			{
				convenio = c;
				break;
			}
		}
		if(convenio != null) 
		{
			Entidad entidad = convenio.getEntidadHeavy();
			if(entidad.isTipoEntidadPlanObraSocial()) 
			{
				PlanObraSocial plan = (PlanObraSocial)entidad;
				// The obra social's node settings are loaded first so getNodoPorObraSocial can be
				// read on the next line.
				coreManager.getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(plan.getObraSocial());
				Short tipoPrecioNodoPorOS = plan.getObraSocial().getNodoPorObraSocial().getTipoPrecio();
				
				// The enum id is the receiver of equals, so a null tipo de precio simply does not
				// match.
				if(NodoPorEntidad.TipoPrecio.PRECIO_SUGERIDO.getId().equals(tipoPrecioNodoPorOS)) 
				{
					obraSocialConTipoPrecioSugeridoEnNxOS = plan.getObraSocial();
				}
			}
		}
		
		return obraSocialConTipoPrecioSugeridoEnNxOS;
	}
	
	@Override
	public NodoPorEntidad getNodoPorEntidadConTipoPrecioPara1erConvenio(Operacion operacion) 
	{
		logger.debug(new StringBuilder("getNodoPorEntidadConTipoPrecioPara1erConvenio(").append(operacion.getDescription()).append(")").toString());
		/* Obtener convenio */
		Valor convenio = null;
		for(Valor c : Convenio.getConvenios(operacion)) 
		{
			if(c.getEntidad() != null && c.getEntidad().isTipoEntidadPlanObraSocial()) 
			{
				convenio = c;
				break;
			}
		}
		if(convenio != null) 
		{
			Nodo nodoSession = this.getCoreManager().getNodoManager().getNodoSesion();
			Set<Entidad> entidades  = this.getEntidadesConvenio(convenio.getEntidadHeavy());
			// Node settings are loaded for the whole chain at once, then each entity's list is
			// narrowed to the session node.
			this.getCoreManager().getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(entidades, coreManager.getNodoManager().getNodoSesion());
			for(Entidad e : entidades)
			{
				List<NodoPorEntidad> nodosPorEntidad = this.getCoreManager().getFiltroPorNodoManager().filtrarPorNodo(e.getNodosPorEntidad(), nodoSession);
				for(NodoPorEntidad nxe : nodosPorEntidad) 
				{
					if(nxe.getHabilitado() && nxe.getTipoPrecio() != null) 
					{
						nxe.setEntidad(e);
						return nxe;
					}
					// A disabled setting stops the search for that entity only; the loop moves on
					// to the next entity in the chain rather than returning null.
					if(!nxe.getHabilitado()) 
					{
						break;						
					}
				}
			}
			return null;
		}
		else 
		{
			return null;
		}
	}
	
	@Override
	public NodoPorEntidad getNodoPorEntidadSoloCubierto(Entidad entidad) 
	{
		logger.debug(new StringBuilder("getNodoPorEntidadSoloCubierto(").append(entidad.getNombre()).append(")").toString());
		Nodo nodoSession = this.getCoreManager().getNodoManager().getNodoSesion();
		Set<Entidad> entidades  = this.getEntidadesConvenio(entidad);
		this.getCoreManager().getNodoManager().getNodoPorEntidadManager().fillNodoPorEntidad(entidades, coreManager.getNodoManager().getNodoSesion());
		for(Entidad e : entidades)
		{
			List<NodoPorEntidad> nodosPorEntidad = this.getCoreManager().getFiltroPorNodoManager().filtrarPorNodo(e.getNodosPorEntidad(), nodoSession);
			for(NodoPorEntidad nxe : nodosPorEntidad) 
			{
				if(nxe.getHabilitado() && nxe.getSoloCubierto() != null) 
				{
					nxe.setEntidad(e);
				
					String mensaje = new StringBuilder("Marca Sólo Cubierto para (").append(entidad.getTipoEntidad().getDescripcion()).append(") ").append(entidad.getNombre())
							.append(": Se encontró ").append(nxe.getSoloCubierto()).append(" a nivel ").append(nxe.getNodo().getNombre()).toString();
					// The log tells whether the mark was found on the entity itself or inherited
					// from a higher entity in the chain, such as the obra social of a plan.
					if(nxe.getIdEntidad().equals(entidad.getId()))
					{
						logger.info(mensaje);
					}
					else
					{
						logger.info(new StringBuilder(mensaje).append(" pero en la entidad superior (")
								.append(nxe.getEntidad().getTipoEntidad().getDescripcion()).append(") ")
								.append(nxe.getEntidad().getNombre()).toString());
					}
					return nxe;
				}
				if(!nxe.getHabilitado()) 
				{
					break;						
				}
			}
		}
		return null;
	}
	
	@Override
	public boolean debeValidarConveniosYPromociones(OperacionAdapter operacionAdapter) 
	{		
		if(operacionAdapter.isAnulacionDeComprobante())
		{
			return false;
		}
		else
		{
			if (operacionAdapter.getOperacion().getTipoOperacion().isTipoOperacionIngresarRecibo())
			{
				return false;
			}			
			return true;
		}		
	}

	/**
	 * Agrega todos los convenios posibles para la operacion.
	 * 
	 * @param operacionAdapter
	 * @return Devuelve los adapters de valores correspondientes a los convenios agregados.
	 */
	@Override
	public List<OperacionValorAdapterConvenio> agregarConvenios(OperacionAdapter operacionAdapter)
	{
		// Plans are left out because contracts are looked up only for the other entities of the
		// operation; a HashSet drops repeated entities.
		Collection<Entidad> entidadesNoPlanOS = new HashSet<Entidad>();
		Operacion operacion = operacionAdapter.getOperacion();
		
		//Asegurar que los OVA coincidan con la operacion
		operacionAdapter.sincronizarOperacionesValor(operacion);
		for (Entidad e : CondicionHelper.getEntidadesOperacion(operacion)) {
			if(!e.isTipoEntidadPlanObraSocial()) entidadesNoPlanOS.add(e);
		}
		
		Calendar fechaTicket = operacion.getComprobante().getFechaEmision();
		// Only contracts in force on the ticket's emission date are considered.
		List<ContratoConvenio> contratosConvenio = getContratoManager().getListContratoConvenioVigente(entidadesNoPlanOS, fechaTicket);

		List<OperacionValorAdapterConvenio> conveniosAgregados = new ArrayList<OperacionValorAdapterConvenio>();

		for (ContratoConvenio cc : contratosConvenio)
		{
			Entidad entidad = cc.getEntidad();
			// The convenio list is read again for every contract, after any value added in an
			// earlier iteration.
			List<Valor> convenios = Convenio.getConvenios(operacion);
			boolean agregarConvenio = true;
			
			if(!convenioEliminado(entidad, operacion.getOperacionesValorEliminadas()))
			{
				for (Valor convenio : convenios)
				{
					// A convenio blocks adding this contract when the entity is its principal
					// entity, its secondary entity, or its saldable entity; the saldable match is
					// ignored when the entity is an obra social.
					if (!convenio.getEntidad().getId().equals(entidad.getId())
							&& ((entidad.isTipoEntidadObraSocial() || (convenio.getEntidadSaldable() == null || !entidad.getId().equals(convenio.getEntidadSaldable().getId())))
									&& (convenio.getEntidadSecundaria() == null || !entidad.getId().equals(convenio.getEntidadSecundaria().getId())))) // No hay convenio con esta entidad como principal, entidad saldable ni secundaria
					{
						continue;
					}
					agregarConvenio = false;
					break;
				}
			}
			else
			{
				// A convenio the user removed earlier for this entity is not added back
				// automatically.
				agregarConvenio = false;
			}			

			if (agregarConvenio)
			{
				OperacionValorAdapterConvenio ovaC = agregarConvenio(operacionAdapter, null, Convenio.TIPO_VALOR_CONVENIO, entidad);
				// A null result means the value type is not allowed for this operation; the loop
				// stops there and returns only the convenios added so far.
				if(ovaC == null) return conveniosAgregados;
				conveniosAgregados.add(ovaC);
			}

		}
		return conveniosAgregados; 
	}

	/**
	 * Mirrors the blocking rule in agregarConvenios against the removed values: true when any
	 * removed value has this entity as principal or secondary, or as saldable when the entity is
	 * not an obra social.
	 */
	private boolean convenioEliminado(Entidad entidad, Collection<OperacionValor> operacionesValorEliminadas)
	{
		for(OperacionValor ov : operacionesValorEliminadas)
		{
			if(ov.getValor().getEntidad().getId().equals(entidad.getId())
					|| !((entidad.isTipoEntidadObraSocial() || (ov.getValor().getEntidadSaldable() == null || !entidad.getId().equals(ov.getValor().getEntidadSaldable().getId())))
							&& (ov.getValor().getEntidadSecundaria() == null || !entidad.getId().equals(ov.getValor().getEntidadSecundaria().getId()))))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Crea y agrega correctamente un Valor de tipo convenio a la operacion.
	 * 
	 * @param operacionAdapter
	 * @param tipoTratamiento
	 * @param tipoValor
	 * @param entidad
	 * @return El adapter asociado al OperacionValor generado que representa al convenio. Si el tipo de valor no esta permitido para la operacion, no agregara el valor y devolvera null
	 */
	@Override
	public OperacionValorAdapterConvenio agregarConvenio(OperacionAdapter operacionAdapter, TipoTratamiento tipoTratamiento, Long tipoValor, Entidad entidad) {
		
		// The cast requires that the value created for tipoValor is a Convenio or a subclass such
		// as Receta.
		Convenio convenio = (Convenio)this.coreManager.getValorManager().crearValor(tipoValor);
		this.coreManager.getGenericEntidadManager().setEntidadValor(convenio, entidad);
		convenio.setTipoTratamiento(tipoTratamiento);
		if (convenio instanceof Receta)
		{
			// A receta also gets its tipo de receta and a cleared emission date before being
			// attached to the operation.
			fillTipoReceta(operacionAdapter, (Receta)convenio);
		}

		// A null OperacionValor means the operation type does not accept this value type; nothing
		// is registered on the adapter in that case.
		OperacionValor ov = this.coreManager.getOperacionManager().addOperacionValor(operacionAdapter.getOperacion(), convenio);
		if (ov==null)
		{
			logger.warn(new StringBuilder().append("No está permitido el tipo de valor ").append(convenio.getTipoValor().getDescripcion()).append(" para la operación ").append(operacionAdapter.getOperacion().getTipoOperacion().getDescripcion()).toString());
			return null;
		}			
		OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) operacionAdapter.addOperacionValorAdapter(coreManager, ov);
		logger.debug(new StringBuilder().append("Se agregó un Valor ").append(convenio.getTipoValor().getDescripcion()).append(" ").append(entidad.getNombre()).toString());
		
		try
		{
			// Errors while setting destination states are logged and swallowed, so the convenio
			// stays added even if this step fails.
			coreManager.getCircuitoEstadoManager().setearEstadosDestinoOperacion(operacionAdapter.getOperacion());
		}
		catch (Exception e)
		{
			logger.warn("Error al setear estados destino", e);
		}

		coreManager.getConceptoManager().fillValoresConcepto(convenio);
		
		// Inicializar telefonos y direcciones del cliente del comprobante.
		if(convenio.getComprobante() != null){
			if(convenio.getComprobante().getEntidadHeavy() != null){
				if(convenio.getComprobante().getEntidadHeavy().isTipoEntidadCliente()){
					Cliente cliente = (Cliente)convenio.getComprobante().getEntidadHeavy();
					coreManager.getClienteManager().initialize(cliente, cliente.getTelefonos());
					coreManager.getClienteManager().initialize(cliente, cliente.getDirecciones());
				}
			}
		}
		return ovaC;
	}

	
	private void fillTipoReceta(OperacionAdapter operacionAdapter,Receta receta) 
	{
		// The tipo de receta is looked up by id as the last coverage number plus one; for example,
		// a last coverage number of 1 fetches the TipoReceta with id 2.
		int ultNroCob = operacionAdapter.getUltimoNumeroCobertura(operacionAdapter);
		TipoReceta tipoReceta = tipoRecetaManager.findById((long) (ultNroCob +1));
		receta.setTipoReceta(tipoReceta);
		receta.setFechaEmision(null);
	}

	@Override
	public boolean isCoverageAsDiscount(Entidad entidad) 
	{
		Map<String, Object> map = new HashMap<String, Object>();
		if(entidad instanceof PlanObraSocial) 
		{
			map.put("entidad", getEntidadesFromPlan((PlanObraSocial)entidad));
			map.put("entidadRelacion", getCoreManager().getNodoManager().getParentNodes());
			List<EntidadRelacionBase> listER = getCoreManager().getNodoManager().findEntidadRelaciones(62L, map);	
			return CollectionUtils.isNotEmpty(listER);		
		}
		else 
		{
			return false;
		}
	}
	
	@Override
	public boolean isForzarTx(Entidad entidad) 
	{
		if(entidad != null && entidad.isTipoEntidadPlanObraSocial()) 
		{
			return CollectionUtils.isNotEmpty(this.getCoreManager().getNodoManager().findEntidadRelacionesEntidadRelacion(entidad, 72L));
		}
		return false;
	}

	@Override
	public void fillProductosPrescriptos(Receta receta) 
	{
		for(ItemReceta ir : receta.getItemsReceta()) 
		{
			String prescripcionMedica = ir.getPrescripcionMedica();
			// Lines with a blank prescription are skipped and keep their current prescribed
			// product.
			if(StringUtils.isBlank(prescripcionMedica)) 
			{
				continue;
			}
			Producto producto = null;
			Nodo nodo = this.getCoreManager().getNodoManager().getNodoSesion();
			/* Solo se acepta el primer producto si su codigo de barra coincide con la prescripcion */
			ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda(prescripcionMedica).conNodo(nodo);
			ProductoResultado resultado = ProductoResultado.crear();
			// Similarity search is disabled, so only direct matches on the prescription text come
			// back.
			List<Producto> productos = this.getCoreManager().getItemValorManager().getProductoManager().findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.NEVER, resultado, false);
			if(productos.size()>0) 
			{
				producto = productos.get(0);
				// Only the first product is checked, and it is accepted only when its barcode,
				// trimmed, equals the trimmed prescription; otherwise the line is left unchanged
				// even if a later result would match.
				if(StringUtils.isNotBlank(producto.getCodigoBarra()) && producto.getCodigoBarra().trim().equals(prescripcionMedica.trim())) 
				{
					ir.setProductoPrescrito(producto);
				}
			}
		}
	}
	
}
