/*
 * Persistent base entity for classifications of recipe practices, kept with a name and a status in
 * the single CLASIFICACION table. Subclasses are told apart by an integer discriminator column,
 * and ids come from the clasificacion_sq sequence. Hashing, text form and audit value all rest on
 * the name alone.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/** 
 * 
 * Esta clase representa las clasificaciones de las practicas a realizar al momento de la receta.
 *
 */
@Entity
@Table(name="CLASIFICACION")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@SequenceGenerator(name="clasificacion_sq", sequenceName="clasificacion_sq")
@DiscriminatorColumn(name="discriminador", discriminatorType=DiscriminatorType.INTEGER)
public abstract class AbstractClasificacion extends Basic {

	private static final long serialVersionUID = -1678721491941986447L;

	public AbstractClasificacion()
	{
		super();
	}
	
	/**
	 * The mapping annotations sit on getters, so the provider uses property access for the whole
	 * hierarchy, while the id value itself lives in the superclass.
	 */
	@Id
	@Column(name="id")
	@GeneratedValue(strategy=GenerationType.AUTO, generator="clasificacion_sq")
	public Long getId()
	{
		return super.getId();
	}

	protected String nombre;
	@Column(name="nombre")
	public String getNombre()
	{
		return nombre;
	}
	public void setNombre(String nombre)
	{
		this.nombre = nombre;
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
	 * Built from nombre alone, so classifications with the same name hash alike whatever their id
	 * or status, and a null name gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((nombre == null) ? 0 : nombre.hashCode());
		return result;
	}
	
	@Override
	public String toString()
	{
		return getNombre();
	}
	
	/**
	 * Yields "nombre=<name>" when a name is set and an empty string otherwise, then runs it
	 * through the shared audit formatter; status is not audited.
	 */
	@Override
	public String valorParaAuditar()
	{
		//Metodo que debe ser implementado por las instancias.
		//No debe ser utilizado el toString para la generación del registro de auditoría.
		String toString = new String(); 
		if (nombre != null)
			toString += "nombre=" + nombre;
		return formatearValorParaAuditar(toString);
	}
}
