/*
 * Start recovery record of type "R"; all building, parsing and formatting comes from
 * StartRecoveryAbstract.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

public class StartRecoveryRequest extends StartRecoveryAbstract {

	public static final String RECORD_TYPE = "R";

	public StartRecoveryRequest(int demandingCounterUnit,
			String supportedDialogues) {
		super(RECORD_TYPE, demandingCounterUnit, supportedDialogues);
	}

	public StartRecoveryRequest(String message) {
		super(RECORD_TYPE, message);
	}
}
