/*
 * A named and described tree-node type that builds its text form from its description, name or id,
 * and bases equality on id or on both text fields, with only the name put into the audit text.
 */
package com.brinovik.ftweb.app.manager;

public class TipoBasicNodo extends BasicNodo implements Tipo {

	private static final long serialVersionUID = 4140993189399708454L;
	private String nombre;
	private String descripcion;
	
	public TipoBasicNodo() {
		super();
	}

	public String toString() {
		// Falls back in turn from description to name to id; when all three are null,
		// String.valueOf renders the id as "null".
		return getDescripcion() != null ? getDescripcion() : (getNombre() != null ? getNombre() : String.valueOf(getId()));
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	

	public boolean equals(Object obj) {		
		try{
			// Accepts a subclass or superclass of this class in either direction; a null obj
			// throws inside the try and ends in false.
			if(!(this.getClass().isAssignableFrom(obj.getClass())||obj.getClass().isAssignableFrom(this.getClass()))){
				return false;
			}
			TipoBasicNodo t = (TipoBasicNodo)obj;
			// Equal ids are enough, but differing ids still fall through to the name and
			// description comparison below.
			if(getId()!=null && t!=null && t.getId()!=null && getId().equals(t.getId()))
				return true;
			if(
				(
					equalsNull(getNombre(), t.getNombre()) && 
					equalsNull(getDescripcion(), t.getDescripcion())
				)
			)
				return true;			
			return false;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public String getClassName() {
		return "";
	}
	
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		
		// Only nombre goes into the audit text; descripcion is left out.
		if(nombre!=null)
			toString += "nombre=" + nombre;

		return formatearValorParaAuditar(toString);
	}
}
