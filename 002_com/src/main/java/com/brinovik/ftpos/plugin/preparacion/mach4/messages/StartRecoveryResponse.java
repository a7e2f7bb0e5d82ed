package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

/**
 * El WM informa los dialogos que entiende
 *
 */
public class StartRecoveryResponse
		extends StartRecoveryAbstract {

	/**
	 * This is the lowercase counterpart of StartRecoveryRequest's "R". The body layout is shared
	 * through StartRecoveryAbstract.
	 */
	public static final String RECORD_TYPE = "r";


	/**
	 * Constructor
	 *
	 * @param requestLocationNumber número de locación
	 * @param supportedDialogues lista de recordTypes soportados por el WM
	 */
	public StartRecoveryResponse(int requestLocationNumber, String supportedDialogues) {
		super(RECORD_TYPE, requestLocationNumber, supportedDialogues);
	}

	/**
	 * Constructor a partir del string del mensaje. <b>Observe que se asume que
	 * el primer caracter es el tipo de registro</b>
	 *
	 * @param message
	 */
	public StartRecoveryResponse(String message) {
		super(RECORD_TYPE, message);
	}

}
