/*
 * Holds the key that PropertiesProvider.getCSVColumnasAExportar looks up.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesReporteCSVColumnasAExportar
{
	public static final String CSV_COLUMNAS_A_EXPORTAR = "csvColumnasAExportar";
}
