/*
 * Copies the name and description from either of two type models, with both constructors taking
 * the same steps. Each passes the model to the base class even when it is null, and a null model
 * then leaves nombre and descripcion null.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

public class TipoJS extends BasicIdJS {
	private String nombre;
	private String descripcion;

	protected TipoJS() {
	}

	public TipoJS(TipoBasic modelo) {
		super(modelo);
		if (modelo == null) {
			return;
		}
		this.nombre = modelo.getNombre();
		this.descripcion = modelo.getDescripcion();
	}

	public TipoJS(TipoBasicNodo modelo) {
		super(modelo);
		if (modelo == null) {
			return;
		}
		this.nombre = modelo.getNombre();
		this.descripcion = modelo.getDescripcion();
	}

	public String getNombre() {
		return nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	protected void setNombre(String nombre) {
		this.nombre = nombre;
	}

	protected void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
