package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

/**
 * Petición de establecimiento de estado con los dialogos que se entienden
 *
 */
public class StartRecoveryRequest
		extends StartRecoveryAbstract {

	/**
	 * Uppercase "R" marks the request, and the matching response uses lowercase "r", so the type
	 * character alone tells them apart.
	 */
	public static final String RECORD_TYPE = "R";


	/**
	 * Constructor
	 *
	 * @param requestLocationNumber número de locación
	 * @param supportedDialogues lista de recordTypes soportados
	 */
	public StartRecoveryRequest(int requestLocationNumber, String supportedDialogues) {
		super(RECORD_TYPE, requestLocationNumber, supportedDialogues);
	}

	/**
	 * Constructor a partir del string del mensaje. <b>Observe que se asume que
	 * el primer caracter es el tipo de registro</b>
	 *
	 * @param message
	 */
	public StartRecoveryRequest(String message) {
		super(RECORD_TYPE, message);
	}

}
