package com.brinovik.ftweb.app.properties;

/**
 * Nombres de las propiedades usadas para la importacion de listas de precios
 */
public interface PropertiesImportarListaPreciosKeys {
	
	/**
	 * Key for the directory from which price lists are imported.
	 */
	String IMPORTAR_LISTA_PRECIOS_INPUT_DIR = "importarListaPreciosInputDir";
	
}
