/*
 * Base group entity that extends GrupoBase with an in-memory tree and an image lookup. The child
 * list and parent link are transient, so they are not serialized. They are wired only through
 * addHijo, which sets both directions at once. An image attachment set through
 * setNodoPorGrupoImagen is read directly by getImagen, or taken from the nearest ancestor that has
 * one by getImagenPropiaODelPadre.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupoImagen;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Grupo extends GrupoBase {
	
    private static final long serialVersionUID = 4292549437447603100L;

	public static final String GRUPO = "grupo";

	/**
	 * Ordered list of the group classes, ending with Grupo itself; Arrays.asList makes it
	 * fixed-size, so add or remove throws UnsupportedOperationException.
	 */
	public static final List<Class<? extends Grupo>> SUBCLASES = Arrays.asList(
			AlicuotaIva.class,
			Rubro.class,
			Fabricante.class,
			Tamanio.class,
			ControlPrecio.class,
			Origen.class,
			EticaVenta.class,
			DrogaPresentacion.class,
			Droga.class,
			Familia.class,
			GrupoTipoReposicion.class,
			PoliticaVenta.class,
			Grupo.class
	);

	/**
	 * Starts as an empty HashSet, so getNodosPorGrupo returns non-null unless a setter passes
	 * null.
	 */
	private Set<NodoPorGrupo> nodosPorGrupo = new HashSet<NodoPorGrupo>();
	
    private transient List<Grupo> hijos;
    
    private transient Grupo padre;
    
    private transient NodoPorGrupoImagen nodoPorGrupoImagen;

    public Grupo() {}

	@Override
	public String toString() {
    	return getNombre();
    }

    @Override
    public String getPropertyName(Object object) {
        return GRUPO;
    }
    
    @Override
    public Set<NodoPorGrupo> getNodosPorGrupo() {
        return nodosPorGrupo;
    }

    @Override
    public void setNodosPorGrupo(Set<NodoPorGrupo> nodosPorGrupo) {
        this.nodosPorGrupo = nodosPorGrupo;
    }
    
    public Grupo getPadre() {
    	
    	return padre;
    }
    
    // La lista de hijos se inicializa bajo demanda (initHijos / addHijo),
    // por lo que puede ser null si el grupo no tiene hijos cargados
    public List<Grupo> getHijos() {
    	return hijos;
    }
    public void initHijos() {
		if (this.hijos == null) {
    		this.hijos = new ArrayList<Grupo>();
    	}
    }
    
    /**
     * Appends without checking for duplicates or an earlier parent, so a child added under a
     * second group stays in the first group's list while its padre points to the second.
     */
    public void addHijo(Grupo hijo) {
    	this.initHijos();
    	this.hijos.add(hijo);
    	hijo.padre = this;
    }

	public NodoPorGrupoImagen getNodoPorGrupoImagen() {
		return nodoPorGrupoImagen;
	}

	public void setNodoPorGrupoImagen(NodoPorGrupoImagen nodoPorGrupoImagen) {
		this.nodoPorGrupoImagen = nodoPorGrupoImagen;
	}

	public Imagen getImagen() {
		if (nodoPorGrupoImagen != null) {
			return nodoPorGrupoImagen.getImagen();
		}
		return null;
	}
	
	// El método también funciona en el caso particular de que el Grupo sea null o se cumpla que "this.getPadre() == null", evitando así NullPointerException
	public NodoPorGrupoImagen getImagenPropiaODelPadre() {
		return getImagenPropiaODelPadre(this);
	}
	/**
	 * Walks up the padre links: if child C has no image but its parent P does, C returns P's; a
	 * chain where no group has one ends at null.
	 */
	private NodoPorGrupoImagen getImagenPropiaODelPadre(Grupo grupo) {
		if (grupo == null) {
			return null;
		}
		if (grupo.getNodoPorGrupoImagen() == null) {
			return getImagenPropiaODelPadre(grupo.getPadre());
		}
		return grupo.getNodoPorGrupoImagen();
	}
	
}
