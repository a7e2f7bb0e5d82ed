package com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia;

/**
 * Punto del flujo de control de mercadería desde el cual se invoca el CMP.
 */
public enum PostCMPOrigen {
	/**
	 * DevolucionesDialog passes this value unchanged to its parent constructor.
	 */
	CMT,
	INDIVIDUAL,
	INDIVIDUAL_F10,
	AMBOS
}
