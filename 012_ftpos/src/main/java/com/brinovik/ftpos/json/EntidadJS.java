/*
 * Base JSON view of an entity: copies name, codes, observation and the ids of its state and entity
 * type, then optionally converts the node assignments, relations and groups into lists and sets of
 * JS objects. The single-argument constructor does the scalar copy, and the collection
 * constructors call it first and then fill the collections, replacing each null input with an
 * empty immutable collection.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.GrupoEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class EntidadJS extends BasicJS{
    
	private String nombre;
	
	private String nombreCorto;
	
	
	private String codigoExterno;
	
	
	private String codigo;
	
	
	private String observacion;
	
	
	/**
	 * Only the id of the model's state is kept, not the state object.
	 */
	private Long estado;
	
	
	/**
	 * Id of the entity type; its description is copied separately into tipoEntidadDescripcion.
	 */
	private Long tipoEntidad;
	
	private String tipoEntidadDescripcion;
	
	
	private List<NodoPorEntidadJS> nodosPorEntidad;
	
	
	private Set<EntidadRelacionJS> entidadRelaciones;
	
	
	private List<GrupoEntidadJS> gruposEntidad;
	
	
	
	protected EntidadJS() {
		super();
	}
	
	

	/**
	 * Scalar fields come from this(modelo) before any collection is touched; if modelo is null
	 * they stay null, but the three collections are still set.
	 */
	public EntidadJS(Entidad modelo, Collection<NodoPorEntidad> nodosPorEntidad, Collection<EntidadRelacionBase> entidadRelaciones, Collection<GrupoEntidad> gruposEntidad) {
		this(modelo);

		if(nodosPorEntidad != null){
			// Each node assignment is converted together with its own contactos, read from the
			// element itself.
			this.nodosPorEntidad = nodosPorEntidad.stream().map(nxe -> new NodoPorEntidadJS(nxe, nxe.getContactos())).collect(Collectors.toList());
		} else {
			// Collections.emptyList is immutable, so code that adds to the list returned by
			// getNodosPorEntidad fails with UnsupportedOperationException in this case.
			this.nodosPorEntidad = Collections.emptyList();
		}
		if(entidadRelaciones != null){
			// Collected into a set, so relations that are equal by EntidadRelacionJS equals appear
			// once.
			this.entidadRelaciones = entidadRelaciones.stream().map(EntidadRelacionJS::new).collect(Collectors.toSet());
		} else {
			this.entidadRelaciones = Collections.emptySet();
		}
		if (gruposEntidad != null) {
			this.gruposEntidad  = gruposEntidad.stream().map(GrupoEntidadJS::new).collect(Collectors.toList());
		} else {
			this.gruposEntidad = Collections.emptyList();
		}
	}
	
	/**
	 * Delegates with null groups, which become an empty list.
	 */
	public EntidadJS(Entidad modelo, Collection<NodoPorEntidad> nodosPorEntidad, Collection<EntidadRelacionBase> entidadRelaciones) {
		this(modelo, nodosPorEntidad,entidadRelaciones, null);
	}

	/**
	 * super(modelo) runs before the null check, as Java requires; with a null model every field
	 * declared here stays null.
	 */
	public EntidadJS(Entidad modelo) {
		super(modelo);
		if(modelo == null){
			return;
		}
		this.nombre = modelo.getNombre();
		this.nombreCorto = modelo.getNombreCorto();
		this.codigoExterno = modelo.getCodigoExterno();
		this.codigo = modelo.getCodigo();
		this.observacion = modelo.getObservacion();
		// Estado and tipo are optional; their ids and the type description stay null when absent.
		if (modelo.getEstado() != null) {
			this.estado = modelo.getEstado().getId();
		}
		if(modelo.getTipoEntidad() != null){
			this.tipoEntidad = modelo.getTipoEntidad().getId();
			this.tipoEntidadDescripcion = modelo.getTipoEntidad().getDescripcion();
		}		
	}


	public String getNombre() {
		return nombre;
	}


	public String getNombreCorto() {
		return nombreCorto;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}


	public String getCodigo() {
		return codigo;
	}


	public String getObservacion() {
		return observacion;
	}


	

	public Long getEstado() {
		return estado;
	}



	public Long getTipoEntidad() {
		return tipoEntidad;
	}



	public List<NodoPorEntidadJS> getNodosPorEntidad() {
		return nodosPorEntidad;
	}



	public Set<EntidadRelacionJS> getEntidadRelaciones() {
		return entidadRelaciones;
	}



	public List<GrupoEntidadJS> getGruposEntidad() {
		return gruposEntidad;
	}
	
	protected void setNombre(String nombre) {
		this.nombre = nombre;
	}


	protected void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}


	protected void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}


	protected void setCodigo(String codigo) {
		this.codigo = codigo;
	}


	protected void setObservacion(String observacion) {
		this.observacion = observacion;
	}



	protected void setEstado(Long estado) {
		this.estado = estado;
	}



	protected void setTipoEntidad(Long tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}



	protected void setNodosPorEntidad(List<NodoPorEntidadJS> nodosPorEntidad) {
		this.nodosPorEntidad = nodosPorEntidad;
	}



	protected void setEntidadRelaciones(Set<EntidadRelacionJS> entidadRelaciones) {
		this.entidadRelaciones = entidadRelaciones;
	}



	protected void setGruposEntidad(List<GrupoEntidadJS> gruposEntidad) {
		this.gruposEntidad = gruposEntidad;
	}



	public String getTipoEntidadDescripcion() {
		return tipoEntidadDescripcion;
	}



	protected void setTipoEntidadDescripcion(String nombreTipoEntidad) {
		this.tipoEntidadDescripcion = nombreTipoEntidad;
	}

}
