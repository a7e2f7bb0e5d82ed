/*
 * Start recovery record of type "r"; all building, parsing and formatting comes from
 * StartRecoveryAbstract.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

public class StartRecoveryResponse extends StartRecoveryAbstract {

	public static final String RECORD_TYPE = "r";

	public StartRecoveryResponse(int demandingCounterUnit,
			String supportedDialogues) {
		super(RECORD_TYPE, demandingCounterUnit, supportedDialogues);
	}

	public StartRecoveryResponse(String message) {
		super(RECORD_TYPE, message);
	}
}
