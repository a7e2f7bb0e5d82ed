package com.brinovik.ftpos.commons.trazabilidad;

/**
 * Interface para informar los resultados de la lectura de un código de trazabilidad.
 * 
 */
public interface IDatamatrixReaderCallback {
	
	/**
	 * Informa que se leyó el código correctamente
	 * @param datosTrazabilidad
	 */
	public void done(DatosTrazabilidad datosTrazabilidad);
	
	/**
	 * Informa que se leyó correctamente un código que no sigue la norma GS1, o sea no es un datamatrix.
	 * @param texto del código leido.
	 */
	public void done(String texto);
	
	/**
	 * Informa que ocurrió un error al intentar leer el código
	 * @param text
	 */
	public void failed(String text);
}
