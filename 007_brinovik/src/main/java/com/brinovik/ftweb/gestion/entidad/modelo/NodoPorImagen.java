/*
 * JPA entity for table nodo_por_imagen that links one node to one image, with both join columns
 * declared not nullable. The mapping annotations sit on the getters, so JPA uses property access;
 * the id and the node come from Basic and are overridden here only to attach their column
 * mappings.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "nodo_por_imagen")

public class NodoPorImagen extends Basic {

	private static final long serialVersionUID = -4798289679371668209L;
	
	private Imagen imagen;
	
	
	@Id
	@Column(name = "id")
	public Long getId() {
		return super.getId();
	}

	@ManyToOne
	@JoinColumn(name = "imagen", nullable = false)
	public Imagen getImagen() {
		return this.imagen;
	}
	
	public void setImagen(Imagen imagen) {
		this.imagen = imagen;
	}
	
	@ManyToOne
	@JoinColumn(name = "nodo", nullable = false)
	public Nodo getNodo() {
		return super.getNodo();
	}	
		
	
}
