/*
 * Models a plan that belongs to an ObraSocial and carries its own settings, a TipoPlan and a set
 * of ContratoConvenio. collectionEvent watches removals from observed collections. It records
 * removed contracts and fully populated relations in two pending-delete sets, then hands every
 * event on to Entidad. initialize loads the related entity of each relation. getEntidadSaldable
 * and toString both lean on the owning obra social.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.ia.wf.services.ICollectionCallbackable;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class PlanObraSocial extends Entidad implements ICollectionCallbackable
{	
	private static final long serialVersionUID = 6410632467264483795L;
	
	private String sigla;
	private Boolean liquida;
	private String codigoParaMandataria;
	private String nombreParaMandataria;
	private Calendar fechaUltimoEstado;
	private BigDecimal descAdicFarmacia;
	private Long validezReceta;
	
	private Boolean corrido;
	
	/**
	 * Public, and also set through setObraSocial, which ObraSocial.addPlanObraSocial and
	 * removePlanObraSocial call.
	 */
	public ObraSocial obraSocial;
	
	
	/**
	 * TIPO DE PLAN
	 */
	private TipoPlan tipoPlan;
	
	/**
	 * Set de Convenios & Contratos del plan.
	 */
	private Set<ContratoConvenio> contratoConvenios;
	
	
	/**
	 * Starts with an empty contract set, so getContratoConvenios returns a usable set on a new
	 * instance.
	 */
	public PlanObraSocial() {
		super();
		this.setContratoConvenios(new HashSet<ContratoConvenio>());
	}		
	
	public NodoPorEntidad getNewNodoPorEntidad() {
		return new NodoPorPlanOS();
	}	
	
	public ObraSocial getObraSocial() 
	{
		return this.obraSocial;		
	}
	
	public void setObraSocial(ObraSocial obraSocial) 
	{
		this.obraSocial = obraSocial;		
	}

	/**
	 * @return Devuelve tipoPlan.
	 */
	public TipoPlan getTipoPlan() {
		return tipoPlan;
	}

	/**
	 * @param tipoPlan El tipoPlan a establecer.
	 */
	public void setTipoPlan(TipoPlan tipoPlan) {
		this.tipoPlan = tipoPlan;
	}
	
	public String getSigla(){
		return sigla;
	}
	
	public void setSigla(String _sigla){
		sigla = _sigla;
	}

	public Boolean getLiquida(){
		return liquida;
	}
	public void setLiquida(Boolean _liquida){
		liquida = _liquida;
	}
	
	public String getCodigoParaMandataria() {
		return codigoParaMandataria;
	}
	
	public void setCodigoParaMandataria(String _codigoParaMandataria) {
		codigoParaMandataria = _codigoParaMandataria;
	}
	
	public String getNombreParaMandataria() {
		return this.nombreParaMandataria;
	}
	
	public void setNombreParaMandataria(String _nombreParaMandataria) {
		this.nombreParaMandataria = _nombreParaMandataria;
	}
	
	public void setFechaUltimoEstado(Calendar _fechaUltimoEstado) {
		fechaUltimoEstado = _fechaUltimoEstado;
	}
	
	public Calendar getFechaUltimoEstado(){
		return fechaUltimoEstado;
	}	
	
	/**
	 * Obtiene el Id del tipo de la entidad.
	 */
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}
	
	/**
	 * Type id 3 marks a plan, against 1 for ObraSocial.
	 */
	public static final Long TIPO_ENTIDAD = new Long(3);

	public Boolean getCorrido() {
		return corrido;
	}

	public void setCorrido(Boolean corrido) {
		this.corrido = corrido;
	}

	public BigDecimal getDescAdicFarmacia() {
		return descAdicFarmacia;
	}

	public void setDescAdicFarmacia(BigDecimal descAdicFarmacia) {
		this.descAdicFarmacia = descAdicFarmacia;
	}

	public Long getValidezReceta() {
		return validezReceta;
	}

	public void setValidezReceta(Long validezReceta) {
		this.validezReceta = validezReceta;
	}

	/**
	 * With an owner named "A" and a plan named "B", this yields "A - B". Without an owner it
	 * yields just "B".
	 */
	public String toString() {
		if (this.getObraSocial() != null)
			return this.getObraSocial().getNombre() + " - " + this.getNombre();
		else return this.getNombre();
	}

	public Set<ContratoConvenio> getContratoConvenios() {
		return contratoConvenios;					
	}

	public void setContratoConvenios(Set<ContratoConvenio> set) {
		this.contratoConvenios = set;
	}

	/**
	 * Only the "remove" event is handled here, and a null event throws NullPointerException. A
	 * removed ContratoConvenio is queued in contratoConveniosBorrar. A removed EntidadRelacionBase
	 * is queued only when entidad, entidadRelacion and tipoRelacion are all set. The superclass
	 * always receives the event after this recording step.
	 */
	@SuppressWarnings("unchecked")
	public void collectionEvent(Collection collection, Object object, String event) {
		if (event.equals("remove") && object instanceof ContratoConvenio) {
			ContratoConvenio cc = (ContratoConvenio)object;
			this.getContratoConveniosBorrar().add(cc);			
		} else if (event.equals("remove") && object instanceof EntidadRelacionBase) {			
			EntidadRelacionBase cc = (EntidadRelacionBase)object;
			//solo para los que tienen datos completos
			if (cc.getEntidad() != null && cc.getEntidadRelacion() != null && cc.getTipoRelacion() != null) {
				if (!this.getEntidadRelacionBorrar().contains(cc)) 
					this.getEntidadRelacionBorrar().add(cc);	
			}									
		}
		super.collectionEvent(collection, object, event);
	}
	

	/**
	 * No property is ever reported as changed, and setDirty discards what it gets.
	 */
	public boolean isDirty(String propertyName) {
		return false;
	}
	public void setDirty(String propertyName, boolean dirty) {			
	}

	/**
	 * Collects contracts removed from watched collections. Nothing in this class empties it.
	 */
	private Set<ContratoConvenio> contratoConveniosBorrar = new HashSet<ContratoConvenio>();

	public Set<ContratoConvenio> getContratoConveniosBorrar() {
		return contratoConveniosBorrar;
	}

	public void setContratoConveniosBorrar(
			Set<ContratoConvenio> contratoConveniosBorrar) {
		this.contratoConveniosBorrar = contratoConveniosBorrar;
	} 
	
	/**
	 * Keep set of relations removed for execute later the delete.
	 */
	private Set<EntidadRelacionBase> entidadRelacionBorrar = new HashSet<EntidadRelacionBase>();

	public Set<EntidadRelacionBase> getEntidadRelacionBorrar() {
		return entidadRelacionBorrar;
	}

	public void setEntidadRelacionBorrar(Set<EntidadRelacionBase> entidadRelacionBorrar) {
		this.entidadRelacionBorrar = entidadRelacionBorrar;
	}
	
	/**
	 * Returns the owning obra social, or null when the plan has no owner.
	 */
	public Entidad getEntidadSaldable() {
		return this.getObraSocial();
	}
	
	/**
	 * Initialize.
	 */
	public void initialize() throws HibernateException {
		super.initialize();
		
		for (Iterator iterator = this.getEntidadRelaciones().iterator(); iterator.hasNext();) {
			EntidadRelacionBase entidadRelacionBase = (EntidadRelacionBase) iterator.next();
			if (!Hibernate.isInitialized(entidadRelacionBase.getEntidadRelacion())) {
				Hibernate.initialize(entidadRelacionBase.getEntidadRelacion());				
			}	
		}
		
	}
	
}
