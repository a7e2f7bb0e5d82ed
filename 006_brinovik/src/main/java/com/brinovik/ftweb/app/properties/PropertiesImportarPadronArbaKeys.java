package com.brinovik.ftweb.app.properties;

/**
 * Nombres de las propiedades usadas para la importacion del padron de ARBA
 */
public interface PropertiesImportarPadronArbaKeys {
	
	/**
	 * Key for the directory from which the ARBA padron is imported.
	 */
	String IMPORTAR_PADRON_ARBA_INPUT_DIR = "importarPadronArbaInputDir";
	
}
