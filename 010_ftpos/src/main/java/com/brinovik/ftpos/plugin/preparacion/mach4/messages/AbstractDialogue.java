/*
 * Base for dialogue messages identified by their first character. deserialize picks the request or
 * response subclass from that character and hands it the whole raw message.
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

public abstract class AbstractDialogue extends AbstractMach4Message {

	private final String recordType;

	public AbstractDialogue(String recordType) {
		this.recordType = recordType;
	}

	public String getRecordType() {
		return this.recordType;
	}

	public static String supportedDialogues() {
		return "RAPIS";
	}

	/**
	 * Returns null for a null or empty message, or for an unrecognised first character. The match
	 * is case-sensitive, so "R" and "r" produce different classes.
	 */
	public static AbstractDialogue deserialize(String message) {
		AbstractDialogue result = null;

		if (message == null) {
			return null;
		}

		String type;

		if (message.length() < 1) {
			return null;
		} else {
			type = message.substring(0, 1);
		}

		if (type.equals("R")) {
			result = new StartRecoveryRequest(message);
		} else if (type.equals("r")) {
			result = new StartRecoveryResponse(message);
		} else if (type.equals("A")) {
			result = new DispenseRequest(message);
		} else if (type.equals("a")) {
			result = new DispenseResponse(message);
		} else if (type.equals("p")) {
			result = new ProductInformationRequest(message);
		} else if (type.equals("P")) {
			result = new ProductInformationResponse(message);
		} else if (type.equals("i")) {
			result = new StockingInformationMedimat(message);
		} else if (type.equals("I")) {
			result = new StockingInformationPMS(message);
		} else if (type.equals("S")) {
			result = new SystemStateRequest(message);
		} else if (type.equals("s")) {
			result = new SystemStateResponse(message);
		}

		return result;
	}

}
