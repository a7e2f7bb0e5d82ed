/*
 * Gives the entities that implement Tipo a name and a description, and builds equality, display
 * text and audit text from those two fields. Dirty tracking and validation do nothing here:
 * isDirty returns false, validate returns true and getErrors returns null. The static crear
 * factory builds an instance from both values.
 */
package com.brinovik.ftweb.app.manager;

import com.ia.wf.forms.ValidationException;

import java.util.List;

/**
 * Implementación básica de la {@link Tipo}.
 * 
 */
public class TipoBasic extends Basic implements Tipo {
	
	private static final long serialVersionUID = 4140993189399708454L;
	/** Nombre */
	protected String nombre;
	/** Descripción */
	protected String descripcion;

	@Override
	public String toString() {
		// Display text is the description alone, so this returns null when no description is set.
		return this.getDescripcion();
	}

	@Override
	public String getDescripcion() {
		return descripcion;
	}

	@Override
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	@Override
	public String getNombre() {
		return nombre;
	}

	@Override
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	@Override
	public boolean isDirty(final String collectionName) {
		return false;
	}

	@Override
	public void setDirty(final String collectionName, final boolean dirty) {
	}

	@Override
	public boolean validate() throws ValidationException {
		return true;
	}

	@Override
	public List<Exception> getErrors() {
		return null;
	}

	@Override
	public boolean equals(final Object obj) {
		try {
			// Classes are compared in both directions, so an instance can equal an instance of its
			// subclass. A null obj throws here, and the catch below turns that into false.
			if (!this.getClass().isAssignableFrom(obj.getClass()) &&
					!obj.getClass().isAssignableFrom(this.getClass()))
				return false;
			
			final TipoBasic t = (TipoBasic)obj;
			
			// la comparacion por id tiene prioridad sobre nombre y descripcion
			if (this.getId() != null && t != null && t.getId() != null && this.getId().equals(t.getId()))
				return true;
			
			// When the ids do not settle it, both the name and the description must pass
			// equalsNull.
			if(!equalsNull(this.getNombre(), t.getNombre()))
				return false;
			
			if(!equalsNull(this.getDescripcion(), t.getDescripcion()))
				return false;
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String getClassName() {
		return "";
	}

	@Override
	public String valorParaAuditar() {
		String toString = new String();

		if (this.nombre != null) {
			toString += "nombre=" + this.nombre;
		}
		if (this.descripcion != null) {
			// The separator is added only after a name. Nombre A with descripcion B gives
			// "nombre=A, descripcion=B", while descripcion B alone gives "descripcion=B".
			toString += (toString.equals("") ? "" : ", ");
			toString += "descripcion=" + this.descripcion;
		}

		return formatearValorParaAuditar(toString);
	}
	
	/**
	 * Crear un tipo
	 * 
	 * @param nombre nombre
	 * @param descripcion descripcion
	 * @return Tipo nuevo creado
	 */
	public static TipoBasic crear(final String nombre, final String descripcion){
		TipoBasic tipo = new TipoBasic();
		tipo.setNombre(nombre);
		tipo.setDescripcion(descripcion);
		
		return tipo;			
	}
}
