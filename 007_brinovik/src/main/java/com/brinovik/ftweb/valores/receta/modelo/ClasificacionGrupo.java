/*
 * Persistent link entity that pairs a classification with a group and a status in the
 * CLASIFICACION_GRUPO table, with ids from the clasificacion_grupo_sq sequence. Equality is
 * defined by the classification and group pair. The text and audit forms print both references, so
 * both must be set before those methods run.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.modelo.Estado;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="CLASIFICACION_GRUPO")
@SequenceGenerator(name="clasificacion_grupo_sq", sequenceName="clasificacion_grupo_sq")
public class ClasificacionGrupo extends Basic
{
	private static final long serialVersionUID = 1393417840539928298L;

	public ClasificacionGrupo()
	{
		super();
	}
	
	@Id
	@Column(name="id")
	@GeneratedValue(strategy=GenerationType.AUTO, generator="clasificacion_grupo_sq")
	public Long getId()
	{
		return super.getId();
	}
	
	private Clasificacion clasificacion;
	@ManyToOne
	@JoinColumn(name="clasificacion")
	public Clasificacion getClasificacion() 
	{
		return clasificacion;
	}
	public void setClasificacion(Clasificacion clasificacion) 
	{
		this.clasificacion = clasificacion;
	}
	
	/**
	 * Declared as GrupoBase but mapped with Grupo as the target entity, so the provider resolves
	 * this column against Grupo.
	 */
	private GrupoBase grupo;
	@ManyToOne(targetEntity=Grupo.class)
	@JoinColumn(name="grupo")
	public GrupoBase getGrupo() 
	{
		return grupo;
	}
	public void setGrupo(GrupoBase grupo) 
	{
		this.grupo = grupo;
	}
	
	private Estado estado;
	@ManyToOne
	@JoinColumn(name="estado")
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	
	/**
	 * Marked transient for persistence, so the group type is never read from or written to the
	 * table and holds only what callers set in memory.
	 */
	private TipoGrupo tipoGrupo;
	@Transient
	public TipoGrupo getTipoGrupo() {
		return tipoGrupo;
	}
	public void setTipoGrupo(TipoGrupo tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}
	
	/**
	 * Uses only the classification, which stays consistent with equals, because pairs that are
	 * equal there always share a classification and therefore a hash. A null classification throws
	 * NullPointerException here.
	 */
	@Override
	public int hashCode()
	{
		//Ambos atributos no pueden ser nulos.
		return clasificacion.hashCode();
	} 
	
	/**
	 * Equal when both classification and group are equal, with two nulls counting as equal; id,
	 * status and group type play no part.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (!(obj instanceof ClasificacionGrupo))
			return false;
		ClasificacionGrupo other = (ClasificacionGrupo) obj;
		if (clasificacion == null) {
			if (other.clasificacion != null)
				return false;
		} else if (!clasificacion.equals(other.clasificacion))
			return false;		
		if (grupo == null) {
			if (other.grupo != null)
				return false;
		} else if (!grupo.equals(other.grupo))
			return false;
		return true; 
	} 
	
	/**
	 * Calls toString on both classification and group, so both must be non-null; the result reads
	 * like "Clasificacion:A; Grupo:B".
	 */
	@Override
	public String toString() 
	{
		return new StringBuilder("Clasificacion:").append(clasificacion.toString()).append("; Grupo:").append(grupo.toString()).toString();
	}
	
	/**
	 * The audit value is that same "Clasificacion:...; Grupo:..." text, passed through the shared
	 * formatter.
	 */
	@Override
	public String valorParaAuditar() 
	{
		return formatearValorParaAuditar(toString());
	}

}
