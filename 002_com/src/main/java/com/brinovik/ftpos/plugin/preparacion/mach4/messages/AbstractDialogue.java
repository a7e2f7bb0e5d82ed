/*
 * Base for record types that carry a one-letter type code, with a factory that turns a raw record
 * into the matching subclass by its first character.
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

public abstract class AbstractDialogue extends AbstractMach4Message {
	private final String recordType;
	
	public AbstractDialogue(String recordType) {
		this.recordType = recordType;
	}
	
	public String getRecordType() {
		return recordType;
	}
	
	public static String supportedDialogues() {
		return "RAPISK";
	}
	
	/**
	 * Dispatches on the exact, case-sensitive first character, so "R" and "r" build different
	 * classes. The whole string, letter included, goes to the constructor, which skips index 0
	 * itself. Returns null for null, empty or unrecognised input; exceptions from a constructor
	 * are not caught here and propagate to the caller.
	 */
	public static AbstractDialogue deserialize(String message) {
		if (message == null) {
			return null;
		}
		
		if (message.length() < 1) {
			return null;
		}
		
		String type = message.substring(0, 1);
		if (type.equals("R")) {
			return new StartRecoveryRequest(message);
		} else if (type.equals("r")) {
			return new StartRecoveryResponse(message);
		} else if (type.equals(DispenseRequest.RECORD_TYPE)) {
			return new DispenseRequest(message);
		} else if (type.equals(DispenseResponse.RECORD_TYPE)) {
			return new DispenseResponse(message);
		} else if (type.equals(ProductInformationRequest.RECORD_TYPE)) {
			return new ProductInformationRequest(message);
		} else if (type.equals("P")) {
			return new ProductInformationResponse(message);
		} else if (type.equals("i")) {
			return new StockingInformationMedimat(message);
		} else if (type.equals("I")) {
			return new StockingInformationPMS(message);
		} else if (type.equals("S")) {
			return new SystemStateRequest(message);
		} else if (type.equals("s")) {
			return new SystemStateResponse(message);
		} else if (type.equals("K")) {
			return new StockCheckRequest(message);
		} else if (type.equals("k")) {
			return new StockCheckResponse(message);
		}
		return null;
	}

}
