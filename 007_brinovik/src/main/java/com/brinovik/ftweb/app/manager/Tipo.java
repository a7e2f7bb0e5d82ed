package com.brinovik.ftweb.app.manager;

/**
 * Especificación de atributos y operaciones presentes en la mayoría de los
 * tipos de entidades que se almacenan en el sistema.
 * 
 */
public interface Tipo {
	/**
	 * Column names for the two properties declared below. Interface fields are implicitly public
	 * static final, so every implementer shares these values.
	 */
	public static final String COL_NOMBRE = "nombre";
	public static final String COL_DESCRIPCION = "descripcion";
	
	public String getDescripcion();

	public void setDescripcion(final String descripcion);

	public String getNombre();

	public void setNombre(final String nombre);
}
