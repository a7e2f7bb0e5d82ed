package com.brinovik.ftweb.app.properties;

public interface PropertiesInterconsultaStockWSKeys {

	/**
	 * Key naming the log directory for this web service; the configuration must use this value.
	 */
	static String INTERCONSULTA_STOCK_LOG_LOG_DIR = "interconsultaStockWSLogDir";

}
