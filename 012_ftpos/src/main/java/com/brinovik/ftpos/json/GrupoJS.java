/*
 * Builds a JSON view of a group model by copying its scalar fields, its state id and, when
 * present, its group type into flat fields. The second constructor also fills nodoRelacion from
 * the node of a GrupoProducto link. Values come from the constructors or the setters, and the
 * getters expose them.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;

import java.util.Set;

@SuppressWarnings("serial")
public class GrupoJS extends BasicJS {

	private String nombre;
	private String nombreCorto;
	private String codigo;
	private String codigoExterno;
	private Long orden;
	/**
	 * Holds the id of the model's estado, not the estado object itself.
	 */
	private Long estado;
	private String observacion;
	
	private TipoGrupoJS tipoGrupo;
	
	private SimpleNodoJS nodoRelacion;
	
	/**
	 * Neither constructor fills this set. It stays null until setEntidadesAsociadas is called.
	 */
	private Set<EntidadJS> entidadesAsociadas;
	
	protected GrupoJS() { }
	
	public <G extends AbstractGrupo> GrupoJS(G modelo) {
		super(modelo);
		if (modelo != null) {
			nombre = modelo.getNombre();
			nombreCorto = modelo.getNombreCorto();
			codigo = modelo.getCodigo();
			codigoExterno = modelo.getCodigoExterno();
			orden = modelo.getOrden();
			estado = modelo.getEstado().getId();
			observacion = modelo.getObservacion();
			if (modelo.getTipoGrupo() != null)
				tipoGrupo = new TipoGrupoJS(modelo.getTipoGrupo());
		}
	}

	/**
	 * Repeats the copying done by the one-argument constructor before adding nodoRelacion, so a
	 * new field must be copied in both constructors.
	 */
	public <G extends AbstractGrupo> GrupoJS(G modelo, GrupoProducto gp) {
		super(modelo);
		if (modelo != null) {
			nombre = modelo.getNombre();
			nombreCorto = modelo.getNombreCorto();
			codigo = modelo.getCodigo();
			codigoExterno = modelo.getCodigoExterno();
			orden = modelo.getOrden();
			estado = modelo.getEstado().getId();
			observacion = modelo.getObservacion();
			if (modelo.getTipoGrupo() != null)
				tipoGrupo = new TipoGrupoJS(modelo.getTipoGrupo());
			
			if (gp != null) {
				Nodo nodo = gp.getNodo();
				// The node is reduced to its id as text, its short name, its description and its
				// hierarchical code. With a null gp, nodoRelacion stays null.
				nodoRelacion = new SimpleNodoJS(nodo.getId().toString(), nodo.getNombreCorto(), nodo.getDescripcion(), nodo.getCodigoJerarquico());
			}
		}
	}

	public String getNombre() {
		return nombre;
	}
	/**
	 * Returns nombreCorto under a getter name that differs from its setter, setNombreCorto.
	 */
	public String getNombreReducido() {
		return nombreCorto;
	}
	public String getCodigo() {
		return codigo;
	}
	public String getCodigoExterno() {
		return codigoExterno;
	}
	public Long getOrden() {
		return orden;
	}
	public Long getEstado() {
		return estado;
	}
	public String getObservacion() {
		return observacion;
	}

	public TipoGrupoJS getTipoGrupo() {
		return tipoGrupo;
	}

	public Set<EntidadJS> getEntidadesAsociadas() {
		return entidadesAsociadas;
	}

	protected void setNombre(String nombre) {
		this.nombre = nombre;
	}
	protected void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
	}
	protected void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	protected void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}
	protected void setOrden(Long orden) {
		this.orden = orden;
	}
	protected void setEstado(Long estado) {
		this.estado = estado;
	}
	protected void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	protected void setTipoGrupo(TipoGrupoJS tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}

	protected void setEntidadesAsociadas(Set<EntidadJS> entidadesAsociadas) {
		this.entidadesAsociadas = entidadesAsociadas;
	}

	public SimpleNodoJS getNodoRelacion() {
		return nodoRelacion;
	}

	public void setNodoRelacion(SimpleNodoJS nodoRelacion) {
		this.nodoRelacion = nodoRelacion;
	}

}
