/*
 * CRUD manager for NodoPorEntidad records keyed by an entity and a node, with lookups by that pair
 * and fill methods that load the data into Entidad objects. findByNode has two forms: one searches
 * a collection already in hand, the other starts from an entity.
 */
package com.brinovik.ftweb.domain.gestion;

import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.Collection;
import java.util.List;

public interface INodoPorEntidadManager extends IBasicManager<NodoPorEntidad>
{
	public void fillNodoPorEntidad(Entidad entidad);
	public NodoPorEntidad findByNode(Collection<? extends NodoPorEntidad> lista, Nodo nodo);
	public void fillNodoPorEntidad(Collection<? extends Entidad> entidad, Nodo nodo);
	public NodoPorEntidad findByNode(Entidad entidad, Nodo nodo);
	public Collection<? extends NodoPorEntidad> findAllByNode(Entidad entidad, Nodo nodo);
	public Collection<? extends NodoPorEntidad> findAllNodoPorEntidadByEntidad(Entidad entidad, Nodo nodo);
	public void fillMarcaHabilitado(Entidad entidad, Nodo nodo);
	public List<? extends NodoPorEntidad> findConEntidadValidadora();
	public INodoManager getNodoManager();
}
