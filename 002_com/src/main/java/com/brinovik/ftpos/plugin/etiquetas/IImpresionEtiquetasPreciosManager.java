package com.brinovik.ftpos.plugin.etiquetas;

/**
 * Entry point for price-label printing; takes no arguments and returns nothing.
 */
public interface IImpresionEtiquetasPreciosManager {

	/**
	 * Imprime las etiquetas de precios.
	 */
	void imprimirEtiquetasDePrecios();

}
