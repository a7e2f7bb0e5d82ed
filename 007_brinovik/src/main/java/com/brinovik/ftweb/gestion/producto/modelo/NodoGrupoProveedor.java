/*
 * Links a product group to a supplier entity, with a priority, a state and a free-text note. The
 * group type can be set directly; if it is unset, it is derived from the group on first read. The
 * audit value is built from the group and supplier names only.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadBase;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.modelo.Estado;

public class NodoGrupoProveedor extends Basic {
	private static final long serialVersionUID = 2030112305512959281L;

	private Short prioridad;
	private TipoGrupo tipoGrupo;
	private GrupoBase grupo;
	private EntidadBase entidad;
	private String observacion;
	private Estado estado;

	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	public GrupoBase getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoBase grupo) {
		this.grupo = grupo;
	}

	public EntidadBase getEntidad() {
		return entidad;
	}

	public void setEntidad(EntidadBase entidad) {
		this.entidad = entidad;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	/**
	 * Lazy fallback: if no type was set, the group's type is copied in and cached, so later
	 * changes to the group's type are not picked up.
	 */
	public TipoGrupo getTipoGrupo() {
		if (tipoGrupo == null && grupo != null)
			tipoGrupo = grupo.getTipoGrupo();
		return tipoGrupo;
	}

	public void setTipoGrupo(TipoGrupo tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}

	@Override
	public String valorParaAuditar() {
		// Produces "grupo=X, proveedor=Y". The comma appears only when both names exist, a missing
		// name drops its part, and with neither the audit text is empty.
		String toString = new String();
		if (grupo != null && grupo.getNombre() != null) {
			toString += "grupo=" + grupo.getNombre();
		}		
		if (entidad != null && entidad.getNombre() != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "proveedor=" + entidad.getNombre();
		}
		return formatearValorParaAuditar(toString);
	}
}
