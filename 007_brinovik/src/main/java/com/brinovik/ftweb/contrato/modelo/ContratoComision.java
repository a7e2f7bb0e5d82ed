/*
 * Holds one commission entry of a contract: its group, priority, validity dates, condition and a
 * set of ContratoComisionCodigo rows. The constructor creates the set empty, and addCodigo and
 * removeCodigo keep it linked both ways by setting or clearing each row's back-reference. Equality
 * and hashing combine Basic's own result with the contract, group, both validity dates and
 * priority. valorParaAuditar turns the loaded values into comma-separated text for auditing.
 */
package com.brinovik.ftweb.contrato.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.util.Util;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.Hibernate;

public class ContratoComision extends Basic{

	private static final long serialVersionUID = 2514315352380569881L;
	private SegGrupo segGrupo;
	private Long idEntidad;
	private Contrato contrato;
	private Short prioridad;
	private Calendar fechaVigenciaDesde;
	private Calendar fechaVigenciaHasta;
	private Condicion condicion;     
	/**
	 * Child rows of this entry; it starts as an empty HashSet, so callers can add rows without a
	 * null check.
	 */
	private Set<ContratoComisionCodigo> codigos;

	public ContratoComision(){
		this.setCodigos(new HashSet<ContratoComisionCodigo>());
	}
	
	public SegGrupo getSegGrupo() {
		return segGrupo;
	}
	public void setSegGrupo(SegGrupo segGrupo) {
		this.segGrupo = segGrupo;
	}
	public Long getIdEntidad() {
		return idEntidad;
	}
	public void setIdEntidad(Long idEntidad) {
		this.idEntidad = idEntidad;
	}
	public Contrato getContrato() {
		return contrato;
	}
	public void setContrato(Contrato contrato) {
		this.contrato = contrato;
	}
	public Short getPrioridad() {
		return prioridad;
	}
	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}
	public Calendar getFechaVigenciaDesde() {
		return fechaVigenciaDesde;
	}
	public void setFechaVigenciaDesde(Calendar fechaVigenciaDesde) {
		this.fechaVigenciaDesde = fechaVigenciaDesde;
	}
	public Calendar getFechaVigenciaHasta() {
		return fechaVigenciaHasta;
	}
	public void setFechaVigenciaHasta(Calendar fechaVigenciaHasta) {
		this.fechaVigenciaHasta = fechaVigenciaHasta;
	}
	public Condicion getCondicion() {
		return condicion;
	}
	public void setCondicion(Condicion condicion) {
		this.condicion = condicion;
	}
	public Set<ContratoComisionCodigo> getCodigos() {
		return codigos;
	}
	public void setCodigos(Set<ContratoComisionCodigo> codigos) {
		this.codigos = codigos;
	}
	
	/**
	 * A null set, for example after setCodigos(null), is replaced with a new one. The row is then
	 * pointed back at this entry before it is added, so both sides of the association agree.
	 */
	public void addCodigo(ContratoComisionCodigo contratoComisionCodigo) {
		if(this.getCodigos() == null){
			this.setCodigos(new HashSet<ContratoComisionCodigo>());
		}
		contratoComisionCodigo.setContratoComision(this);
		this.getCodigos().add(contratoComisionCodigo);
	}
	
	/**
	 * Clears the row's back-reference and drops the row from the set. Unlike addCodigo, it expects
	 * a non-null set, so calling it after setCodigos(null) throws NullPointerException.
	 */
	public void removeCodigo(ContratoComisionCodigo contratoComisionCodigo){
		contratoComisionCodigo.setContratoComision(null);
		this.getCodigos().remove(contratoComisionCodigo);
	}

	/**
	 * Mixes Basic's hash with contrato, segGrupo, both validity dates and prioridad, which are the
	 * same fields equals compares. idEntidad, condicion and codigos take no part. Changing any of
	 * these fields while the entry sits in a hash-based collection leaves it stored under the old
	 * hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((contrato == null) ? 0 : contrato.hashCode());
		result = prime * result + ((segGrupo == null) ? 0 : segGrupo.hashCode());
		result = prime * result + ((fechaVigenciaDesde == null) ? 0 : fechaVigenciaDesde.hashCode());
		result = prime * result + ((fechaVigenciaHasta == null) ? 0 : fechaVigenciaHasta.hashCode());
		result = prime * result + ((prioridad == null) ? 0 : prioridad.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Beyond Basic's own comparison, only objects of exactly the same runtime class can be
		// equal.
		if (getClass() != obj.getClass())
			return false;
		ContratoComision other = (ContratoComision) obj;
		if (contrato == null) {
			if (other.contrato != null)
				return false;
		} else if (!contrato.equals(other.contrato))
			return false;
		if (segGrupo == null) {
			if (other.segGrupo != null)
				return false;
		} else if (!segGrupo.equals(other.segGrupo))
			return false;
		if (fechaVigenciaDesde == null) {
			if (other.fechaVigenciaDesde != null)
				return false;
		} else if (!fechaVigenciaDesde.equals(other.fechaVigenciaDesde))
			return false;
		if (fechaVigenciaHasta == null) {
			if (other.fechaVigenciaHasta != null)
				return false;
		} else if (!fechaVigenciaHasta.equals(other.fechaVigenciaHasta))
			return false;
		if (prioridad == null) {
			if (other.prioridad != null)
				return false;
		} else if (!prioridad.equals(other.prioridad))
			return false;
		return true;
	}

	/**
	 * Builds key=value pairs in a fixed order and skips every null value. The ", " separator is
	 * added only once the text is non-empty. For example, with only prioridad 3 set, the text is
	 * "prioridad=3" before formatearValorParaAuditar is applied.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// Hibernate.isInitialized is checked before the associated contract is read, so producing
		// audit text does not force a lazy load. The null check that follows excludes an absent
		// contract.
		if(Hibernate.isInitialized(this.getContrato()) && (this.getContrato() != null)){
			if(this.getContrato().getNombre() != null){
				toString += "contrato=" + this.getContrato().getNombre();
			}
		}
		if(Hibernate.isInitialized(this.getSegGrupo()) && (this.getSegGrupo() != null)){
			if(this.getSegGrupo().getDescripcion() != null){
				toString += (toString.equals("") ? "" : ", ") + "grupo=" + this.getSegGrupo().getDescripcion();
			}
		}
		if(this.prioridad != null){
			toString += (toString.equals("") ? "" : ", ") + "prioridad=" + this.prioridad.toString();
		}
		if(Hibernate.isInitialized(this.getCondicion()) && (this.getCondicion() != null)){
			if(this.getCondicion().getNombre() != null){
				toString += (toString.equals("") ? "" : ", ") + "condicion=" + this.getCondicion().getNombre();
			}
		}
		if(this.fechaVigenciaDesde != null){
			toString += (toString.equals("") ? "" : ", ") + "fechaVigDesde=" + Util.formatDate(this.fechaVigenciaDesde, true);
		}
		if(this.fechaVigenciaHasta != null){
			toString += (toString.equals("") ? "" : ", ") + "fechaVigHasta=" + Util.formatDate(this.fechaVigenciaHasta, true);
		}
		return formatearValorParaAuditar(toString);
	}
	
}
