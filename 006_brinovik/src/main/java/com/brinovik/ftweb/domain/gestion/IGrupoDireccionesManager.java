/*
 * Extends the generic group contract for GrupoDeDirecciones. It adds methods that fill or save
 * data on Direccion objects for a given node, each for one address or a collection, and methods
 * that look up, save or delete single GrupoDireccion links. buscarGrupoDeDirecciones declares a
 * broad checked Exception.
 */
package com.brinovik.ftweb.domain.gestion;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.IGrupoManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDireccion;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import java.util.Collection;

public interface IGrupoDireccionesManager extends IGrupoManager<GrupoDeDirecciones>
{
	public void fillZona(Collection<Direccion> direcciones, final Nodo nodo);

	public GrupoDeDirecciones buscarGrupoDeDirecciones(Long idGrupoDeDirecciones, Long idNodo) throws Exception;
	
	public GrupoDireccion buscarGrupoDireccion(Long idGrupoDeDirecciones, Long idDireccion);
	public void fillGrupoDireccion(Direccion direccion, final Nodo nodo);
	public void fillGrupoDireccion(Collection<Direccion> direcciones, final Nodo nodo);
	
	public void saveGrupoDireccion(GrupoDireccion grupoDireccion);
	public void deleteGrupoDireccion(GrupoDireccion grupoDireccion);
	
	public void saveZonas(Collection<Direccion> direcciones, final Nodo nodo);
}
