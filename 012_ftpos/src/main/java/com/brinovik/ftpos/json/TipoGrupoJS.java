/*
 * Copies a group-type model into a JSON-shaped value. The name, description, the two Boolean flags
 * and the order are copied as given, and the state is reduced to its Long id. A null model is
 * still passed to the base class, after which every field of this class stays null.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.grupo.modelo.AbstractTipoGrupo;

public class TipoGrupoJS extends BasicJS {
	private String nombre;
	private String descripcion;
	private Boolean unico;
	private Boolean obligatorio;
	private Long orden;
	private Long estado;

	protected TipoGrupoJS() {
	}

	public TipoGrupoJS(AbstractTipoGrupo modelo) {
		super(modelo);
		if (modelo == null) {
			return;
		}
		this.nombre = modelo.getNombre();
		this.descripcion = modelo.getDescripcion();
		this.unico = modelo.getUnico();
		this.obligatorio = modelo.getObligatorio();
		this.orden = modelo.getOrden();
		// Only the state's id is kept, and it stays null when the model has no state, so getEstado
		// returns that id rather than a state object.
		if (modelo.getEstado() != null) {
			this.estado = modelo.getEstado().getId();
		}
	}

	public String getNombre() {
		return nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public Boolean isUnico() {
		return unico;
	}

	public Boolean isObligatorio() {
		return obligatorio;
	}

	public Long getOrden() {
		return orden;
	}

	public Long getEstado() {
		return estado;
	}

	protected void setNombre(String nombre) {
		this.nombre = nombre;
	}

	protected void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	protected void setUnico(Boolean unico) {
		this.unico = unico;
	}

	protected void setObligatorio(Boolean obligatorio) {
		this.obligatorio = obligatorio;
	}

	protected void setOrden(Long orden) {
		this.orden = orden;
	}

	protected void setEstado(Long estado) {
		this.estado = estado;
	}
}
