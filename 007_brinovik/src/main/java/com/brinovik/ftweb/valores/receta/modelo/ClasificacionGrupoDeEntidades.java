/*
 * Persistent link entity that pairs an entity classification with a group of entities and a
 * status. It maps the same CLASIFICACION_GRUPO table, join columns and sequence as
 * ClasificacionGrupo, but types both references differently. Equality rests on the classification
 * and group pair, and the text forms print both.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;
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

@Entity
@Table(name="CLASIFICACION_GRUPO")
@SequenceGenerator(name="clasificacion_grupo_sq", sequenceName="clasificacion_grupo_sq")
public class ClasificacionGrupoDeEntidades extends Basic
{
	private static final long serialVersionUID = 1393417840539928298L;

	public ClasificacionGrupoDeEntidades()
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
	
	private ClasificacionEntidades clasificacion;
	@ManyToOne
	@JoinColumn(name="clasificacion")
	public ClasificacionEntidades getClasificacion() 
	{
		return clasificacion;
	}
	public void setClasificacion(ClasificacionEntidades clasificacion) 
	{
		this.clasificacion = clasificacion;
	}
	
	private GrupoDeEntidades grupo;
	@ManyToOne
	@JoinColumn(name="grupo")
	public GrupoDeEntidades getGrupo() 
	{
		return grupo;
	}
	public void setGrupo(GrupoDeEntidades grupo) 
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
	 * The hash comes from the classification alone, which matches equals, since equals also
	 * requires that field to match. It throws NullPointerException when no classification is set.
	 */
	@Override
	public int hashCode()
	{
		//Ambos atributos no pueden ser nulos.
		return clasificacion.hashCode();
	} 
	
	/**
	 * Two links are equal when classification and group are both equal, with two nulls counting as
	 * equal; id and status are ignored.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (!(obj instanceof ClasificacionGrupoDeEntidades))
			return false;
		ClasificacionGrupoDeEntidades other = (ClasificacionGrupoDeEntidades) obj;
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
	 * Both references must be non-null here, since their toString is called directly; the audit
	 * value below reuses this text unchanged.
	 */
	@Override
	public String toString() 
	{
		return new StringBuilder("Clasificacion:").append(clasificacion.toString()).append("; Grupo:").append(grupo.toString()).toString();
	}
	
	@Override
	public String valorParaAuditar() 
	{
		return formatearValorParaAuditar(toString());
	}

}
