/*
 * Links an AsientoModeloBase to an operation type, an entity and an entity type, and describes the
 * link for auditing. Equality compares only the entity and the operation type through the
 * inherited equalsNull, so the model entry and the entity type are ignored. An argument of another
 * class makes the cast throw, and that is reported as false. The audit text names only the
 * associations that are loaded, non-null and have a name.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

import java.io.Serializable;

import org.hibernate.Hibernate;

public class TipoOperEntidad extends Basic implements Serializable {
	private static final long serialVersionUID = -6467640654754351246L;
	private AsientoModeloBase asientoModelo;
	private TipoOperacionBase tipoOperacion;
	private Entidad entidad;
	private TipoEntidad tipoEntidad;


	public TipoOperEntidad() { }

	public TipoEntidad getTipoEntidad() {
		return tipoEntidad;
	}

	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}
	
	public AsientoModeloBase getAsientoModelo() {
		return asientoModelo;
	}

	public void setAsientoModelo(AsientoModeloBase asientoModelo) {
		this.asientoModelo = asientoModelo;
	}

	public TipoOperacionBase getTipoOperacion() {
		return tipoOperacion;
	}

	public void setTipoOperacion(TipoOperacionBase tipoOperacion) {
		this.tipoOperacion = tipoOperacion;
	}

	public Entidad getEntidad() {
		return entidad;
	}

	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		try {
			result = 	equalsNull(getEntidad(), ((TipoOperEntidad)o).getEntidad())
					&&	equalsNull(getTipoOperacion(), ((TipoOperEntidad)o).getTipoOperacion());
		} catch (Exception e) {
			// al final devuelve false
		}
		
		return result;
	}
	
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// Hibernate.isInitialized runs first, so an unloaded lazy proxy is skipped instead of
		// being loaded, which could fail outside a session. A null value passes that check and is
		// then filtered by the null test.
		if (Hibernate.isInitialized(getTipoOperacion()) && getTipoOperacion() != null && getTipoOperacion().getNombre() != null) {
			toString += "tipoOp="+getTipoOperacion().getNombre();
		}
		if (Hibernate.isInitialized(getEntidad()) && getEntidad() != null && getEntidad().getNombre() != null) {
			// A separator is added only after an earlier part. With only an entity "X" the result
			// is "entidad=X"; with an operation type "A" as well it is "tipoOp=A, entidad=X".
			toString += toString.equals("") ? "" : ", ";
			toString += "entidad="+getEntidad().getNombre();
		}
		if (Hibernate.isInitialized(getTipoEntidad()) && getTipoEntidad() != null && getTipoEntidad().getNombre() != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "tipoEntidad="+getTipoEntidad().getNombre();
		}
		
		return formatearValorParaAuditar(toString);
	}
}
