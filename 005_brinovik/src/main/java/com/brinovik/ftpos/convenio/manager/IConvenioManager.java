/*
 * Declares the convenio service that the validation code talks to. It validates the convenios of
 * an OperacionAdapter into a Respuesta, and decides per TipoValor and Entidad whether validation
 * is local or online. It resolves the NodoPorEntidad for an entity or an operation, and adds
 * convenios to a request. It also exposes getter and setter pairs for its collaborating managers,
 * so an implementation receives them after construction rather than through a constructor.
 * Contexto and the steps built on PasoAbstracto reach other services through getCoreManager and
 * getPromocionManager.
 */
package com.brinovik.ftpos.convenio.manager;

import com.brinovik.ftpos.clasificacionNorma.manager.IClasificacionNormaManager;
import com.brinovik.ftpos.contrato.manager.IContratoManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.honorariofcia.manager.IHonorarioOficinaFarmaciaManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.promocion.manager.IPromocionManager;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.BeneficiarioPlanObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;
import java.util.Set;

public interface IConvenioManager {

	/**
	 * Returns a Respuesta, the same type that Contexto.execute fills with errors, warnings, info
	 * and modal messages while it walks its step chain.
	 */
	Respuesta validarConvenios(OperacionAdapter request);

	NodoPorEntidad getNodoPorEntidadValidadora(Entidad entidad);

	boolean getValidaLocal(TipoValor tipoValor, Entidad entidad);

	boolean getValidaOnline(TipoValor tipoValor, Entidad entidad);

	IBasicManager<BeneficiarioPlanObraSocial> getBeneficiarioPlanObraSocialManager();

	void setBeneficiarioPlanObraSocialManager(
			IBasicManager<BeneficiarioPlanObraSocial> beneficiarioPlanObraSocialManager);

	IEntidadManager<Cliente, EntidadRelacion> getClienteManager();

	void setClienteManager(IEntidadManager<Cliente, EntidadRelacion> clienteManager);

	IBasicManager<EntidadRelacion> getEntidadRelacionManager();

	void setEntidadRelacionManager(IBasicManager<EntidadRelacion> entidadRelacionManager);

	IBasicManager<ObraSocial> getObraSocialManager();

	void setObraSocialManager(IBasicManager<ObraSocial> obraSocialManager);

	IBasicManager<PlanObraSocial> getPlanObraSocialManager();

	void setPlanObraSocialManager(IBasicManager<PlanObraSocial> planObraSocialManager);

	/**
	 * Contexto gets the nodo-por-entidad manager and the session nodo from the core manager's nodo
	 * manager. PasoAbstracto uses the core manager's valor, item-valor and operacion managers to
	 * create convenios, so this must be set before those steps run.
	 */
	ICoreManager getCoreManager();

	void setCoreManager(ICoreManager coreManager);

	/**
	 * Contexto.getPromocionManager delegates here on every call rather than caching the result.
	 */
	IPromocionManager getPromocionManager();

	void setPromocionManager(IPromocionManager promocionManager);

	IContratoManager getContratoManager();

	void setContratoManager(IContratoManager contratoManager);

	IClasificacionNormaManager getClasificacionNormaManager();

	void setClasificacionNormaManager(IClasificacionNormaManager clasificacionNormaManager);

	ObraSocial getObraSocialConTipoPrecioSugeridoEnNxOS(Operacion operacion);

	NodoPorEntidad getNodoPorEntidadConTipoPrecioPara1erConvenio(Operacion operacion);

	NodoPorEntidad getNodoPorEntidadSoloCubierto(Entidad entidad);

	boolean debeValidarConveniosYPromociones(OperacionAdapter request);

	List<OperacionValorAdapterConvenio> agregarConvenios(OperacionAdapter request);

	OperacionValorAdapterConvenio agregarConvenio(OperacionAdapter request, TipoTratamiento tiposTratamiento,
			Long tipoTratamientoNroOcurrencia, Entidad entidad);

	IHonorarioOficinaFarmaciaManager getHonorarioOficinaFarmaciaManager();

	Set<Entidad> getEntidadesFromPlan(PlanObraSocial planObraSocial);

	boolean isCoverageAsDiscount(Entidad entidad);
	
	boolean isForzarTx(Entidad entidad);
	
	void fillProductosPrescriptos(Receta receta);
}
