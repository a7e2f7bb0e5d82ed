package com.brinovik.ftweb.valores.receta.modelo;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

/**
 * Clasificacion de productos: agrupa grupos de productos (ClasificacionGrupo) a los que
 * se aplican las normas de las recetas.
 */
@Entity
@DiscriminatorValue("1")
public class Clasificacion extends AbstractClasificacion {

	private static final long serialVersionUID = 3561098711042983350L;

	public Clasificacion()
	{
		super();
	}

	private Set<ClasificacionGrupo> clasificacionesGrupo = new HashSet<ClasificacionGrupo>();
	@OneToMany(mappedBy="clasificacion")
	public Set<ClasificacionGrupo> getClasificacionesGrupo() {
		return clasificacionesGrupo;
	}
	public void setClasificacionesGrupo(Set<ClasificacionGrupo> clasificacionesGrupo) {
		this.clasificacionesGrupo = clasificacionesGrupo;
	}
}
