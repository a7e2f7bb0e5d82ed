/*
 * Models an obra social entity on top of EntidadComercial: many nullable configuration flags and
 * strings, plus a set of PlanObraSocial children. The plan set and each plan's obraSocial
 * back-reference are kept in step only by addPlanObraSocial and removePlanObraSocial. initialize
 * loads the lazily fetched plan set and then initializes each plan in turn. getIdTipoEntidad
 * returns 1, which tells it apart from plans (3). getNewNodoPorEntidad creates the
 * NodoPorObraSocial that getNodoPorObraSocial later casts back from the inherited node.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class ObraSocial extends EntidadComercial 
{
	private static final long serialVersionUID = 4104218843588496204L;
	
	/**
	 * Same text that getPropertyName returns for plans, and the name of the obraSocial
	 * back-reference field in PlanObraSocial.
	 */
	public static final String OBRASOCIAL = "obraSocial";
	
	/**
	 * Colección de planes relacionados con la entidad.
	 */
	private Set<PlanObraSocial> planesObraSocial = new HashSet<PlanObraSocial>();
	
	/**
	 * These are Boolean wrappers, so each flag can be null as well as true or false, and every
	 * getter returns the field as it is.
	 */
	private Boolean validaOnLine;
	private Boolean soloCoseguro;

	private Boolean padronPorPlan;
	
	private Boolean vendeProdBaja;
	
	private String mascaraNroAfiliado;
	/** Valor que determina la cantidad de copias por obra social **/
	@Deprecated
	private Long copiasTicket;
	/** Valor que determina la solicitud de firma **/
	private Boolean solicitaFirma;
	private Boolean continuaEval;
	/**
	 * Determina el sistema de precio es obra social / principal 
	 */
	private Boolean precioSistema;
	private String edicionMatricula;
	/** Determina si se valida localmente o no */
	@Deprecated
	private Boolean validaLocal;
	
	private String codigoParaMandataria;
	/**
	 * Indica el tipo de redondeo a aplicar en el calculo de on line
	 */
	private Boolean redondea;
	private String CalculoBonificacion;
	private String codigoFormatoTarjeta;
	private String calculoCoseguro;
	private Boolean soloConsumoPosible; 
	
	/**
	 * The deprecated mandataria and the transient mandatariaNodo are separate fields, and setting
	 * one never changes the other.
	 */
	@Deprecated
	private MandatariaBase mandataria;
	
	@Deprecated
	public MandatariaBase getMandataria() {
		return mandataria;
	}
	
	@Deprecated
	public void setMandataria(MandatariaBase mandataria) {
		this.mandataria = mandataria;
	}
	
	/**
	 * Transient, so Java serialization leaves it out and a deserialized copy has it null until
	 * setMandatariaNodo is called again.
	 */
	private transient MandatariaBase mandatariaNodo;
	
	public MandatariaBase getMandatariaNodo() {
		return mandatariaNodo;
	}

	public void setMandatariaNodo(MandatariaBase _mandataria) {
		mandatariaNodo = _mandataria;
	}
	
	
	public Set<PlanObraSocial> getPlanesObraSocial() {
		return this.planesObraSocial;
	}
	
	/**
	 * The contains check relies on the equality PlanObraSocial inherits. A plan already in the set
	 * is left untouched and its back-reference is not reassigned. Otherwise the plan is pointed at
	 * this obra social before it is added, so both sides agree.
	 */
	public void addPlanObraSocial(PlanObraSocial planObraSocial) {
		if (!planesObraSocial.contains(planObraSocial)) {
			planObraSocial.setObraSocial(this);
			planesObraSocial.add(planObraSocial);
		}			
	}
	/**
	 * The back-reference is cleared only when the plan was actually in the set. A plan belonging
	 * to another owner keeps its obraSocial.
	 */
	public void removePlanObraSocial(PlanObraSocial planObraSocial) {
		boolean removed = planesObraSocial.remove(planObraSocial);
		if (removed) {
			planObraSocial.setObraSocial(null);
		}			
	}
	
	public Boolean getValidaOnLine(){
		return this.validaOnLine;
	}
	
	public void setValidaOnLine(Boolean _validaOnLine){
		this.validaOnLine = _validaOnLine;
	}
	
	public Boolean getSoloCoseguro() {
		return soloCoseguro;
	}

	public void setSoloCoseguro(Boolean _soloCoseguro) {
		this.soloCoseguro = _soloCoseguro;
	}
	
	public String getCodigoParaMandataria() {
		return codigoParaMandataria;
	}
	
	
	public void setCodigoParaMandataria(String _codigoParaMandataria) {
		this.codigoParaMandataria = _codigoParaMandataria;
	}
	
	/**
	 * Calls super first. The plan loop runs only when the plan set is still an uninitialized
	 * Hibernate collection, so plans in an already loaded set are not initialized here. Like any
	 * Hibernate.initialize call, it needs the owning session to be open.
	 */
	public void initialize() throws HibernateException 
	{		
		super.initialize();
		if (!Hibernate.isInitialized(getPlanesObraSocial())) {			
			Hibernate.initialize(getPlanesObraSocial());
			Iterator it = getPlanesObraSocial().iterator();			
			while (it.hasNext()) {				
				PlanObraSocial plan = (PlanObraSocial) it.next();				
				plan.initialize();
			}
		}		
	}
	
	/**
	 * Replaces the set as given without setting each plan's back-reference. A null set makes later
	 * add or remove calls throw NullPointerException.
	 */
	public void setPlanesObraSocial(Set<PlanObraSocial> planesObraSocial) {
		this.planesObraSocial = planesObraSocial;
	}
	
	/**
	 * For a PlanObraSocial, returns the name of the plan's property that points back to this
	 * owner. Every other object is resolved by the superclass.
	 */
	public String getPropertyName(Object object) {
		if (object instanceof PlanObraSocial){
			return "obraSocial";
		}else {
			return super.getPropertyName(object);	
		}				
	}
	
	/**
	 * Type id 1 marks an obra social. PlanObraSocial uses 3 for plans.
	 */
	public static final Long TIPO_ENTIDAD = new Long(1);
   
    public Long getIdTipoEntidad() {    	
        return TIPO_ENTIDAD;    	    	
    }
    
    /**
     * Always returns true and never throws ValidationException.
     */
    public boolean validate() throws ValidationException {
    	return true;	
    }
    
	/**
	 * Returns a fresh NodoPorObraSocial, the subclass that getNodoPorObraSocial expects to find in
	 * the inherited node.
	 */
	public NodoPorEntidad getNewNodoPorEntidad() {
		return new NodoPorObraSocial();
	}

	public EnteValidador getEnteValidador() {
		return this.enteValidador;
	}
	
	public void setEnteValidador(EnteValidador enteValidador) {
		this.enteValidador = enteValidador;
	}
	
	/**
	 * Tipo de obra social, determina online
	 * LOCAL QR 
	 */
	private EnteValidador enteValidador;

	public Boolean getContinuaEval() {
		return continuaEval;
	}

	public void setContinuaEval(Boolean continuaEval) {
		this.continuaEval = continuaEval;
	}
	@Deprecated
	public Long getCopiasTicket() {		
		return copiasTicket;
	}
	@Deprecated
	public void setCopiasTicket(Long copiasTicket) {
		this.copiasTicket = copiasTicket;
	}

	public String getEdicionMatricula() {
		return edicionMatricula;
	}

	public void setEdicionMatricula(String edicionMatricula) {
		this.edicionMatricula = edicionMatricula;
	}

	public String getMascaraNroAfiliado() {
		return mascaraNroAfiliado;
	}

	public void setMascaraNroAfiliado(String mascaraNroAfiliado) {
		this.mascaraNroAfiliado = mascaraNroAfiliado;
	}

	public Boolean getPadronPorPlan() {
		return padronPorPlan;
	}

	public void setPadronPorPlan(Boolean padronPorPlan) {
		this.padronPorPlan = padronPorPlan;
	}

	public Boolean getPrecioSistema() {
		return precioSistema;
	}

	public void setPrecioSistema(Boolean precioSistema) {
		this.precioSistema = precioSistema;
	}
	
	public Boolean getSolicitaFirma() {
		return solicitaFirma;
	}

	public void setSolicitaFirma(Boolean solicitaFirma) {
		this.solicitaFirma = solicitaFirma;
	}
	@Deprecated
	public Boolean getValidaLocal() {
		return validaLocal;
	}
	@Deprecated
	public void setValidaLocal(Boolean validaLocal) {
		this.validaLocal = validaLocal;
	}
	
	public Boolean getVendeProdBaja() {
		return vendeProdBaja;
	}
	
	public void setVendeProdBaja(Boolean vendeProdBaja) {
		this.vendeProdBaja = vendeProdBaja;
	}

	public String getCalculoBonificacion() {
		return CalculoBonificacion;
	}

	public void setCalculoBonificacion(String calculoBonificacion) {
		CalculoBonificacion = calculoBonificacion;
	}

	public Boolean getRedondea() {
		return redondea;
	}

	public void setRedondea(Boolean redondea) {
		this.redondea = redondea;
	}

	public String getCodigoFormatoTarjeta() {
		return codigoFormatoTarjeta;
	}

	public void setCodigoFormatoTarjeta(String codigoFormatoTarjeta) {
		this.codigoFormatoTarjeta = codigoFormatoTarjeta;
	}

	public String getCalculoCoseguro() {
		return calculoCoseguro;
	}

	
	public void setCalculoCoseguro(String calculoCoseguro) {
		this.calculoCoseguro = calculoCoseguro;
	}

	public void setSoloConsumoPosible(Boolean soloConsumoPosible) {
		this.soloConsumoPosible = soloConsumoPosible;
	}

	public Boolean getSoloConsumoPosible() {
		return soloConsumoPosible;
	}
	
	
	
	/**
	 * Casts the inherited node. A null node comes back as null, but a node of another
	 * NodoPorEntidad subclass throws ClassCastException.
	 */
	public NodoPorObraSocial getNodoPorObraSocial() {
		return (NodoPorObraSocial) super.getNodoPorEntidad();
	}

	public void setNodoPorObraSocial(NodoPorObraSocial nodoPorObraSocial) {
		super.setNodoPorEntidad(nodoPorObraSocial);
	}
	
	/**
	 * Raw list kept apart from planesObraSocial. Nothing here copies entries between the two.
	 */
	private List listaPlanesObraSocial;

	public List getListaPlanesObraSocial() {
		return listaPlanesObraSocial;
	}

	public void setListaPlanesObraSocial(List listaPlanesObraSocial) {
		this.listaPlanesObraSocial = listaPlanesObraSocial;
	}
	
	
}
